/*
 * Handles an IDL boxed value type as a wrapper around the inner type t_in. Its TypeCode is a value
 * box over the TypeCode of t_in, and it is marshalled as a CORBA value through BoxValueImpl. The
 * value type, printing, string parsing and comparison pass on to t_in, and reading from the tree
 * uses t_in or the first child tree node.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.io.Serializable;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat IDL boxed value types: a value box around t_in, whose value is that of t_in.
 */
public class CTBoxedValue extends TypeBase {
	public TypeBase t_in;

	public CTBoxedValue() {
	}
	public TypeBase cloneType() {
		CTBoxedValue t = new CTBoxedValue();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		t.valType = valType;
		// The inner type is cloned as well, so the copy holds its own value.
		if (t_in != null)
			t.t_in = t_in.cloneType();
		return t;
	}
	public TypeCode type__() {
		return orb.create_value_box_tc(id, rdn, t_in.type());
	}
	/**
	 * The streams are cast to their CORBA 2.3 forms, which have read_value and write_value; a
	 * plain stream of another kind causes a ClassCastException.
	 */
	public Object read(InputStream is) {
		return ((org.omg.CORBA_2_3.portable.InputStream) is)
				.read_value(new BoxValueImpl(id, t_in));
	}
	public void write(OutputStream os, Object v) {
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(
				(Serializable) v, new BoxValueImpl(id, t_in));
	}
	public String getValType() {
		return t_in.getValType();
	}
	public String printValueWithName(Object v) {
		return t_in.printValueWithName(v);
	}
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
		return t_in.compare(((CTBoxedValue) tb).t_in);
	}
	/**
	 * The value is that of the one child node (console: of t_in).
	 */
	public void getValueFromTree() {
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
