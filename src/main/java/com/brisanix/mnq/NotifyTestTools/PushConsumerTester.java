/*
 * Console consumer for the Notification Service. It starts the ORB and root POA with a sequence
 * push consumer servant, then lets the user pick or create a channel and after that a consumer
 * admin. It obtains a sequence push proxy supplier from that admin and connects the servant to it.
 * It then prints the consumer's stringified reference and runs the ORB, which delivers event
 * batches to push_structured_events, where each event's header fields and string body are printed.
 * A failure during setup prints a stack trace and exits with status 1.
 */
package com.brisanix.mnq.NotifyTestTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator;
import org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplier;
import org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplierHelper;
import org.omg.CosNotifyComm.SequencePushConsumer;
import org.omg.CosNotifyComm.SequencePushConsumerPOA;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

class PushConsumerTester extends SequencePushConsumerPOA
{

    public static void main(String[] args)
    {
	// servant implementing the sequence push consumer
        PushConsumerTester _peer = new PushConsumerTester();
        // handle on the default ORB that can then be started.
	ORB orb = null;
	POA poa = null;
	SequencePushConsumer _ref = null;
	
	Property[] qos = new Property[0];
	Property[] admin = new Property[0];

	System.out.println("Structured Notification Push Demo Consumer");
    
	try
	{
	    // The ORB and POA must be initialized before the _this method is called.

	    //command line argument
	    for (int i=0; i<args.length; i++)
	    {
		if (args[i].equalsIgnoreCase("-port"))
		{
		    // "-port N" stores N as the OAPort system property before ORB.init reads
		    // System.getProperties(); ++i consumes the value, and a missing or non-numeric value
		    // throws and ends startup.
		    System.setProperty("OAPort", (new Integer(args[++i])).toString());
		}
	    }
	    
	    orb = ORB.init(args, System.getProperties());
	    poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
	    // The servant is activated and the POA manager started before _this is called below, so
	    // the reference handed to the proxy can accept pushes.
	    poa.activate_object(_peer);
	    poa.the_POAManager().activate();
	}
	catch (Exception e)
	{
	    // A startup failure is printed and ends the tool with status 1.
	    e.printStackTrace();
	    System.exit(1);
	}
	    
	EventChannelFactory notify_factory = null;
	EventChannel channel = null;

	try
	{
	    org.omg.CORBA.Object object = orb.resolve_initial_references("NotificationService");
	    notify_factory = EventChannelFactoryHelper.narrow(object);

	    // Receives the id of a newly created channel and is later reused to receive the id of the
	    // obtained proxy supplier.
	    IntHolder id = new IntHolder();
	    // One reader for all prompts, so lines it has buffered are not lost.
	    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	    	    
	    int[] channel_ids = notify_factory.get_all_channels();
	    System.out.println("There are "+channel_ids.length+" channels.");
	    for(int i=0;i<channel_ids.length;i++)
	    {
		System.out.println("Channel["+channel_ids[i]+"]");
	    }

	    System.out.println("Please enter 'C' to create a channel, or enter an number to choose an existing channel.");
	    while(true)
	    {
		String c = in.readLine ();
		// 'C' or 'c' creates a channel with empty QoS and admin properties; any other line must be
		// one of the listed channel ids.
		if(c.equals("C") || c.equals("c"))
		{
		    channel = notify_factory.create_channel(qos, admin, id);
		    System.out.println("Channel "+id.value+" created!");
		    break;
		}
		try		    
		{
		    int chosen;
		    chosen = Integer.parseInt(c);
		    boolean valid = false;
		    for(int i=0;i<channel_ids.length;i++)
		    {
			if(chosen == channel_ids[i])
			    valid = true;
		    }
		    if(valid)
		    {
			channel = notify_factory.get_event_channel(chosen);
			break;
		    }
		    else
		    {
			System.out.println("Invalid channel "+c);
			System.out.println("Please input again.");		    
		    }
		}
		catch(Exception ex)
		{
		    System.out.println("Invalid channel "+c);
		    System.out.println("Please input again.");		    
		}
	    }
	    

	    System.out.println("Please enter 'C' to create a ConsumerAdmin, or enter an number to choose an existing ConsumerAdmin.");
	    int[] ids = channel.get_all_consumeradmins();
	    for(int i=0;i<ids.length;i++)
	    {
		System.out.println("ConsumerAdmin["+ids[i]+"]");
	    }
	    ConsumerAdmin consumer_admin;
	    while(true)
	    {
		String c = in.readLine ();
		if(c.equals("c") || c.equals("C"))
		{
		    // AND_OP makes the new admin's filters and its proxies' filters combine by logical
		    // AND.
		    InterFilterGroupOperator ifgop = InterFilterGroupOperator.AND_OP;
		    IntHolder i = new IntHolder();
		    consumer_admin = channel.new_for_consumers(ifgop, i);
		    System.out.println("ConsumerAdmin "+i.value+" created!");
		    break;
		}
		try		    
		{
		    int chosen;
		    chosen = Integer.parseInt(c);
		    boolean valid = false;
		    for(int i=0;i<ids.length;i++)
		    {
			if(chosen == ids[i])
			    valid = true;
		    }
		    if(valid)
		    {
			consumer_admin = channel.get_consumeradmin(chosen);
			break;
		    }
		    else
		    {
			System.out.println("Invalid Consumer Admin "+c);
			System.out.println("Please input again.");		    
		    }
		}
		catch(Exception ex)
		{
		    System.out.println("Invalid Consumer Admin "+c);
		    System.out.println("Please input again.");		    
		}
	    }

			
			
	    // obtain a proxy supplier from the consumer admin.
	    SequenceProxyPushSupplier proxy_supplier = SequenceProxyPushSupplierHelper.narrow(consumer_admin.obtain_notification_push_supplier(ClientType.SEQUENCE_EVENT, id));
	    // create the consumer interface.
	    _ref = _peer._this(orb);
	    	    
	    // connect the consumer to the proxy supplier
	    proxy_supplier.connect_sequence_push_consumer(_ref);
	}
	catch (Exception e)
	{
	    // A failed setup (e.g. end of input at a prompt) is printed and ends the tool with status
	    // 1 instead of waiting for events with no consumer connected.
	    e.printStackTrace(); 
	    System.exit(1);
	}

	System.out.println("Ready to receive events");

	// print out a stringified reference to the object
	System.out.println(orb.object_to_string(_ref));


	// run the ORB to process incoming requests.
	
	orb.run(); 
	// orb.run blocks while the ORB serves incoming pushes, and shutdown follows only once run
	// returns.
	orb.shutdown(true);

	System.out.println("Structured Notification Push Demo Consumer: Completed");

	System.exit (0);
    }
    
