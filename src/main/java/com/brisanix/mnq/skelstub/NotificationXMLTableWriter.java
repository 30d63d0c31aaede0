package com.brisanix.mnq.skelstub;

import com.brisanix.mnq.tool.Utils;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

public class NotificationXMLTableWriter implements ActionListener {

	/**
	 * A logger for logging purposes.
	 */
	private static final Logger LOG = Logger
			.getLogger(NotificationXMLTableWriter.class.getName());
	
	private DefaultTableModel model=null;
	private JFrame parent=null;
	private String[] head=null;

	/**
	 * Constructor for NotificationXMLTableWriter.
	 */
	public NotificationXMLTableWriter(
		String[] head,
		DefaultTableModel model,
		JFrame parent) {
		super();

		this.model = model;
		this.parent = parent;
		this.head = head;
	}

	/**
	 * A cancelled dialog returns a null file name, and writeModelToXMLFile then writes nothing. A
	 * failed save is logged and shown to the user.
	 */
	public void actionPerformed(ActionEvent ae) {
		FileDialog fd = new FileDialog(parent, "Save as XML...");
		fd.setMode(FileDialog.SAVE);
		fd.pack();
		fd.show();
		String fileName = fd.getFile();
		String folder = fd.getDirectory();
		try {
			writeModelToXMLFile(model,head,fileName, folder);
		} catch (Exception e) {
			LOG.log(
				Level.SEVERE,
				e.getMessage(),
				e);
			Utils.err(parent, "Save as XML failed: " + e);
		}

	}

	static void writeModelToXMLFile(
		DefaultTableModel model,
		String[] head,
		String fileName,
		String folder)
		throws IOException {
		if (fileName == null || fileName.equals(""))
			return;
		if (folder == null)
			return;
		// The directory from FileDialog is concatenated directly and must already end with a
		// separator. The XML has no encoding declaration, so it is written in UTF-8, the encoding
		// XML readers then assume.
		FileWriter fw = new FileWriter(folder + fileName, StandardCharsets.UTF_8);
		try {
			int fCount = model.getColumnCount();
			int rCount = model.getRowCount();
			writeHeader(fw);
			writeTrapListOpenTag(fw);
			for (int i = 0; i < rCount; i++) {
				writeTrap(model,head,fw,fCount,i,null);
			}
			writeTrapListCloseTag(fw);
		} finally {
			// Closed also when writing fails; the file is then left partly written.
			fw.close();
		}
	}

	static void writeTrapListCloseTag(FileWriter fw) throws IOException {
		fw.write("</notification_list>\n");
	}

	static void writeTrapListOpenTag(FileWriter fw) throws IOException {
		fw.write("<notification_list>\n");
	}

	static void writeHeader(FileWriter fw) throws IOException {
		fw.write("<?xml version=\"1.0\"?>\n");
	}

	static void writeTrap(
		DefaultTableModel model,
		String[] head,
		FileWriter fw,
		int fCount,
		int i,
		String comment)
		throws IOException {
		fw.write("    <notification>\n");
		for (int j = 0; j < fCount; j++) {
			// Every cell must be a String or null; any other type throws ClassCastException.
			String s = (String) model.getValueAt(i, j);
			if (s == null)
				s = "";
			fw.write(
				"        <attribute name=\""
					+ escapeXml(head[j].toLowerCase()) 
					+ "\" value=\""
					+ escapeXml(s.replaceAll("\n"," "))
					+ "\" />\n");
		}
		fw.write("    </notification>\n");
	}

	/**
	 * Escapes the characters that are not allowed inside an XML attribute value.
	 */
	private static String escapeXml(String s) {
		// The ampersand is replaced first so the entities added after it are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void writeTrapFromEvent(
		DefaultTableModel model,
		String[] head,
		FileWriter fw,
		int status,
		int row,
		String comment) {
		try {
			if (fw != null) {
				writeTrap(model,head,fw, model.getColumnCount(), row, comment);
			}
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "IOException in XMLTabeWriter.writeNotificationFromEvent", e);
			// Clearing the local only; the caller's writer stays open and will be used again.
			fw = null;
		}
	}
	
	
	public Logger getLogger(){
		return LOG;
	}

}
