package com.brisanix.mnq.ntf;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of a Notification Service: the channel factory at the root, its channels, their admins
 * and the admins' proxies. Its NtfHandler opens the menus and fills ntfTable with the properties of
 * the node clicked.
 */
public class NtfTree extends JTree
{
	/** Its user object is the NtfNode of the factory, whose ior NtfUtil.reset sets. */
	public static DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new NtfNode("EventChannelFactory", NtfNode.TYPE_CHANNEL_FACTORY, null));

	public static NtfTable ntfTable = new NtfTable();

	NtfHandler handler;

	public NtfTree(Component frame)
	{
		// The model wraps the static rootNode, so every NtfTree shows the same root; NtfUtil.reset
		// swaps only its user object.
		super(new DefaultTreeModel(rootNode));
		NtfTreeCreator creator = new NtfTreeCreator(this);
		// NtfUtil.reset rebuilds through this static, so the latest NtfTree made is the one it
		// fills.
		NtfUtil.creator = creator;
		handler = new NtfHandler(frame, this, creator);
		addMouseListener(handler);
		addKeyListener(handler);
	}

	/**
	 * The tree node of the NtfNode the handler works on (the one under the last mouse release), or
	 * null.
	 */
	private DefaultMutableTreeNode userNode()
	{
		Enumeration en = rootNode.depthFirstEnumeration();
		while (en.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			// Identity, not equals: only the very NtfNode instance the handler holds matches.
			if (node.getUserObject() == handler.currentUserData)
				return node;
		}
		return null;
	}

	/**
	 * Removes the handler's node and what lies below it; the root stays.
	 */
	public void deleteUserNode()
	{
		DefaultMutableTreeNode node = userNode();
		// The root has no parent for removeNodeFromParent, so it is left in place.
		if (node != null && node != rootNode)
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
	}

	/**
	 * Adds a node for userData below the handler's node; name is its label (userData's name).
	 */
	public void createUserNode(String name, NtfNode userData)
	{
		DefaultMutableTreeNode parent = userNode();
		if (parent == null)
			parent = rootNode;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(userData);
		((DefaultTreeModel) getModel()).insertNodeInto(node, parent, parent.getChildCount());
		scrollPathToVisible(new javax.swing.tree.TreePath(node.getPath()));
	}
}
