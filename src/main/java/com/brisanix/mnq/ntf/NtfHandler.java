/*
 * Acts as the action, mouse and key listener for the notification-service tree. A mouse release
 * records the node under the pointer in currentUserData. It then either builds a popup whose items
 * depend on that node's type, or shows the node's details in the table. Every menu item reports
 * back to actionPerformed, which dispatches on the item's label text and acts on currentUserData
 * through NtfNode, the tree and the tree creator. The Delete key removes a tree node directly, and
 * reset swaps the frame, tree and creator while keeping the same menu items.
 */
package com.brisanix.mnq.ntf;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.tool.CorbaFacility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.omg.CosNotifyChannelAdmin.ProxyType;

public class NtfHandler extends WindowAdapter implements ActionListener, MouseListener, KeyListener
{
	JTree tree;

	Component frame;

	JDialog dlg;

	JTextField editName;

	JPopupMenu popup;

	/**
	 * Node of the last mouse release that hit a tree row; every menu action except Refresh and
	 * ConnectNotificaitonFactory reads it. A release over empty space leaves its old value in
	 * place.
	 */
	NtfNode currentUserData;

	/**
	 * Its buildTree is called to rebuild the tree after Refresh and after a proxy disconnect.
	 */
	NtfTreeCreator treeCreator;

	JMenuItem refreshMenu;

	JMenuItem destroyMenu;

	JMenuItem saveIorMenu;

	JMenuItem createChannelMenu;

	JMenuItem connectFactoryMenu;

	JMenuItem disconnectProxyMenu;

	private void clearMenu()
	{
		popup.removeAll();
	}

	/**
	 * Each item's label is also its action command, so these strings must match the comparisons in
	 * actionPerformed exactly.
	 */
	public NtfHandler(Component frame, JTree tree, NtfTreeCreator creator)
	{
		this.frame = frame;
		this.tree = tree;
		treeCreator = creator;
		popup = new JPopupMenu();
		refreshMenu = new JMenuItem("Refresh");
		destroyMenu = new JMenuItem("Destroy");
		saveIorMenu = new JMenuItem("SaveIOR");
		createChannelMenu = new JMenuItem("CreateChannel");
		connectFactoryMenu = new JMenuItem("ConnectNotificaitonFactory");
		disconnectProxyMenu = new JMenuItem("DisconnectProxy");

		refreshMenu.addActionListener(this);
		destroyMenu.addActionListener(this);
		saveIorMenu.addActionListener(this);
		createChannelMenu.addActionListener(this);
		connectFactoryMenu.addActionListener(this);
		disconnectProxyMenu.addActionListener(this);
	}

	/**
	 * The menu items and their listener registrations stay as they are; only the targets change.
	 * The casts in actionPerformed and keyReleased expect the tree to be an NtfTree.
	 */
	public void reset(Component f, NtfTree nt, NtfTreeCreator treeCreator)
	{
		frame = f;
		tree = nt;
		this.treeCreator = treeCreator;
	}

