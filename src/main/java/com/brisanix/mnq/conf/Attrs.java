/*
 * Pairs configuration property keys with their default values. Each key from the third one onward
 * is followed by a D__ constant that holds its default. ConfigMan reads each of those keys from
 * the shared properties and passes the D__ constant as the fallback. It writes its current values
 * back under the same keys, and applyDefaultValue uses the D__ constants alone. The type of each
 * default (String, boolean, long or int) matches how ConfigMan parses its key.
 */
package com.brisanix.mnq.conf;

public interface Attrs {

	public static final String CONSOLE_ONLY = "CorbaMNQ.consoleOnly";

	public static final String CORBAMNQ_GIF_SHOWTIME = "CorbaMNQ.gif.showtime";

	public static final String CORBAMNQ_CMTREE_STRUCTRESULT_ID = "CorbaMNQ.CMTree.StructResult.id";

	/**
	 * On reload ConfigMan strips all whitespace from the stored id, but this default is used
	 * exactly as written.
	 */
	public static final String D__CORBAMNQ_CMTREE_STRUCTRESULT_ID = "IDL:3gppsa5.org/BasicCmIRPSystem/Result:1.0";

	public static final String CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME = "CorbaMNQ.CMTree.StructResult.memberName";

	public static final String D__CORBAMNQ_CMTREE_STRUCTRESULT_MEMBERNAME = "mo";

	public static final String CORBAMNQ_CMTREE_DN_SEPARATOR = "CorbaMNQ.CMTree.DN_separator";

	/**
	 * A stored value such as " , " is read back as "," because ConfigMan removes every whitespace
	 * character on reload.
	 */
	public static final String D__CORBAMNQ_CMTREE_DN_SEPARATOR = ",";

	public static final String CORBAMNQ_CMTREE_VALUE_SEPARATOR = "CorbaMNQ.CMTree.Value_separator";

	public static final String D__CORBAMNQ_CMTREE_VALUE_SEPARATOR = "=";

	public static final String CORBAMNQ_NOTIFICATION_ACTION_PLUGIN = "CorbaMNQ.notification.action.plugin";

	/**
	 * An empty default, which ConfigMan keeps as an empty string rather than null.
	 */
	public static final String D__CORBAMNQ_NOTIFICATION_ACTION_PLUGIN = "";
	
	public static final String CORBAMNQ_NOTIFICATION_LOGFILE_STATUS = "CorbaMNQ.notification.logfile.status";

	/**
	 * ConfigMan stores this key as "1" or "0" and parses it as an int, so this boolean is turned
	 * into 1 before use; any non-zero stored number counts as on.
	 */
	public static final boolean D__CORBAMNQ_NOTIFICATION_LOGFILE_STATUS = true;

	public static final String CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH = "CorbaMNQ.notification.logfile.maxlength";

	/**
	 * ConfigMan.getTraploglen raises anything below 1000 to 1000, so this default of 20000 passes
	 * through unchanged.
	 */
	public static final long D__CORBAMNQ_NOTIFICATION_LOGFILE_MAXLENGTH = 20000;

	public static final String CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW = "CorbaMNQ.notification.logtable.maxrow";

	public static final int D__CORBAMNQ_NOTIFICATION_LOGTABLE_MAXROW = 5000;

	public static final String CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW = "CorbaMNQ.testcase.outputInClientWindow";
	
	public static final boolean D__CORBAMNQ_TESTCASE_OUTPUTINCLIENTWINDOW = true;
	
	public static final String CORBAMNQ_IDL_DEFAULTINTERFACE = "CorbaMNQ.idl.defaultInterface";
	
	public static final boolean D__CORBAMNQ_IDL_DEFAULTINTERFACE = false;
	
	public static final String CORBAMNQ_IDL_DELETECOMMENTS = "CorbaMNQ.idl.deletecomments";
	
	public static final boolean D__CORBAMNQ_IDL_DELETECOMMENTS = false;
	
	public static final String CORBAMNQ_DSI_CUSTOMIZED = "CorbaMNQ.dsi.customized";
	
	public static final boolean D__CORBAMNQ_DSI_CUSTOMIZED = false;
	
	public static final String CORBAMNQ_DII_RESULTINTREE = "CorbaMNQ.dii.resultInTree";
	
	public static final boolean D__CORBAMNQ_DII_RESULTINTREE = true;
	
	public static final String CORBAMNQ_DII_TESTCASEINTREE = "CorbaMNQ.dii.testcaseInTree";
	
	public static final boolean D__CORBAMNQ_DII_TESTCASEINTREE = true;
	
	public static final String CORBAMNQ_SEQPUSHCONSUMERINTABLE = "CorbaMNQ.seqPushConsumerInTable";
	
	public static final boolean D__CORBAMNQ_SEQPUSHCONSUMERINTABLE = false;
	
	public static final String CORBAMNQ_BACKGROUND_COLOR = "CorbaMNQ.background.color";
	
	/**
	 * Read with getIntProperty and applied through ConfigMan.setBackgroundColor, which also calls
	 * into the main frame.
	 */
	public static final int D__CORBAMNQ_BACKGROUND_COLOR = -1;

}
