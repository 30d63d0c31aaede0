/*
 * Builds the IDL tree for test.idl and lets TestSpecDialog make checkboxes for its nodes. It then
 * checks only the file node and its first child and exports the workbook through IcsWriter. Read
 * back with jxl, TestSpec must hold a header row plus one row per checked node, and TestReport
 * must hold the matching counts. The static IcsWriter.node2check map is filled by addCheckBoxes,
 * so the selection loop only works after that call.
 */
package com.brisanix.mnq.xml;

import static org.junit.Assert.*;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.MNQMutableTreeNode;
import com.brisanix.mnq.ui.TestSpecDialog;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * "Export test spec" with two nodes checked (the file and its module): their rows in TestSpec,
 * their counts in TestReport.
 */
public class IcsWriterTest {

	@Test
	public void workbookHasTheRowsAndCountsOfTheCheckedNodes() throws Exception {
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		// The ORB is installed in TypeBase before the IDL file is opened and its tree is built.
		TypeBase.orb = ORB.init(new String[0], p);
		MNQMutableTreeNode root = new MNQMutableTreeNode(MNQmainFrame.CONTENT_ROOT_STRING);
		IdlFile f = IdlFile.open("src/test/resources/test.idl");
		MNQmainFrame.addIdlNode(root, f);
		JPanel boxes = new JPanel();
		TestSpecDialog.addCheckBoxes(boxes, root, 0);
		assertTrue(boxes.getComponentCount() > 10);
		for (Iterator it = IcsWriter.node2check.keySet().iterator(); it.hasNext();) {
			Object n = it.next();
			((JCheckBox) IcsWriter.node2check.get(n)).setSelected(n == f.dmtn || n == f.dmtn.getChildAt(0));
		}

		File xls = File.createTempFile("spec", ".xls");
		xls.deleteOnExit();
		assertTrue(new IcsWriter().genSpec(root, xls.getPath()));
		Workbook wb = Workbook.getWorkbook(xls);
		Sheet spec = wb.getSheet("TestSpec");
		assertEquals("1 test.idl File M UnTested", row(spec, 1));
		assertEquals("1.1 Bank Module M UnTested", row(spec, 2));
		assertEquals(3, spec.getRows());
		Sheet report = wb.getSheet("TestReport");
		assertEquals("1 1 0", report.getCell(2, 1).getContents() + " " + report.getCell(7, 1).getContents() + " "
				+ report.getCell(3, 1).getContents());
		assertEquals("1", report.getCell(2, 2).getContents());
		assertEquals("0", report.getCell(2, 3).getContents());
		wb.close();
	}

	/**
	 * Joins the first five cells of row r with single spaces, for example "1 test.idl File M
	 * UnTested".
	 */
	private static String row(Sheet s, int r) {
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < 5; c++)
			sb.append(c == 0 ? "" : " ").append(s.getCell(c, r).getContents());
		return sb.toString();
	}
}
