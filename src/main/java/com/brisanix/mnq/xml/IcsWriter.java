/*
 * Exports the checked part of an IDL tree into a copy of a template workbook: one row per item on
 * the TestSpec sheet, plus counts per kind on the TestReport sheet. genSpec opens the copy and
 * walks the selected top-level children, and genNodeSpec then recurses depth first. It writes rows
 * through writeNode at the shared currentLine cursor and tallies kinds in typeNum, after which
 * genReport copies the tallies and close writes the file. currentLine and typeNum are never reset,
 * so a second genSpec on one instance keeps counting on from the first.
 */
package com.brisanix.mnq.xml;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlAttribute;
import com.brisanix.mnq.tool.idl.IdlConstant;
import com.brisanix.mnq.tool.idl.IdlExcept;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlModule;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlType;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import jxl.common.Logger;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

import jxl.Workbook;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class IcsWriter {
	/**
	 * Maps each tree node to its JCheckBox; every node that genSpec or genNodeSpec reaches needs
	 * an entry, since the lookup is cast and dereferenced without a null check.
	 */
	public static Map node2check = new Hashtable();
	private static Logger logger = Logger.getLogger(IcsWriter.class);

	private File file = null;
	private WritableWorkbook outBook = null;
	private WritableSheet specSheet = null;
	private WritableSheet reportSheet = null;
	/**
	 * Next TestSpec row to fill; starting at 1 leaves row 0 of the copied sheet as the template
	 * has it.
	 */
	private int currentLine = 1;
	/**
	 * Counts indexed File 0, Module 1, Interface 2, Exception 3, Constant 4, Operation 5,
	 * Attribute 6, IdlType 7; genReport writes them to rows 1 to 8.
	 */
	private int[] typeNum = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private boolean open(String fileName) {
		try {
			logger.setSuppressWarnings(Boolean.getBoolean("jxl.nowarnings"));
			String templateDir = new StringBuffer().append(
					CorbaMNQ.ossDir).append(File.separator).append(
					"etc").append(File.separator).
					append("TS.data").toString();
			File templateFile = new File(templateDir);
			this.file = new File(fileName);
			// The template under ossDir/etc is read, copied into the output file and closed; only
			// the copy is written later. Any failure is printed and yields false, leaving outBook
			// unset.
			Workbook wb = Workbook.getWorkbook(templateFile);
			this.outBook = Workbook.createWorkbook(file, wb);
			wb.close();
			this.specSheet = outBook.getSheet("TestSpec");
			this.reportSheet = outBook.getSheet("TestReport");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean writeNode(String number, String itemName,
			String itemType, String importanceLevel, String previousStatus) {
		jxl.write.Label l1 = new jxl.write.Label(0, this.currentLine, number);
		jxl.write.Label l4 = new jxl.write.Label(1, this.currentLine, itemName);
		jxl.write.Label l5 = new jxl.write.Label(2, this.currentLine, itemType);
		jxl.write.Label l6 = new jxl.write.Label(3, this.currentLine,
				importanceLevel);
		jxl.write.Label l7 = new jxl.write.Label(4, this.currentLine,
				previousStatus);

		try {
			this.specSheet.addCell(l1);
			this.specSheet.addCell(l4);
			this.specSheet.addCell(l5);
			this.specSheet.addCell(l6);
			this.specSheet.addCell(l7);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The cursor advances only after all five cells are added.
		this.currentLine += 1;
		return true;
	}

	public boolean close() {
		try {
			outBook.write();
			outBook.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean genNodeSpec(MNQMutableTreeNode node, String number) {
		// An unchecked node is skipped together with its whole subtree, and this counts as
		// success.
		if (!((JCheckBox) node2check.get(node)).isSelected())
			return true;
		Object obj = node.getUserObject();
		String itemName = obj.toString();
		String importanceLevel = "M";
		String previousStatus = "UnTested";
		String cat1 = "Other";
		String cat2 = null;
		if ((obj instanceof IdlFile)) {
			cat2 = "File";
			this.typeNum[0] += 1;
		} else if ((obj instanceof IdlModule)) {
			cat2 = "Module";
			this.typeNum[1] += 1;
		} else if ((obj instanceof IdlInterface)) {
			cat2 = "Interface";
			this.typeNum[2] += 1;
		} else if ((obj instanceof IdlExcept)) {
			cat2 = "Exception";
			this.typeNum[3] += 1;
		} else if ((obj instanceof IdlConstant)) {
			cat2 = "Constant";
			this.typeNum[4] += 1;
		} else if ((obj instanceof IdlOperation)) {
			cat2 = "Operation";
			this.typeNum[5] += 1;
		} else if ((obj instanceof IdlAttribute)) {
			cat2 = "Attribute";
			this.typeNum[6] += 1;
		} else if ((obj instanceof IdlType)) {
			cat2 = "Parameter";
			this.typeNum[7] += 1;
		} else {
			// Unrecognised user objects get no row of their own, but their children are still
			// numbered under this node's number.
			cat2 = cat1;
		}

		if ((!cat2.equals(cat1))
				&& (!writeNode(number, itemName, cat2, importanceLevel,
						previousStatus)))
			return false;
		if (!node.isLeaf()) {
			// i counts every child, checked or not, so below the top level an unchecked sibling
			// leaves a gap: under "2", checked A and C around an unchecked B become "2.1" and
			// "2.3".
			int i = 1;

			Enumeration enum1 = node.children();
			while (enum1.hasMoreElements()) {
				MNQMutableTreeNode node1 = (MNQMutableTreeNode) enum1
						.nextElement();
				if (!genNodeSpec(
						node1,
						new StringBuffer().append(number).append(".").append(i)
								.toString()))
					return false;
				i++;
			}
		}

		if ((obj instanceof IdlOperation)) {
			IdlOperation oper = (IdlOperation) obj;

			// Parameter rows and then exception rows follow the operation's subtree and share one
			// counter that runs on from the parameters into the exceptions. Under "1.2", one
			// parameter becomes "1.2.2" and a following exception "1.2.3". These rows leave
			// typeNum unchanged.
			List args = oper.getParametersNode();
			int i = 1;
			for (int j = 0; j < args.size(); i++) {
				Args arg = (Args) args.get(j);
				if (!writeNode(new StringBuffer().append(number).append(".")
						.append(i + 1).toString(), arg.cName, "Parameter",
						importanceLevel, previousStatus)) {
					return false;
				}
				j++;
			}

			List exception = oper.getExceptions();
			for (int j = 0; j < exception.size(); i++) {
				Object exceptObj = exception.get(j);
				if (!writeNode(new StringBuffer().append(number).append(".")
						.append(i + 1).toString(), exceptObj.toString(),
						"Exception", importanceLevel, previousStatus)) {
					return false;
				}
				j++;
			}
		}

		return true;
	}

	private boolean genReport() {
		// Columns 2 and 7 of rows 1 to 8 get the eight typeNum counts, and columns 3 to 6 get
		// zero; each cell must already be a number cell in the template, or the cast throws.
		for (int i = 2; i < 8; i++) {
			for (int j = 1; j < 9; j++) {
				WritableCell cell = this.reportSheet.getWritableCell(i, j);
				jxl.write.Number number = (jxl.write.Number) cell;
				if ((i == 2) || (i == 7))
					number.setValue(this.typeNum[(j - 1)]);
				else
					number.setValue(0.0D);
			}
		}
		return true;
	}

	public boolean genSpec(MNQMutableTreeNode node, String fileName) {
		// If the template cannot be opened, nothing is written and close is not called.
		if (!open(fileName))
			return false;

		// The root itself gets no row. Only selected children are counted here, so top-level
		// numbers run 1, 2, 3 without gaps. A failure closes the workbook with the rows written so
		// far and returns false.
		if (!node.isLeaf()) {
			int i = 1;

			Enumeration enum1 = node.children();
			while (enum1.hasMoreElements()) {
				MNQMutableTreeNode child = (MNQMutableTreeNode) enum1
						.nextElement();

				if (!((JCheckBox) node2check.get(child)).isSelected())
					continue;
				if (!genNodeSpec(child, new StringBuffer().append("").append(i)
						.toString())) {
					close();
					return false;
				}
				i++;
			}
		}

		// The counts go into TestReport before the workbook is written.
		genReport();
		return close();
	}
}
