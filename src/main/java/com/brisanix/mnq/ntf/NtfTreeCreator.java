/*
 * Rebuilds an NtfTree's nodes from the CORBA notification channel factory whose IOR is held by the
 * root's NtfNode. It walks the factory's channels, then each channel's consumer and supplier
 * admins, then each admin's push and pull proxies. Every node stores its object's stringified
 * reference. The root node is static and shared with NtfTree, so buildTree works on the same model
 * the window shows.
 */
package com.brisanix.mnq.ntf;

import com.brisanix.mnq.tool.CorbaFacility;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.SupplierAdmin;

/**
 * Fills an NtfTree from the factory of its root node.
 */
public class NtfTreeCreator
{
	private NtfTree tree;

	public NtfTreeCreator(NtfTree tree)
	{
		this.tree = tree;
	}

	private DefaultMutableTreeNode add(DefaultMutableTreeNode parent, String name, int type, org.omg.CORBA.Object obj)
	{
		// The reference is stored as a string so that it can be turned back into an object with
		// string_to_object, as buildTree does for the factory.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NtfNode(name, type, CorbaFacility.orb.object_to_string(obj)));
		parent.add(node);
		return node;
	}

	/**
	 * Rebuilds the tree below the root: every channel of the factory (get_all_channels), the
	 * ConsumerAdmins with their proxy suppliers and the SupplierAdmins with their proxy consumers.
	 * A failure is printed, and the tree keeps what was read until then.
	 */
	public void buildTree()
	{
		// Only the children are dropped; the root and its NtfNode stay.
		NtfTree.rootNode.removeAllChildren();
		try
		{
			NtfNode factoryData = (NtfNode) NtfTree.rootNode.getUserObject();
			// A null ior, which is how the root starts out, leaves the tree as just the root.
			if (factoryData.ior != null)
			{
				EventChannelFactory factory = EventChannelFactoryHelper.narrow(CorbaFacility.orb.string_to_object(factoryData.ior));
				int[] channels = factory.get_all_channels();
				for (int i = 0; i < channels.length; i++)
				{
					// Channels are looked up by the ids from get_all_channels, and each id goes
					// into the label; for example, id 3 gives "EventChannle3".
					EventChannel channel = factory.get_event_channel(channels[i]);
					// the name createChannel gives a channel
					DefaultMutableTreeNode channelNode = add(NtfTree.rootNode, "EventChannle" + channels[i], NtfNode.TYPE_EVENT_CHANNEL, channel);

					int[] admins = channel.get_all_consumeradmins();
					for (int j = 0; j < admins.length; j++)
					{
						ConsumerAdmin admin = channel.get_consumeradmin(admins[j]);
						DefaultMutableTreeNode adminNode = add(channelNode, "ConsumerAdmin" + admins[j], NtfNode.TYPE_CONSUMER_ADMIN, admin);
						// Push proxies are added before pull proxies, and both get
						// TYPE_PROXY_SUPPLIER, so only the label prefix tells them apart.
						int[] proxies = admin.push_suppliers();
						for (int k = 0; k < proxies.length; k++)
							add(adminNode, "ProxyPushSupplier" + proxies[k], NtfNode.TYPE_PROXY_SUPPLIER, admin.get_proxy_supplier(proxies[k]));
						proxies = admin.pull_suppliers();
						for (int k = 0; k < proxies.length; k++)
							add(adminNode, "ProxyPullSupplier" + proxies[k], NtfNode.TYPE_PROXY_SUPPLIER, admin.get_proxy_supplier(proxies[k]));
					}

					admins = channel.get_all_supplieradmins();
					for (int j = 0; j < admins.length; j++)
					{
						SupplierAdmin admin = channel.get_supplieradmin(admins[j]);
						DefaultMutableTreeNode adminNode = add(channelNode, "SupplierAdmin" + admins[j], NtfNode.TYPE_SUPPLIER_ADMIN, admin);
						int[] proxies = admin.push_consumers();
						for (int k = 0; k < proxies.length; k++)
							add(adminNode, "ProxyPushConsumer" + proxies[k], NtfNode.TYPE_PROXY_CONSUMER, admin.get_proxy_consumer(proxies[k]));
						proxies = admin.pull_consumers();
						for (int k = 0; k < proxies.length; k++)
							add(adminNode, "ProxyPullConsumer" + proxies[k], NtfNode.TYPE_PROXY_CONSUMER, admin.get_proxy_consumer(proxies[k]));
					}
				}
			}
		}
		catch (Exception ex)
		{
			// The reload after the catch runs in every case, so the view shows whatever nodes were
			// added before the failure.
			ex.printStackTrace();
		}
		((DefaultTreeModel) tree.getModel()).reload();
	}
}
