package com.brisanix.mnq.ui;

import static org.junit.Assert.*;

import com.brisanix.mnq.giopfilter.GIOPFilter;
import com.brisanix.mnq.giopfilter.NameService;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The tab's filter on an IOR string: the rewritten IOR is printed, and a request sent to it
 * reaches the Naming Service and is logged in the pane. Input that is no IOR leaves the program
 * running and says so.
 */
public class GiopFilterPanelTest {

	@Test
	public void requestThroughTheFilterIsLogged() throws Exception {
		File ior = new File(Files.createTempDirectory("giop").toFile(), "ns.ior");
		Process ns = NameService.start(ior, NameService.freePort(0));
		GiopFilterPanel panel = new GiopFilterPanel();
		try {
			panel.kindBox.setSelectedIndex(1);
			panel.targetField.setText("no IOR");
			panel.portField.setText("" + NameService.freePort(0));
			// A target that is no IOR makes start return false and report it in the pane, with the
			// panel still usable.
			assertFalse(panel.start());
			assertTrue(panel.pane.getText().contains("did not start"));

			panel.targetField.setText(NameService.firstLine(ior));
			assertTrue(panel.start());
			Matcher m = Pattern.compile("IOR:[0-9a-fA-F]+").matcher(panel.pane.getText());
			assertTrue(m.find());
			// The printed IOR is the rewritten one, not the Naming Service's.
			assertNotEquals(NameService.firstLine(ior), m.group());
			// Calling list through the rewritten IOR sends the request through the filter.
			NameService.list(NameService.orb(), m.group());
		} finally {
			panel.stop();
			// m_output is static, so it is cleared for later tests.
			GIOPFilter.m_output = null;
			ns.destroy();
		}
		assertTrue(panel.pane.getText(), panel.pane.getText().contains("The operation is list"));
	}
}
