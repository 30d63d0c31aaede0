package com.brisanix.mnq.tool;

import com.brisanix.mnq.main.CorbaMNQ;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Internal class which knows how to load property files.
 *
 *@see    EtcProperties
 */
public final class GetEtcTool {

    /**
     *  The path of the properties file that was loaded.
     */
    public static String ucs_config_file;
    /**
     *  The default properties.
     */
    private static EtcProperties props;
    /**
     *  The application-specific directory.
     */
    private static final String APPLICATION_DIRECTORY = "CorbaMNQ.dir";
    /**
     *  The name of the default properties file within this directory.
     */
    public final static String PROPERTIES_FILE = "CorbaMNQ.properties";

    private final static Logger LOG = Logger.getLogger(GetEtcTool.class.getName());

    /**
     *  Reloads the default properties file.
     */
    public static synchronized void reloadProperties() {
	props = null;
	getProperties();
    }

    /**
     *  Gets the default properties.
     *
     *@return    The properties value
     */
    public static synchronized EtcProperties getProperties() {
	
	// Cached until reloadProperties clears it; both methods lock the class, so a reload cannot
	// interleave with a read.
	if (props != null) {
	    return props;
	}
	// An unset or empty property falls back to the working directory ".".
	String dir_property = APPLICATION_DIRECTORY;
	String dir_value = System.getProperty(dir_property);
	if ((dir_value == null) || (dir_value.length() <= 0)) {
	    LOG.severe("No value for System property '" + dir_property + "', using current directory instead");
	    dir_value = ".";
	}
	else if (LOG.isLoggable(Level.CONFIG)) {
	    LOG.config("System property '" + dir_property + "' is '" + dir_value + "'");
	}

	// The etc file under the project dir wins; the CorbaMNQ.dir location is used only when that
	// file does not exist.
	ucs_config_file = CorbaMNQ.projectDir + File.separator + "etc" + File.separator + PROPERTIES_FILE;
	if(!(new File(ucs_config_file)).exists()) {
	    ucs_config_file =  dir_value + File.separator + "etc" + File.separator + PROPERTIES_FILE;
	}
	props = new EtcProperties(ucs_config_file);
	return props;
    }

    /**
     *  Prevent creation of utility class.
     */
    private GetEtcTool() { 
    }

    /**
     *@return    The logger value
     */
    public Logger getLogger() {
        return LOG;
    }
}
