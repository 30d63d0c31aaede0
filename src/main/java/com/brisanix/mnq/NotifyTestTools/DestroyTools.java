/*
 * Interactive console tool that tears down parts of a CORBA Notification Service. It resolves the
 * EventChannelFactory through the ORB's "NotificationService" initial reference, lists the
 * channels and lets the user pick one, then either destroys that channel or picks one of its
 * supplier or consumer admins. For the chosen admin it lists each push and pull proxy with its
 * kind, then destroys the admin or disconnects one proxy. Typed ids are checked against the lists
 * just fetched from the server, and the cycle repeats until the user enters Q. Any remote or I/O
 * failure reaches the outer handler, which prints it and exits with status 1.
 */
package com.brisanix.mnq.NotifyTestTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.omg.CORBA.ORB;
import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.ProxyConsumer;
import org.omg.CosNotifyChannelAdmin.ProxySupplier;
import org.omg.CosNotifyChannelAdmin.ProxyType;
import org.omg.CosNotifyChannelAdmin.SupplierAdmin;
import org.omg.CosNotifyComm.PullConsumerHelper;
import org.omg.CosNotifyComm.PullSupplierHelper;
import org.omg.CosNotifyComm.PushConsumerHelper;
import org.omg.CosNotifyComm.PushSupplierHelper;
import org.omg.CosNotifyComm.SequencePullConsumerHelper;
import org.omg.CosNotifyComm.SequencePullSupplierHelper;
import org.omg.CosNotifyComm.SequencePushConsumerHelper;
import org.omg.CosNotifyComm.SequencePushSupplierHelper;
import org.omg.CosNotifyComm.StructuredPullConsumerHelper;
import org.omg.CosNotifyComm.StructuredPullSupplierHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerHelper;
import org.omg.CosNotifyComm.StructuredPushSupplierHelper;

public class DestroyTools {
    /**
     * Set once in main from the command-line arguments and the system properties before the
     * factory is resolved.
     */
    static ORB orb = null;

