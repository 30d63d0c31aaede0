/*
 * Opens the test IDL in a new main window, then walks the IDL tree and the parameter tree of
 * ::Bank::Account::move. Values are typed into the ArgsTable editors that Warehouse.node2table
 * keeps per node and read back through each parameter's TypeBase with getValueFromTree.
 * setValueToTree on the union parameter rebuilds its member nodes. A second test checks the
 * toolbar's button count and its lookup by tooltip, without opening a window.
 */
package com.brisanix.mnq.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;
import com.brisanix.mnq.ui.MNQToolBar;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The window opens an IDL file into its tree, and an operation's parameters are edited in
 * the parameter tree.
 */
public class MNQmainFrameTest {

	/**
	 * Casts without a check, so every child reached must be an MNQMutableTreeNode.
	 */
	private static MNQMutableTreeNode child(TreeNode n, int i) {
		return (MNQMutableTreeNode) n.getChildAt(i);
	}

	/**
	 * Acts as if the user typed into the editor registered for the node; a node with no registered
	 * editor gives a NullPointerException.
	 */
	private static void type(TreeNode n, String value) {
		((ArgsTable) Warehouse.node2table.get(n)).setInputValue(value);
	}

	@Test
	public void opensIdlAndEditsParameters() {
		// The window needs a display; on a headless JVM the test is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		CorbaMNQ.initOrb(new String[0]);
		MNQmainFrame frame = new MNQmainFrame();
		frame.openIdl("src/test/resources/test.idl");

		MNQMutableTreeNode file = child(MNQmainFrame.top_IdlTree, 0);
		assertEquals("test.idl", file.toString());
		assertEquals("Bank", child(file, 0).toString());

		IdlOperation op = (IdlOperation) Warehouse.cname2node.get("::Bank::Account::move");
		// Selecting the operation in the IDL tree puts that operation's own model into the
		// parameter tree, which the assertSame confirms.
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(op.dmtn.getPath()));
		assertSame(op.dtm, MNQmainFrame.paraTree.getModel());
		MNQMutableTreeNode root = (MNQMutableTreeNode) op.dtm.getRoot();
		assertEquals(5, root.getChildCount());

		// in Spot from: a typedef of struct Point { long x, y; string<8> tag; }
		MNQMutableTreeNode point = child(child(root, 0), 0);
		type(child(point, 0), "7");
		type(child(point, 1), "8");
		type(child(point, 2), "hi");
		Args from = (Args) child(root, 0).getUserObject();
		// The three field editors are collected into pt.val as a list in member order, with x and
		// y as integers 7 and 8 rather than text.
		from.pt.getValueFromTree();
		assertEquals(Arrays.asList(new Object[] { 7, 8, "hi" }), from.pt.val);

		// choosing the union's GREEN case gives it a Point member
		MNQMutableTreeNode shape = child(root, 2);
		((Args) shape.getUserObject()).pt.setValueToTree("GREEN");
		// After GREEN is chosen, the union's single member node is the Point "corner" with its
		// three fields.
		assertEquals(3, child(shape, 0).getChildCount());
		assertEquals("corner", child(shape, 0).toString());
		type(child(child(shape, 0), 1), "5");
		Args s = (Args) shape.getUserObject();
		s.pt.getValueFromTree();
		// The value is a list of the discriminator, 1 for GREEN, and the member, whose field at
		// index 1 is 5.
		assertEquals(1, ((List) s.pt.val).get(0));
		assertEquals(5, ((List) ((List) s.pt.val).get(1)).get(1));

		// a value put back into an editor is what the tree gives
		s.pt.setValueToTree("RED");
		// With RED the member node is typed directly, and the value becomes [0, 42].
		type(child(shape, 0), "42");
		s.pt.getValueFromTree();
		assertEquals(Arrays.asList(new Object[] { 0, 42 }), s.pt.val);
		frame.dispose();
	}

	@Test
	public void toolBarHoldsEachButtonOnceAndFindsItByTooltip() {
		MNQToolBar bar = new MNQToolBar();
		bar.addButton(new JButton("Open IDL"));
		JButton b = bar.addButton("b", new ImageIcon(), new ImageIcon(), "tip");
		// Two distinct buttons were added, so the count is two.
		assertEquals(2, bar.getElementCount());
		assertSame(b, bar.getComponent("tip"));
	}
}
