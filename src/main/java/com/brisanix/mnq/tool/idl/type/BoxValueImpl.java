/*
 * Acts as a CORBA boxed value helper whose id is _id and whose marshalling is handed to the
 * wrapped TypeBase t_in.
 */
package com.brisanix.mnq.tool.idl.type;

import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class BoxValueImpl implements BoxedValueHelper {
	public TypeBase t_in;
	public String _id = "";

	public BoxValueImpl() {
	}
	public BoxValueImpl(String id, TypeBase t) {
		_id = id;
		t_in = t;
	}
	public String get_id() {
		return _id;
	}
	/**
	 * With no t_in set, nothing is read from the stream and null is returned.
	 */
	public java.io.Serializable read_value(InputStream is) {
		if (t_in != null)
			return (java.io.Serializable) t_in.read(is);
		else
			return null;
	}
	public void write_value(OutputStream os, java.io.Serializable v) {
		t_in.write(os, v);
	}
}
