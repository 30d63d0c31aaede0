package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.ui.ArgsTable;

import java.util.List;
import java.util.Vector;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat IDL enums. The value is the Integer index of the member.
 */
public class CTEnum extends TypeBase {
	// member names in IDL order
	public List mems;

	public CTEnum() {
		mems = new Vector();
		valType = "java.lang.Integer";
	}
	public TypeBase cloneType() {
		CTEnum t = new CTEnum();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		// The name list is shared between copies.
		t.mems = mems;
		return t;
	}
	public TypeCode type__() {
		return orb.create_enum_tc(id, rdn,
				(String[]) mems.toArray(new String[mems.size()]));
	}
	public Object read(InputStream is) {
		// On the wire an enum is its index as a long.
		return new Integer(is.read_long());
	}
	public void write(OutputStream os, Object v) {
		os.write_long(((Integer) v).intValue());
	}
	public String[] getMutiValue() {
		return (String[]) mems.toArray(new String[mems.size()]);
	}
	/**
	 * The member name of an index; a null value yields the type name.
	 */
	public String toCaseLabel(Object v) {
		if (v instanceof Integer)
			return (String) mems.get(((Integer) v).intValue());
		else if (v != null)
			return v.toString();
		return rdn;
	}
	public String printValueWithName(Object v) {
		return toCaseLabel(v);
	}
	/**
	 * A member name (any case) or an index; anything else gives the first member.
	 */
	public void setStrValue(String value) {
		strval = value;
		// Names are matched before numbers, ignoring case. For members {RED, GREEN}, "green" gives
		// 1, "1" gives 1 and "blue" gives 0.
		for (int i = 0; i < mems.size(); i++) {
			if (((String) mems.get(i)).equalsIgnoreCase(value)) {
				val = new Integer(i);
				return;
			}
		}
		try {
			val = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			// A null value also ends here, since Integer.valueOf(null) throws
			// NumberFormatException.
			val = new Integer(0);
		}
	}
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		if (ConfigMan.isConsole()) {
			// Console mode has no input table: the first member is taken.
			setStrValue("0");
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
		// The entered strings are compared, not the indexes.
		return match(strval, tb.strval);
	}
}
