package com.brisanix.mnq.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EtcProperties extends Properties {
	static final long serialVersionUID = 8331022132777575040L;
	private static Logger log = Logger.getLogger(EtcProperties.class.getName());
	public static final String FFPROPERTIES_RELOAD_CHECK_INTERVAL =
		"EtcProperties.reload.interval";
	public static final long DEFAULT_RELOAD_CHECK_INTERVAL = 10000L;
	public static final long MINIMUM_RELOAD_CHECK_INTERVAL = 1000L;

	private static String theProcessName = null;


	private Properties defaultProperties = System.getProperties();

	private String fileName;
	private long reloadedTimeStamp = System.currentTimeMillis();
	private long reloadCheckTimeStamp = reloadedTimeStamp;
	private long reloadCheckInterval = DEFAULT_RELOAD_CHECK_INTERVAL;

	// If true, will cleanup properties before loading
	private boolean cleanupBeforeLoading = false;


	public EtcProperties(
	) {
	}

	/** Loads from a file. If file does not exist, creates properties with system+default only. */
    public EtcProperties(
        String theFileName,
        boolean doInitializeMyLogging
    ) {
        if(doInitializeMyLogging) {
		initializeMyLogging();
        }
		fileName = theFileName;
		reloadedTimeStamp = new File(fileName).lastModified() -1;
		reloadCheckTimeStamp = (System.currentTimeMillis() - reloadCheckInterval) -1;
		reloadIfNeeded();
	}

	static synchronized void initializeMyLogging() {
	}

	/** Loads from a file. If file does not exist, creates properties with system+default only. */
	public EtcProperties(String theFileName) {
		this(theFileName, true);
	}

	/** Loads from {homeDirect}/{fileName}.
	 * {homeDirectory} is path specified with System property 'fileNameDirSysProperty'.
	 * If none, then the current directory is used
	 */
	public EtcProperties(String fileNameDirSysProperty, String fileName) {
		this(fileNameFromHomeDir(fileNameDirSysProperty, fileName), true);
	}

	public EtcProperties(InputStream is) throws IOException {
		load(is);
	}

	/**
	 * Can use this to set the immediate defaults in lieu of the system properties
	 */
	public void setDefaultProperties(Properties ps) {
		defaultProperties = ps;
	}

	/**
	 * Call this to prevent old stuff from hanging around that is not written with revised data
	 * @param doIt set this to true for preliminary cleanup
	 */
	public void setCleanupBeforeLoading(boolean doIt) {
		cleanupBeforeLoading = doIt;
	}

	public synchronized long getReloadedTimeStamp() {
		return reloadedTimeStamp;
	}

	public String getFileName() {
		return fileName;
	}

	/** return the value if possible, else an empty string */
	public String getValue(
		String key
	) {
		String p = getProperty(key);
		if(p == null)
			p = "";
		return p;
	}

	/** search sequence is: EtcProperties, then the default properties
        * @return null if not found, else value
        */
	public String getProperty(String key) {
		String p;
		synchronized(this) {
			reloadIfNeeded();
			p = super.getProperty(key);
		}
		if(isStringNotEmpty(p))
			return p;
			
		// search defaults
		if(defaultProperties != null) {
			p = defaultProperties.getProperty(key);
			if(isStringNotEmpty(p))
				return p;
		}
			
		return p; // p is null or empty
	}

	/** search sequence is: EtcProperties, then the default properties
        * @return deflt if not found, else value
        */
	public String getProperty(String key, String deflt) {
		String p;
		p = getProperty(key);
		if(!isStringNotEmpty(p))
			p = deflt;
		return p;
	}

    public short getShortProperty(
        String key,
        short defaultValue
    ) {
        String valStr = getProperty(key);
        try {
            if(!isStringNotEmpty(valStr))
                return defaultValue;
            return Short.parseShort(valStr);
        }
        catch(NumberFormatException e) {
			if(log != null)
				log.log(Level.CONFIG, e.getMessage(), e);
            return defaultValue;
        }
    }

    public int getIntProperty(
        String key,
        int defaultValue
    ) {
        String valStr = getProperty(key);
        try {
            if(!isStringNotEmpty(valStr))
                return defaultValue;
            return Integer.parseInt(valStr);
        }
        catch(NumberFormatException e) {
			if(log != null)
				log.log(Level.CONFIG, e.getMessage(), e);
            return defaultValue;
        }
    }
	
	public int getIntProperty(
        String key,
		int minimum,
        int defaultValue
    ) {
        String valStr = getProperty(key);
        try {
            if(!isStringNotEmpty(valStr))
                return defaultValue;
            int val = Integer.parseInt(valStr);
			if(val >= minimum)
				return val;
            return defaultValue;
        }
        catch(NumberFormatException e) {
			if(log != null)
				log.log(Level.CONFIG, e.getMessage(), e);
            return defaultValue;
        }
    }

    public long getLongProperty(
        String key,
        long defaultValue
    ) {
        String valStr = getProperty(key);
        try {
            if(!isStringNotEmpty(valStr))
                return defaultValue;
            return Long.parseLong(valStr);
        }
        catch(NumberFormatException e) {
			if(log != null)
				log.log(Level.CONFIG, e.getMessage(), e);
            return defaultValue;
        }
    }

	public long getLongProperty(
        String key,
		long minimum,
        long defaultValue
    ) {
        String valStr = getProperty(key);
        try {
            if(!isStringNotEmpty(valStr))
                return defaultValue;
            long val = Long.parseLong(valStr);
			if(val >= minimum)
				return val;
            return defaultValue;
        }
        catch(NumberFormatException e) {
			if(log != null)
				log.log(Level.CONFIG, e.getMessage(), e);
            return defaultValue;
        }
    }

	public static String traceKeyHasValue(
		String kind,
		String key,
		String value
	) {
		if(value != null) {
			return kind +  " '" + key + "' has value " 
				+ '\'' + value + '\'';
		}
			return kind +  " '" + key + "' has null value";
	}

	public static String traceUsingDefaultForKey(String key, String deflt) {
		if(deflt != null)
			return "Using default value '" + deflt + "' for property key '"
				+ key + '\'';
		return "Using null default value for property key '"
			+ key + '\'';
	}

	public static String traceKeyNoValue(String kind, String key) {
			return "No value for " + kind +  " '" + key + '\'';
	}
	
	/** resets the reload check timer to current value */
	public synchronized Object setProperty(String key, String value) {
		reloadedTimeStamp = System.currentTimeMillis();
		reloadCheckTimeStamp = reloadedTimeStamp;
        	return super.setProperty(key, value);
	}

	/** resets the reload check timer to current value */
	public synchronized void addProperties(Properties ps) {
		reloadedTimeStamp = System.currentTimeMillis();
		reloadCheckTimeStamp = reloadedTimeStamp;
		putAll(ps);
	}

	public void list(PrintStream out) {
		String headerPrefix = "Listing FFroperties";
		if(fileName != null)
			outln(out, headerPrefix + " from " + fileName);
		else
			outln(out, headerPrefix);

		writePropsSorted(out, "        ", this, null);
		if(defaultProperties != null)
			writePropsSorted(out, "Default ", defaultProperties, this);
	}
	
	static void outln(PrintStream out, String msg) {
			if(out != null)
				out.println(msg);
	}

	private static void writePropsSorted(
		PrintStream out,
		String prefix,
		Properties ps,
		Properties exclude
	) {
		String[] candidates = new String[ps.size()];

		int iKeysCount = 0;
		if(exclude == null) {
			for(Enumeration enumerator = ps.keys(); enumerator.hasMoreElements(); ) {
				String k = (String)enumerator.nextElement();
				candidates[iKeysCount++] = k;
			}
		}else {
			for(Enumeration enumerator = ps.propertyNames(); enumerator.hasMoreElements(); ) {
				String k = (String)enumerator.nextElement();
				if(exclude.get(k) == null)
					candidates[iKeysCount++] = k;
			}
		}
		Arrays.sort(candidates, 0, iKeysCount);

		for(int i = 0; i < iKeysCount; ++i) {
			final String k = candidates[i];
			String v = (String)ps.get(k);
			if(v.length() > 1002)
				v = v.substring(0, 998) + "...";
			outln(out, prefix + '\''
				+ k + "'='" + v + '\'');
		}
	}

	/** Reloads the properties if it is supplied with a file name */
	public synchronized void reloadIfNeeded() {
		if(fileName == null)
			return;

		// Don't check again until the check interval has passed
		final long now = System.currentTimeMillis();
		final long millisSinceLastCheck = now - reloadCheckTimeStamp;
		if(millisSinceLastCheck <= reloadCheckInterval) {
			return;
		}
	
		File fileObj = new File(fileName);
		
		// Check the modified date.
		final long curFileTimeStamp = fileObj.lastModified();
		reloadCheckTimeStamp = now;
		if(curFileTimeStamp == 0 || (curFileTimeStamp - reloadedTimeStamp) > 0) {
			tryToReload(fileObj, curFileTimeStamp);
		}else {
			log.log(Level.FINEST, 
				"Property file time ("
				+ curFileTimeStamp
				+ ") did not change: " + fileName);
			return;
		}

		reloadCheckInterval =
			getLongProperty(FFPROPERTIES_RELOAD_CHECK_INTERVAL,
				MINIMUM_RELOAD_CHECK_INTERVAL, reloadCheckInterval);
	}

	private void tryToReload(
		File fileObj, long curFileTimeStamp
	) {
		Exception e = null;
		try {
			String fn = fileObj.getAbsolutePath();
			InputStream is = new FileInputStream(fn);
			reloadedTimeStamp = curFileTimeStamp;
			try {
				tryToReload(is);
			} finally {
				is.close();
			}
		}catch(FileNotFoundException e2) {
			e = e2;
		}catch(IOException e3) {
			e = e3;
		}
		if(e != null) {
			if(log != null)
				log.log(Level.SEVERE, e.getMessage(), e);
			else
				outln(System.err, "Error reading property file "
					+ '"' + fileName + '"' + ": " + e.toString());
		}
	}

	private void tryToReload(
		InputStream is
	)
		throws IOException
	{
		if(cleanupBeforeLoading) {
			Properties tmp = new Properties();
			tmp.load(is);
			this.clear();
			this.putAll(tmp);
		}
		else
			load(is);
	}

    public static String getTheProcessName() {
		if(theProcessName == null) {
			theProcessName = System.getProperty("process.name");
		}
		return theProcessName;
    }
	
	/** Builds {homeDirectory}/{fileName}.
	 * {homeDirectory} is path specified with System property 'homeDirSysProperty'.
	 * If none, then the current directory is used
	 * @return the resulting file path
	 */
	public static String fileNameFromHomeDir(
		String homeDirSysProperty, String thefileName
	) {
		String dir = System.getProperty(homeDirSysProperty);
		// fall back to the current directory
		if(dir == null || dir.length() <= 0)
			dir = ".";

		return dir + File.separator + thefileName;
	}
	
	public static boolean isStringNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

}
