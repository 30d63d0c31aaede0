package com.brisanix.mnq.giopfilter;

import static org.junit.Assert.*;

import com.brisanix.mnq.ui.text.HighlightTextPane;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.ORB;

public class GIOPFilterTest {
	private Process ns;

	@After
	public void stop() {
		// The Naming Service is a separate process; it is killed even when the test fails.
		if (ns != null)
			ns.destroy();
	}

	/**
	 * The Naming Service listens above 32767, which the IOR stores as a negative short; the
	 * command-line proxy has no output pane and logs on the console; the window's interceptor
	 * decodes the request in its pane.
	 */
	@Test
	public void proxyForwardsRequestsToTheNamingServiceAndLogsThem() throws Exception {
		File dir = Files.createTempDirectory("giop").toFile();
		File ior = new File(dir, "ns.ior"), ior2 = new File(dir, "ns2.ior");
		// Above 32767, so the port does not fit a signed short.
		int nsPort = NameService.freePort(32767);
		ns = NameService.start(ior, nsPort);
		String orig = NameService.firstLine(ior);
		// The list after main goes through the proxy by reading ior, so main leaves the proxy's
		// IOR there; ior2 keeps the Naming Service's own IOR for the window run.
		FileWriter w = new FileWriter(ior2);
		w.write(orig);
		w.close();
		ORB orb = NameService.orb();

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		// as on the command line: no pane from an earlier window test
		GIOPFilter.m_output = null;
		try {
			// The second argument is the port the proxy listens on.
			GIOPFilter.main(new String[] { ior.getPath(), "" + NameService.freePort(0) });
			NameService.list(orb, NameService.firstLine(ior));
		} finally {
			System.setOut(out);
			// A new instance stops the proxy that main started.
			new GIOPFilter().stopInterceptor();
		}
		String console = log.toString();
		assertTrue(console, console.contains("The destination port is " + nsPort));
		assertTrue(console, console.contains("Message from 127.0.0.1:" + nsPort));
		assertTrue(console, console.contains("list"));

		HighlightTextPane pane = new HighlightTextPane();
		GIOPFilter filter = new GIOPFilter();
		filter.setOutput(pane);
		filter.setURLtype(4);
		filter.setUrl(ior2.getPath());
		filter.setListeningPort("" + NameService.freePort(0));
		assertTrue(filter.startInterceptor());
		try {
			NameService.list(orb, NameService.firstLine(ior2));
			// an IOR string names the same port
			assertEquals(nsPort, IORTools.fix_iorString(orig, "127.0.0.1", 1).getPort());
		} finally {
			filter.stopInterceptor();
			// Cleared so later tests log on the console again.
			GIOPFilter.m_output = null;
		}
		assertTrue(pane.getText(), pane.getText().contains("The operation is list"));
		assertTrue(pane.getText(), pane.getText().contains("Message type is 1, it means Reply Server"));

		// a plain absolute path is taken as a file URL; a malformed IOR is no valid one
		assertTrue(Utility.isValidIORUrl(ior.getAbsolutePath()));
		assertFalse(Utility.isValidIORUrl("IOR:zz"));
	}
}
