/*
 * Handles an IDL typedef as an alias of t_in. Its TypeCode is an alias TypeCode over the TypeCode
 * of t_in. Reading, writing, the value type, case labels, printing and string parsing are all
 * delegated to t_in, so the alias adds nothing to what goes on the stream.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat a plain IDL typedef: an alias of t_in, whose value is that of t_in.
 */
public class CTDeclaration extends TypeBase {
	public TypeBase t_in;

	public CTDeclaration() {
	}
	public TypeBase cloneType() {
		CTDeclaration t = new CTDeclaration();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		t.valType = valType;
		if (t_in != null)
			t.t_in = t_in.cloneType();
		return t;
	}
	public TypeCode type__() {
		return orb.create_alias_tc(id, rdn, t_in.type());
	}
	public Object read(InputStream is) {
		return t_in.read(is);
	}
	public void write(OutputStream os, Object v) {
		t_in.write(os, v);
	}
	public String getValType() {
		return t_in.getValType();
	}
	public String toCaseLabel(Object v) {
		return t_in.toCaseLabel(v);
	}
	public String printValueWithName(Object v) {
		return t_in.printValueWithName(v);
	}
	/**
	 * val mirrors whatever t_in parsed the text into.
	 */
	public void setStrValue(String value) {
		strval = value;
		t_in.setStrValue(value);
		val = t_in.val;
	}
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!type().equal(tb.type()))
			return false;
		return t_in.compare(((CTDeclaration) tb).t_in);
	}
	/**
	 * The value is that of the one child node (console: of t_in).
	 */
	public void getValueFromTree() {
		// A checked node yields null. Otherwise, outside console mode, the type object on the
		// first child tree node is read, which need not be t_in itself.
		if (check) {
			val = null;
			return;
		}
		TypeBase tb = t_in;
		if (!ConfigMan.isConsole())
			tb = (TypeBase) ((MNQMutableTreeNode) dmtn.getFirstChild()).getUserObject();
		tb.getValueFromTree();
		val = tb.val;
	}
}
