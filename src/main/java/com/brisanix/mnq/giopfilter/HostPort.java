package com.brisanix.mnq.giopfilter;

/**
 * Host and port pair. A port taken from an IIOP profile is a signed short, so ports above 32767
 * appear negative.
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
