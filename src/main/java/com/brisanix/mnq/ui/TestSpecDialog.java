/*
 * Modal dialog that exports a test spec for a chosen set of IDL tree nodes. The constructor clears
 * the static IcsWriter.node2check map and refills it with one pre-checked box for each descendant
 * of root, so the map holds only this dialog's boxes. Export asks for a file and passes root and
 * that path to IcsWriter.genSpec, then reports the result in the main frame's common pane.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.xml.IcsWriter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * "Export test spec": a check box per node of the IDL tree (IcsWriter.node2check), then the
 * workbook of the checked nodes, which IcsWriter fills from the template etc/TS.data.
 */
public class TestSpecDialog extends JDialog implements ActionListener {
	private MNQMutableTreeNode root;

	public TestSpecDialog(JFrame owner, MNQMutableTreeNode root) {
		super(owner, "Export test spec", true);
		this.root = root;
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		// The map is static and shared, so boxes from an earlier dialog would otherwise stay in it
		// next to the new ones.
		IcsWriter.node2check.clear();
		addCheckBoxes(boxes, root, 0);
		JPanel buttons = new JPanel();
		JButton export = new JButton("Export");
		export.addActionListener(this);
		buttons.add(export);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(boxes), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 500);
		setLocationRelativeTo(owner);
	}

	/**
	 * Adds a checked box for every node below node to the panel and to IcsWriter.node2check,
	 * indented by its depth.
	 */
	public static void addCheckBoxes(JPanel panel, MNQMutableTreeNode node, int depth) {
		for (int i = 0; i < node.getChildCount(); i++) {
			MNQMutableTreeNode child = (MNQMutableTreeNode) node.getChildAt(i);
			JCheckBox box = new JCheckBox(child.toString(), true);
			// The left inset grows by 20 px per level: children of root (depth 0) get 0 px and
			// their children get 20 px.
			box.setBorder(BorderFactory.createEmptyBorder(0, 20 * depth, 0, 0));
			IcsWriter.node2check.put(child, box);
			panel.add(box);
			// Recursing right after adding the child's box puts the boxes in depth-first
			// pre-order, so each box sits just under its parent in the single-column grid.
			addCheckBoxes(panel, child, depth + 1);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// A button's action command defaults to its text, so Cancel skips this block and only
		// reaches dispose().
		if (e.getActionCommand().equals("Export")) {
			JFileChooser fc = new JFileChooser(".");
			// Returning before dispose() leaves the dialog open when the save chooser is
			// cancelled, so the user can try again.
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			String file = fc.getSelectedFile().getPath();
			if (new IcsWriter().genSpec(root, file))
				MNQmainFrame.commonPane.appendln("Test spec written to " + file);
			else
				MNQmainFrame.commonPane.appendln("Test spec not written; its template is "
						+ CorbaMNQ.ossDir + File.separator + "etc" + File.separator + "TS.data", "Exception");
		}
		// This runs after Cancel and after every export attempt, whether or not the spec was
		// written.
		dispose();
	}
}
