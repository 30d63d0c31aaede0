package com.brisanix.mnq.tool.idl;

/**
 *
 * The node of an IDL constant; val is the expression after "=".
 *
 */
public class IdlConstant extends IdlBase {

	/**
	 * The type as written, e.g. "unsigned long" or "string".
	 */
	public String type;

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		// A constant holds no nested declarations, so only the prefix is set.
		prefix = getPrefix();
	}

	public String getIconName() {
		return "constant.gif";
	}
}
