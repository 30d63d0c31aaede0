/*
 * Runs a TCP proxy between a CORBA client and its server. Unless a host and port are given
 * directly, it first rewrites the server's IOR so every IIOP profile names this machine's first
 * address and the listening port. It then starts a SocketProxy that forwards each accepted
 * connection to the endpoint the IOR originally named. main serves the console with an IOR file
 * and a port; on the interceptor path the setters must run before startInterceptor. The proxy and
 * output pane are static, so stopInterceptor shuts down whichever proxy was started last in the
 * JVM.
 */
package com.brisanix.mnq.giopfilter;

import com.brisanix.mnq.ui.text.HighlightTextPane;

import java.net.UnknownHostException;

import org.omg.CORBA.ORB;

public class GIOPFilter implements IGiopInterceptor {
	private String m_ior;

	private String m_port;

	private int type_ior;

	private HostPort hostport = null;

	private static SocketProxy proxy = null;

	/**
	 * Set by setOutput on any instance. startInterceptor writes to it before anything else, and
	 * fix_iorString prints the rewritten IOR there, so it must be set before starting.
	 */
	public static HighlightTextPane m_output;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: GIOPFilter ior_file port");
			System.err
					.println("IORfile is the string address that your client need!");
			System.err.println("Port is the the GIOPFilter will listen at!");

			System.exit(1);
		}

		String[] ip = IORTools.getIP();

		System.out.println("Using " + ip[0]
				+ " as GIOPFilter's listoning IP!");

		HostPort port = IORTools.fix_iorFIle(args[0], ip[0], Integer
				.parseInt(args[1]));
		System.out.println("The destination host is " + port.getHost());
		System.out.println("The destination port is " + port.getPort());
		// Only ports are compared. An IOR file already rewritten by an earlier run names the
		// filter's own port, so the proxy would forward to itself.
		if (Integer.parseInt(args[1]) == port.getPort()) {
			System.err
					.println("the ior file's port is equal with GIOPFilter's port ");
			System.err
					.println("You may need to regenerate the ior file, or change to another port");
			System.exit(1);
		}

		proxy = new SocketProxy(Integer.parseInt(args[1]), port);
		proxy.start();

	}

	public void setUrl(String url) {
		this.m_ior = url;
	}

	public void setListeningPort(String port) {
		this.m_port = port;
	}

	public void setOutput(HighlightTextPane output) {
		GIOPFilter.m_output = output;
	}

	public boolean startInterceptor() {
		String[] ip;

		try {
			ip = IORTools.getIP();
		} catch (UnknownHostException e) {
			return false;
		}

		m_output.appendln("Using " + ip[0]
				+ " as GIOPFilter's listoning IP!");

		// 0: host and port given directly, 4: IOR file, 1: IOR string
		if (type_ior == 0) {
			// Type 0 rewrites no IOR and forwards to whatever setHostPort stored.
			proxy = new SocketProxy(Integer.parseInt(this.m_port), hostport);
			proxy.start();
			m_output.appendln("The server stated on port  " + m_port
					+ ".......");
			return true;
		} else if (type_ior == 4) {

			try {
				hostport = IORTools.fix_iorFIle(m_ior, ip[0], Integer
						.parseInt(m_port));
			} catch (Exception e) {
				return false;
			}
			m_output.appendln("The destination host is " + hostport.getHost());
			m_output.appendln("The destination port is " + hostport.getPort());
			proxy = new SocketProxy(Integer.parseInt(this.m_port), hostport);
			proxy.start();
			m_output.appendln("The server stated on port  " + m_port
					+ ".......");
			return true;
		} else if (type_ior == 1) {
			String str = new String();

			try {
				hostport = IORTools.fix_iorString(m_ior, ip[0], Integer
						.parseInt(m_port));
			} catch (Exception e) {
				return false;
			}
			m_output.appendln(str);

			proxy = new SocketProxy(Integer.parseInt(this.m_port), hostport);
			proxy.start();
			m_output.appendln("The server stated on port  " + m_port
					+ ".......");
			return true;
		} else {
			return false;
		}

	}

	public boolean stopInterceptor() {
		proxy.shutdown();
		return true;
	}

	public void setOrb(ORB orb) {

	}

	public void setURLtype(int url_type) {
		this.type_ior = url_type;
	}

	public void setHostPort(String host, String port) {
		// A non-numeric port throws NumberFormatException here, not later in startInterceptor.
		this.hostport = new HostPort(host, Integer.valueOf(port).intValue());
	}

}
