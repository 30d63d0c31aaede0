/*
 * Starts a Naming Service whose IOR file is namingService.ior in a temporary folder, and points
 * CorbaMNQ.ossDir at that folder. It binds a context A and, inside it, an object obj.k, then runs
 * console "-ns" commands through runConsole. Their printed output is captured from System.out.
 */
package com.brisanix.mnq.ns;

import static org.junit.Assert.*;

import com.brisanix.mnq.giopfilter.NameService;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.tool.CorbaFacility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * Console mode "-ns": a Naming Service of ossDir/namingService.ior with a context holding a bound
 * object is listed.
 */
public class NSConsoleUtilTest {

	/**
	 * Requires exit code 0 and returns what the console printed; System.out is restored even if
	 * runConsole throws.
	 */
	private static String run(String[] args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			assertEquals(0, CorbaMNQ.runConsole(args));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void listsAContextWithABoundObject() throws Exception {
		File dir = Files.createTempDirectory("ns").toFile();
		File ior = new File(dir, "namingService.ior");
		Process ns = NameService.start(ior, NameService.freePort(0));
		String oldDir = CorbaMNQ.ossDir;
		try {
			CorbaMNQ.ossDir = dir.getPath();
			CorbaMNQ.initOrb(new String[0]);
			NamingContextExt root = NamingContextExtHelper.narrow(CorbaFacility.orb.string_to_object(NameService.firstLine(ior)));
			NamingContext a = root.bind_new_context(new NameComponent[] { new NameComponent("A", "") });
			// The root context itself serves as the bound object, since any object reference will
			// do.
			a.bind(new NameComponent[] { new NameComponent("obj", "k") }, root);

			// Names print as id.kind, so "A." is context A with an empty kind.
			assertEquals("ObjectNode : /A./obj.k", run(new String[] { "-ns", "list", "/A." }).trim());
			String all = run(new String[] { "-ns", "root" });
			assertTrue(all, all.contains("ContextNode: /A.") && all.contains("   ObjectNode : /A./obj.k"));
		} finally {
			// ossDir is static, so its earlier value is put back for later tests.
			CorbaMNQ.ossDir = oldDir;
			ns.destroy();
		}
	}
}
