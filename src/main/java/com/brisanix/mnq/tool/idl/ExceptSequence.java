package com.brisanix.mnq.tool.idl;

/**
 *
 * The exceptions an operation raises; pt is a CTExceptList.
 *
 */
public class ExceptSequence extends Args {

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
	}

	/**
	 * A fixed label, not taken from sName.
	 */
	public String toString() {
		return "Exceptions";
	}
}
