/*
 * Accepts CORBA structured notification events one per call and appends each to a Vector queue,
 * first passing it to an optional configured action plugin. The constructor starts a reader thread
 * that takes up to 500 queued events per pass. The thread shows each event on the console or as a
 * new top row of the shared notification table, and can append it to size-limited XML log files.
 * Incoming calls wait while the static sleep flag is on or more than 8000 events are queued.
 * Static test-mode fields, common to all instances, only count arrivals, and a rate summary is
 * printed when test mode stops.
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

import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotification.StructuredEventHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerPOA;

public class StructuredPushConsumerImpl extends StructuredPushConsumerPOA	{
    private BuffReadThread tBuf = null;
    /**
     * The reader thread loops while this is true, so clearing it stops draining after the current
     * pass.
     */
    public boolean isRec = true;


    /**
     * Null until initActionPlugin loads a plugin; once set, each pushed event is passed to it
     * before being queued.
     */
    private IStructureEventActionPlugin actionPlugin = null;

    /**
     * Returns with no plugin when the configured name is empty or loading yields null. An object
     * of another type throws ClassCastException at the cast.
     */
    public void initActionPlugin(){
        String plugin = ConfigMan.getNtfActionPlugin();
        if(plugin.equals("")) return;
        Object obj = OpFlowNodePluginAdapter.loadPlugin(plugin);
        if(obj==null) return;
        actionPlugin = (IStructureEventActionPlugin) obj;
    }

    /**
     * Filled by push_structured_event on the CORBA thread and emptied by the reader thread. Vector
     * synchronizes each call; capacity starts at 1000 and grows by 1000.
     */
    public List buff;

    //client TestMode
    private static boolean isTestMode = false;
    /**
     * Static, so test mode, pause and the counters apply across all instances of this class.
     */
    private static boolean isSleep = false;
    private static long totalNum = 0;
    private static long startTime = System.currentTimeMillis();

    public StructuredPushConsumerImpl() {
        // Assigning the static flags here clears a running test mode or pause for every instance
        // whenever a new consumer is built.
        this.isSleep = false;
        this.isTestMode = false;
        buff = new Vector(1000, 1000);
        isRec = true;
        // Draining begins immediately, and it can start before a plugin is configured.
        tBuf = new BuffReadThread(this);
        (new Thread(tBuf)).start();
    }

	//---	 methods for StructuredPushConsumer	
	public void push_structured_event(StructuredEvent notification)	throws Disconnected	{
        // Test mode counts one per call and drops the event before the plugin, queue and table.
        if (isTestMode) {
            totalNum++;
            return;
        }

        // Blocks the caller in 100 ms steps for as long as setSleep(true) holds.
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


        // The plugin runs on the pushing thread before the event is queued, so it sees events in
        // arrival order ahead of any display or logging.
        if(null!=actionPlugin){
            // GUI mode hands the plugin the common pane of the main frame; console mode hands it
            // the plugin log.
            if(!ConfigMan.isConsole()){
                actionPlugin.action(notification, MNQmainFrame.commonPane);
            }else{
                actionPlugin.action(notification, PluginLogImpl.getILog());
            }
        }

        // A single Vector add; the reader picks it up on its next pass, within about 200 ms if the
        // queue was idle.
        buff.add(notification);
	}

    /**
     * Invoked by the reader thread per event with the pass's writer, which is null when no log
     * file is open.
     */
    public void pduHandling(StructuredEvent event, FileWriter fwrite) {
        // Print to console, or to the notification table and log file
        try {
                // Console output is the full event as CORBA text plus an XML comment separator,
                // mirrored to the log when one is open; the notification table is not changed.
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
                // Time this row is created, used as the first column.
                String ad = (new Date(System.currentTimeMillis())).toString();

                // Columns: receive time, domain, type name, event name, variable header,
                // filterable data and remainder of body; the last three are flattened to one line.
                Object[] msg = new Object[]{
                   ad,
                   event.header.fixed_header.event_type.domain_name,
                   event.header.fixed_header.event_type.type_name,
                   event.header.fixed_header.event_name,
                   properties2str(event.header.variable_header),
                   properties2str(event.filterable_data),
                   toStringNoCRNoLF(event.remainder_of_body,false)
                };

               // Row 0 holds the newest event and is the row the writer logs next; the lock keeps
               // the other consumer's rows out until then.
               synchronized (MNQmainFrame.notiModel) {
               MNQmainFrame.notiModel.insertRow(0, msg);
               MNQmainFrame.notiEvents.add(0, event);

                NotificationXMLTableWriter.writeTrapFromEvent(MNQmainFrame.notiModel, MNQmainFrame.notiHeader, fwrite, MNQmainFrame.notiModel.getColumnCount(), 0, "");
                int rowCount = MNQmainFrame.notiModel.getRowCount();
                // Drops the oldest rows until the configured cap is met: a cap of 500 with 502
                // rows removes rows 501 and 500. notiEvents is then sized to the same count so
                // entry i still matches row i.
                while (rowCount > ConfigMan.getMaxLogRow()) {
                    MNQmainFrame.notiModel.removeRow(rowCount - 1);
                    rowCount--;
                }
                MNQmainFrame.notiEvents.setSize(rowCount);
                MNQmainFrame.rowLabel.setText(rowCount + "");
                }



        } catch (Exception ex) {
            // Errors are logged per event, so one bad event does not stop the rest of the batch.
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Produces "name : value" pairs joined by " | " with no trailing separator; an empty array
     * yields "".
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
     * Produces one-line text for table cells and property lists; a CR LF pair turns into two '$'
     * characters, and a null rendering passes through as null.
     */
    private static String toStringNoCRNoLF(org.omg.CORBA.Any anAny, boolean compactMode) {
        String strSrc = CorbaFacility.toString(anAny, compactMode);
        if(strSrc!=null){
          char cSrc;
          cSrc= (char)10; //for \n
          char cDes2 = (char)36; //for $
          strSrc = strSrc.replace(cSrc, cDes2);
          cSrc = (char)13; //for \r
          strSrc = strSrc.replace(cSrc, cDes2);
        }
        return strSrc;
    }


    //~	end of method for StructuredPushConsumer	

	//---	 methods for StructuredPushConsumerOperation
	public void offer_change(EventType[] a_added, EventType[] a_removed) throws org.omg.CosNotifyComm.InvalidEventType	{
	}
	
	
	public void disconnect_structured_push_consumer()	{ 
	}
	//~	end of method for StructuredPushConsumerOperation 	

     public static void startTestMode() {
        // Resets the shared counter and start time, so the reported rate covers only events
        // counted after this call.
        isTestMode = true;
        totalNum = 0;
        startTime = System.currentTimeMillis();
        MNQmainFrame.commonPane.appendln("SequencePushConsuemr begins to entering <TestMode> at " + new Date());
    }

    /**
     * Elapsed seconds are measured from the last startTestMode, or from class load if
     * startTestMode was never called.
     */
    public static void stopTestMode() {
        isTestMode = false;
        // Seconds with their fraction: 2999 ms gives 2.999, and 900 events over 3 s report 300.0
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
     * Affects every instance at once, because the flag is static.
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


    private static final Logger LOG = Logger.getLogger(StructuredPushConsumerImpl.class.getName());

    /**
     * Reader loop for buff: per pass it opens the current log file, wraps up to 500 events in one
     * trap list, removes them from the queue and closes the file; an empty queue means a 200 ms
     * sleep.
     */
    class BuffReadThread implements Runnable {
        private StructuredPushConsumerImpl tr = null;

        public BuffReadThread(StructuredPushConsumerImpl _tr) {
            tr = _tr;
        }

        public void run() {
            // Current log file index, carried across passes so full files are skipped without
            // checking them again.
            int seq = 0;

                String logPath = CorbaMNQ.projectDir + File.separator + "log" + File.separator ;
                String logbase = logPath +  "structPushConsumerLog.";
                while (StructuredPushConsumerImpl.this.isRec) {
                    int size = tr.buff.size();
                    List recList = new Vector();
                    if (size > 0) {
                        // Limits one pass to the first 500 entries: 1234 queued events are handled
                        // as 500, 500 and 234 over three passes.
                        if (size > 500) {
                            size = 500;
                        }

                        File trapFile = null;
                        FileWriter fwrite = null;
                        try {
                            try {
                                if ( ConfigMan.isNotificationLog()){
                                    // Picks the first file under the size limit: with
                                    // getTraploglen() at 50 the limit is 50000 bytes, so a
                                    // 60000-byte structPushConsumerLog.0.xml pushes seq to 1. A
                                    // file that does not exist reports length 0, so it is created
                                    // and gets the XML header; an existing one is appended to.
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
                                // Null here means logging is off or opening failed, and the events
                                // are then handled without a file.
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

                            // Indexed reads leave the queue intact while concurrent pushes append
                            // past size-1.
                            for (int i = 0; i < size; i++) {
                                StructuredEvent event = (StructuredEvent) tr.buff.get(i);
                                tr.pduHandling(event, fwrite);
                                recList.add(event);
                            }

                            // Removal by equality happens after the whole batch, so events that
                            // arrived during the pass remain queued.
                            tr.buff.removeAll(recList);

                        // Each pass ends its own trap list, so a file accumulates one list per
                        // pass.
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
                        // The file is closed every pass, so the next pass re-checks its size
                        // before appending.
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
                        // Polling interval while the queue is empty.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        LOG.severe(e.getClass().toString() + ": " + e.getMessage());
                    }
                }
            }
        }


    }

	
}
