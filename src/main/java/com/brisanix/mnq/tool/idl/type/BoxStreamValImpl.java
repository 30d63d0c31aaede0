/*
 * Wraps a TypeBase as a CORBA streamable value: the type code, reading and writing all go to t_in,
 * and each read result is stored in t_in.val.
 */
package com.brisanix.mnq.tool.idl.type;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.StreamableValue;

public class BoxStreamValImpl implements StreamableValue {
	public TypeBase t_in;
	public String _id = "";

	public BoxStreamValImpl() {
	}
	public BoxStreamValImpl(String id, TypeBase t) {
		_id = id;
		t_in = t;
	}
	public TypeCode _type() {
		return t_in.type();
	}
	public void _read(InputStream is) {
		t_in.val = t_in.read(is);
	}
	public void _write(OutputStream os) {
		t_in.write(os, t_in.val);
	}
	/**
	 * Returns a one-element array holding only _id.
	 */
	public String[] _truncatable_ids() {
		return new String[] { _id };
	}
}
