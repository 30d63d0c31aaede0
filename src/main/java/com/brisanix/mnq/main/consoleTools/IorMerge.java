package com.brisanix.mnq.main.consoleTools;

import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.jacorb.orb.CDROutputStream;
import org.jacorb.orb.ParsedIOR;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedProfile;

public class IorMerge {
	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(IorMerge.class.getName());

	/**
	 * The IOR strings or IOR file names given on the command line.
	 */
	private static List iorOrFileList = new Vector();

	/**
	 * A variable for '-f' option.
	 */
	private static boolean isFile = false; // default no file

	/**
	 * The tagged profiles collected from all IORs.
	 */
	private static List proList = new Vector();

	/**
	 * Hex digits for converting bytes to chars.
	 */
	private static final char[] lookup = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static void main(String[] args) {
		try {
			TypeBase.orb = org.omg.CORBA.ORB.init(new String[0], null);
			perform(args);
			mergeIor();
		} catch (Exception e) {
			LoggerTool.logStackTrace(e, LOG);
			System.exit(1);
		}
	}

	/**
	 * read from ior file if necessary then merge iors.
	 */
	private static void mergeIor() throws Exception {
		// With -f every argument is a file name; each file's whole content, trimmed, replaces its
		// entry before merging.
		if (isFile) {
			// Loaded from files(iors)
			List rawFiles = new Vector();
			for (int i = 0; i < iorOrFileList.size(); i++) {
				File iorFile = new File((String) iorOrFileList.get(i));
				FileInputStream inputFileStream = new FileInputStream(iorFile);
				byte[] sequencesOfByte = null;
				StringBuffer fileContent = new StringBuffer();
				// available() is read again after each read, so reading ends on the first zero,
				// which for a regular file is end of file.
				while (inputFileStream.available() != 0) {
					sequencesOfByte = new byte[inputFileStream.available()];
					int length = inputFileStream.read(sequencesOfByte);
					if (length > 0) {
						fileContent.append(new String(sequencesOfByte, 0, length));
					}
				}
				inputFileStream.close();
				rawFiles.add(fileContent.toString().trim());
			}
			iorOrFileList = rawFiles;
		}

		System.out.println(mergeIor(iorOrFileList));
	}

	/**
	 * Parses an IOR string.
	 * 
	 * @param ior_string corba IOR string.
	 * @return IOR
	 */
	public static IOR parseIor(String ior_string) {
		ParsedIOR parsed_ior = new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb, ior_string);
		return parsed_ior.getIOR();
	}

	/**
	 * merge some iors to one newest ior string.
	 * 
	 * @param iorsList list contains the iors.
	 */
	public static String mergeIor(List iorsList) {
		IOR ior = new IOR();
		ParsedIOR parsed_ior = null;
		proList.clear();
		for (int i = 0; i < iorsList.size(); i++) {
			// Each string is parsed with the shared TypeBase.orb, so that ORB must already be set
			// up before this runs; an unparsable string throws out of this method.
			parsed_ior = new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb, (String) iorsList.get(i));
			// The first IOR fixes the type_id every later IOR must match, ignoring case, and its
			// profiles go first in the result.
			if (i == 0) {
				ior.type_id = parsed_ior.getIOR().type_id;
				for (int k = 0; k < parsed_ior.getIOR().profiles.length; k++) {
					// proList is static; it is cleared at the start of each call, so a second call in
					// the same JVM holds only its own profiles.
					proList.add(parsed_ior.getIOR().profiles[k]);
				}
				continue;
			}
			if (!ior.type_id.equalsIgnoreCase(parsed_ior.getIOR().type_id)) {
				// A mismatch returns this message in place of an IOR, so callers cannot tell
				// failure from success by type alone.
				return "The type_id '" + parsed_ior.getIOR().type_id + "' is different with the first one'" + ior.type_id + "'.";
			}
			for (int k = 0; k < parsed_ior.getIOR().profiles.length; k++) {
				proList.add(parsed_ior.getIOR().profiles[k]);
			}
		}

		// With an empty list, type_id stays unset and the profile array is empty.
		TaggedProfile[] prof = new TaggedProfile[proList.size()];
		for (int i = 0; i < proList.size(); i++) {
			prof[i] = (TaggedProfile) proList.get(i);
		}
		ior.profiles = prof;

		String iorStr = null;
		try {
			CDROutputStream _out = new org.jacorb.orb.CDROutputStream(TypeBase.orb);
			// Starts an encapsulation so the first byte written is the byte-order flag, as a
			// stringified IOR expects.
			_out.beginEncapsulatedArray();

			IORHelper.write(_out, ior);
			byte[] buf = _out.getBufferCopy();

			StringBuffer _ior = new StringBuffer("IOR:");

			// Each byte becomes two upper-case hex digits, high nibble first; for example 0x1F
			// gives "1F" and -1 (0xFF) gives "FF" because of the masking.
			for (int i = 0; i < buf.length; i++) {
				_ior.append(lookup[(buf[i] >> 4) & 0x0f]);
				_ior.append(lookup[buf[i] & 0x0f]);
			}
			iorStr = _ior.toString();
		} catch (Exception e) {
			// On an encoding failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return iorStr;
	}

	/**
	 * To parse the command line parameters and initialize everything.
	 * 
	 * @param args the command line arguments.
	 */
	private static void perform(String[] args) throws IllegalArgumentException {
		try {
			for (int i = 0; i < args.length; i++) {
				// Help exits at once, even when it comes after other arguments.
				if (args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("-h")) {
					printUsage();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-f")) {
					isFile = true; // Loaded from files(iors)
				} else {
					// Any argument that is not -h, -help or -f, including an unknown option, is
					// taken as an IOR or a file name.
					iorOrFileList.add(args[i]);
				}
			}
		} catch (Exception e) {
			printUsage();
			LoggerTool.logStackTrace(e, LOG);
			System.exit(1);
		}
	}

	/**
	 * Print usage information.
	 */
	private static void printUsage() {
		String usage_S = "";

		// Windows Usage
		usage_S += "Windows Usage: iormerge [-options] [-f FILE ... | IOR ...]\n"
				+ "        Or      iormerge.bat [-options] [-f FILE ... | IOR ...]\n";

		// Unix Usage
		usage_S += "Unix Usage: iormerge.sh [-opitons] [-f FILE ... | IOR ...]\n\n" + "where options include:\n"
				+ "    -h, -help             Show this message.\n"
				+ "    -f                     Read IORs from files instead from the command line.";

		System.out.println(usage_S);
	}
}
