/*
 * Interactive console supplier for a CORBA Notification Service, run as one pass through main. It
 * resolves the channel factory and lets the user pick an existing event channel or create one,
 * then pick or create a SupplierAdmin on that channel. From that admin it obtains a structured
 * proxy push consumer and connects to it. It then pushes structured events typed in at the console
 * until the user enters Q, disconnects and shuts the ORB down. The static ORB is shared by setup
 * and event building, so the order channel, admin, proxy, push cannot change.
 */
package com.brisanix.mnq.NotifyTestTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CosNotifyChannelAdmin.ClientType;

public class PushSupplierTester
{

    /* variable declaration */
    static org.omg.CORBA.ORB orb = null;

    /**
     * Command-line arguments go to ORB.init, so ORB options such as the initial reference for
     * NotificationService can be given there.
     */
    public static void main(String[] args)
    {
        try
        {
            /* Create the ORB */
            orb = ORB.init(args, System.getProperties());
            // One reader for all prompts, so lines it has buffered are not lost.
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));


            /////////////////////////////////////////////////////////////
            //
            // Push model - Supplier
            //
            /////////////////////////////////////////////////////////////

            org.omg.CosNotifyChannelAdmin.SupplierAdmin suppliertAdmin = null;
            org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumer StructuredPushConsumer = null;
            org.omg.CosNotifyChannelAdmin.EventChannel ucschannel = null;
            org.omg.CosNotifyChannelAdmin.SupplierAdmin SupplierAdmin = null;
            org.omg.CosNotifyChannelAdmin.SequenceProxyPushConsumer SequentialPushConsumer = null;

            // Empty property arrays make a new channel start with the factory's default QoS and
            // admin settings.
            org.omg.CosNotification.Property[] eqosp = new org.omg.CosNotification.Property[0];
            org.omg.CosNotification.Property[] iqosp = new org.omg.CosNotification.Property[0];

            /////////////////////////////////////////////////////////////
            //
            // Get the notification channel factory
            //
            /////////////////////////////////////////////////////////////

            org.omg.CORBA.Object channelFactoryObj = orb.resolve_initial_references("NotificationService");
            // Fails with a CORBA exception if the reference is not an EventChannelFactory; the
            // outer catch reports it and exits with status 1.
            org.omg.CosNotifyChannelAdmin.EventChannelFactory ucschannelFactory = org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper.narrow(channelFactoryObj);
            int ucschannel_id = 0;
            IntHolder ucschannel_idHolder = new IntHolder();

            /////////////////////////////////////////////////////////////
            //
            // Get Channel
            //
            /////////////////////////////////////////////////////////////

            String achannelID = "";
            boolean getchannelsuccess;
            // Channel ids are read once, before the prompt loop, so a channel created elsewhere
            // while the prompt waits is rejected as invalid.
            int[] ucslistid = ucschannelFactory.get_all_channels();
            System.out.println("There are " + ucslistid.length + " channels.");
            for (int id = 0; id < ucslistid.length; id++)
                System.out.println("Channel[" + ucslistid[id] + "]");
            System.out.println("Please enter 'C' to create a channel, or enter an number to choose an existing channel.");
            while (true)
            {
                // At end of input readLine returns null and the equals call throws, which ends the
                // program through the outer catch.
                achannelID = in.readLine();
                // Only a lone 'C' or 'c' creates a channel; any other text is treated as a channel
                // id.
                if ((achannelID.equals("C")) || (achannelID.equals("c")))
                {
                    // create a new channel
                    ucschannel = ucschannelFactory.create_channel(eqosp,iqosp,ucschannel_idHolder);
                    // The factory fills the holder with the id it assigned to the new channel.
                    ucschannel_id = ucschannel_idHolder.value;
                    System.out.println("Channel " + ucschannel_id + " created!");
                    break;
                }
                else
                {
                    try
                    {
                        // Non-numeric input makes parseInt throw NumberFormatException, which is
                        // handled below as an invalid channel and prompts again.
                        int ucsch_id = Integer.parseInt(achannelID);
                        getchannelsuccess = false;
                        // The id must be in the list read above; for example, with channels [0, 3]
                        // an input of 7 prints "Invalid channel 7" and the loop asks again.
                        for (int i= 0; i < ucslistid.length; i++)
                        {
                            if(ucsch_id == ucslistid[i])
                                getchannelsuccess = true;
                        }
                        if(!getchannelsuccess)
                        {
                            System.out.println("Invalid channel " + achannelID);
                            System.out.println("Please input again.");
                        }
                        else
                        {
                            // Breaking here with a channel reference is the only way out of the
                            // loop other than creating one.
                            ucschannel = ucschannelFactory.get_event_channel(ucsch_id);
                            break;
                        }
                    }
                    catch (Exception E)
                    {
                        System.out.println("Invalid channel " + achannelID);
                        System.out.println("Please input again.");
                    }
                }
            }  // end of the loop

            /////////////////////////////////////////////////////////////
            //
            // Get SupplierAdmin
            //
            /////////////////////////////////////////////////////////////