    public static void main (String[] args)
    {
	int i;
	org.omg.CORBA.Object o = null;
	SupplierAdmin supplier_admin = null;
	ConsumerAdmin consumer_admin = null;
	// Ids of the channel's default admins; the scans below overwrite them with the real ids so the
	// destroy step can refuse to delete a default admin.
	int default_consumer_admin_id = 66;
	int default_supplier_admin_id = 67;
	// Admin picked at the S/C prompt; supplier_type records which of the two ids applies in the
	// steps that follow.
	int consumer_admin_id = 68;
	int supplier_admin_id = 69;
	boolean supplier_type = true;
	// Proxy ids of the chosen admin; all_proxy_ids holds the push ids followed by the pull ids and
	// is also the set of ids the DP command accepts.
	int[] all_proxy_ids = null;
	int[] push_proxy_ids = null;
	int[] pull_proxy_ids = null;

	EventChannelFactory notify_factory = null;
	// One reader for all prompts, so lines it has buffered are not lost.
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	try
	{
	    orb = ORB.init(args, System.getProperties());
	    
	    notify_factory = EventChannelFactoryHelper.narrow(orb.resolve_initial_references("NotificationService"));	    
	    int[] channel_ids;

	    // Each pass re-reads the channel list from the factory, so a channel destroyed in an
	    // earlier pass no longer appears.
	    while(true)
	    {
		channel_ids = notify_factory.get_all_channels();
		System.out.println("There are "+channel_ids.length+" channels.");
		for(i=0;i<channel_ids.length;i++)
		{
		    System.out.println("Channel["+channel_ids[i]+"]");
		}

		System.out.println("Enter an number to choose an existing channel.");
		EventChannel channel;
		while(true)
		{
		    // At end of input readLine returns null and the tool ends with status 1, as at the
		    // other prompts.
		    String c = in.readLine ();
		    if (c == null)
			System.exit(1);
		    try
		    {		
			int chosen;
			// Non-numeric input throws NumberFormatException, caught below as an invalid choice; a
			// number is accepted only if it is in channel_ids, e.g. with channels [0, 3] the entry
			// 3 is taken and 2 is rejected.
			chosen = Integer.parseInt(c);
			boolean valid = false;
			for(i=0;i<channel_ids.length;i++)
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


		SupplierAdmin default_supplier_admin = channel.default_supplier_admin();
		int[] suppliers = channel.get_all_supplieradmins();
		for(i=0;i<suppliers.length;i++)
		{
		    // Compares each admin reference with the default admin's reference, since the id list
		    // itself does not mark which admin is the default.
		    if(default_supplier_admin.equals(channel.get_supplieradmin(suppliers[i])))
		    {
			System.out.println("DefaultSupplierAdmin["+suppliers[i]+"]");
			
			//remember the default admin's id so it is never destroyed
			default_supplier_admin_id = suppliers[i];
		    }
		    else
		    {
			System.out.println("SupplierAdmin["+suppliers[i]+"]");
		    }
		}


		ConsumerAdmin default_consumer_admin = channel.default_consumer_admin();
		int[] consumers = channel.get_all_consumeradmins();
		for(i=0;i<consumers.length;i++)
		{
		    if(default_consumer_admin.equals(channel.get_consumeradmin(consumers[i])))
		    {
			System.out.println("DefaultConsumerAdmin["+consumers[i]+"]");
			default_consumer_admin_id = consumers[i];
		    }
		    else
		    {
			System.out.println("ConsumerAdmin["+consumers[i]+"]");
		    }
		}

		
		String s;
		
		// "D" destroys the channel and leaves this block for the continue/quit prompt.
		admin_steps:
		{
		while(true)
		{
		    // Input is case-insensitive: 'd' or 'D' destroys the channel, and 'S1' or 's1' picks
		    // supplier admin 1. The text after the first letter must parse as an id from the lists
		    // printed above; 'S' alone parses the empty string and is rejected.
		    System.out.println("Please enter 'D' to destory this channel. please enter 'S+number' to choose supplier admin, and 'C+number' to choose consumer admin.");
		    System.out.println("For example C0,S1.");

		    
		    s = in.readLine ();
		    if(s.toLowerCase().equals("d")) //destroy channel
		    {
			channel.destroy();
			System.out.println("Destory channel successfully.");
			break admin_steps;
		    }
		    
		    else if(s.length() > 0 && s.toLowerCase().charAt(0) == 'c') //destroy/choose consumer admin
		    {
			try
			{
			    // substring(1) drops the leading letter, e.g. "C12" gives 12; the id must be in
			    // consumers, otherwise continue repeats the prompt.
			    consumer_admin_id = Integer.parseInt(s.substring(1, s.length()));
			    boolean valid = false;
			    for(i=0;i<consumers.length;i++)
			    {
				if(consumer_admin_id == consumers[i])
				    valid = true;	
			    }
			    if(valid)
				supplier_type = false;
			    else
			    {
				System.out.println("Invalid consumer "+s);
				System.out.println("Please input again.");
				continue;
			    }
			}
			catch(Exception ex)
			{
			    System.out.println("Invalid consumer "+s);
			    System.out.println("Please input again.");
			    continue;
			}
			
			// Leaves the prompt loop with consumer_admin_id set and supplier_type false, going on
			// to the proxy listing.
			break;
		    }
		    
		    else if(s.length() > 0 && s.toLowerCase().charAt(0) == 's') //destroy/choose supplier admin
		    {
			try
			{
			    supplier_admin_id = Integer.parseInt(s.substring(1, s.length()));
			    boolean valid = false;
			    for(i=0;i<suppliers.length;i++)
			    {
				if(supplier_admin_id == suppliers[i])
				    valid = true;	
			    }
			    if(valid)
				supplier_type = true;
			    else
			    {
				System.out.println("Invalid supplier "+s);
				System.out.println("Please input again.");
				continue;
			    }
			}
			catch(Exception ex)
			{
			    System.out.println("Invalid supplier "+s);
			    System.out.println("Please input again.");
			    continue;
			}
			break;
		    }
		    else
		    {
			System.out.println("Invalid input "+s);
		    }
		}
		// A supplier admin holds proxy consumers and a consumer admin holds proxy suppliers, so
		// each branch asks its admin for the matching push and pull id lists.
		if(supplier_type)
		{
		    supplier_admin = channel.get_supplieradmin(supplier_admin_id);
		    push_proxy_ids = supplier_admin.push_consumers();
		    pull_proxy_ids = supplier_admin.pull_consumers();
		    
		    // Push ids are copied first and pull ids after them, e.g. push [0, 2] and pull [1]
		    // give [0, 2, 1].
		    all_proxy_ids = new int[pull_proxy_ids.length+push_proxy_ids.length];
		    System.arraycopy(push_proxy_ids, 0, all_proxy_ids, 0, push_proxy_ids.length);
		    System.arraycopy(pull_proxy_ids, 0, all_proxy_ids, push_proxy_ids.length, pull_proxy_ids.length);
		    
		    for(i=0;i<all_proxy_ids.length;i++)
		    {
			ProxyConsumer proxy = supplier_admin.get_proxy_consumer(all_proxy_ids[i]);
			// The proxy's kind is fetched from the server only to label it; a kind outside these
			// six cases prints nothing.
			switch(proxy.MyType().value())
			{
			case ProxyType._PUSH_ANY:
			    System.out.println("Any Push Consumber["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_ANY:
			    System.out.println("Any Pull Consumer["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PUSH_STRUCTURED:
			    System.out.println("Structured Push Consumer["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_STRUCTURED:
			    System.out.println("Structured Pull Consumer["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PUSH_SEQUENCE:
			    System.out.println("Sequence Push Consumer["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_SEQUENCE:
			    System.out.println("Sequence Pull Consumer["+all_proxy_ids[i]+"]");
			    break;
			}
		    }
		}
		else
		{
		    consumer_admin = channel.get_consumeradmin(consumer_admin_id);
		    push_proxy_ids = consumer_admin.push_suppliers();
		    pull_proxy_ids = consumer_admin.pull_suppliers();
		    
		    all_proxy_ids = new int[pull_proxy_ids.length+push_proxy_ids.length];
		    System.arraycopy(push_proxy_ids, 0, all_proxy_ids, 0, push_proxy_ids.length);
		    System.arraycopy(pull_proxy_ids, 0, all_proxy_ids, push_proxy_ids.length, pull_proxy_ids.length);
		    
		    for(i=0;i<all_proxy_ids.length;i++)
		    {
			ProxySupplier proxy = consumer_admin.get_proxy_supplier(all_proxy_ids[i]);
			switch(proxy.MyType().value())
			{
			case ProxyType._PUSH_ANY:
			    System.out.println("Any Push Supplier["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_ANY:
			    System.out.println("Any Pull Supplier["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PUSH_STRUCTURED:
			    System.out.println("Structured Push Supplier["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_STRUCTURED:
			    System.out.println("Structured Pull Supplier["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PUSH_SEQUENCE:
			    System.out.println("Sequence Push Supplier["+all_proxy_ids[i]+"]");
			    break;
			case ProxyType._PULL_SEQUENCE:
			    System.out.println("Sequence Pull Supplier["+all_proxy_ids[i]+"]");
			    break;
			}
		    }
		}
		
		// Takes one command per pass. 'D' destroys the chosen admin unless its id equals the
		// default admin's id, in which case the prompt repeats. 'DP' followed by an id disconnects
		// one listed proxy.
		while(true)
		{
		    System.out.println("Enter 'DP+number' to destory proxy.For example DP0");
		    System.out.println("Enter 'D' to destory this admin.");
		    s = in.readLine ();
		    if(s.toLowerCase().equals("d")) //Destory an Admin
		    {
			if(supplier_type) //destory a supplier
			{
			    if(supplier_admin_id == default_supplier_admin_id)
			    {
				System.out.println("You can't destory default supplier admin.");
			    }
			    else
			    {
				supplier_admin.destroy();
				System.out.println("Destroy this Supplier Admin successfully");
				break;
			    }
			}
			else //destory a consumer
			{
			    if(consumer_admin_id == default_consumer_admin_id)
			    {
				System.out.println("You can't destory default consumer admin.");
			    }
			    else
			    {
				consumer_admin.destroy();
				System.out.println("Destroy this Consumer Admin successfully");
				break;
			    }
			}
		    }
		    else //Destory a proxy
		    {
			// Any input other than 'd' lands here; a line shorter than two characters is reported
			// as invalid.
			if(s.length()<2)
			{
			    System.out.println("Invalid input "+s);
			}
			else if(s.substring(0, 2).toLowerCase().equals("dp"))
			{
			    if(!supplier_type)
			    {
				int proxy_id;
				try
				{
				    // The digits after 'DP' must name one of all_proxy_ids, e.g. "dp2" with [0, 2,
				    // 1] selects proxy 2; otherwise continue repeats the prompt.
				    proxy_id = Integer.parseInt(s.substring(2, s.length()));
				    boolean valid=false;
				    for(i=0;i<all_proxy_ids.length;i++)
				    {
					if(proxy_id == all_proxy_ids[i])
					    valid = true;
				    }
				    if(!valid)
				    {
					System.out.println("Invalid proxy "+s);
					System.out.println("Please input again.");
					continue;
				    }
				}
				catch(Exception ex)
				{
				    System.out.println("Invalid proxy "+s);
				    System.out.println("Please input again.");
				    continue;
				}
				
				ProxySupplier proxy = consumer_admin.get_proxy_supplier(proxy_id);
				// The proxy supplier is narrowed to the comm interface that matches its kind, so
				// that the disconnect operation for that kind is invoked on it.
				switch(proxy.MyType().value())
				{
				case ProxyType._PUSH_ANY:
				    PushSupplierHelper.narrow(proxy).disconnect_push_supplier();
				    System.out.println("Destroy Any Push Supplier ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_ANY:
				    PullSupplierHelper.narrow(proxy).disconnect_pull_supplier();
				    System.out.println("Destroy Any Pull Supplier ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PUSH_STRUCTURED:
				    StructuredPushSupplierHelper.narrow(proxy).disconnect_structured_push_supplier();
				    System.out.println("Destroy Structured Push Supplier ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_STRUCTURED:
				    StructuredPullSupplierHelper.narrow(proxy).disconnect_structured_pull_supplier();
				    System.out.println("Destroy Structured Pull Supplier ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PUSH_SEQUENCE:
				    SequencePushSupplierHelper.narrow(proxy).disconnect_sequence_push_supplier();
				    System.out.println("Destroy Sequence Push Supplier ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_SEQUENCE:
				    SequencePullSupplierHelper.narrow(proxy).disconnect_sequence_pull_supplier();
				    System.out.println("Destroy Sequence Pull Supplier ["+proxy_id+"] successfully");
				    break;
				}
			    }
			    else
			    {
				int proxy_id;
				try
				{
				    proxy_id = Integer.parseInt(s.substring(2, s.length()));
				    boolean valid=false;
				    for(i=0;i<all_proxy_ids.length;i++)
				    {
					if(proxy_id == all_proxy_ids[i])
					    valid = true;
				    }
				    if(!valid)
				    {
					System.out.println("Invalid proxy "+s);
					System.out.println("Please input again.");
					continue;
				    }
				}
				catch(Exception ex)
				{
				    System.out.println("Invalid proxy "+s);
				    System.out.println("Please input again.");
				    continue;
				}
				
				ProxyConsumer proxy = supplier_admin.get_proxy_consumer(proxy_id);
				// Same dispatch as for proxy suppliers, narrowing the proxy consumer to the
				// consumer interface of its kind before disconnecting it.
				switch(proxy.MyType().value())
				{
				case ProxyType._PUSH_ANY:
				    PushConsumerHelper.narrow(proxy).disconnect_push_consumer();
				    System.out.println("Destroy Any Push Consumer ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_ANY:
				    PullConsumerHelper.narrow(proxy).disconnect_pull_consumer();
				    System.out.println("Destroy Any Pull Consumer ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PUSH_STRUCTURED:
				    StructuredPushConsumerHelper.narrow(proxy).disconnect_structured_push_consumer();
				    System.out.println("Destroy Structured Push Consumer ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_STRUCTURED:
				    StructuredPullConsumerHelper.narrow(proxy).disconnect_structured_pull_consumer();
				    System.out.println("Destroy Structured Pull Consumer ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PUSH_SEQUENCE:
				    SequencePushConsumerHelper.narrow(proxy).disconnect_sequence_push_consumer();
				    System.out.println("Destroy Sequence Push Consumer ["+proxy_id+"] successfully");
				    break;
				case ProxyType._PULL_SEQUENCE:
				    SequencePullConsumerHelper.narrow(proxy).disconnect_sequence_pull_consumer();
				    System.out.println("Destroy Sequence Pull Consumer ["+proxy_id+"] successfully");
				    break;
				}				
			    }
			}
			else
			{
			    System.out.println("Invalid input "+s);
			}
			// Reached after one handled DP command or an unrecognised line, and both leave the
			// loop for the continue/quit prompt. Invalid proxy ids and refused default-admin
			// deletions repeat the prompt instead.
			break;
		    }
		}
		} // admin_steps






		// Only 'q' or 'Q' exits with status 0; any other line starts a new pass from the channel
		// listing.
		System.out.println("Press any key to contine,enter 'Q' to quit");
		if (in.readLine ().toLowerCase().equals("q"))
		    System.exit(0);
	    }
	}
	catch (Exception e)
	{
	    // Remote or I/O failures anywhere in the session end here with status 1.
	    e.printStackTrace ();
	    System.exit (1);
	}
    }
}
