/*
 * Models a fixed-length array type over element type t_in, for marshalling and for the editing
 * tree. The type code is an array of len elements of t_in's type, wrapped in an alias built from
 * id and rdn unless withAliasName is false. Read and write handle exactly len elements in order,
 * each through t_in. Values are plain Object arrays gathered from the tree's child nodes or, in
 * console mode, from t_in repeatedly.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Enumeration;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class CTArray extends TypeBase {
	public TypeBase t_in;
	public int len;
	public boolean withAliasName = true;

	public CTArray() {
		valType = "java.lang.Object[]";
	}
	/**
	 * Copies fields by assignment, so val and dmtn are shared, but clones t_in so the copy gets
	 * its own element type.
	 */
	public TypeBase cloneType() {
		CTArray t = new CTArray();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		t.len = len;
		t.valType = valType;
		t.withAliasName = withAliasName;
		if (t_in != null)
			t.t_in = t_in.cloneType();
		return t;
	}
	public TypeCode type__() {
		TypeCode tc = t_in.type();
		TypeCode array_tc = orb.create_array_tc(len, tc);
		if (withAliasName)
			array_tc = orb.create_alias_tc(id, rdn, array_tc);
		return array_tc;
	}
	public Object read(InputStream is) {
		Object[] array = new Object[len];
		for (int i = 0; i < len; i++) {
			array[i] = t_in.read(is);
		}
		return array;
	}
	/**
	 * A value whose length is not len, such as a 2-element array for len 3, fails with MARSHAL
	 * before anything is written.
	 */
	public void write(OutputStream os, Object v) {
		Object[] array = (Object[]) v;
		if (array.length != len)
			throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
		for (int i = 0; i < len; i++) {
			t_in.write(os, array[i]);
		}
	}
	/**
	 * An unselected array always matches; otherwise only the type codes are compared, not the
	 * element values.
	 */
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!this.type().equal(tb.type()))
			return false;
		return true;
	}
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		// The console value has len elements, each the element type's console value.
		if (ConfigMan.isConsole()) {
			Object[] a = new Object[len];
			for (int i = 0; i < len; i++) {
				t_in.getValueFromTree();
				a[i] = t_in.val;
			}
			val = a;
			return;
		}
		// Sized by the tree's child count rather than by len, so the result holds one element per
		// child node.
		Object[] a = new Object[dmtn.getChildCount()];
		int count = 0;
		Enumeration children = dmtn.children();
		while (children.hasMoreElements()) {
			MNQMutableTreeNode node = (MNQMutableTreeNode) children
					.nextElement();
			TypeBase child = (TypeBase) node.getUserObject();
			child.getValueFromTree();
			a[count] = child.val;
			count++;
		}
		val = a;
	}
	public String printValueWithName(Object val) {
		if (val instanceof Object[]) {
			Object[] array = (Object[]) val;
			if (array.length != len) {
				throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
			String valstring = "[";
			for (int i = 0; i < array.length; i++) {
				valstring += t_in.printValueWithName(array[i]);
				if (i != array.length - 1)
					valstring += ", ";
			}

			valstring += "]";
			return valstring;
		} else {
			System.out.println("Please check ---- " + dn);
			return super.printValueWithName(val);
		}

	}
}
