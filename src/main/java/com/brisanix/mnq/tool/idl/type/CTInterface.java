/*
 * Handles an object reference to an IDL interface. The TypeCode is built from the repository id
 * and the name, and values are read and written as CORBA objects. Text typed in the editor is
 * turned into a reference by the ORB's string_to_object, and compare works on that text rather
 * than on the references.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.ui.ArgsTable;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat references to IDL interfaces. A value may be given as an IOR string.
 */
public class CTInterface extends TypeBase {

	public CTInterface() {
		valType = "org.omg.CORBA.Object";
	}
	public TypeBase cloneType() {
		CTInterface t = new CTInterface();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		return t;
	}
	public TypeCode type__() {
		return orb.create_interface_tc(id, rdn);
	}
	public Object read(InputStream is) {
		return is.read_Object();
	}
	public void write(OutputStream os, Object v) {
		// A String value is first turned into a reference, so stored IOR text can be written
		// directly; any other value must already be an org.omg.CORBA.Object.
		if (v instanceof String)
			os.write_Object(orb.string_to_object((String) v));
		else
			os.write_Object((org.omg.CORBA.Object) v);
	}
	public String printValueWithName(Object v) {
		if (v instanceof org.omg.CORBA.Object)
			return orb.object_to_string((org.omg.CORBA.Object) v);
		return String.valueOf(v);
	}
	/**
	 * An IOR (or corbaloc, file: ...) string; one that the ORB cannot read gives null.
	 */
	public void setStrValue(String value) {
		strval = value;
		org.omg.CORBA.Object o = null;
		try {
			o = orb.string_to_object(value);
		} catch (Exception e) {
			// A string the ORB rejects leaves val null; in the GUI the error message is shown in
			// the common pane.
			if (!ConfigMan.isConsole())
				MNQmainFrame.commonPane.appendln(e.getMessage());
		}
		val = o;
	}
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		if (ConfigMan.isConsole()) {
			val = null;
			return;
		}
		ArgsTable table = (ArgsTable) Warehouse.node2table.get(dmtn);
		setStrValue(table.getInputValue());
	}
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!type().equal(tb.type()))
			return false;
		return match(strval, tb.strval);
	}
}