	/**
	 * Dispatches on the clicked item's label. The branches that read currentUserData rely on an
	 * earlier mouse release over a node.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Destroy"))
		{
			// The tree node is removed only when destroyObj returned true, which happens only for
			// a channel or admin node whose remote destroy threw nothing.
			if (currentUserData.destroyObj())
				((NtfTree) tree).deleteUserNode();
		}
		else if (e.getActionCommand().equals("Refresh"))
		{
			treeCreator.buildTree();
		}
		else if (e.getActionCommand().equals("SaveIOR"))
		{
			String ior;
			try
			{
				ior = currentUserData.ior;

				// directory
				File dir = new File(CorbaMNQ.projectDir + File.separator + "ior");
				// The ior/ucs folder under the project directory is made one level at a time,
				// because mkdir creates a single directory and fails if the parent is missing.
				if (!dir.exists())
					dir.mkdir();
				dir = new File(CorbaMNQ.projectDir + File.separator + "ior" + File.separator + "ucs");
				if (!dir.exists())
					dir.mkdir();

				JFileChooser chooser = new JFileChooser(dir);
				if (chooser.showSaveDialog(frame) ==
				JFileChooser.APPROVE_OPTION)
				{
					String path = chooser.getSelectedFile().getPath();
					// Autoflush is on, and the IOR is written as one line; a cancelled chooser
					// writes no file.
					PrintWriter pw = new PrintWriter(
					new FileOutputStream(path), true);
					pw.println(ior);
					pw.close();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (e.getActionCommand().equals("CreateChannel"))
		{
			NtfNode userData;
			try
			{
				// createChannel returns null on any failure, so a child node is added only for a
				// channel that was actually created.
				userData = currentUserData.createChannel();
				if (userData != null)
					((NtfTree) tree).createUserNode(userData.getName(), userData);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (e.getActionCommand().equals("ConnectNotificaitonFactory"))
		{
			// Does not touch currentUserData, which is why this item is also offered when the
			// release was not over a node.
			NtfUtil.reset();
		}
		else if (e.getActionCommand().equals("DisconnectProxy"))
		{
			try
			{
				// The IOR is turned back into a reference and narrowed to the generic proxy
				// interface to ask MyType. That kind and the consumer/supplier direction then pick
				// the specific interface in disconnectProxy.
				org.omg.CORBA.Object impl = CorbaFacility.orb.string_to_object(currentUserData.ior);
				boolean isConsumer = false;
				// MyType().value() passes the proxy kind on as disconnectProxy's case value.
				if (currentUserData.type == NtfNode.TYPE_PROXY_CONSUMER)
				{
					isConsumer = true;
					org.omg.CosNotifyChannelAdmin.ProxyConsumer proxyC = org.omg.CosNotifyChannelAdmin.ProxyConsumerHelper.narrow(impl);
					disconnectProxy(impl, proxyC.MyType().value(), isConsumer);
				}
				else if (currentUserData.type == NtfNode.TYPE_PROXY_SUPPLIER)
				{
					org.omg.CosNotifyChannelAdmin.ProxySupplier proxyS = org.omg.CosNotifyChannelAdmin.ProxySupplierHelper.narrow(impl);
					disconnectProxy(impl, proxyS.MyType().value(), isConsumer);
				}
				// The whole tree is rebuilt after either branch, including when the node was
				// neither proxy type.
				treeCreator.buildTree();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// Cases fall through; a failing narrow ends the chain via the catch.
	private void disconnectProxy(org.omg.CORBA.Object impl, int proxyType, boolean isConsumer)
	{
		try
		{
			switch (proxyType)
			{
				case ProxyType._PUSH_STRUCTURED:
					if (isConsumer)
					{
						org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumer proxyC = org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumerHelper.narrow(impl);
						proxyC.disconnect_structured_push_consumer();
					}
					else
					{
						org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplier proxyS = org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplierHelper.narrow(impl);
						proxyS.disconnect_structured_push_supplier();
					}
				case ProxyType._PUSH_SEQUENCE:
					if (isConsumer)
					{
						org.omg.CosNotifyChannelAdmin.SequenceProxyPushConsumer proxyC = org.omg.CosNotifyChannelAdmin.SequenceProxyPushConsumerHelper.narrow(impl);
						proxyC.disconnect_sequence_push_consumer();
					}
					else
					{
						org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplier proxyS = org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplierHelper.narrow(impl);
						proxyS.disconnect_sequence_push_supplier();
					}
				case ProxyType._PULL_STRUCTURED:

					if (isConsumer)
					{
						org.omg.CosNotifyChannelAdmin.StructuredProxyPullConsumer proxyC = org.omg.CosNotifyChannelAdmin.StructuredProxyPullConsumerHelper.narrow(impl);
						proxyC.disconnect_structured_pull_consumer();
					}
					else
					{
						org.omg.CosNotifyChannelAdmin.StructuredProxyPullSupplier proxyS = org.omg.CosNotifyChannelAdmin.StructuredProxyPullSupplierHelper.narrow(impl);
						proxyS.disconnect_structured_pull_supplier();
					}
				case ProxyType._PULL_SEQUENCE:
					if (isConsumer)
					{
						org.omg.CosNotifyChannelAdmin.SequenceProxyPullConsumer proxyC = org.omg.CosNotifyChannelAdmin.SequenceProxyPullConsumerHelper.narrow(impl);
						proxyC.disconnect_sequence_pull_consumer();
					}
					else
					{
						org.omg.CosNotifyChannelAdmin.SequenceProxyPullSupplier proxyS = org.omg.CosNotifyChannelAdmin.SequenceProxyPullSupplierHelper.narrow(impl);
						proxyS.disconnect_sequence_pull_supplier();
					}
			}
		}
		catch (Exception ex)
		{
		}

	}

	public void keyReleased(KeyEvent e)
	{
		// Unlike the Destroy menu item, no remote destroy is called here; only the tree's
		// deleteUserNode runs.
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
			((NtfTree) tree).deleteUserNode();
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
		// getPathForLocation returns null when the point is not on a node row.
		TreePath path =tree.getPathForLocation(e.getX(), e.getY());

		if (path != null)
		{
			DefaultMutableTreeNode curNode =(DefaultMutableTreeNode)path.getPathComponent(path.getPathCount() - 1);
			currentUserData = (NtfNode)curNode.getUserObject();

		}

		// A release counts as a popup request if the platform flags it as one, or if the modifiers
		// equal exactly BUTTON3_MASK.
		if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			// The menu is emptied and refilled on each popup so its items match the node now under
			// the pointer.
			clearMenu();

			if (path != null)
			{
				popup.add(refreshMenu);
				// Refresh is always offered. The factory adds CreateChannel, channels and both
				// admin kinds add Destroy, and the two proxy kinds add DisconnectProxy; each of
				// these also adds SaveIOR.
				if (currentUserData.type == NtfNode.TYPE_CHANNEL_FACTORY)
				{
					popup.add(createChannelMenu);
					popup.add(saveIorMenu);
				}
				else if (currentUserData.type == NtfNode.TYPE_EVENT_CHANNEL)
				{
					popup.add(destroyMenu);
					popup.add(saveIorMenu);
				}
				else if (currentUserData.type == NtfNode.TYPE_CONSUMER_ADMIN)
				{
					popup.add(destroyMenu);
					popup.add(saveIorMenu);
				}

				else if (currentUserData.type ==  NtfNode.TYPE_SUPPLIER_ADMIN)
				{
					popup.add(destroyMenu);
					popup.add(saveIorMenu);

				}
				else if ((currentUserData.type == NtfNode.TYPE_PROXY_SUPPLIER) ||
						  (currentUserData.type == NtfNode.TYPE_PROXY_CONSUMER))
				{
					popup.add(disconnectProxyMenu);
					popup.add(saveIorMenu);
				}

			}
			else
			{
				// Over empty space, only the factory reconnect is offered.
				popup.add(connectFactoryMenu);
			}
			popup.pack();
			popup.show(tree, e.getX(), e.getY());
		}
		else
		{
			if (path != null)
			{
				// A plain release on a node fills the shared table with that node's rows.
				currentUserData.display();
			}
		}

	}

}
