package com.brisanix.mnq.giopfilter.handler;

import com.brisanix.mnq.giopfilter.IDataHandler;

/**
 * Forwards the bytes unchanged.
 */
public class DataPassThrough implements IDataHandler {

	public DataPassThrough() {
	}

	public byte[] pushBytes(byte[] input) {
		return input;
	}
}
