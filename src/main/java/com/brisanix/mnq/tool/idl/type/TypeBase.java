package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Base of the user types: a type of the IDL tree, the TypeCode it gives, the value it holds and
 * the way that value goes to and from a CORBA stream and the parameter tree.
 */
public abstract class TypeBase {

	// the ORB that makes the TypeCodes, streams and anys of all types
	public static ORB orb;

	// keyword such as "unsigned long", or the simple name
	public String rdn;
	// scoped name; null for basic types
	public String dn;
	// repository id; "" for anonymous types
	public String id = "";
	public int bound;
	public Object val;
	public String valType = "java.lang.Object";
	public MNQMutableTreeNode dmtn;
	public String disName;
	public TypeCode __typeCode;
	public boolean selected;
	// when set, getValueFromTree gives null
	public boolean check;
	public String strval;
	// "in", "out" or "inout"
	public String argModes;

	public abstract TypeBase cloneType();

	/**
	 * The TypeCode is made once by type__ and kept in __typeCode.
	 */
	public TypeCode type() {
		// This is cached after the first call. A later change that would alter the TypeCode is not
		// seen unless __typeCode is set back to null.
		if (__typeCode == null)
			__typeCode = type__();
		return __typeCode;
	}

	public abstract TypeCode type__();

	public abstract Object read(InputStream is);

	public abstract void write(OutputStream os, Object v);

	public abstract void getValueFromTree();

	public Any toAny() {
		Any any = orb.create_any();
		insert(any, val);
		return any;
	}

	/**
	 * The value is written to a stream of the ORB, and the any reads it back with this type's
	 * TypeCode.
	 */
	public void insert(Any any, Object v) {
		// Going through a stream lets a value of any type enter the any with write alone. The
		// TypeCode given by type() has to describe exactly what write put on the stream.
		OutputStream os = orb.create_output_stream();
		write(os, v);
		any.read_value(os.create_input_stream(), type());
	}

	public Object extract(Any any) {
		return read(any.create_input_stream());
	}

	/**
	 * Puts the text into the editor of this type's tree node.
	 */
	public void setValueToTree(String value) {
		// The node's editor in Warehouse.node2table must be an ArgsTable. Nodes given a JLabel by
		// ArgsCellEditor make this cast throw.
		ArgsTable table = (ArgsTable) Warehouse.node2table.get(dmtn);
		table.setInputValue(value);
	}

	/**
	 * The choices of the editor's combo box, or null when the value is typed as free text. An any
	 * offers "void", the types of the IDL files, then the basic types.
	 */
	public String[] getMutiValue() {
		// A value-type list offers its rvList entries. It is checked before rdn, so a null rdn
		// does not hide them.
		if (this instanceof CTRegValueList) {
			List l = ((CTRegValueList) this).rvList;
			return (String[]) l.toArray(new String[l.size()]);
		}
		if (rdn == null)
			return null;
		if (rdn.equalsIgnoreCase("boolean"))
			return new String[] { "true", "false" };
		// ArgsCellEditor.choose turns "void" into no type and looks up any other entry through
		// IdlRoot.getIncludedType.
		if (rdn.equalsIgnoreCase("any")) {
			List l = new Vector();
			l.add("void");
			l.addAll(Warehouse.allType);
			String[] basic = { "short", "long", "long long", "unsigned short",
					"unsigned long", "unsigned long long", "float", "double",
					"long double", "char", "wchar", "boolean", "octet", "string",
					"wstring", "Object" };
			for (int i = 0; i < basic.length; i++)
				l.add(basic[i]);
			return (String[]) l.toArray(new String[l.size()]);
		}
		return null;
	}

	/**
	 * A null value falls back to the type's keyword or simple name.
	 */
	public String toCaseLabel(Object v) {
		if (v != null)
			return v.toString();
		return rdn;
	}

	public void setStrValue(String value) {
		strval = value;
	}

	public String getValType() {
		return valType;
	}

	/**
	 * A readable form of a value of this type; lists and arrays show their elements in brackets.
	 */
	public String printValueWithName(Object obj) {
		// Nested arrays and lists recurse, e.g. a list holding 1 and an array of 2 and 3 prints
		// "[1, [2, 3]]".
		if (obj instanceof Object[]) {
			Object[] array = (Object[]) obj;
			String s = "[";
			for (int i = 0; i < array.length; i++) {
				s += printValueWithName(array[i]);
				if (i != array.length - 1)
					s += ", ";
			}
			return s + "]";
		} else if (obj instanceof List) {
			return printValueWithName(((List) obj).toArray());
		} else if (obj instanceof Any) {
			return com.brisanix.mnq.tool.CorbaFacility.toString((Any) obj, true);
		}
		return String.valueOf(obj);
	}

	public boolean compare(TypeBase tb) {
		// An unselected type matches any other; only a selected one compares TypeCodes.
		if (!selected)
			return true;
		return type().equal(tb.type());
	}

	/**
	 * The value matches when the pattern, a regular expression, matches the whole value, or when
	 * the two are equal. A null pattern matches anything.
	 */
	public boolean match(String pattern, String value) {
		if (pattern == null)
			return true;
		if (value == null)
			return false;
		// Testing equality first lets a pattern that is not a valid regular expression still match
		// itself, e.g. "a(" against "a(".
		if (pattern.equals(value))
			return true;
		try {
			// DOTALL lets "." cross line breaks. matches() needs the whole value to match, so "ab"
			// does not match "abc".
			return Pattern.compile(pattern, Pattern.DOTALL).matcher(value).matches();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	public String toString() {
		if (disName != null)
			return disName;
		return rdn;
	}
}
