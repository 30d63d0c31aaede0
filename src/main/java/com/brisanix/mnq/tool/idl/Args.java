package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.idl.type.TypeBase;

/**
 *
 * A node of an operation's parameter tree: a parameter, the return value or the exception list.
 * pt is its type, which holds the value.
 *
 */
public abstract class Args extends IdlBase {

	/**
	 * Set by the subclass; ExceptSequence puts a CTExceptList here.
	 */
	public TypeBase pt;

}