            String supplierAdminID = "";
            boolean getsupplieradminsuccess;
            System.out.println("Please enter 'C' to create a SupplierAdmin, or enter an number to choose an existing SupplierAdmin.");
            // The admin list comes from the channel chosen above, so the ids shown belong to that
            // channel only.
            int[] ucslistsupplieradminid = ucschannel.get_all_supplieradmins();
            for (int id = 0; id < ucslistsupplieradminid.length; id++)
                System.out.println("SupplierAdmin[" + ucslistsupplieradminid[id] + "]");
            while (true)
            {
                supplierAdminID  = in.readLine();
                if ((supplierAdminID.equals("c")) ||(supplierAdminID.equals("C")))
                { // create a new Supplieradmin
                    // AND_OP makes an event pass both this admin's filters and its proxies'
                    // filters before it is forwarded.
                    org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator supplierinterfilteroperation = org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator.AND_OP;
                    IntHolder supplierIdHolder = new IntHolder();
                    suppliertAdmin = ucschannel.new_for_suppliers(supplierinterfilteroperation,supplierIdHolder);
                    int s_id = supplierIdHolder.value;
                    // The holder returns the admin id assigned by the channel.
                    System.out.println("SupplieerAdmin " + s_id +" created!");
                    break;
                }
                else
                {
                    try
                    {
                        // Same rules as the channel prompt: the number must be in the list read
                        // before the loop, and anything else prompts again.
                        int ucsSupplierAdminId = Integer.parseInt(supplierAdminID);
                        getsupplieradminsuccess = false;
                        for (int i= 0; i < ucslistsupplieradminid.length; i++)
                        {
                            if(ucsSupplierAdminId == ucslistsupplieradminid[i])
                                getsupplieradminsuccess = true;
                        }
                        if(!getsupplieradminsuccess)
                        {
                            System.out.println("Invalid Supplier Admin " + supplierAdminID);
                            System.out.println("Please input again.");
                        }
                        else
                        {
                            suppliertAdmin = ucschannel.get_supplieradmin(ucsSupplierAdminId);
                            break;
                        }
                    }
                    catch (Exception E)
                    {
                        System.out.println("Invalid Supplier Admin " + supplierAdminID);
                        System.out.println("Please input again.");
                    }
                }
            } // end of the loop

            /////////////////////////////////////////////////////////////
            //
            // push a notification to the Consumer
            //
            /////////////////////////////////////////////////////////////

            org.omg.CORBA.Object Structuredpushconsumerobj = suppliertAdmin.obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, ucschannel_idHolder);
            // The proxy was requested as STRUCTURED_EVENT, so it is narrowed to the structured
            // proxy push consumer type.
            StructuredPushConsumer = org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumerHelper.narrow(Structuredpushconsumerobj);
            try
            {
                // No supplier object is passed, so the channel has no reference back to this
                // program.
                StructuredPushConsumer.connect_structured_push_supplier(null);
            }
            catch (org.omg.CosEventChannelAdmin.AlreadyConnected AC)
            {
                // An existing connection is not treated as an error; pushing continues through the
                // same proxy.
                System.out.println("Alreay connected");
            }

            boolean moreevents = true;
            String eventName;
            // Every event pushed shares this single event type; only the event name and body
            // change per event.
            org.omg.CosNotification.EventType EventType = new org.omg.CosNotification.EventType("UCS domain", "UCStest");
            while (moreevents)
            {
                System.out.println("Please enter 'Q' to quit");
                System.out.println("Please enter Event name:");
                eventName = in.readLine();
                // Only 'Q' or 'q' ends the loop; any other text, including an empty line, becomes
                // an event name.
                if((eventName.equals("Q")) || (eventName.equals("q")))
                {
                    moreevents = false;
                    break;
                }

                org.omg.CosNotification.FixedEventHeader FixedEventHeader = new org.omg.CosNotification.FixedEventHeader(EventType, eventName);
                // The one empty array serves as both the variable header here and the filterable
                // data of the event below.
                org.omg.CosNotification.Property[] variableHeader = new org.omg.CosNotification.Property[0];
                org.omg.CosNotification.EventHeader header = new org.omg.CosNotification.EventHeader(FixedEventHeader, variableHeader);
                System.out.println("Please enter Event body:");
                String eventBody = in.readLine();
                // The body goes into a CORBA Any created by the ORB and travels as a string value.
                org.omg.CORBA.Any theevent = orb.create_any();
                theevent.insert_string(eventBody);
                org.omg.CosNotification.StructuredEvent anevent = new org.omg.CosNotification.StructuredEvent(header, variableHeader, theevent);
                // The pushed event is delivered to consumers attached to the chosen channel,
                // subject to the filters on its admin and proxy.
                StructuredPushConsumer.push_structured_event(anevent);
                System.out.println("send finished!");
            }
            // Disconnecting releases the proxy on the channel before the ORB is shut down.
            StructuredPushConsumer.disconnect_structured_push_consumer();

            // destroy ORB
            orb.shutdown(true);
        }
        catch (Exception e)
        {
            // Any failure, including a lost connection to the service, ends the program with exit
            // status 1.
            e.printStackTrace();
            System.exit(1);
        }
        // Exit status 0 is reached only when the event loop ends through Q without an exception.
        System.exit(0);
    }
}
