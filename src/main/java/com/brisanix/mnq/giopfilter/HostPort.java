/*
 * Host name and port that SocketProxy opens each outgoing connection to.
 */
package com.brisanix.mnq.giopfilter;

/**
 * Host and port pair.
 */
public class HostPort {
	String myhost;
	int myport;

	public HostPort(String host, int port) {
		myhost = host;
		myport = port;
	}

	public String getHost() {
		return myhost;
	}

	public int getPort() {
		return myport;
	}
}
