package com.brisanix.mnq.giopfilter;

/**
 * Receives the bytes passing through the proxy and returns the bytes to
 * forward.
 */
public interface IDataHandler {
	/**
	 * The returned array replaces the input as the bytes forwarded and must not be null, because
	 * its length is read before writing.
	 */
	public byte[] pushBytes(byte[] input);
}
