/*
 * An in parameter node whose recurContent does nothing, printed as "in name".
 */
package com.brisanix.mnq.tool.idl;

/**
 *
 * in-paramenter
 *
 */
public class InArgs extends Args {
	
	/*
	 *	递归处理包含的IdlBase
	 */	
	public void recurContent() {
	}
	
	public String toString() {
		return "in "+sName;
	}
	
}
