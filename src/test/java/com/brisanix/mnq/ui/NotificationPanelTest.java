/*
 * Tests the window's Notifications tab against a running notification service: the layout of the
 * top rows, and the flow of structured events to the plug-in, the table, the XML logs and the
 * filter. The class setup starts the service, points projectDir at a temporary folder with a log
 * directory and makes sure an ORB exists. Each event is delivered to two consumers, structured and
 * sequence, so every table row count and the Counter's static total are twice the number of events
 * pushed.
 */
package com.brisanix.mnq.ui;

import static org.junit.Assert.*;

import com.brisanix.mnq.NotifyTestTools.NotifyService;
import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.plugin.ILog;
import com.brisanix.mnq.plugin.IStructureEventActionPlugin;
import com.brisanix.mnq.tool.CorbaFacility;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumer;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumerHelper;

public class NotificationPanelTest {

	@BeforeClass
	public static void up() throws Exception {
		// The frame needs a display, so the class is skipped on a headless machine.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		NotifyService.start();
		// A fresh project folder keeps the consumer logs from other runs apart, and the log folder
		// is made because the consumers write there.
		CorbaMNQ.projectDir = Files.createTempDirectory("notif").toString();
		new File(CorbaMNQ.projectDir, "log").mkdirs();
		// The ORB is initialised only if another test in the same JVM has not done so already.
		if (CorbaFacility.orb == null)
			CorbaMNQ.initOrb(new String[0]);
	}

	@AfterClass
	public static void down() throws Exception {
		NotifyService.stop();
	}

	/** An action plug-in: counts the events it is given. */
	public static class Counter implements IStructureEventActionPlugin {
		/**
		 * The count is static and is never reset, so it adds up over the life of the class.
		 */
		static int count = 0;

		public void action(StructuredEvent event, ILog log) {
			count++;
			log.output("plug-in saw " + event.header.fixed_header.event_name);
		}
	}

	/**
	 * Builds an event with domain "UCS domain", type "UCStest" and the given name, a filterable
	 * "level" property that the filter's $level reads, and a string body.
	 */
	static void push(StructuredProxyPushConsumer proxy, String name, int level) throws Exception {
		Any l = CorbaFacility.orb.create_any(), body = CorbaFacility.orb.create_any();
		l.insert_long(level);
		body.insert_string("body of " + name);
		proxy.push_structured_event(new StructuredEvent(new EventHeader(new FixedEventHeader(
				new EventType("UCS domain", "UCStest"), name), new Property[0]), new Property[] { new Property("level", l) }, body));
	}

	/**
	 * Polls up to 100 times, 100 ms apart, until the log contains the text; it returns the last
	 * content even on timeout, so the caller's assertion shows what was there.
	 */
	static String waitForFile(String name, String text) throws Exception {
		File f = new File(CorbaMNQ.projectDir, "log" + File.separator + name);
		String s = "";
		for (int i = 0; i < 100 && !s.contains(text); i++, Thread.sleep(100))
			s = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		return s;
	}

