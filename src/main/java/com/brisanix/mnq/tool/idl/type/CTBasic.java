/*
 * Represents an IDL basic type named by rdn (float, long, unsigned short, string, any, Object and
 * others) and handles its type code, marshalling, value class and value entry. Every method picks
 * its branch by a case-insensitive match on rdn, and the spaced and unspaced spellings of
 * multiword names are treated alike. Values travel as Java boxes: long maps to Integer, long long
 * to Long, long double to Double, and unsigned kinds reuse the signed box of the same width.
 * String and wstring honour bound, where 0 means unbounded. For any, the chosen inner type is held
 * in t_any.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.ui.ArgsTable;

import java.util.logging.Logger;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class CTBasic extends TypeBase {

	private final static Logger LOG = Logger.getLogger(CTBasic.class.getName());

	/**
	 * Inner type chosen for an any; used only when rdn is any, and cloned in cloneType.
	 */
	public TypeBase t_any;

	public CTBasic() {
	}
	/**
	 * Copies fields by assignment, sharing val and the tree node, but gives the copy its own clone
	 * of t_any.
	 */
	public TypeBase cloneType() {
		CTBasic t = new CTBasic();

		t.__typeCode = __typeCode;
		t.bound = bound;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		t.valType = valType;

		if (t_any != null)
			t.t_any = t_any.cloneType();
		return t;

	}

	/**
	 * Returns the value's text, such as "true" for Boolean.TRUE or "3" for Integer 3; a null value
	 * yields the type name rdn instead.
	 */
	public String toCaseLabel(Object val) {
		if (val instanceof Boolean)
			return ((Boolean) (val)).toString();
		else if (val != null)
			return val.toString();
		return rdn;
	}
	/**
	 * A name matching none of the listed kinds yields null; string and wstring type codes are
	 * built with bound, so bound 0 gives an unbounded string type.
	 */
	public TypeCode type__() {
		if (rdn.equalsIgnoreCase("float"))
			return orb.get_primitive_tc(TCKind.tk_float);
		else if (rdn.equalsIgnoreCase("double"))
			return orb.get_primitive_tc(TCKind.tk_double);
		else if (rdn.equalsIgnoreCase("long double")
				|| rdn.equalsIgnoreCase("longdouble"))
			return orb.get_primitive_tc(TCKind.tk_longdouble);
		else if (rdn.equalsIgnoreCase("short"))
			return orb.get_primitive_tc(TCKind.tk_short);
		else if (rdn.equalsIgnoreCase("long"))
			return orb.get_primitive_tc(TCKind.tk_long);
		else if (rdn.equalsIgnoreCase("long long")
				|| rdn.equalsIgnoreCase("longlong"))
			return orb.get_primitive_tc(TCKind.tk_longlong);
		else if (rdn.equalsIgnoreCase("unsigned short")
				|| rdn.equalsIgnoreCase("unsignedshort"))
			return orb.get_primitive_tc(TCKind.tk_ushort);
		else if (rdn.equalsIgnoreCase("unsigned long")
				|| rdn.equalsIgnoreCase("unsignedlong"))
			return orb.get_primitive_tc(TCKind.tk_ulong);
		else if (rdn.equalsIgnoreCase("unsigned long long")
				|| rdn.equalsIgnoreCase("unsignedlonglong"))
			return orb.get_primitive_tc(TCKind.tk_ulonglong);
		else if (rdn.equalsIgnoreCase("char"))
			return orb.get_primitive_tc(TCKind.tk_char);
		else if (rdn.equalsIgnoreCase("wchar"))
			return orb.get_primitive_tc(TCKind.tk_wchar);
		else if (rdn.equalsIgnoreCase("boolean"))
			return orb.get_primitive_tc(TCKind.tk_boolean);
		else if (rdn.equalsIgnoreCase("octet"))
			return orb.get_primitive_tc(TCKind.tk_octet);
		else if (rdn.equalsIgnoreCase("any"))
			return orb.get_primitive_tc(TCKind.tk_any);
		else if (rdn.equalsIgnoreCase("Object"))
			return orb.get_primitive_tc(TCKind.tk_objref);
		else if (rdn.equalsIgnoreCase("string"))
			return orb.create_string_tc(bound);
		else if (rdn.equalsIgnoreCase("wstring"))
			return orb.create_wstring_tc(bound);
		else if (rdn.equalsIgnoreCase("void"))
			return orb.get_primitive_tc(TCKind.tk_void);

		return null;
	}
	/**
	 * Reads one value of the kind named by rdn and boxes it; an unknown name reads nothing and
	 * returns null. Unsigned kinds come back in the signed box of the same width, so a ushort
	 * 65535 on the wire becomes Short -1.
	 */
	public Object read(InputStream is) {
		String value;
		Object v = null;
		if (rdn.equalsIgnoreCase("float"))
			v = new Float(is.read_float());
		else if (rdn.equalsIgnoreCase("double"))
			v = new Double(is.read_double());
		else if (rdn.equalsIgnoreCase("long double")
				|| rdn.equalsIgnoreCase("longdouble"))
			v = new Double(is.read_double());
		else if (rdn.equalsIgnoreCase("short"))
			v = new Short(is.read_short());
		else if (rdn.equalsIgnoreCase("long"))
			v = new Integer(is.read_long());
		else if (rdn.equalsIgnoreCase("long long")
				|| rdn.equalsIgnoreCase("longlong"))
			v = new Long(is.read_longlong());
		else if (rdn.equalsIgnoreCase("unsigned short")
				|| rdn.equalsIgnoreCase("unsignedshort"))
			v = new Short(is.read_ushort());
		else if (rdn.equalsIgnoreCase("unsigned long")
				|| rdn.equalsIgnoreCase("unsignedlong"))
			v = new Integer(is.read_ulong());
		else if (rdn.equalsIgnoreCase("unsigned long long")
				|| rdn.equalsIgnoreCase("unsignedlonglong"))
			v = new Long(is.read_ulonglong());
		else if (rdn.equalsIgnoreCase("char"))
			v = new Character(is.read_char());
		else if (rdn.equalsIgnoreCase("wchar"))
			v = new Character(is.read_wchar());
		else if (rdn.equalsIgnoreCase("boolean"))
			v = new Boolean(is.read_boolean());
		else if (rdn.equalsIgnoreCase("octet"))
			v = new Byte(is.read_octet());
		else if (rdn.equalsIgnoreCase("any"))
			v = is.read_any();
		else if (rdn.equalsIgnoreCase("Object"))
			v = is.read_Object();
		else if (rdn.equalsIgnoreCase("string")) {
			value = is.read_string();
			// A bound of 0 means unbounded; with bound 5, a 7-character string is logged and
			// rejected with MARSHAL after it has already been consumed from the stream.
			if (bound != 0 && value.length() > bound) {
				LOG.severe(rdn + " : length(" + value.length()
						+ ") is bigger than bound(" + bound + ")");
				throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
			v = new String(value);
		} else if (rdn.equalsIgnoreCase("wstring")) {
			value = is.read_wstring();
			// Same bound rule as string, applied to the wide string just read.
			if (bound != 0 && value.length() > bound) {
				LOG.severe(rdn + " : length(" + value.length()
						+ ") is bigger than bound(" + bound + ")");
				throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
			v = new String(value);
		}
		return v;
	}
	/**
	 * Writes v with the stream call for rdn, casting it to the box read would produce, so a value
	 * of another class (an Integer for short) fails with ClassCastException. An unknown rdn writes
	 * nothing.
	 */
	public void write(OutputStream os, Object v) {
		if (rdn.equalsIgnoreCase("float"))
			os.write_float(((Float) v).floatValue());
		else if (rdn.equalsIgnoreCase("double"))
			os.write_double(((Double) v).doubleValue());
		else if (rdn.equalsIgnoreCase("long double")
				|| rdn.equalsIgnoreCase("longdouble"))
			os.write_double(((Double) v).doubleValue());
		else if (rdn.equalsIgnoreCase("short"))
			os.write_short(((Short) v).shortValue());
		else if (rdn.equalsIgnoreCase("long"))
			os.write_long(((Integer) v).intValue());
		else if (rdn.equalsIgnoreCase("long long")
				|| rdn.equalsIgnoreCase("longlong"))
			os.write_longlong(((Long) v).longValue());
		else if (rdn.equalsIgnoreCase("unsigned short")
				|| rdn.equalsIgnoreCase("unsignedshort"))
			os.write_ushort(((Short) v).shortValue());
		else if (rdn.equalsIgnoreCase("unsigned long")
				|| rdn.equalsIgnoreCase("unsignedlong"))
			os.write_ulong(((Integer) v).intValue());
		else if (rdn.equalsIgnoreCase("unsigned long long")
				|| rdn.equalsIgnoreCase("unsignedlonglong"))
			os.write_ulonglong(((Long) v).longValue());
		else if (rdn.equalsIgnoreCase("char"))
			os.write_char(((Character) v).charValue());
		else if (rdn.equalsIgnoreCase("wchar"))
			os.write_wchar(((Character) v).charValue());
		else if (rdn.equalsIgnoreCase("boolean"))
			os.write_boolean(((Boolean) v).booleanValue());
		else if (rdn.equalsIgnoreCase("octet"))
			os.write_octet(((Byte) v).byteValue());
		else if (rdn.equalsIgnoreCase("any"))
			os.write_any((Any) v);
		else if (rdn.equalsIgnoreCase("Object"))
			if (v instanceof String) {
				// A reference given as text is first converted to an object reference by the ORB.
				os.write_Object(orb.string_to_object((String) v));
			} else
				os.write_Object((org.omg.CORBA.Object) v);
		else if (rdn.equalsIgnoreCase("string")) {
			// The length is checked before writing, so an over-long string leaves the stream
			// untouched and raises MARSHAL.
			if (bound != 0 && ((String) v).length() > bound) {
				LOG.severe(rdn + " : length(" + ((String) v).length()
						+ ") is bigger than bound(" + bound + ")");
				throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
			os.write_string((String) v);
		} else if (rdn.equalsIgnoreCase("wstring")) {
			if (bound != 0 && ((String) v).length() > bound) {
				LOG.severe(rdn + " : length(" + ((String) v).length()
						+ ") is bigger than bound(" + bound + ")");
				throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
			os.write_wstring((String) v);
		}
	}
	/**
	 * Names the Java class of values for this kind, matching the boxes read produces for the
	 * numeric, char, boolean, octet and string kinds; Object and unknown names give
	 * java.lang.Object.
	 */
	public String getValType() {
		if (rdn.equalsIgnoreCase("float"))
			return "java.lang.Float";
		else if (rdn.equalsIgnoreCase("double"))
			return "java.lang.Double";
		else if (rdn.equalsIgnoreCase("long double")
				|| rdn.equalsIgnoreCase("longdouble"))
			return "java.lang.Double";
		else if (rdn.equalsIgnoreCase("short"))
			return "java.lang.Short";
		else if (rdn.equalsIgnoreCase("long"))
			return "java.lang.Integer";
		else if (rdn.equalsIgnoreCase("long long")
				|| rdn.equalsIgnoreCase("longlong"))
			return "java.lang.Long";
		else if (rdn.equalsIgnoreCase("unsigned short")
				|| rdn.equalsIgnoreCase("unsignedshort"))
			return "java.lang.Short";
		else if (rdn.equalsIgnoreCase("unsigned long")
				|| rdn.equalsIgnoreCase("unsignedlong"))
			return "java.lang.Integer";
		else if (rdn.equalsIgnoreCase("unsigned long long")
				|| rdn.equalsIgnoreCase("unsignedlonglong"))
			return "java.lang.Long";
		else if (rdn.equalsIgnoreCase("char"))
			return "java.lang.Character";
		else if (rdn.equalsIgnoreCase("wchar"))
			return "java.lang.Character";
		else if (rdn.equalsIgnoreCase("boolean"))
			return "java.lang.Boolean";
		else if (rdn.equalsIgnoreCase("octet"))
			return "java.lang.Byte";
		else if (rdn.equalsIgnoreCase("any")) {
			// With no inner type chosen yet, an any is typed as plain Object.
			if (t_any != null)
				return t_any.getValType();
			else
				return "java.lang.Object";
		} else if (rdn.equalsIgnoreCase("string"))
			return "java.lang.String";
		else if (rdn.equalsIgnoreCase("wstring"))
			return "java.lang.String";
		else
			return "java.lang.Object";
	}
	/**
	 * Unselected types always match; otherwise both the type codes and the entered texts in strval
	 * must agree, the latter checked by match.
	 */
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!this.type().equal(tb.type()))//if type is not equal
			return false;
		if (!this.match(strval, tb.strval)) {
			return false;
		}

		return true;
	}
	/**
	 * Fills val from the input of the ArgsTable mapped to this node in Warehouse.node2table. A
	 * checked node yields null, and console mode skips the table and sets the value from "0".
	 */
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		if (ConfigMan.isConsole()) {
			setStrValue("0");
			return;
		}
		ArgsTable table = (ArgsTable) Warehouse.node2table.get(dmtn);
		String value = table.getInputValue();
		// strval keeps the original text even when the retry below parses "0" in its place.
		strval = value;
		// on a parse failure, retry once more with "0" as the input
		while (true) {
			try {
				// Unsigned kinds are parsed wider and kept as the bits of their signed box, so
				// "65535" for unsigned short is Short -1, as read gives it. For char only the
				// first character is kept, and empty input fails.
				if (rdn.equalsIgnoreCase("float"))
					val = Float.valueOf(value);
				else if (rdn.equalsIgnoreCase("double"))
					val = Double.valueOf(value);
				else if (rdn.equalsIgnoreCase("long double")
						|| rdn.equalsIgnoreCase("longdouble"))
					val = Double.valueOf(value);
				else if (rdn.equalsIgnoreCase("short"))
					val = Short.valueOf(value);
				else if (rdn.equalsIgnoreCase("long"))
					val = Integer.valueOf(value);
				else if (rdn.equalsIgnoreCase("long long")
						|| rdn.equalsIgnoreCase("longlong"))
					val = Long.valueOf(value);
				else if (rdn.equalsIgnoreCase("unsigned short")
						|| rdn.equalsIgnoreCase("unsignedshort"))
					val = Short.valueOf((short) Integer.parseInt(value));
				else if (rdn.equalsIgnoreCase("unsigned long")
						|| rdn.equalsIgnoreCase("unsignedlong"))
					val = Integer.valueOf((int) Long.parseLong(value));
				else if (rdn.equalsIgnoreCase("unsigned long long")
						|| rdn.equalsIgnoreCase("unsignedlonglong"))
					val = Long.valueOf(new java.math.BigInteger(value).longValue());
				else if (rdn.equalsIgnoreCase("char"))
					val = new Character(value.charAt(0));
				else if (rdn.equalsIgnoreCase("wchar"))
					val = new Character(value.charAt(0));
				else if (rdn.equalsIgnoreCase("boolean"))
					val = Boolean.valueOf(value);
				else if (rdn.equalsIgnoreCase("octet"))
					val = Byte.valueOf(value);
				else if (rdn.equalsIgnoreCase("any")) {
					// The inner type reads its own input from the tree, and val becomes its value
					// packed by toAny.
					t_any.getValueFromTree();
					val = t_any.toAny();
				} else if (rdn.equalsIgnoreCase("string"))
					val = value;
				else if (rdn.equalsIgnoreCase("wstring"))
					val = value;
				else if (rdn.equalsIgnoreCase("Object")) {
					org.omg.CORBA.Object o = null;
					// A bad reference string is reported and leaves val null, without triggering
					// the "0" retry.
					try {
						o = orb.string_to_object(value);
					} catch (Exception e) {
						MNQmainFrame.commonPane.appendln(e.getMessage());
					}
					val = o;
				}
				// Also reached when rdn matches no branch, which leaves val unchanged.
				break;
			} catch (Exception e) {
				// On the next pass "0" parses for the numeric, octet and char kinds; a kind that
				// fails on "0" too (an any with no chosen type) stops after that pass.
				MNQmainFrame.commonPane.appendln(e.getMessage());
				if ("0".equals(value))
					break;
				value = "0";
			}
		}
	}
	/**
	 * Parses text into val the same way getValueFromTree does, except that for any the text is
	 * handed to t_any and its value packed with toAny. Unlike getValueFromTree, a failed parse
	 * retried as "0" also sets strval to "0": "abc" for short ends with strval "0" and val Short
	 * 0.
	 */
	public void setStrValue(String value) {
		strval = value;
		try {
			if (rdn.equalsIgnoreCase("float"))
				val = Float.valueOf(value);
			else if (rdn.equalsIgnoreCase("double"))
				val = Double.valueOf(value);
			else if (rdn.equalsIgnoreCase("long double")
					|| rdn.equalsIgnoreCase("longdouble"))
				val = Double.valueOf(value);
			else if (rdn.equalsIgnoreCase("short"))
				val = Short.valueOf(value);
			else if (rdn.equalsIgnoreCase("long"))
				val = Integer.valueOf(value);
			else if (rdn.equalsIgnoreCase("long long")
					|| rdn.equalsIgnoreCase("longlong"))
				val = Long.valueOf(value);
			else if (rdn.equalsIgnoreCase("unsigned short")
					|| rdn.equalsIgnoreCase("unsignedshort"))
				val = Short.valueOf((short) Integer.parseInt(value));
			else if (rdn.equalsIgnoreCase("unsigned long")
					|| rdn.equalsIgnoreCase("unsignedlong"))
				val = Integer.valueOf((int) Long.parseLong(value));
			else if (rdn.equalsIgnoreCase("unsigned long long")
					|| rdn.equalsIgnoreCase("unsignedlonglong"))
				val = Long.valueOf(new java.math.BigInteger(value).longValue());
			else if (rdn.equalsIgnoreCase("char"))
				val = new Character(value.charAt(0));
			else if (rdn.equalsIgnoreCase("wchar"))
				val = new Character(value.charAt(0));
			else if (rdn.equalsIgnoreCase("boolean"))
				val = Boolean.valueOf(value);
			else if (rdn.equalsIgnoreCase("octet"))
				val = Byte.valueOf(value);
			else if (rdn.equalsIgnoreCase("any")) {
				t_any.setStrValue(value);
				val = t_any.toAny();
			} else if (rdn.equalsIgnoreCase("Object")) {
				org.omg.CORBA.Object o = null;
				try {
					// A failed conversion leaves val null and is shown in the common pane only
					// outside console mode.
					o = orb.string_to_object(value);
				} catch (Exception e) {
					if (!ConfigMan.isConsole()) {
						MNQmainFrame.commonPane.appendln(e.getMessage());
					}
				}
				val = o;
			} else if (rdn.equalsIgnoreCase("string"))
				val = value;
			else if (rdn.equalsIgnoreCase("wstring"))
				val = value;
		} catch (Exception e) {
			// In console mode a parse failure only prints the trace, so val keeps its previous
			// value; otherwise the input is retried once as "0" (not again when "0" fails).
			if (ConfigMan.isConsole() || "0".equals(value)) {
				e.printStackTrace();
			} else {
				// The retry runs before the first error is shown, so if "0" fails too, its stack
				// trace is printed before this message.
				setStrValue("0");
				MNQmainFrame.commonPane.appendln(e.getMessage());
			}
		}
	}
}
