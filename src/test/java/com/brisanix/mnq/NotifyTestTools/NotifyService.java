package com.brisanix.mnq.NotifyTestTools;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test host: JacORB's Notification Service on 127.0.0.1 and a free port, started with the test
 * classpath. start() waits for its IOR file, ref() is the value for -DORBInitRef.NotificationService,
 * run() starts a program of the test classpath that uses it, stop() ends the service.
 */
public class NotifyService
{
	static Process proc = null;
	static File ior = null;

	public static synchronized void start() throws Exception
	{
		// A second start while the service runs does nothing.
		if (proc != null)
			return;
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so the service can bind
		// it.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		ior = File.createTempFile("notify", ".ior");
		// The file is deleted so its length stays 0 until the service writes the IOR, which the
		// wait loop tests.
		ior.delete();
		proc = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), "-DOAIAddr=127.0.0.1",
			"org.jacorb.notification.ConsoleMain", "-port", "" + port, "-writeIOR", ior.getPath())
			.redirectErrorStream(true).redirectOutput(new File(ior.getPath() + ".log")).start();
		// Waits at most 300 x 100 ms = 30 s, and stops early once the process has exited.
		for (int i = 0; i < 300 && ior.length() == 0 && proc.isAlive(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		if (ior.length() == 0)
		{
			stop();
			throw new IllegalStateException("Notification Service did not start");
		}
	}

	public static String ref()
	{
		// Valid only after a successful start.
		return "file://" + ior.getAbsolutePath();
	}

	public static synchronized void stop() throws InterruptedException
	{
		if (proc != null)
		{
			proc.destroy();
			// Waits for the process to end, so a following start finds it gone.
			proc.waitFor();
			proc = null;
		}
	}

	/** Starts mainClass with the service's reference, feeds it input, and writes its output to out. */
	public static Process run(String mainClass, String input, File out, String... args) throws Exception
	{
		List cmd = new ArrayList(Arrays.asList(java(), "-cp", System.getProperty("java.class.path"),
			"-DOAIAddr=127.0.0.1", "-DORBInitRef.NotificationService=" + ref(), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes());
		// Closing stdin gives the program end of input after the last line.
		in.close();
		return p;
	}

	/** Waits up to 30 s until out holds text, and returns what out holds. */
	public static String waitFor(File out, String text) throws Exception
	{
		String s = new String(Files.readAllBytes(out.toPath()));
		// Returns whatever out holds after 30 s even when text never came; with "" it returns at
		// once.
		for (int i = 0; i < 300 && !s.contains(text); i++)
		{
			Thread.sleep(100);
			s = new String(Files.readAllBytes(out.toPath()));
		}
		return s;
	}

	static String java()
	{
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}
}
