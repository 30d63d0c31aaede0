package com.brisanix.mnq.main.consoleTools;

import static org.junit.Assert.*;

import com.brisanix.mnq.giopfilter.NameService;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.jacorb.orb.ParsedIOR;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.IOP.IOR;

public class IorMergeTest {

	/**
	 * main sets up the ORB itself; the merged IOR carries the profiles of both and still works; a
	 * later merge carries none of them.
	 */
	@Test
	public void mergedIorHasBothProfilesAndReachesTheServer() throws Exception {
		File ior = new File(Files.createTempDirectory("merge").toFile(), "ns.ior");
		Process ns = NameService.start(ior, NameService.freePort(0));
		PrintStream out = System.out;
		try {
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setOut(new PrintStream(log, true));
			// Cleared so main has to set up the ORB itself.
			TypeBase.orb = null;
			// The same IOR twice, so the merge holds each profile twice.
			IorMerge.main(new String[] { "-f", ior.getPath(), ior.getPath() });
			// Restored before the checks, so failure messages reach the console.
			System.setOut(out);

			// Trimmed to drop the line end that println adds.
			String merged = log.toString().trim();
			ORB orb = NameService.orb();
			IOR one = new ParsedIOR((org.jacorb.orb.ORB) orb, NameService.firstLine(ior)).getIOR();
			IOR both = new ParsedIOR((org.jacorb.orb.ORB) orb, merged).getIOR();
			assertEquals(one.type_id, both.type_id);
			assertEquals(2 * one.profiles.length, both.profiles.length);
			// The merged IOR still reaches the Naming Service.
			NameService.list(orb, merged);
			// a second merge in the same JVM holds only its own profiles
			String again = IorMerge.mergeIor(Arrays.asList(NameService.firstLine(ior)));
			assertEquals(one.profiles.length, new ParsedIOR((org.jacorb.orb.ORB) orb, again).getIOR().profiles.length);
		} finally {
			System.setOut(out);
			ns.destroy();
		}
	}
}
