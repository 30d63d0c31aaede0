package com.brisanix.mnq.giopfilter;

import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jacorb.orb.CDRInputStream;
import org.jacorb.orb.CDROutputStream;
import org.jacorb.orb.ParsedIOR;
import org.omg.CORBA.ORB;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IIOP.ProfileBody_1_1;
import org.omg.IIOP.ProfileBody_1_1Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedProfile;

/**
 * Rewrites every IIOP profile of an IOR to point at the proxy and returns the endpoint the IOR
 * pointed at before.
 */
public class IORTools {

	/**
	 * Reads only the first line of the file and overwrites the file with the rewritten IOR. Throws
	 * if the line lacks the "IOR:" prefix. Returns the endpoint of the last IIOP profile,
	 * or null if there is none.
	 */
	public static HostPort fix_iorFIle(String ior_filename, String myhost,
			int myport) throws Exception {
		String[] args = new String[0];
		String ior = new String();
		HostPort port = null;

		// get ior string
		BufferedReader reader = new BufferedReader(new FileReader(ior_filename)); 
		ior = reader.readLine();
		reader.close();
	
		// check ior string
		if (!ior.startsWith("IOR:")) {
			throw new Exception("IOR must be in the standard IOR URL format");
		}

		// IIOP carries the port as an unsigned 16-bit value in a Java short. For example, 40000
		// becomes 40000 - 65536 = -25536, which has the same 16 bits.
		if (myport > Short.MAX_VALUE)
			myport -= 65536;

		short sport = (short) myport;

		// Makes TypeBase.orb when there is none (the console proxy); the window's own ORB stays,
		// since its value factories are registered there. Utility also parses with it. The casts
		// below require JacORB to be the ORB implementation.
		if (TypeBase.orb == null)
			TypeBase.orb = ORB.init(args, null);

		// use jacorb ParsedIOR to fix ior
		IOR orig = (new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb, ior)).getIOR();

		TaggedProfile[] profiles = orig.profiles;

		for (int x = 0; x < profiles.length; x++) {
			// TAG_INTERNET_IOP
			if (profiles[x].tag == TAG_INTERNET_IOP.value) {
				CDRInputStream is = new CDRInputStream(TypeBase.orb,
						profiles[x].profile_data);

				is.openEncapsulatedArray();
				// A first pass reads the 1.0 body only to learn the IIOP version. A 1.1 body has
				// tagged components after the object key, so it is re-read from the start.
				ProfileBody_1_0 pbody = ProfileBody_1_0Helper.read(is);
				is.close();

				CDROutputStream tmp = new CDROutputStream(TypeBase.orb);
				// profile_data is a CDR encapsulation with a leading byte-order flag, so the new
				// body must be written as one too.
				tmp.beginEncapsulatedArray();

				if (pbody.iiop_version.minor > 0) {
					// use ProfileBody_1_1
					CDRInputStream is_v1_1 = new CDRInputStream(TypeBase.orb,
							profiles[x].profile_data);
					is_v1_1.openEncapsulatedArray();
					ProfileBody_1_1 pbody_1_1 = ProfileBody_1_1Helper
							.read(is_v1_1);
					is_v1_1.close();
					// get (host,port)
					port = new HostPort(pbody_1_1.host, pbody_1_1.port & 0xFFFF);

					pbody_1_1.host = myhost;
					pbody_1_1.port = sport;

					ProfileBody_1_1Helper.write(tmp, pbody_1_1);
				} else {
					// get (host,port)
					port = new HostPort(pbody.host, pbody.port & 0xFFFF);

					pbody.host = myhost;
					pbody.port = sport;

					ProfileBody_1_0Helper.write(tmp, pbody);
				}

				// Changes orig.profiles in place; the new ParsedIOR below is built from this
				// modified orig.
				profiles[x].profile_data = tmp.getBufferCopy();
			}
		}

		ParsedIOR newtmp = new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb,
				orig);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(ior_filename)));
		out.write(newtmp.getIORString());
		out.close();

		return port;
	}

	// rewrite iorstring
	public static HostPort fix_iorString(String iorstring, String myhost,
			int myport) throws Exception {
		String[] args = new String[0];
		HostPort port = null;

		// check ior string
		if (!iorstring.startsWith("IOR:")) {
			throw new Exception("IOR must be in the standard IOR URL format");
		}

		if (myport > Short.MAX_VALUE)
			myport -= 65536;

		short sport = (short) myport;

		if (TypeBase.orb == null)
			TypeBase.orb = ORB.init(args, null);

		// use jacorb ParsedIOR to fix ior
		IOR orig = (new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb,
				iorstring)).getIOR();

		TaggedProfile[] profiles = orig.profiles;

		for (int x = 0; x < profiles.length; x++) {
			// TAG_INTERNET_IOP
			if (profiles[x].tag == TAG_INTERNET_IOP.value) {
				CDRInputStream is = new CDRInputStream(TypeBase.orb,
						profiles[x].profile_data);

				is.openEncapsulatedArray();
				ProfileBody_1_0 pbody = ProfileBody_1_0Helper.read(is);
				is.close();

				CDROutputStream tmp = new CDROutputStream(TypeBase.orb);
				tmp.beginEncapsulatedArray();

				if (pbody.iiop_version.minor > 0) {
					// use ProfileBody_1_1
					CDRInputStream is_v1_1 = new CDRInputStream(TypeBase.orb,
							profiles[x].profile_data);
					is_v1_1.openEncapsulatedArray();
					ProfileBody_1_1 pbody_1_1 = ProfileBody_1_1Helper
							.read(is_v1_1);
					is_v1_1.close();
					// get (host,port)
					port = new HostPort(pbody_1_1.host, pbody_1_1.port & 0xFFFF);

					pbody_1_1.host = myhost;
					pbody_1_1.port = sport;

					ProfileBody_1_1Helper.write(tmp, pbody_1_1);
				} else {
					// get (host,port)
					port = new HostPort(pbody.host, pbody.port & 0xFFFF);

					pbody.host = myhost;
					pbody.port = sport;

					ProfileBody_1_0Helper.write(tmp, pbody);
				}

				profiles[x].profile_data = tmp.getBufferCopy();
			}
		}

		ParsedIOR newtmp = new ParsedIOR((org.jacorb.orb.ORB) TypeBase.orb,
				orig);
		GIOPFilter.m_output.appendln(newtmp.getIORString());

		return port;

	}

	/**
	 * Returns every address of the local host name, in the order InetAddress.getAllByName gives
	 * them; callers use only element 0.
	 */
	public static String[] getIP() throws UnknownHostException {

		InetAddress[] myIPs;

		myIPs = InetAddress.getAllByName(getHostname());

		String[] ret = new String[myIPs.length];

		for (int i = 0; i < myIPs.length; ++i) {

			ret[i] = myIPs[i].getHostAddress();

		}

		return ret;

	}

	public static String getHostname() throws UnknownHostException {

		return InetAddress.getLocalHost().getHostName();

	}

}
