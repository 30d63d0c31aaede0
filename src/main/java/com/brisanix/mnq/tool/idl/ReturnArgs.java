/*
 * A return-value node whose recurContent does nothing, printed as "return name".
 */
package com.brisanix.mnq.tool.idl;

/**
 *
 * return-parameter
 *
 */
public class ReturnArgs extends Args {
	
	/*
	 *	递归处理包含的IdlBase
	 */	
	public void recurContent() {
	}
	
	public String toString() {
		return "return "+sName;
	}
}
