package com.brisanix.mnq.giopfilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * Test host: JacORB's Naming Service on 127.0.0.1, started with the test classpath; it writes its
 * IOR to the given file.
 */
public class NameService {

	public static Process start(File ior, int port) throws Exception {
		// Output and errors go to a .log beside the IOR file, so the child's pipes never fill up
		// and block it.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-DOAIAddr=127.0.0.1", "-DOAPort=" + port,
				"-Djacorb.naming.ior_filename=" + ior.getPath(), "org.jacorb.naming.NameServer")
				.directory(ior.getParentFile()).redirectErrorStream(true)
				.redirectOutput(new File(ior.getPath() + ".log")).start();
		// Waits at most 30 s (300 x 100 ms) for the IOR file, stopping early if the process dies.
		for (int i = 0; i < 300 && ior.length() == 0 && p.isAlive(); i++)
			Thread.sleep(100);
		// The file may be non-empty before it is completely written, so a short extra wait.
		Thread.sleep(200);
		if (ior.length() == 0) {
			p.destroy();
			throw new IllegalStateException("Naming Service did not start");
		}
		return p;
	}

	/** A free port above the given number. */
	public static int freePort(int above) throws IOException {
		int port;
		do {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
		} while (port <= above);
		return port;
	}

	public static String firstLine(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		reader.close();
		return line;
	}

	/** A client ORB that gives up on a reply after 20 s. */
	public static ORB orb() {
		Properties props = new Properties();
		props.put("jacorb.connection.client.pending_reply_timeout", "20000");
		return ORB.init(new String[0], props);
	}

	/** Sends a real request, "list", to the naming context the IOR names. */
	public static void list(ORB orb, String ior) {
		// Asks for at most 10 bindings; the holders get the result, which is not read.
		NamingContextExtHelper.narrow(orb.string_to_object(ior)).list(10, new BindingListHolder(),
				new BindingIteratorHolder());
	}
}
