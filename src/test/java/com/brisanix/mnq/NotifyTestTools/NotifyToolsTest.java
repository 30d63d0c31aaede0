/*
 * JUnit tests that run the supplier, consumer and destroy tools as separate JVMs against one
 * Notification Service, which is started before all tests and stopped after them. Each tool reads
 * its commands from piped standard input and writes its output to a temp file. The tests poll
 * those files for expected text and use created() to pull out the channel and admin ids.
 */
package com.brisanix.mnq.NotifyTestTools;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NotifyToolsTest
{
	@BeforeClass
	public static void up() throws Exception
	{
		NotifyService.start();
	}

	@AfterClass
	public static void down() throws Exception
	{
		NotifyService.stop();
	}

	static String created(String out, String what)
	{
		// For example, with what = "Channel", the output "Channel 3 created!" yields "3". Only the
		// first match is returned, and the whole output is the failure message.
		Matcher m = Pattern.compile(what + " (\\d+) created!").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	/** Piped input: every line reaches its prompt, and the pushed event is printed by the consumer. */
	@Test
	public void pushedEventReachesConsumer() throws Exception
	{
		File cout = File.createTempFile("consumer", ".out"), sout = File.createTempFile("supplier", ".out");
		Process consumer = NotifyService.run(PushConsumerTester.class.getName(), "C\nC\n", cout);
		try
		{
			// The supplier starts only after the consumer prints its ready line, so it is given
			// the channel id that the consumer created.
			String channel = created(NotifyService.waitFor(cout, "Ready to receive events"), "Channel");
			Process supplier = NotifyService.run(PushSupplierTester.class.getName(), channel + "\nC\nev1\nbody1\nQ\n", sout);
			assertTrue(supplier.waitFor(30, TimeUnit.SECONDS));
			// Every string contains "", so this waitFor reads the file once without polling; the
			// supplier has already exited by this point.
			assertTrue(NotifyService.waitFor(sout, "").contains("send finished!"));
			String out = NotifyService.waitFor(cout, "Event body is body1");
			assertTrue(out, out.contains("Domain name is UCS domain\nType name is UCStest\nEvent name is ev1\nEvent body is body1"));
		}
		finally
		{
			// The consumer is never waited on, so it is destroyed here even when an assertion
			// fails.
			consumer.destroy();
		}
	}

	@Test
	public void destroyToolsDestroysAnAdmin() throws Exception
	{
		File sout = File.createTempFile("supplier", ".out"), dout = File.createTempFile("destroy", ".out");
		Process supplier = NotifyService.run(PushSupplierTester.class.getName(), "C\nC\nQ\n", sout);
		assertTrue(supplier.waitFor(30, TimeUnit.SECONDS));
		String s = NotifyService.waitFor(sout, "");
		// The channel and supplier-admin ids are taken from the output of the single supplier run.
		String channel = created(s, "Channel"), admin = created(s, "SupplieerAdmin");
		// destroy the admin, list the channel again, try the default admin, then destroy the channel and quit
		Process tool = NotifyService.run(DestroyTools.class.getName(),
			channel + "\nS" + admin + "\nD\nx\n" + channel + "\nS0\nD\nx\nx\n" + channel + "\nD\nQ\n", dout);
		try
		{
			assertTrue(tool.waitFor(30, TimeUnit.SECONDS));
			String out = NotifyService.waitFor(dout, "");
			int at = out.indexOf("Destroy this Supplier Admin successfully");
			assertTrue(out, out.indexOf("SupplierAdmin[" + admin + "]") >= 0 && at > 0);
			// Only the output after the success message is checked, because the earlier listing of
			// the channel still shows the admin.
			assertFalse(out, out.substring(at).contains("SupplierAdmin[" + admin + "]"));
			assertTrue(out, out.substring(at).contains("You can't destory default supplier admin."));
			assertTrue(out, out.contains("Destory channel successfully.\nPress any key to contine,enter 'Q' to quit"));
			assertEquals(0, tool.exitValue());
		}
		finally
		{
			tool.destroy();
		}
	}
}
