/*
 * Renders a CORBA Any as readable text by wrapping it in a DynAny and walking its type code
 * recursively. Structs, exceptions and value types print as braces of name=value members, unions
 * as their discriminator plus any active member, sequences and arrays in square brackets, and
 * primitive values are read straight from the Any's input stream. The public entry resolves the
 * shared DynAny factory from the static ORB when it is still unset, and the private overloads
 * reuse that factory for every nested value.
 */
package com.brisanix.mnq.tool;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryHelper;
import org.omg.DynamicAny.DynEnum;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynArray;
import org.omg.DynamicAny.DynStruct;
import org.omg.DynamicAny.DynUnion;
import org.omg.DynamicAny.DynValue;
import org.omg.DynamicAny.NameValuePair;

/**
 * The ORB of the tool, its DynAny factory and a readable print of any value.
 */
public class CorbaFacility {

	/**
	 * Used both to resolve the DynAny factory and to turn object references into strings.
	 */
	public static ORB orb;

	// set at start from orb.resolve_initial_references("DynAnyFactory"), else when first needed
	public static DynAnyFactory factory;

	/**
	 * A readable print of the value of an any. Compact gives one line; otherwise members and
	 * elements go on their own indented lines.
	 */
	public static String toString(Any any, boolean compact) {
		if (any == null)
			return "null";
		try {
			// Only this entry resolves the factory; the private overloads call it directly and
			// rely on it being set here first.
			if (factory == null)
				factory = DynAnyFactoryHelper.narrow(orb
						.resolve_initial_references("DynAnyFactory"));
			DynAny da = factory.create_dyn_any(any);
			String s = toString(da, compact, "");
			da.destroy();
			return s;
		} catch (Exception e) {
			// Any exception, including a null orb or a failed lookup or narrow, falls back to the
			// Any's own text.
			return any.toString();
		}
	}

	private static String toString(DynAny da, boolean compact, String indent)
			throws Exception {
		TypeCode tc = da.type();
		// Aliases are unwrapped so that a typedef of a struct or sequence prints like the
		// underlying type.
		while (tc.kind() == TCKind.tk_alias)
			tc = tc.content_type();
		String in = indent + "  ";
		// With compact the result reads "{a=1, b=2}"; otherwise, at indent "", each member sits on
		// its own line indented by two spaces and the closing brace returns to column 0.
		String nl = compact ? "" : "\n" + in;
		String end = compact ? "" : "\n" + indent;
		String sep = compact ? ", " : ",";

		switch (tc.kind().value()) {
		case TCKind._tk_null:
		case TCKind._tk_void:
			return "void";
		case TCKind._tk_enum:
			return ((DynEnum) da).get_as_string();
		case TCKind._tk_any:
			// A nested any is printed at the same indent as its container, not one level deeper.
			return toString(da.get_dyn_any(), compact, indent);
		case TCKind._tk_objref:
			org.omg.CORBA.Object o = da.get_reference();
			// A nil reference prints "null"; otherwise the ORB's stringified reference is shown.
			return o == null ? "null" : orb.object_to_string(o);
		case TCKind._tk_TypeCode:
			return da.get_typecode().id();
		case TCKind._tk_struct:
		case TCKind._tk_except: {
			NameValuePair[] m = ((DynStruct) da).get_members();
			// Only exceptions get their type name before the brace; structs print bare braces.
			String s = (tc.kind() == TCKind.tk_except ? tc.name() : "") + "{";
			for (int i = 0; i < m.length; i++) {
				s += nl + m[i].id + "=" + toString(m[i].value, compact, in);
				if (i != m.length - 1)
					s += sep;
			}
			return s + end + "}";
		}
		case TCKind._tk_value: {
			DynValue dv = (DynValue) da;
			// A null value type is checked first, so its members are never read.
			if (dv.is_null())
				return "null";
			NameValuePair[] m = dv.get_members();
			String s = tc.name() + "{";
			for (int i = 0; i < m.length; i++) {
				s += nl + m[i].id + "=" + toString(m[i].value, compact, in);
				if (i != m.length - 1)
					s += sep;
			}
			return s + end + "}";
		}
		case TCKind._tk_union: {
			DynUnion du = (DynUnion) da;
			String s = "{" + nl + toString(du.get_discriminator(), compact, in);
			// With no active member, only the discriminator is shown inside the braces.
			if (du.has_no_active_member())
				return s + end + "}";
			return s + sep + nl + du.member_name() + "="
					+ toString(du.member(), compact, in) + end + "}";
		}
		case TCKind._tk_sequence:
		case TCKind._tk_array: {
			Any[] e = tc.kind() == TCKind.tk_sequence ? ((DynSequence) da)
					.get_elements() : ((DynArray) da).get_elements();
			String s = "[";
			for (int i = 0; i < e.length; i++) {
				s += nl + toString(e[i], compact, in);
				if (i != e.length - 1)
					s += sep;
			}
			// An empty sequence or array prints "[]" with no line break before the bracket.
			return s + (e.length == 0 ? "" : end) + "]";
		}
		default:
			// Remaining kinds are converted back to an Any so their raw value can be read from its
			// stream.
			return basicToString(da.to_any(), tc);
		}
	}

	private static String toString(Any any, boolean compact, String indent)
			throws Exception {
		DynAny da = factory.create_dyn_any(any);
		return toString(da, compact, indent);
	}

	private static String basicToString(Any a, TypeCode tc) {
		switch (tc.kind().value()) {
		case TCKind._tk_short:
			return "" + a.create_input_stream().read_short();
		case TCKind._tk_long:
			return "" + a.create_input_stream().read_long();
		case TCKind._tk_ushort:
			return "" + a.create_input_stream().read_ushort();
		case TCKind._tk_ulong:
			return "" + a.create_input_stream().read_ulong();
		case TCKind._tk_longlong:
			return "" + a.create_input_stream().read_longlong();
		case TCKind._tk_ulonglong:
			return "" + a.create_input_stream().read_ulonglong();
		case TCKind._tk_float:
			return "" + a.create_input_stream().read_float();
		case TCKind._tk_double:
		case TCKind._tk_longdouble:
			return "" + a.create_input_stream().read_double();
		case TCKind._tk_boolean:
			return "" + a.create_input_stream().read_boolean();
		case TCKind._tk_char:
			return "" + a.create_input_stream().read_char();
		case TCKind._tk_wchar:
			return "" + a.create_input_stream().read_wchar();
		case TCKind._tk_octet:
			return "" + a.create_input_stream().read_octet();
		case TCKind._tk_string:
			return a.create_input_stream().read_string();
		case TCKind._tk_wstring:
			return a.create_input_stream().read_wstring();
		default:
			// Kinds not listed above fall back to the Any's own text.
			return a.toString();
		}
	}
}
