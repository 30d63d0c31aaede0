package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.Warehouse;

/**
 *
 * The node of an IDL attribute. Its children are the _get_ operation and, unless it is readonly,
 * the _set_ operation.
 *
 */
public class IdlAttribute extends IdlBase {

	/**
	 * The type as written, e.g. "unsigned long" or "::M::T".
	 */
	public String type;

	/**
	 * When true, recurContent adds only the _get_ operation.
	 */
	public boolean readonly = false;

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		prefix = getPrefix();
		// The enclosing scope, e.g. "::M::I::a" gives "::M::I"; cName must contain "::".
		String scope = cName.substring(0, cName.lastIndexOf("::"));
		addAccessor("_get_" + sName, type, "", scope);
		if (!readonly) {
			addAccessor("_set_" + sName, "void", "in " + type + " " + sName, scope);
		}
	}

	private void addAccessor(String name, String rtype, String paras, String scope) {
		IdlOperation op = new IdlOperation();
		op.fn = fn;
		op.sName = name;
		op.cName = scope + "::" + name;
		op.rtype = rtype;
		op.paras = paras;
		op.isAttr = true;
		op.val = rtype + " " + name + "(" + paras + ")";
		op.content = op.val;
		op.key = op.val;
		op.prefix = getPrefix();
		// Op.in stays null unless the scope is registered as an interface.
		Object in = Warehouse.cname2node.get(scope);
		if (in instanceof IdlInterface) {
			op.in = (IdlInterface) in;
		}
		// Registered under its own scoped name, e.g. "::M::I::_get_a", so lookups find it like a
		// declared operation.
		Warehouse.cname2node.put(op.cName, op);
		sibling.add(op);
	}

	public String getIconName() {
		return "attribute.gif";
	}
}
