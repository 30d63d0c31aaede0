package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.idl.type.CTBoxedValue;
import com.brisanix.mnq.tool.idl.type.TypeBase;

/**
 *
 * The node of a boxed value type, e.g. "valuetype V long;".
 *
 */
public class IdlBoxValtype extends IdlBase {

	/**
	 * The boxed type as written, e.g. "long" or "sequence<long>".
	 */
	public String type;

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		prefix = getPrefix();
	}

	public String getIconName() {
		return "boxValType.gif";
	}

	/**
	 * A new CTBoxedValue each call; t_in is the type that the boxed type's name resolves to from
	 * this node.
	 */
	public TypeBase toType() {
		CTBoxedValue ct = new CTBoxedValue();
		ct.rdn = sName;
		ct.dn = cName;
		ct.id = id();
		ct.t_in = getIncludedType(type);
		return ct;
	}
}
