/*
 * Caches every setting from the shared properties in static fields at class load and serves them
 * through static getters and setters. The CMTree separators, result id and member name are kept in
 * CMTreeMain's static fields instead. saveSettingToFile copies the fields and the CMTreeMain
 * values back into the properties and writes them to the etc folder under the project directory.
 * reloadSettingFromFile goes the other way and refills the fields from that file.
 * applyDefaultValue resets the fields and the CMTreeMain values to the Attrs defaults in memory
 * only. To make that reset persistent, call saveSettingToFile afterwards.
 */
package com.brisanix.mnq.conf;

import com.brisanix.mnq.cmtree.CMTreeMain;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.EtcProperties;
import com.brisanix.mnq.tool.GetEtcTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Holds the shared EtcProperties,
 * so that all the modules in the program get the same properties.
 * 
 * reset and reloadSetting are used to release the properties
 * in the memory and load the properties in the file.
 * 
 * applyDefaultValue restores the default settings.
 * 
 */
public class ConfigMan {

    /**
     * Must stay declared before the fields below, because static initializers run in source order
     * and each of those fields reads from props; moved lower, props would still be null there.
     */
    public static EtcProperties props = GetEtcTool.getProperties();

    /**
     * Not backed by any property; it is set only through setConsole and is neither saved nor
     * reloaded.
     */
    private static boolean isConsole = false;

