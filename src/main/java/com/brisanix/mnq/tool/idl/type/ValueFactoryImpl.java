package com.brisanix.mnq.tool.idl.type;

import java.io.Serializable;

import org.omg.CORBA.portable.ValueFactory;

/**
 * The factory the ORB calls for a value type's repository id: the value is read into a
 * StreamValImpl of a copy of the type, so that each value read keeps its own members.
 */
public class ValueFactoryImpl implements ValueFactory {
	public CTRegValue t_in;

	public ValueFactoryImpl(CTRegValue t) {
		t_in = t;
	}
	public Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is) {
		// cloneType gives each value read its own CTRegValue, so a later read does not overwrite
		// the members of an earlier value.
		return is.read_value(new StreamValImpl(t_in.id, (CTRegValue) t_in.cloneType()));
	}
}
