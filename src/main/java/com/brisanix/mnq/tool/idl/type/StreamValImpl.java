package com.brisanix.mnq.tool.idl.type;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.StreamableValue;

/**
 * A value type on the stream: its members, inherited ones first, go to and from t_in.val.
 */
public class StreamValImpl implements StreamableValue {
	public CTRegValue t_in;
	public String _id = "";

	public StreamValImpl(String id, CTRegValue t) {
		_id = id;
		t_in = t;
	}
	public TypeCode _type() {
		return t_in.type();
	}
	/**
	 * The value read replaces t_in.val, which _write and toString use, so each StreamValImpl needs
	 * its own t_in.
	 */
	public void _read(InputStream is) {
		t_in.val = t_in.read_(is);
	}
	public void _write(OutputStream os) {
		t_in.write_(os, t_in.val);
	}
	public String[] _truncatable_ids() {
		// Only this type's own repository id is listed. No base ids are offered to truncate to.
		return new String[] { _id };
	}
	/**
	 * The members by name: what an any of a value type prints, since JacORB has no DynValue.
	 */
	public String toString() {
		return t_in.printValueWithName(t_in.val);
	}
}
