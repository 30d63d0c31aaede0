/*
 * Holds one notification-service object shown in the tree: its display name, a kind code and its
 * stringified object reference (IOR). Operations turn the IOR back into a remote reference through
 * the shared ORB, narrow it to the interface that matches the kind, and call it. That covers
 * creating a channel on the root factory, destroying channels and admins, and reading QoS and
 * admin properties. display builds rows of name, type and value from those properties and hands
 * them, with this node, to the shared table, which can call display again later to refresh.
 */
package com.brisanix.mnq.ntf;

import com.brisanix.mnq.tool.CorbaFacility;

import java.util.Vector;

import org.omg.CosNotification.AnyOrder;
import org.omg.CosNotification.BestEffort;
import org.omg.CosNotification.DeadlineOrder;
import org.omg.CosNotification.FifoOrder;
import org.omg.CosNotification.PriorityOrder;
import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.ConsumerAdminHelper;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.EventChannelHelper;
import org.omg.CosNotifyChannelAdmin.ProxyConsumer;
import org.omg.CosNotifyChannelAdmin.ProxyConsumerHelper;
import org.omg.CosNotifyChannelAdmin.ProxySupplier;
import org.omg.CosNotifyChannelAdmin.ProxySupplierHelper;
import org.omg.CosNotifyChannelAdmin.SupplierAdmin;
import org.omg.CosNotifyChannelAdmin.SupplierAdminHelper;

public class NtfNode
{
	/**
	 * Row set last handed to the table by display.
	 */
	private Vector tabData;

	private String myName;

	/**
	 * One of the TYPE_ constants; any other value makes display do nothing and destroyObj return
	 * false.
	 */
	public int type;

	/**
	 * Stringified reference that every remote call here parses again through CorbaFacility.orb.
	 */
	public String ior;

	final static public int TYPE_CHANNEL_FACTORY = 0;

	final static public int TYPE_EVENT_CHANNEL = 1;

	final static public int TYPE_CONSUMER_ADMIN = 2;
	
	final static public int TYPE_SUPPLIER_ADMIN = 3;

	/**
	 * No constant uses 4. display, the popup menu and destroyObj all branch on these values.
	 */
	final static public int TYPE_PROXY_SUPPLIER = 5;

	final static public int TYPE_PROXY_CONSUMER = 6;

	public NtfNode(String name, int type, String ior)
	{
		myName = name;
		this.type = type;
		this.ior = ior;
	}

	/**
	 * Compares by name only. Because it takes an NtfNode, it overloads rather than overrides
	 * Object.equals, so collections calling equals(Object) do not use it.
	 */
	public boolean equals(NtfNode tnd)
	{
		return toString().equals(tnd.toString());
	}

	public String getName()
	{
		return myName;
	}

	public String toString()
	{
		return myName;
	}

	/**
	 * The factory is always taken from the tree root's IOR, not from this node's own IOR. Any
	 * failure prints a stack trace and returns null.
	 */
	public NtfNode createChannel()
	{
		EventChannel eventChannel;
		EventChannelFactory eventChannelFactory;
		try
		{
			NtfNode factoryData = (NtfNode) NtfTree.rootNode.getUserObject();
			eventChannelFactory = EventChannelFactoryHelper.narrow(CorbaFacility.orb.string_to_object(factoryData.ior));
			// Empty QoS and admin property arrays ask the factory for its default settings.
			org.omg.CosNotification.Property[] initialQos = new org.omg.CosNotification.Property[0];
			org.omg.CosNotification.Property[] initialAdmin = new org.omg.CosNotification.Property[0];
			org.omg.CORBA.IntHolder channelId = new org.omg.CORBA.IntHolder();
			eventChannel = eventChannelFactory.create_channel(initialQos, initialAdmin, channelId);
			String mIOR = CorbaFacility.orb.object_to_string(eventChannel);
			// The factory fills channelId through the holder, so an id of 3 gives the name
			// EventChannle3.
			String name = "EventChannle" + channelId.value;
			return new NtfNode(name, TYPE_EVENT_CHANNEL, mIOR);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only after destroy returned normally on a channel, consumer admin or supplier
	 * admin. It returns false for factory and proxy nodes, and for any exception.
	 */
	public boolean destroyObj()
	{
		try
		{
			if(type == TYPE_EVENT_CHANNEL)
			{
				EventChannelHelper.narrow(CorbaFacility.orb.string_to_object(ior)).destroy();
				return true;
			}
			else if( type == TYPE_CONSUMER_ADMIN)
			{
				ConsumerAdminHelper.narrow(CorbaFacility.orb.string_to_object(ior)).destroy();
				return true;
			}
			else if (type == TYPE_SUPPLIER_ADMIN)
			{
				SupplierAdminHelper.narrow(CorbaFacility.orb.string_to_object(ior)).destroy();
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Each kind builds its own rows, and the table then receives them together with this node as
	 * their source.
	 */
	public void display()
	{
		Vector data = null;
		switch (type)
		{
			case TYPE_CHANNEL_FACTORY:
				data = displayChannelFactory();
				break;
			case TYPE_EVENT_CHANNEL:
				data = displayEventChannel();
				break;
			case TYPE_CONSUMER_ADMIN:
				data = displayConsumerAdmin();
				break;
			case TYPE_SUPPLIER_ADMIN:
				data = displaySupplierAdmin();
				break;
			case TYPE_PROXY_SUPPLIER:
				data = displayProxySupplier();
				break;
			case TYPE_PROXY_CONSUMER:
				data = displayProxyConsumer();
				break;
			default:
				// Unknown kinds return before setData, so the table keeps whatever it showed
				// before.
				return;

		}
		tabData = data;
		NtfTree.ntfTable.setData(tabData, this);
	}

	/**
	 * The element order matches the table model's Name, Type and Value columns.
	 */
	private Vector addRow(String name, String type, String value)
	{
		Vector vt = new Vector();
		vt.addElement(name);
		vt.addElement(type);
		vt.addElement(value);
		return vt;
	}

	private Vector displayChannelFactory()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "EventChannelFactory"));
		return data;
	}

	/**
	 * Rows come in this order: the ObjectType row, then QoS rows, then admin rows; only channels
	 * get admin rows. If a remote call fails, the rows gathered so far are still returned.
	 */
	private Vector displayEventChannel()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "EventChannel"));

