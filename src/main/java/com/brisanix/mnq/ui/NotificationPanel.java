/*
 * Builds the notification tab around the shared MNQmainFrame.notiModel table and attaches push
 * consumers to a notification channel. connect resolves the channel from channelField, activates
 * the root POA, obtains a proxy push supplier from the channel's default ConsumerAdmin and
 * connects a new consumer servant to it. Each consumer and its proxy are kept in two parallel
 * vectors, which disconnect walks and then empties. switchTestMode and switchPause flip static
 * flags on the consumer classes, so they act on every consumer of a class at once. filter takes
 * snapshots of the table rows and MNQmainFrame.notiEvents and pairs them by index.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.etclfilter.etcl.ExtendedTCLFilterImpl;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.ntf.NtfUtil;
import com.brisanix.mnq.skelstub.SequencePushConsumerImpl;
import com.brisanix.mnq.skelstub.StructuredPushConsumerImpl;
import com.brisanix.mnq.tool.CorbaFacility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.omg.CORBA.IntHolder;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.EventChannelHelper;
import org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplier;
import org.omg.CosNotifyChannelAdmin.SequenceProxyPushSupplierHelper;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplier;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplierHelper;
import org.omg.CosNotifyComm.SequencePushConsumerHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The notification tab: the received events (MNQmainFrame.notiModel, newest on top), the channel
 * the consumers connect to and the ETCL constraint of the filter.
 */
public class NotificationPanel extends JPanel {
    /**
     * getChannel reads this field on every connect, and its trimmed text also goes into the log
     * message.
     */
    public JTextField channelField = new JTextField(30);
    public JTextField constraintField = new JTextField(30);

    /** The connected consumers, and at the same index the proxy supplier each is connected to. */
    private Vector consumers = new Vector();
    /**
     * Must stay index-aligned with consumers: disconnect casts proxies.get(i) by the kind of
     * consumers.get(i), so adding to one vector without the other pairs the wrong proxy or fails
     * the cast.
     */
    private Vector proxies = new Vector();

