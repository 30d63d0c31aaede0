package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.idl.type.CTExcept;
import com.brisanix.mnq.tool.idl.type.CTStruct;

/**
 *
 * The node of an IDL exception; val is the text between its braces.
 *
 */
public class IdlExcept extends IdlBase {

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		prefix = getPrefix();
	}

	public String getIconName() {
		return "exception.gif";
	}

	/**
	 * A new type each call. The members are read as those of a struct with the same body.
	 */
	public CTExcept toType() {
		// A temporary struct node with the same name, file, prefix and body lets the struct code
		// build the members; only its names and types are kept.
		IdlType st = new IdlType();
		st.type = "struct";
		st.val = val;
		st.cName = cName;
		st.sName = sName;
		st.fn = fn;
		st.prefix = prefix;
		CTStruct s = (CTStruct) st.toType();

		CTExcept ct = new CTExcept();
		ct.rdn = sName;
		ct.dn = cName;
		ct.id = id();
		ct.mems = s.mems;
		ct.memType = s.memType;
		return ct;
	}
}
