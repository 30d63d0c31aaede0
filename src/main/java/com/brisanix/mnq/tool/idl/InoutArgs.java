/*
 * An inout parameter node whose recurContent does nothing, printed as "inout name".
 */
package com.brisanix.mnq.tool.idl;

/**
 *
 * inout -parameter
 *
 */
public class InoutArgs extends Args {
	
	/*
	 *	递归处理包含的IdlBase
	 */	
	public void recurContent() {
	}
	
	public String toString() {
		return "inout "+sName;
	}
	
}