    public NotificationPanel(JFrame owner) {
        super(new BorderLayout());
        // The table shows the shared model itself, so rows added elsewhere appear here; clicks go
        // to NotifyOutputHandler, which prints the clicked row.
        JTable table = new JTable(MNQmainFrame.notiModel);
        table.addMouseListener(new NotifyOutputHandler(owner, table));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JPanel top = new JPanel(new GridLayout(0, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("Channel (IOR, corbaloc, corbaname, or a channel number of the NotificationService):"));
        top.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(channelField);
        top.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("ETCL constraint:"));
        row.add(constraintField);
        row.add(new JLabel("Rows:"));
        row.add(MNQmainFrame.rowLabel);
        top.add(row);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * The channel named in channelField: a number is the id of a channel of the
     * NotificationService initial reference, any other text a reference of the channel.
     */
    private EventChannel getChannel() throws Exception {
        String ref = channelField.getText().trim();
        // Only an all-digit text counts as a channel number: "3" fetches channel 3 from the
        // factory, while a corbaloc or IOR text is resolved as a reference; digits beyond int
        // range make Integer.parseInt throw.
        if (ref.matches("\\d+")) {
            return EventChannelFactoryHelper.narrow(NtfUtil.resolve("")).get_event_channel(Integer.parseInt(ref));
        }
        return EventChannelHelper.narrow(NtfUtil.resolve(ref));
    }

    /**
     * Connects a new structured (or sequence) push consumer to a proxy supplier of the channel's
     * default ConsumerAdmin.
     */
    public void connect(boolean sequence) throws Exception {
        ConsumerAdmin admin = getChannel().default_consumer_admin();
        POA poa = POAHelper.narrow(CorbaFacility.orb.resolve_initial_references("RootPOA"));
        // The POA manager must be active so the root POA can take the calls made to the servants
        // registered below; this runs on every connect.
        poa.the_POAManager().activate();
        // Receives the proxy id the admin assigns; it is used only in the log message.
        IntHolder id = new IntHolder();
        if (sequence) {
            SequencePushConsumerImpl consumer = new SequencePushConsumerImpl();
            consumer.initActionPlugin();
            SequenceProxyPushSupplier proxy = SequenceProxyPushSupplierHelper.narrow(
                    admin.obtain_notification_push_supplier(ClientType.SEQUENCE_EVENT, id));
            // servant_to_reference on the root POA activates the servant implicitly, giving the
            // reference the proxy pushes to.
            proxy.connect_sequence_push_consumer(SequencePushConsumerHelper.narrow(poa.servant_to_reference(consumer)));
            // The pair is stored only after the connect call returns, so a connect that throws
            // leaves both vectors unchanged.
            consumers.add(consumer);
            proxies.add(proxy);
        } else {
            StructuredPushConsumerImpl consumer = new StructuredPushConsumerImpl();
            consumer.initActionPlugin();
            StructuredProxyPushSupplier proxy = StructuredProxyPushSupplierHelper.narrow(
                    admin.obtain_notification_push_supplier(ClientType.STRUCTURED_EVENT, id));
            proxy.connect_structured_push_consumer(StructuredPushConsumerHelper.narrow(poa.servant_to_reference(consumer)));
            consumers.add(consumer);
            proxies.add(proxy);
        }
        MNQmainFrame.commonPane.appendln((sequence ? "Sequence" : "Structured") + " push consumer connected to proxy supplier "
                + id.value + " of channel " + channelField.getText().trim());
    }

    /**
     * Stops and disconnects every connected consumer.
     */
    public void disconnect() {
        for (int i = 0; i < consumers.size(); i++) {
            try {
                // The consumer's class decides which proxy interface the matching entry is cast
                // to.
                if (consumers.get(i) instanceof SequencePushConsumerImpl) {
                    ((SequencePushConsumerImpl) consumers.get(i)).isRec = false;
                    ((SequenceProxyPushSupplier) proxies.get(i)).disconnect_sequence_push_supplier();
                } else {
                    ((StructuredPushConsumerImpl) consumers.get(i)).isRec = false;
                    ((StructuredProxyPushSupplier) proxies.get(i)).disconnect_structured_push_supplier();
                }
            } catch (Exception e) {
                // A failure is logged and the loop goes on, so the remaining consumers are still
                // disconnected.
                MNQmainFrame.commonPane.appendln("Disconnect: " + e, "Exception");
            }
        }
        // The count includes consumers whose disconnect failed, since every entry is dropped by
        // the clears below.
        MNQmainFrame.commonPane.appendln(consumers.size() + " consumer(s) disconnected");
        consumers.clear();
        proxies.clear();
    }

    /**
     * True when at least one connected consumer is an instance of c.
     */
    private boolean hasConsumer(Class c) {
        for (int i = 0; i < consumers.size(); i++) {
            if (c.isInstance(consumers.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns test mode (events only counted) on or off for the kinds of consumer connected.
     */
    public void switchTestMode() {
        // The new state is the opposite of "either class in test mode": with structured on and
        // sequence off, on becomes false and both are stopped; a class with no connected consumer
        // is left untouched.
        boolean on = !(StructuredPushConsumerImpl.isTestMode() || SequencePushConsumerImpl.isTestMode());
        if (hasConsumer(StructuredPushConsumerImpl.class)) {
            if (on) StructuredPushConsumerImpl.startTestMode();
            else StructuredPushConsumerImpl.stopTestMode();
        }
        if (hasConsumer(SequencePushConsumerImpl.class)) {
            if (on) SequencePushConsumerImpl.startTestMode();
            else SequencePushConsumerImpl.stopTestMode();
        }
    }

    /**
     * Pauses or resumes the consumers: while paused they hold back the channel.
     */
    public void switchPause() {
        // Derived the same way as in switchTestMode, but set on both classes whether or not
        // consumers of that class are connected.
        boolean on = !(StructuredPushConsumerImpl.isSleep() || SequencePushConsumerImpl.isSleep());
        StructuredPushConsumerImpl.setSleep(on);
        SequencePushConsumerImpl.setSleep(on);
        MNQmainFrame.commonPane.appendln(on ? "Notifications paused" : "Notifications resumed");
    }

    /**
     * Shows the rows whose events the ETCL constraint accepts in a FilterResultDlg.
     */
    public void filter(JFrame owner) throws Exception {
        String constraint = constraintField.getText().trim();
        ExtendedTCLFilterImpl filter = new ExtendedTCLFilterImpl(constraint);
        FilterResultDlg dlg = new FilterResultDlg(owner);
        Vector rows, events;
        // Both copies are taken in one block locked on the model, so code that also locks the
        // model cannot change rows or events between the two copies.
        synchronized (MNQmainFrame.notiModel) {
            rows = new Vector(MNQmainFrame.notiModel.getDataVector());
            events = new Vector(MNQmainFrame.notiEvents);
        }
        int n = 0;
        // Row i is paired with event i, and the loop stops at the shorter vector; each accepted
        // row is copied so the dialog never shares the model's row vector.
        for (int i = 0; i < events.size() && i < rows.size(); i++) {
            if (filter.trueOrfalse((StructuredEvent) events.get(i))) {
                // n counts the accepted rows, so they go into the dialog in their original order.
                dlg.insertRow(n++, new Vector((Vector) rows.get(i)));
            }
        }
        dlg.setTitle("satisfies", 5, constraint);
        dlg.show();
    }
}