    /**
     * These fields, not props, are what saveSettingToFile writes, so a value changed directly in
     * props is overwritten by the field's value on the next save.
     */
    private static int maxLogRow = props.getIntProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW, Attrs.D__CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW);

    private static long traploglen = props.getLongProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH, Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH);

    private static String ntfActionPlugin = props.getProperty(Attrs.CORBAMNQ_NOTIFICATION_ACTION_PLUGIN, Attrs.D__CORBAMNQ_NOTIFICATION_ACTION_PLUGIN);
    
    /**
     * Stored as an int, so the boolean default becomes 1; a stored "0" reads false and any other
     * number reads true.
     */
    private static boolean isNotificationLog = props.getIntProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_STATUS, (Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_STATUS?1:0)) != 0;
    
    /**
     * Booleans are stored as text and only "true" in any letter case reads as true, so "yes" or
     * "1" read as false; the default is made text by appending "".
     */
    private static boolean isTcOutputInClient = props.getProperty(Attrs.CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW, Attrs.D__CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW+"").equalsIgnoreCase("true");
    
    private static boolean isDefaultInf = props.getProperty(Attrs.CORBAMNQ_IDL_DEFAULTINTERFACE, Attrs.D__CORBAMNQ_IDL_DEFAULTINTERFACE+"").equalsIgnoreCase("true");
    
    private static boolean isDeleteComments = props.getProperty(Attrs.CORBAMNQ_IDL_DELETECOMMENTS, Attrs.D__CORBAMNQ_IDL_DELETECOMMENTS+"").equalsIgnoreCase("true");
    
    private static boolean isDsiCustomized = props.getProperty(Attrs.CORBAMNQ_DSI_CUSTOMIZED, Attrs.D__CORBAMNQ_DSI_CUSTOMIZED+"").equalsIgnoreCase("true");
    
    /**
     * Same parsing as the other text booleans; the ternary yields the same "true"/"false" text
     * that appending "" would.
     */
    private static boolean isDiiDisplayInTree = props.getProperty(Attrs.CORBAMNQ_DII_RESULTINTREE, (Attrs.D__CORBAMNQ_DII_RESULTINTREE?"true":"false")).equalsIgnoreCase("true");
    
    private static boolean isDiiTcInTree = props.getProperty(Attrs.CORBAMNQ_DII_TESTCASEINTREE, Attrs.D__CORBAMNQ_DII_TESTCASEINTREE+"").equalsIgnoreCase("true");
    
    private static boolean isSeqPushConInTable = props.getProperty(Attrs.CORBAMNQ_SEQPUSHCONSUMERINTABLE, Attrs.D__CORBAMNQ_SEQPUSHCONSUMERINTABLE+"").equalsIgnoreCase("true");
    
    private static int backgroundColor = props.getIntProperty(Attrs.CORBAMNQ_BACKGROUND_COLOR, Attrs.D__CORBAMNQ_BACKGROUND_COLOR);
    
    private static final Logger LOG = Logger.getLogger(ConfigMan.class.getName());

    private ConfigMan() {
    }

    public Logger getLogger() {
        return LOG;
    }

    /**
     * Collects every field and the CMTreeMain values into props and writes all of props to
     * etc/PROPERTIES_FILE under CorbaMNQ.projectDir. Any exception is only logged at severe level,
     * so the caller cannot tell whether the write happened.
     */
    public static void saveSettingToFile() {
        try {
            props.setProperty(Attrs.CORBAMNQ_CMTREE_DN_SEPARATOR, CMTreeMain.sepDN);
            props.setProperty(Attrs.CORBAMNQ_CMTREE_VALUE_SEPARATOR, CMTreeMain.sepVal);

            props.setProperty(Attrs.CORBAMNQ_CMTREE_STRUCTRESULT_ID, CMTreeMain.id);
            props.setProperty(Attrs.CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME, CMTreeMain.name);

            props.setProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW, maxLogRow + "");

            props.setProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH, String.valueOf(traploglen));

            props.setProperty(Attrs.CORBAMNQ_NOTIFICATION_ACTION_PLUGIN, ntfActionPlugin);
            
            props.setProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_STATUS, isNotificationLog ? "1" : "0");
            
            props.setProperty(Attrs.CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW, isTcOutputInClient ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_IDL_DEFAULTINTERFACE, isDefaultInf ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_IDL_DELETECOMMENTS, isDeleteComments ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_DSI_CUSTOMIZED, isDsiCustomized ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_DII_RESULTINTREE, isDiiDisplayInTree ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_DII_TESTCASEINTREE, isDiiTcInTree ? "true" : "false");

            props.setProperty(Attrs.CORBAMNQ_SEQPUSHCONSUMERINTABLE, isSeqPushConInTable ? "true" : "false");
            
            props.setProperty(Attrs.CORBAMNQ_BACKGROUND_COLOR, backgroundColor+"");
            
            // Also repoints ucs_config_file at this path, so later reloads read the file just
            // written; for example, projectDir "/home/u/mnq" gives "/home/u/mnq/etc/" followed by
            // PROPERTIES_FILE.
            GetEtcTool.ucs_config_file = CorbaMNQ.projectDir + File.separator + "etc" + File.separator + GetEtcTool.PROPERTIES_FILE;

            String propPath = new File(GetEtcTool.ucs_config_file).getAbsolutePath();

            OutputStream output = new FileOutputStream(propPath);
            props.store(output, "Ultra Corba Simulator's Configuration");

            output.close();
        } catch (Exception e) {
            LOG.severe(e.getMessage());
        }
    }

    /**
     * Runs GetEtcTool.reloadProperties first and then reloadSettingFromFile. The second step is
     * what refreshes the cached fields, which otherwise are read from props only at class load.
     */
    public static void reset() {
        GetEtcTool.reloadProperties();
        reloadSettingFromFile();
    }

    /**
     * The file is opened before props.clear(), so a missing or unreadable file throws first and
     * leaves props and every field unchanged. Clearing before load means a key deleted from the
     * file falls back to its Attrs default instead of keeping its old value.
     */
    public static void reloadSettingFromFile() {
        try {

            String propPath = new File(GetEtcTool.ucs_config_file).getAbsolutePath();
            InputStream inStream = new FileInputStream(propPath);
            props.clear();
            props.load(inStream);
            inStream.close();

            // All whitespace is removed, so a stored "IDL: x" becomes "IDL:x"; the same applies to
            // the id and member name below.
            CMTreeMain.sepDN = props.getProperty(Attrs.CORBAMNQ_CMTREE_DN_SEPARATOR, Attrs.D__CORBAMNQ_CMTREE_DN_SEPARATOR).replaceAll("\\s+", "");
            CMTreeMain.sepVal = props.getProperty(Attrs.CORBAMNQ_CMTREE_VALUE_SEPARATOR, Attrs.D__CORBAMNQ_CMTREE_VALUE_SEPARATOR).replaceAll("\\s+", "");

            CMTreeMain.id = props.getProperty(Attrs.CORBAMNQ_CMTREE_STRUCTRESULT_ID, Attrs.D__CORBAMNQ_CMTREE_STRUCTRESULT_ID).replaceAll("\\s+", "");
            CMTreeMain.name = props.getProperty(Attrs.CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME, Attrs.D__CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME).replaceAll("\\s+", "");
            // Values go through the setters rather than straight into the fields, so
            // setBackgroundColor's call into the main frame also runs on reload.
            setMaxLogRow(props.getIntProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW, Attrs.D__CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW));
            setTraploglen(props.getLongProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH, Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH));
            setNtfActionPlugin(props.getProperty(Attrs.CORBAMNQ_NOTIFICATION_ACTION_PLUGIN, Attrs.D__CORBAMNQ_NOTIFICATION_ACTION_PLUGIN));
            setNotificationLog(props.getIntProperty(Attrs.CORBAMNQ_NOTIFICATION_LOGFILE_STATUS, (Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_STATUS?1:0)) != 0);
            setTcOutputInClient(props.getProperty(Attrs.CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW, Attrs.D__CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW+"").equalsIgnoreCase("true"));
            
            setDefaultInf(props.getProperty(Attrs.CORBAMNQ_IDL_DEFAULTINTERFACE, Attrs.D__CORBAMNQ_IDL_DEFAULTINTERFACE+"").equalsIgnoreCase("true"));
            setDeleteComments(props.getProperty(Attrs.CORBAMNQ_IDL_DELETECOMMENTS, Attrs.D__CORBAMNQ_IDL_DELETECOMMENTS+"").equalsIgnoreCase("true"));
            
            setDsiCustomized(props.getProperty(Attrs.CORBAMNQ_DSI_CUSTOMIZED, Attrs.D__CORBAMNQ_DSI_CUSTOMIZED+"").equalsIgnoreCase("true"));
            setDiiDisplayInTree(props.getProperty(Attrs.CORBAMNQ_DII_RESULTINTREE, (Attrs.D__CORBAMNQ_DII_RESULTINTREE?"true":"false")).equalsIgnoreCase("true"));
            setDiiTcInTree(props.getProperty(Attrs.CORBAMNQ_DII_TESTCASEINTREE, Attrs.D__CORBAMNQ_DII_TESTCASEINTREE+"").equalsIgnoreCase("true"));
            setSeqPushConInTable(props.getProperty(Attrs.CORBAMNQ_SEQPUSHCONSUMERINTABLE, Attrs.D__CORBAMNQ_SEQPUSHCONSUMERINTABLE+"").equalsIgnoreCase("true"));
            setBackgroundColor(props.getIntProperty(Attrs.CORBAMNQ_BACKGROUND_COLOR, Attrs.D__CORBAMNQ_BACKGROUND_COLOR));

        } catch (Exception e) {
            e.printStackTrace();
            LOG.severe(e.getMessage());
        }
    }

    public static void setNtfActionPlugin(String ntfActionPlugin) {
        ConfigMan.ntfActionPlugin = ntfActionPlugin;
    }

    public static String getNtfActionPlugin() {
        return ntfActionPlugin;
    }
    
    /**
     * Touches only the cached fields and CMTreeMain; props and the file keep their old values
     * until saveSettingToFile runs. isConsole is left as it is.
     */
    public static void applyDefaultValue(){
        setMaxLogRow(Attrs.D__CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW);
        setTraploglen(Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH);
        setNtfActionPlugin(Attrs.D__CORBAMNQ_NOTIFICATION_ACTION_PLUGIN);
        setNotificationLog(Attrs.D__CORBAMNQ_NOTIFICATION_LOGFILE_STATUS);
        setTcOutputInClient(Attrs.D__CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW);

        setDefaultInf(Attrs.D__CORBAMNQ_IDL_DEFAULTINTERFACE);     
        setDeleteComments(Attrs.D__CORBAMNQ_IDL_DELETECOMMENTS);
        setDsiCustomized(Attrs.D__CORBAMNQ_DSI_CUSTOMIZED);
        setDiiDisplayInTree(Attrs.D__CORBAMNQ_DII_RESULTINTREE);
        setDiiTcInTree(Attrs.D__CORBAMNQ_DII_TESTCASEINTREE);
        
        setSeqPushConInTable(Attrs.D__CORBAMNQ_SEQPUSHCONSUMERINTABLE);

        setBackgroundColor(Attrs.D__CORBAMNQ_BACKGROUND_COLOR);
        
        CMTreeMain.sepDN = Attrs.D__CORBAMNQ_CMTREE_DN_SEPARATOR;
        CMTreeMain.sepVal = Attrs.D__CORBAMNQ_CMTREE_VALUE_SEPARATOR;
        CMTreeMain.id = Attrs.D__CORBAMNQ_CMTREE_STRUCTRESULT_ID;
        CMTreeMain.name = Attrs.D__CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME;
    }

    /**
     * The only setter that does more than store a value: it also calls
     * MNQmainFrame.setBackGroundColor, so it reaches the frame on every reload and default reset
     * too.
     */
    public static void setBackgroundColor(int backgroundColor) {
        ConfigMan.backgroundColor = backgroundColor;
        MNQmainFrame.setBackGroundColor();
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static EtcProperties getProperties() {
        return props;
    }

    public static boolean isConsole() {
        return isConsole;
    }

    public static void setConsole(boolean isConsole) {
        ConfigMan.isConsole = isConsole;
    }

    /**
     * Applies a floor of 1000 when reading, e.g. a stored 500 returns 1000 while 20000 returns
     * 20000; the raw field is still what gets saved, so 500 stays 500 in the file.
     */
    public static long getTraploglen() {
        return (traploglen < 1000 ? 1000 : traploglen);
    }

    public static void setTraploglen(long traploglen) {
        ConfigMan.traploglen = traploglen;
    }

    public static boolean isNotificationLog() {
        return isNotificationLog;
    }

    /**
     * Like the other plain setters here, this changes only the cached field; props is updated from
     * it on the next saveSettingToFile.
     */
    public static void setNotificationLog(boolean isNotificationLog) {
        ConfigMan.isNotificationLog = isNotificationLog;
    }

	public static boolean isTcOutputInClient() {
		return isTcOutputInClient;
	}

	public static void setTcOutputInClient(boolean isTcOutputInClient) {
		ConfigMan.isTcOutputInClient = isTcOutputInClient;
	}

	public static boolean isDefaultInf() {
		return isDefaultInf;
	}

	public static void setDefaultInf(boolean isDefaultInf) {
		ConfigMan.isDefaultInf = isDefaultInf;
	}

	public static boolean isDeleteComments() {
		return isDeleteComments;
	}

	public static void setDeleteComments(boolean isDeleteComments) {
		ConfigMan.isDeleteComments = isDeleteComments;
	}

	public static boolean isDsiCustomized() {
		return isDsiCustomized;
	}

	public static void setDsiCustomized(boolean isDsiCustomized) {
		ConfigMan.isDsiCustomized = isDsiCustomized;
	}

	public static boolean isDiiDisplayInTree() {
		return isDiiDisplayInTree;
	}

	public static void setDiiDisplayInTree(boolean isDiiDisplayInTree) {
		ConfigMan.isDiiDisplayInTree = isDiiDisplayInTree;
	}
	
	public static boolean isDiiTcInTree() {
		return isDiiTcInTree;
	}

	public static void setDiiTcInTree(boolean isDiiTcInTree) {
		ConfigMan.isDiiTcInTree = isDiiTcInTree;
	}

	public static boolean isSeqPushConInTable() {
		return isSeqPushConInTable;
	}

	public static void setSeqPushConInTable(boolean isSeqPushConInTable) {
		ConfigMan.isSeqPushConInTable = isSeqPushConInTable;
	}

	public static int getMaxLogRow() {
        return maxLogRow;
    }

    /**
     * No range check is applied; whatever value is given is kept and later saved as-is.
     */
    public static void setMaxLogRow(int maxLogRow) {
        ConfigMan.maxLogRow = maxLogRow;
    }

}