		try
		{
			EventChannel mChannel = EventChannelHelper.narrow(CorbaFacility.orb.string_to_object(ior));

			//qos
			org.omg.CosNotification.Property[] qos = mChannel.get_qos();
			Vector qosData = analyseQos(qos);
			for (int i = 0; i < qosData.size(); i++)
			{
				data.addElement(qosData.elementAt(i));
			}
			//admin
			org.omg.CosNotification.Property[] admin = mChannel.get_admin();
			Vector adminData = analyseAdmin(admin);
			for (int i = 0; i < adminData.size(); i++)
			{
				data.addElement(adminData.elementAt(i));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return data;
	}

	private Vector displayConsumerAdmin()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "ConsumerAdmin"));

	
		// If the lookup or get_qos fails, only the ObjectType row is returned.
		try {
			ConsumerAdmin mAdmin = ConsumerAdminHelper.narrow(CorbaFacility.orb.string_to_object(ior));

			//qos
			org.omg.CosNotification.Property[] qos = mAdmin.get_qos();
			Vector qosData = analyseQos(qos);
			for (int i = 0; i < qosData.size(); i++)
				data.addElement(qosData.elementAt(i));
				
			}catch(Exception ex){
				ex.printStackTrace();
			}	
		return data;
	}

	private Vector displaySupplierAdmin()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "SupplierAdmin"));
		try
		{

			SupplierAdmin mAdmin = SupplierAdminHelper.narrow(CorbaFacility.orb.string_to_object(ior));

			//qos
			org.omg.CosNotification.Property[] qos = mAdmin.get_qos();
			Vector qosData = analyseQos(qos);
			for (int i = 0; i < qosData.size(); i++)
			{
				data.addElement(qosData.elementAt(i));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return data;
	}

	private Vector displayProxySupplier()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "ProxySupplier"));
		try
		{

			ProxySupplier mSupplier = ProxySupplierHelper.narrow(CorbaFacility.orb.string_to_object(ior));

			//qos
			org.omg.CosNotification.Property[] qos = mSupplier.get_qos();
			Vector qosData = analyseQos(qos);
			for (int i = 0; i < qosData.size(); i++)
			{
				data.addElement(qosData.elementAt(i));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return data;
	}

	private Vector displayProxyConsumer()
	{
		Vector data = new Vector();
		String type = "Servant";
		data.addElement(addRow("ObjectType", type, "ProxyConsumer"));

		try
		{

			ProxyConsumer mConsumer = ProxyConsumerHelper.narrow(CorbaFacility.orb.string_to_object(ior));

			//qos
			org.omg.CosNotification.Property[] qos = mConsumer.get_qos();
			Vector qosData = analyseQos(qos);
			for (int i = 0; i < qosData.size(); i++)
				data.addElement(qosData.elementAt(i));

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return data;
	}

	/**
	 * Each property is matched by exact name and becomes one row, in input order; unknown names
	 * add nothing, and an empty array gives an empty Vector. If a value holds another type, the
	 * extract call throws, and the calling display method's catch drops the remaining properties.
	 * For example, EventReliability equal to BestEffort.value shows BestEffort, and any other
	 * short shows Persistent.
	 */
	private Vector analyseQos(org.omg.CosNotification.Property[] props)
	{
		Vector data = new Vector();
		for (int i = 0; i < props.length; i++)
		{
			String qosName = "";
			if (props[i].name.equals("EventReliability"))
			{
				if (props[i].value.extract_short() == BestEffort.value)
					data.addElement(addRow("EventReliability", "short", "BestEffort"));
				else
					data.addElement(addRow("EventReliability", "short", "Persistent"));
			}
			else if (props[i].name.equals("ConnectionReliability"))
			{
				if (props[i].value.extract_short() == BestEffort.value)
					data.addElement(addRow("ConnectionReliability", "short", "BestEffort"));
				else
					data.addElement(addRow("ConnectionReliability", "short", "Persistent"));
			}
			else if (props[i].name.equals("Priority"))
			{
				data.addElement(addRow("Priority", "short", "" + props[i].value.extract_short()));
			}
			else if (props[i].name.equals("StartTime"))
			{
				// Shown with the Any's own toString rather than by extracting the time structure.
				data.addElement(addRow("StartTime", "TimeBase::UtcT", props[i].value.toString()));
			}
			else if (props[i].name.equals("StopTime"))
			{
				data.addElement(addRow("StopTime", "TimeBase::UtcT", props[i].value.toString()));
			}
			else if (props[i].name.equals("Timeout"))
			{
				data.addElement(addRow("Timeout", "TimeBase::TimeT", "" + props[i].value.extract_ulonglong()));
			}
			else if (props[i].name.equals("OrderPolicy"))
			{
				// Values that are not AnyOrder, FifoOrder or PriorityOrder are all shown as
				// DeadlineOrder.
				if (props[i].value.extract_short() == AnyOrder.value)
					data.addElement(addRow("OrderPolicy", "short", "AnyOrder"));
				else if (props[i].value.extract_short() == FifoOrder.value)
					data.addElement(addRow("OrderPolicy", "short", "FifoOrder"));
				else if (props[i].value.extract_short() == PriorityOrder.value)
					data.addElement(addRow("OrderPolicy", "short", "PriorityOrder"));
				else
					data.addElement(addRow("OrderPolicy", "short", "DeadlineOrder"));
			}
			else if (props[i].name.equals("DiscardPolicy"))
			{
				// Compared against the order-policy constants; a value matching none of the four
				// is shown as LifoOrder.
				if (props[i].value.extract_short() == AnyOrder.value)
					data.addElement(addRow("DiscardPolicy", "short", "AnyOrder"));
				else if (props[i].value.extract_short() == FifoOrder.value)
					data.addElement(addRow("DiscardPolicy", "short", "FifoOrder"));
				else if (props[i].value.extract_short() == PriorityOrder.value)
					data.addElement(addRow("DiscardPolicy", "short", "PriorityOrder"));
				else if (props[i].value.extract_short() == DeadlineOrder.value)
					data.addElement(addRow("DiscardPolicy", "short", "DeadlineOrder"));
				else
					data.addElement(addRow("DiscardPolicy", "short", "LifoOrder"));
			}
			else if (props[i].name.equals("MaximumBatchSize"))
			{
				data.addElement(addRow("MaximumBatchSize", "long", "" + props[i].value.extract_long()));
			}
			else if (props[i].name.equals("PacingInterval"))
			{
				data.addElement(addRow("PacingInterval", "TimeBase::TimeT", props[i].value.toString()));
			}
			else if (props[i].name.equals("StartTimeSupported"))
			{
				if (props[i].value.extract_boolean())
					data.addElement(addRow("StartTimeSupported", "bolean", "true"));
				else
					data.addElement(addRow("StartTimeSupported", "bolean", "false"));
			}
			else if (props[i].name.equals("StopTimeSupported"))
			{
				if (props[i].value.extract_boolean())
					data.addElement(addRow("StopTimeSupported", "bolean", "true"));
				else
					data.addElement(addRow("StopTimeSupported", "bolean", "false"));
			}
			else if (props[i].name.equals("MaxEventsPerConsumer"))
			{
				data.addElement(addRow("MaxEventsPerConsumer", "long", ""+props[i].value.extract_long()));
			}
		}

		return data;
	}

	/**
	 * Only MaxQueueLength, MaxConsumers, MaxSuppliers and RejectNewEvents produce rows; other
	 * names are skipped.
	 */
	private Vector analyseAdmin(org.omg.CosNotification.Property[] props)
	{
		Vector data = new Vector();
		for (int i = 0; i < props.length; i++)
		{
			String name = "";
			if (props[i].name.equals("MaxQueueLength"))
			{
				data.addElement(addRow("MaxQueueLength", "long", ""+props[i].value.extract_long()));
			}
			else if (props[i].name.equals("MaxConsumers"))
			{
				data.addElement(addRow("MaxConsumers", "long", ""+props[i].value.extract_long()));
			}
			else if (props[i].name.equals("MaxSuppliers"))
			{
				data.addElement(addRow("MaxSuppliers", "long", ""+props[i].value.extract_long()));
			}
			else if (props[i].name.equals("RejectNewEvents"))
			{
				if(props[i].value.extract_boolean())
				data.addElement(addRow("RejectNewEvents", "bolean", "true"));
				else
				data.addElement(addRow("RejectNewEvents", "bolean", "false"));
			}
		}
		return data;
	}

}
