/*
 * An out parameter node whose recurContent does nothing, printed as "out name".
 */
package com.brisanix.mnq.tool.idl;

public class OutArgs extends Args {
	
	/*
	 *	递归处理包含的IdlBase
	 */	
	public void recurContent() {
	}
	
	public String toString() {
		return "out "+sName;
	}
}
