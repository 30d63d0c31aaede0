/*
 * Receives CORBA structured notification events in batches and queues them in a shared Vector,
 * handing each event to an optional configured action plugin first. A background thread started by
 * the constructor drains the queue at most 500 events per pass. It either prints each event to the
 * console or adds it as the top row of the shared notification table, and it can also append the
 * events to rolling XML log files under the project's log directory. Push calls block while the
 * sleep flag is set or the queue holds more than 8000 events, which bounds the backlog. Test mode
 * is kept in static fields shared by all instances: it counts events instead of queuing them, and
 * stopTestMode reports a receive rate.
 */
package com.brisanix.mnq.skelstub;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.plugin.IStructureEventActionPlugin;
import com.brisanix.mnq.plugin.OpFlowNodePluginAdapter;
import com.brisanix.mnq.plugin.PluginLogImpl;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotification.StructuredEventHelper;
import org.omg.CosNotifyComm.SequencePushConsumerPOA;

public class SequencePushConsumerImpl extends SequencePushConsumerPOA {
    private BuffReadThread tBuf = null;
    /**
     * Loop condition for the reader thread: while true the thread keeps polling buff, and setting
     * it to false ends the thread after its current pass.
     */
    public boolean isRec = true;


    /**
     * Optional per-event hook. It stays null unless initActionPlugin loads a configured plugin, in
     * which case push_structured_events calls it for every event before queuing.
     */
    private IStructureEventActionPlugin actionPlugin = null;

    /**
     * Leaves the plugin null when the configured name is empty or the loader returns null; a
     * loaded object of another type fails the cast with ClassCastException. It must run before
     * events arrive for the plugin to see them.
     */
    public void initActionPlugin(){
        String plugin = ConfigMan.getNtfActionPlugin();
        if(plugin.equals("")) return;
        Object obj = OpFlowNodePluginAdapter.loadPlugin(plugin);
        if(obj==null) return;
        actionPlugin = (IStructureEventActionPlugin) obj;
    }

    /**
     * Queue shared by the CORBA push thread, which adds, and the reader thread, which reads and
     * removes. It is a Vector, so each single call is synchronized; it starts with 1000 slots and
     * grows by 1000.
     */
    public List buff;

    //client TestMode
    private static boolean isTestMode = false;
    /**
     * These test-mode fields are static, so they are shared by every instance of this class.
     */
    private static boolean isSleep = false;
    private static long totalNum = 0;
    private static long startTime = System.currentTimeMillis();

    public SequencePushConsumerImpl() {
        // Writing the static flags resets them for all instances, so constructing a consumer ends
        // any test mode or pause already in progress.
        this.isSleep = false;
        this.isTestMode = false;
        buff = new Vector(1000, 1000);
        isRec = true;
        // The reader thread starts here, before initActionPlugin can be called, and polls buff
        // until isRec is cleared.
        tBuf = new BuffReadThread(this);
        (new Thread(tBuf)).start();
    }

    /**
     * Drain side of buff: each pass renders up to 500 events from the head through pduHandling
     * into one XML trap list in the current log file, then removes them; when the queue is empty
     * it sleeps 200 ms.
     */
    class BuffReadThread implements Runnable {
        private SequencePushConsumerImpl tr = null;
        public BuffReadThread(SequencePushConsumerImpl _tr) {
            tr = _tr;
        }