	/**
	 * A depth-first search that returns the first JTable found, or null.
	 */
	static JTable table(Container c) {
		for (Component k : c.getComponents()) {
			JTable t = k instanceof JTable ? (JTable) k : k instanceof Container ? table((Container) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * Descends into JPanels only; any other component must have a width and be fully visible,
	 * which means its visible rectangle equals its size.
	 */
	static void assertShowsWhole(Container c) {
		for (Component k : c.getComponents())
			if (k instanceof JPanel)
				assertShowsWhole((JPanel) k);
			else
				assertTrue(k.toString(), k.getWidth() > 0 && ((JComponent) k).getVisibleRect().getSize().equals(k.getSize()));
	}

	/** At the window's default size every control of the top rows of the Notifications and GIOP filter tabs shows whole. */
	@Test
	public void topRowsShowWholeAtDefaultSize() {
		MNQmainFrame frame = new MNQmainFrame();
		frame.setVisible(true);
		int n = 0;
		// The tab panels are the siblings of notifyPanel, and component 0 of each is its top row;
		// n = 2 proves that both tabs were checked.
		for (Component k : frame.notifyPanel.getParent().getComponents())
			if (k instanceof NotificationPanel || k instanceof GiopFilterPanel) {
				assertShowsWhole((Container) ((Container) k).getComponent(0));
				n++;
			}
		assertEquals(2, n);
		frame.dispose();
	}

	/**
	 * Both consumers give the events to the plug-in, then into the table and their own XML logs;
	 * the filter keeps the matching ones.
	 */
	@Test
	public void consumersFillTableAndLogAndFilterKeepsMatches() throws Exception {
		MNQmainFrame frame = new MNQmainFrame();
		// The first seven characters of the service reference are dropped to get the path of the
		// IOR file.
		String ior = new String(Files.readAllBytes(new File(NotifyService.ref().substring(7)).toPath())).trim();
		EventChannel channel = EventChannelFactoryHelper.narrow(CorbaFacility.orb.string_to_object(ior))
				.create_channel(new Property[0], new Property[0], new IntHolder());
		frame.notifyPanel.channelField.setText(CorbaFacility.orb.object_to_string(channel));
		ConfigMan.setNtfActionPlugin(Counter.class.getName());
		// Connecting both consumers makes each pushed event arrive twice.
		frame.actionPerformed(new ActionEvent(frame, 0, "Connect structured"));
		frame.actionPerformed(new ActionEvent(frame, 0, "Connect sequence"));
		StructuredProxyPushConsumer proxy = StructuredProxyPushConsumerHelper.narrow(channel.default_supplier_admin()
				.obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, new IntHolder()));
		proxy.connect_structured_push_supplier(null);
		push(proxy, "ev1", 5);
		push(proxy, "ev2", 1);
		String slog = waitForFile("structPushConsumerLog.0.xml", "ev2"), qlog = waitForFile("seqPushConsumerLog.0.xml", "ev2");
		for (String log : new String[] { slog, qlog })
			assertTrue(log, log.contains("<attribute name=\"event name\" value=\"ev1\" />")
					&& log.contains("<attribute name=\"event name\" value=\"ev2\" />")
					&& log.contains("<attribute name=\"filterable data\" value=\"level : 5\" />"));
		// Two events times two consumers gives four rows, four plug-in calls and "4" on the row
		// label.
		assertEquals(4, MNQmainFrame.notiModel.getRowCount());
		assertEquals(4, Counter.count);
		assertEquals("4", MNQmainFrame.rowLabel.getText());
		// the channel may deliver the two events in either order
		TableModel m = MNQmainFrame.notiModel;
		int r = 0;
		// Finds ev2's row; columns 1, 2, 3, 5 and 6 hold domain, type, name, filterable data and
		// body.
		while (!m.getValueAt(r, 3).equals("ev2"))
			r++;
		assertEquals("UCS domain", m.getValueAt(r, 1));
		assertEquals("UCStest", m.getValueAt(r, 2));
		assertEquals("ev2", m.getValueAt(r, 3));
		assertEquals("level : 1", m.getValueAt(r, 5));
		assertTrue((String) m.getValueAt(r, 6), ((String) m.getValueAt(r, 6)).contains("body of ev2"));

		// Only ev1 has level 5 > 3, and its copies from both consumers give two matching rows.
		frame.notifyPanel.constraintField.setText("$level > 3");
		frame.actionPerformed(new ActionEvent(frame, 0, "Filter"));
		JDialog dlg = null;
		// The result dialog is found among the frame's owned windows by the start of its title.
		for (Window w : frame.getOwnedWindows())
			if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Number of rows:"))
				dlg = (JDialog) w;
		TableModel found = table(dlg.getContentPane()).getModel();
		assertEquals(2, found.getRowCount());
		assertEquals("ev1", found.getValueAt(0, 3));
		assertEquals("ev1", found.getValueAt(1, 3));
		// Disconnects, clears the plug-in setting and closes the windows, so later tests start
		// without them.
		frame.actionPerformed(new ActionEvent(frame, 0, "Disconnect"));
		ConfigMan.setNtfActionPlugin("");
		dlg.dispose();
		frame.dispose();
	}
}
