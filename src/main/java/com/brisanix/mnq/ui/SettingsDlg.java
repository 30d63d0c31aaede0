/*
 * Edits the ConfigMan settings through one component per setting, with the dialog itself as the
 * listener of every button. load copies ConfigMan into the components and runs once from the
 * constructor; apply copies them back in the same order. Defaults and Reload change ConfigMan
 * first and only then call load, so the fields show the new state. The colour button sets
 * ConfigMan and the field directly, without going through apply.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.conf.ConfigMan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings dialog: one field per ConfigMan setter. Save sets them and writes
 * projectDir/etc/CorbaMNQ.properties; Defaults and Reload fill the fields from ConfigMan again.
 * The background colour (-1: none) applies as soon as it is chosen.
 */
public class SettingsDlg extends JDialog implements ActionListener {

	/**
	 * The text of maxLogRow, traploglen and backgroundColor is parsed as a number by apply; the
	 * check boxes and ntfActionPlugin are taken as they are.
	 */
	public JTextField maxLogRow = new JTextField();
	public JTextField traploglen = new JTextField();
	public JCheckBox notificationLog = new JCheckBox();
	public JTextField ntfActionPlugin = new JTextField();
	public JCheckBox tcOutputInClient = new JCheckBox();
	public JCheckBox defaultInf = new JCheckBox();
	public JCheckBox deleteComments = new JCheckBox();
	public JCheckBox dsiCustomized = new JCheckBox();
	public JCheckBox diiDisplayInTree = new JCheckBox();
	public JCheckBox diiTcInTree = new JCheckBox();
	public JCheckBox seqPushConInTable = new JCheckBox();
	public JTextField backgroundColor = new JTextField();

	public SettingsDlg(JFrame owner) {
		super(owner, "Settings");
		// In a two-column grid each addField call adds a label and then its component, which keeps
		// every label in the same row as its editor.
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 2));
		addField(fields, "Log table rows", maxLogRow);
		addField(fields, "Log file length", traploglen);
		addField(fields, "Notification log", notificationLog);
		addField(fields, "Action plug-in", ntfActionPlugin);
		addField(fields, "Test case output in client", tcOutputInClient);
		addField(fields, "Default interface", defaultInf);
		addField(fields, "Delete comments", deleteComments);
		addField(fields, "DSI customised", dsiCustomized);
		addField(fields, "DII result in tree", diiDisplayInTree);
		addField(fields, "DII test case in tree", diiTcInTree);
		addField(fields, "Sequence consumer in table", seqPushConInTable);
		JPanel color = new JPanel(new BorderLayout());
		color.add(backgroundColor, BorderLayout.CENTER);
		// The value can be typed as an integer into the field or chosen with this button.
		color.add(button("Colour..."), BorderLayout.EAST);
		addField(fields, "Background colour", color);

		JPanel buttons = new JPanel();
		buttons.add(button("Save"));
		buttons.add(button("Defaults"));
		buttons.add(button("Reload"));
		buttons.add(button("Close"));
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// load runs before pack, so the dialog is sized with the fields already filled.
		load();
		pack();
	}

	private void addField(JPanel p, String label, java.awt.Component c) {
		p.add(new JLabel(label));
		p.add(c);
	}

	private JButton button(String name) {
		JButton b = new JButton(name);
		// actionPerformed dispatches on this command, which is the button's text, so a renamed
		// button needs the matching string there.
		b.setActionCommand(name);
		b.addActionListener(this);
		return b;
	}

	/**
	 * Fills the fields from ConfigMan.
	 */
	public void load() {
		maxLogRow.setText(ConfigMan.getMaxLogRow() + "");
		traploglen.setText(ConfigMan.getTraploglen() + "");
		notificationLog.setSelected(ConfigMan.isNotificationLog());
		ntfActionPlugin.setText(ConfigMan.getNtfActionPlugin());
		tcOutputInClient.setSelected(ConfigMan.isTcOutputInClient());
		defaultInf.setSelected(ConfigMan.isDefaultInf());
		deleteComments.setSelected(ConfigMan.isDeleteComments());
		dsiCustomized.setSelected(ConfigMan.isDsiCustomized());
		diiDisplayInTree.setSelected(ConfigMan.isDiiDisplayInTree());
		diiTcInTree.setSelected(ConfigMan.isDiiTcInTree());
		seqPushConInTable.setSelected(ConfigMan.isSeqPushConInTable());
		backgroundColor.setText(ConfigMan.getBackgroundColor() + "");
	}

	/**
	 * Gives ConfigMan the values of the fields; a number that does not parse throws.
	 */
	public void apply() {
		// The fields are parsed one setter at a time: a bad traploglen throws after maxLogRow is
		// already set, leaving ConfigMan partly updated.
		ConfigMan.setMaxLogRow(Integer.parseInt(maxLogRow.getText().trim()));
		ConfigMan.setTraploglen(Long.parseLong(traploglen.getText().trim()));
		ConfigMan.setNotificationLog(notificationLog.isSelected());
		ConfigMan.setNtfActionPlugin(ntfActionPlugin.getText().trim());
		ConfigMan.setTcOutputInClient(tcOutputInClient.isSelected());
		ConfigMan.setDefaultInf(defaultInf.isSelected());
		ConfigMan.setDeleteComments(deleteComments.isSelected());
		ConfigMan.setDsiCustomized(dsiCustomized.isSelected());
		ConfigMan.setDiiDisplayInTree(diiDisplayInTree.isSelected());
		ConfigMan.setDiiTcInTree(diiTcInTree.isSelected());
		ConfigMan.setSeqPushConInTable(seqPushConInTable.isSelected());
		// Parsed last, so a bad value here leaves every other setting already applied.
		ConfigMan.setBackgroundColor(Integer.parseInt(backgroundColor.getText().trim()));
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			apply();
			// Reached only when apply returns; an exception from apply leaves the file unwritten.
			ConfigMan.saveSettingToFile();
		} else if (cmd.equals("Defaults")) {
			ConfigMan.applyDefaultValue();
			load();
		} else if (cmd.equals("Reload")) {
			ConfigMan.reset();
			load();
		} else if (cmd.equals("Colour...")) {
			Color c = JColorChooser.showDialog(this, "Background colour", null);
			// c is null when the chooser is cancelled, and the setting then stays as it was.
			if (c != null) {
				// Without alpha, so white is not -1 (none).
				ConfigMan.setBackgroundColor(c.getRGB() & 0xFFFFFF);
				// The field shows the masked value, e.g. opaque white becomes 16777215, which a
				// later Save parses back unchanged.
				backgroundColor.setText(ConfigMan.getBackgroundColor() + "");
			}
		} else if (cmd.equals("Close")) {
			// Closing applies nothing: field edits not saved are lost, while a chosen colour stays
			// set in ConfigMan.
			dispose();
		}
	}
}
