/*
 * Drives the settings dialog through its button commands against a temporary project folder. Save
 * writes the properties file, and Reload reads an edited copy of that file into both the dialog
 * fields and ConfigMan. Defaults restores the default row limit. The finally block restores the
 * global project directory and resets ConfigMan, so later tests start from the original settings.
 */
package com.brisanix.mnq.ui;

import static org.junit.Assert.*;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.CorbaMNQ;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/**
 * The settings dialog saves into projectDir/etc/CorbaMNQ.properties of a temporary
 * folder, and reloads what was then changed in the file.
 */
public class SettingsDlgTest {

	/**
	 * Calls the dialog's action handler directly with the command string, as a button press would,
	 * without going through the event queue.
	 */
	static void press(SettingsDlg dlg, String cmd) {
		dlg.actionPerformed(new ActionEvent(dlg, 0, cmd));
	}

	@Test
	public void saveChangeReload() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String oldDir = CorbaMNQ.projectDir;
		File dir = Files.createTempDirectory("views").toFile();
		File file = new File(dir, "etc/CorbaMNQ.properties");
		file.getParentFile().mkdirs();
		SettingsDlg dlg = new SettingsDlg(null);
		try {
			// The project directory is switched only after the dialog exists, so Save and Reload
			// must read it at press time for the file under dir to be used.
			CorbaMNQ.projectDir = dir.getPath();
			dlg.maxLogRow.setText("1234");
			dlg.dsiCustomized.setSelected(true);
			press(dlg, "Save");
			String saved = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
			assertTrue(saved, saved.contains("CorbaMNQ.notification.logtable.maxrow=1234"));
			assertTrue(saved, saved.contains("CorbaMNQ.dsi.customized=true"));

			saved = saved.replace("maxrow=1234", "maxrow=777");
			Files.write(file.toPath(), saved.getBytes("ISO-8859-1"));
			press(dlg, "Reload");
			assertEquals("777", dlg.maxLogRow.getText());
			assertEquals(777, ConfigMan.getMaxLogRow());
			assertTrue(dlg.dsiCustomized.isSelected());

			press(dlg, "Defaults");
			assertEquals("5000", dlg.maxLogRow.getText());
			assertFalse(ConfigMan.isDsiCustomized());
		} finally {
			dlg.dispose();
			CorbaMNQ.projectDir = oldDir;
			ConfigMan.reset();
		}
	}
}