    public PushConsumerTester()
    {
	super();
    }
    
    public void NotifyPushConsumer()
    {
    }
    
    public void offer_change(EventType[] added,EventType[] deleted)
    {
	// Offer changes from the channel are answered with the CORBA NO_IMPLEMENT system exception.
	throw new NO_IMPLEMENT();
    }
    
    /**
     * Called by the proxy supplier with each batch, and an empty batch prints nothing.
     * extract_string throws when the body Any holds another type; the exception is caught per
     * event, so the rest of the batch is still printed.
     */
    public void push_structured_events(StructuredEvent[] events) throws Disconnected
    {
	for(int i=0;i<events.length;i++)
	{
	    System.out.println("Domain name is "+events[i].header.fixed_header.event_type.domain_name);
	    System.out.println("Type name is "+events[i].header.fixed_header.event_type.type_name);
	    System.out.println("Event name is "+events[i].header.fixed_header.event_name);
	    try
	    {
		org.omg.CORBA.Any any = events[i].remainder_of_body;
		System.out.println("Event body is "+any.extract_string());
	    }
	    catch(Exception e)
	    {
		System.out.println("This event body is not a string!");
	    }
	}
    }
    
    public void disconnect_sequence_push_consumer()
    {
	// Only logs the call; the servant stays active and orb.run keeps running.
	System.out.println("Event Server called disconnect_push_consumer");
    }
}