        public void run() {
            // Index of the log file in use. It persists across passes, so once a file is full,
            // later passes start from the next index instead of rescanning from 0.
            int seq = 0;

                String logPath = CorbaMNQ.projectDir + File.separator + "log" + File.separator ;
                String logbase = logPath +  "seqPushConsumerLog.";
                while (SequencePushConsumerImpl.this.isRec) {
                    int size = tr.buff.size();
                    List recList = new Vector();
                    if (size > 0) {
                        // Caps the batch: with 1234 queued events, successive passes handle 500,
                        // 500 and 234 of them, leaving anything pushed meanwhile for later passes.
                        if (size > 500) {
                            size = 500;
                        }

                        File trapFile = null;
                        FileWriter fwrite = null;
                        try {
                            try {
                                if ( ConfigMan.isNotificationLog()){
                                    // Rollover: with getTraploglen() at 100 the limit is 100000
                                    // bytes, so if seqPushConsumerLog.0.xml holds 120000 bytes,
                                    // seq moves to 1 and the next file is tried. A missing file
                                    // reports length 0, so it is created and given the XML header;
                                    // an existing file under the limit is opened for append.
                                    while (true) {
                                    trapFile = new File(logbase + seq + ".xml");
                                    if (trapFile.length() < (ConfigMan.getTraploglen()*1000L)) { // check size of a filter log file
                                        if (trapFile.exists()) {
                                            fwrite = new FileWriter(trapFile, StandardCharsets.UTF_8, true);
                                        } else {
                                            fwrite = new FileWriter(logbase + seq + ".xml", StandardCharsets.UTF_8);
                                            NotificationXMLTableWriter.writeHeader(fwrite);
                                        }
                                        break;
                                    }else{
                                        ++seq;
                                    }
                                    }

                                }
                                // fwrite stays null when logging is off or opening failed;
                                // pduHandling and the close steps check for null, so events are
                                // still displayed without a log.
                                if (fwrite != null) {
                                    NotificationXMLTableWriter.writeTrapListOpenTag(fwrite);
                                }

                            } catch (IOException e) {
                                LOG.log(Level.SEVERE, "IOException in trap callback function.", e);
                                if (fwrite != null) {
                                    try {
                                        fwrite.close();
                                    } catch (IOException ce) {
                                        LOG.log(Level.SEVERE, "IOException in trap callback function - cannot close logfile", ce);
                                    }
                                }
                                fwrite = null;
                            }

                            // Reads by index instead of removing as it goes, so pushes that append
                            // during the pass do not shift the entries 0..size-1 being read.
                            for (int i = 0; i < size; i++) {
                                StructuredEvent event = (StructuredEvent) tr.buff.get(i);
                                tr.pduHandling(event, fwrite);
                                recList.add(event);
                            }

                            // Removes the handled events by equality once the batch is done;
                            // events appended during the pass stay queued for the next loop.
                            tr.buff.removeAll(recList);

                        // Each pass closes its own trap list, so a log file holds a run of trap
                        // lists, one per pass.
                        try {
                            if (fwrite != null) {
                                NotificationXMLTableWriter.writeTrapListCloseTag(fwrite);
                            }
                        } catch (IOException e) {
                            LOG.log(Level.SEVERE, "IOException in SnmpClient.callback", e);
                            fwrite.close();
                            fwrite = null;
                        }

                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        // The file is closed after every pass, so the next pass reopens it by size
                        // and can roll over once it passes the limit.
                        if (fwrite != null) {
                            try {
                                fwrite.close();
                            } catch (IOException e) {
                                LOG.log(Level.SEVERE, "IOException in SnmpClient.callback - cannot close logfile", e);
                            }
                        }
                    }

                } else {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        LOG.severe(e.getClass().toString() + ": " + e.getMessage());
                    }
                }
            }
        }


    }


    //---   methods for SequencePushConsumer
    public void push_structured_events(StructuredEvent[] a_events) {
        // In test mode the batch is only counted for the rate report and skips the plugin, queue,
        // display and log.
        if (isTestMode) {
            totalNum += a_events.length;
            return;
        }

        // While setSleep(true) is in force, the CORBA call blocks in 100 ms steps, which holds
        // back the supplier until the flag clears.
        while (isSleep) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                LOG.severe(e.getClass().toString() + ": " + e.getMessage());
            }
        }

        // wait until the reader thread has drained the buffer
        while (buff.size() > 8000) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                LOG.severe(e.getClass().toString() + ": " + e.getMessage());
            }
        }


        // Each event goes to the plugin and is then queued, so the plugin runs on the calling
        // thread in arrival order, before the event is displayed or logged.
        for (int i = 0; i < a_events.length; i++) {

             if(null!=actionPlugin){
                // In GUI mode the plugin writes to the main frame's common pane; in console mode
                // it gets the plugin log instead.
                if(!ConfigMan.isConsole()){
                    actionPlugin.action(a_events[i], MNQmainFrame.commonPane);
                }else{
                    actionPlugin.action(a_events[i], PluginLogImpl.getILog());
                }
            }

            buff.add(a_events[i]);
        }


    }

    /**
     * Called by the reader thread for each event, together with that pass's log writer, which may
     * be null.
     */
    public void pduHandling(StructuredEvent event, FileWriter fwrite) {
        // Print to console, or to the notification table and log file
        try {
            
            // Console mode prints the whole event rendered through a CORBA Any, followed by an XML
            // comment separator, and writes the same text to the log; the table is left untouched.
            if(ConfigMan.isConsole()){
                //Print to console and log file
                org.omg.CORBA.Any anEvent = TypeBase.orb.create_any();
                StructuredEventHelper.insert(anEvent,event);
                String strEvent = CorbaFacility.toString(anEvent,true);
                String str = strEvent + "\n<!-- -----------------------------  -->\n";
                System.out.println(str);
                if(fwrite!=null){
                    fwrite.write(str);
                }
                return;
     
            }
            // The time column is when this row is built, not a field carried by the event.
            String ad = (new Date(System.currentTimeMillis())).toString();

            // Seven columns in table order: receive time, domain, type name, event name, variable
            // header, filterable data and remainder of body, with the last three flattened to one
            // line.
            Object[] msg = new Object[]{
               ad,
               event.header.fixed_header.event_type.domain_name,
               event.header.fixed_header.event_type.type_name,
               event.header.fixed_header.event_name,
               properties2str(event.header.variable_header),
               properties2str(event.filterable_data),
               toStringNoCRNoLF(event.remainder_of_body,false)
            };

           // Newest event goes on top at row 0, the row written to the log next; the lock keeps
           // the other consumer's rows out until then.
           synchronized (MNQmainFrame.notiModel) {
           MNQmainFrame.notiModel.insertRow(0, msg);
           MNQmainFrame.notiEvents.add(0, event);
           
            NotificationXMLTableWriter.writeTrapFromEvent(MNQmainFrame.notiModel, MNQmainFrame.notiHeader, fwrite, MNQmainFrame.notiModel.getColumnCount(), 0, "");
            int rowCount = MNQmainFrame.notiModel.getRowCount();
            // Trims from the bottom down to the configured maximum. With a limit of 1000 and 1003
            // rows, rows 1002, 1001 and 1000 are removed, and notiEvents is cut to the same 1000
            // so its indexes stay matched to table rows.
            while (rowCount > ConfigMan.getMaxLogRow()) {
                MNQmainFrame.notiModel.removeRow(rowCount - 1);
                rowCount--;
            }
            MNQmainFrame.notiEvents.setSize(rowCount);
            MNQmainFrame.rowLabel.setText(rowCount + "");
            }

        } catch (Exception ex) {
            // A failure is logged per event, and the reader thread carries on with the rest of the
            // batch.
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Joins "name : value" pairs with " | " and adds no trailing separator: properties x and y
     * give "x : <x> | y : <y>", and an empty array gives an empty string.
     */
    private String properties2str(Property[] props){
       String ret = "";
       for(int i =0; i<props.length; i++){
          ret += props[i].name + " : " +toStringNoCRNoLF(props[i].value,false);
          if(i!=props.length-1) ret+= " | ";

       }
       return ret;

    }

    private static Property[] fillWithRemainderOfBody(
        Property[] filterable_data,
        org.omg.CORBA.Any remainder_of_body
    ) {
        org.omg.CORBA.portable.InputStream in;
        in = remainder_of_body.create_input_stream();
        Property[] result = null;
        try {
            if (in.available() != 0) {
                // TODO: not yet implemented
            } else {
                result = filterable_data;
            }
        } catch (java.io.IOException ioexc) {
            result = filterable_data;
        }
        return result;
    }

    private String[] fillStringArray(StructuredEvent event, String[] ad, int resultLength) {
        String[] strings = new String[ad.length+2+1+resultLength];
        FixedEventHeader fixedEventHeader = event.header.fixed_header;
        Property[] filterable_data = fillWithRemainderOfBody(
            event.filterable_data,
            event.remainder_of_body
        );
        strings[1] = fixedEventHeader.event_type.domain_name;
        strings[2] = fixedEventHeader.event_type.type_name;
        strings[3] = fixedEventHeader.event_name;
        for (int i = 0; i < filterable_data.length; i++) {
            String name = filterable_data[i].name;
            org.omg.CORBA.Any value = filterable_data[i].value;
            int column = 0;
        }
        return strings;
    }

    private static String getReadableTimeInfo(org.omg.CORBA.Any value) {
        String valueString = "";
        return valueString;
    }


    /**
     * Flattens the Any's text to a single line by replacing each line feed and each carriage
     * return with '$', so a CR LF pair becomes "$$". A null rendering is returned unchanged.
     */
    private static String toStringNoCRNoLF(org.omg.CORBA.Any anAny, boolean compactMode) {
        String strSrc = CorbaFacility.toString(anAny, compactMode);
        if(strSrc!=null){
          char cSrc;
          cSrc= (char)10;
          char cDes2 = (char)36;
          strSrc = strSrc.replace(cSrc, cDes2);
          cSrc = (char)13;
          strSrc = strSrc.replace(cSrc, cDes2);

        }
        return strSrc;
    }


    public void offer_change(org.omg.CosNotification.EventType[] a_added, org.omg.CosNotification.EventType[] a_removed) throws org.omg.CosNotifyComm.InvalidEventType {
    }


    public void disconnect_sequence_push_consumer() {
    }

     /**
      * Zeroes the shared counter and restarts the clock; every instance of this class counts into
      * the same static totalNum until stopTestMode.
      */
     public static void startTestMode() {
        isTestMode = true;
        totalNum = 0;
        startTime = System.currentTimeMillis();
        MNQmainFrame.commonPane.appendln("SequencePushConsuemr begins to entering <TestMode> at " + new Date());
    }

    /**
     * Rate is totalNum divided by the seconds elapsed since startTestMode, or since class load if
     * startTestMode was never called.
     */
    public static void stopTestMode() {
        isTestMode = false;
        // Seconds with their fraction: 2999 ms gives 2.999, and 1500 events over 3 s report 500.0
        // per second.
        double time = (System.currentTimeMillis() - startTime) / 1000.0;
        MNQmainFrame.commonPane.appendln(
                "SequencePushConsuemr leaves <TestMode>: "
                        + "\n\t Total notifications: " + totalNum
                        + "\n\t Total time: " + time + " seconds" + "\n\t"
                        + " Receiving rate: " + (totalNum * 1.0 / time) + " notifications/second");

    }

    public static boolean isSleep() {
        return isSleep;
    }

    /**
     * Static, so pausing or resuming affects the push calls of every instance.
     */
    public static void setSleep(boolean sleep) {
        isSleep = sleep;
    }

    public static boolean isTestMode() {
        return isTestMode;
    }

    public static void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    private static final Logger LOG = Logger.getLogger(SequencePushConsumerImpl.class.getName());





}
