/*
 * Starts a notification service once for the class and sets up the program's ORB if no earlier
 * test did. One test checks how NtfTable replaces its rows. The other drives NtfTree through its
 * handler with synthetic clicks and menu commands to create, show, refresh and destroy an event
 * channel, reading the static rootNode and ntfTable.
 */
package com.brisanix.mnq.ntf;

import static org.junit.Assert.*;

import com.brisanix.mnq.NotifyTestTools.NotifyService;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.tool.CorbaFacility;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NtfTreeTest
{
	@BeforeClass
	public static void up() throws Exception
	{
		NotifyService.start();
		// The ORB is static and shared by all tests in the JVM, so it is set up only when still
		// null.
		if (CorbaFacility.orb == null)
			CorbaMNQ.initOrb(new String[0]);
	}

	@AfterClass
	public static void down() throws Exception
	{
		NotifyService.stop();
	}

	/** A left click on the node, as the user selects it. */
	static void click(NtfTree tree, DefaultMutableTreeNode node)
	{
		// getPathBounds gives the node's row rectangle, so the node must be visible; a point two
		// pixels inside its corner hits that row.
		Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
		// The event goes straight to the handler's mouseReleased, bypassing normal event dispatch.
		tree.handler.mouseReleased(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_DOWN_MASK,
			r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	static DefaultMutableTreeNode child(String name)
	{
		// Linear search by display name; returns null when no child has that name.
		for (int i = 0; i < NtfTree.rootNode.getChildCount(); i++)
			if (NtfTree.rootNode.getChildAt(i).toString().equals(name))
				return (DefaultMutableTreeNode) NtfTree.rootNode.getChildAt(i);
		return null;
	}

	/** Showing a node with fewer rows while a row is selected leaves no selection past the rows. */
	@Test
	public void newDataReplacesRowsAndSelection()
	{
		NtfTable table = new NtfTable();
		Vector rows = new Vector();
		for (int i = 0; i < 3; i++)
			rows.add(new Vector(Arrays.asList("n" + i, "string", "v" + i)));
		table.setData(rows, null);
		table.setRowSelectionInterval(2, 2);
		// Only one row remains, so the earlier selection at index 2 would be past the end.
		table.setData(new Vector(rows.subList(0, 1)), null);
		assertEquals(1, table.getRowCount());
		// An empty selection (-1) or row 0 are both accepted.
		assertTrue(String.valueOf(table.getSelectedRow()), table.getSelectedRow() < 1);
	}

	@Test
	public void channelCreatedThroughTreeShowsAndGoesWhenDestroyed() throws Exception
	{
		NtfTree tree = new NtfTree(null);
		// Everything after the first seven characters of the reference is used as a file path, and
		// the trimmed file content is passed to NtfUtil.reset.
		NtfUtil.reset(new String(Files.readAllBytes(new File(NotifyService.ref().substring(7)).toPath())).trim());
		int before = NtfTree.rootNode.getChildCount();
		click(tree, NtfTree.rootNode);
		// Clicking the root shows the factory, with its type in column 2 of the first row.
		assertEquals("EventChannelFactory", NtfTree.ntfTable.getValueAt(0, 2));
		tree.handler.actionPerformed(new ActionEvent(tree, 0, "CreateChannel"));
		// The new channel is appended as the root's last child, so its name is read from there.
		assertEquals(before + 1, NtfTree.rootNode.getChildCount());
		String name = NtfTree.rootNode.getLastChild().toString();

		// Refresh rebuilds the nodes, so the channel is found again by name rather than through an
		// old node reference.
		tree.handler.actionPerformed(new ActionEvent(tree, 0, "Refresh"));
		DefaultMutableTreeNode channel = child(name);
		assertNotNull(name, channel);
		assertEquals("ConsumerAdmin0", channel.getChildAt(0).toString());
		click(tree, channel);
		assertEquals("EventChannel", NtfTree.ntfTable.getValueAt(0, 2));
		// Destroy acts on the channel that the click just selected.
		tree.handler.actionPerformed(new ActionEvent(tree, 0, "Destroy"));
		assertNull(child(name));
		tree.handler.actionPerformed(new ActionEvent(tree, 0, "Refresh"));
		// The channel stays absent after a refresh, so it is gone from the service and not only
		// from the tree.
		assertNull(child(name));
		assertEquals(before, NtfTree.rootNode.getChildCount());
	}
}
