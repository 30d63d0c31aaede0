package com.brisanix.mnq.tool.idl.type;

import java.util.List;
import java.util.Vector;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The exceptions an operation raises: one CTExcept per entry of memType, of which the chosen one
 * (selectedExcept; null for "None") is raised or received.
 */
public class CTExceptList extends TypeBase {
	public static final String NONE = "None";

	public List memType;
	public TypeBase selectedExcept;

	public CTExceptList() {
		memType = new Vector();
		selectedExcept = null;
		valType = "java.util.List";
	}
	public TypeBase cloneType() {
		CTExceptList t = new CTExceptList();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		for (int i = 0; i < memType.size(); i++) {
			TypeBase tb = ((TypeBase) memType.get(i)).cloneType();
			t.memType.add(tb);
			// The identity test makes the copy's selection point to its own clone, not to the
			// original's.
			if (memType.get(i) == selectedExcept)
				t.selectedExcept = tb;
		}
		// Unlike the member types, this copy keeps selected.
		t.selected = selected;
		return t;
	}
	/**
	 * The list has no TypeCode of its own: that of the chosen exception, else none.
	 */
	public TypeCode type__() {
		if (selectedExcept == null)
			return null;
		return selectedExcept.type();
	}
	/**
	 * Calls type__ directly so the TypeCode always follows the current selection.
	 */
	public TypeCode type() {
		return type__();
	}
	public Object read(InputStream is) {
		if (selectedExcept == null)
			return null;
		return selectedExcept.read(is);
	}
	public void write(OutputStream os, Object v) {
		if (selectedExcept != null)
			selectedExcept.write(os, v);
	}
	/**
	 * "None", then the scoped names of the exceptions.
	 */
	public String[] getMutiValue() {
		// For raises(::M::E1, ::M::E2) this gives {"None", "::M::E1", "::M::E2"}.
		String[] s = new String[memType.size() + 1];
		s[0] = NONE;
		for (int i = 0; i < memType.size(); i++)
			s[i + 1] = name((TypeBase) memType.get(i));
		return s;
	}
	private static String name(TypeBase tb) {
		return tb.dn != null ? tb.dn : tb.rdn;
	}
	/**
	 * Chooses the exception of that name (scoped or simple); "None" or an unknown name chooses
	 * none.
	 */
	public void select(String value) {
		strval = value;
		selectedExcept = null;
		// There is no break, so when two entries share a simple name the last one wins.
		for (int i = 0; i < memType.size(); i++) {
			TypeBase tb = (TypeBase) memType.get(i);
			if (name(tb).equals(value) || (tb.rdn != null && tb.rdn.equals(value)))
				selectedExcept = tb;
		}
	}
	public String toCaseLabel(Object v) {
		return selectedExcept == null ? NONE : name(selectedExcept);
	}
	public void getValueFromTree() {
		// With no exception chosen, the value is null and nothing is written.
		if (check || selectedExcept == null) {
			val = null;
			return;
		}
		selectedExcept.getValueFromTree();
		val = selectedExcept.val;
	}
	public String printValueWithName(Object v) {
		if (selectedExcept == null)
			return NONE;
		return name(selectedExcept) + selectedExcept.printValueWithName(v);
	}
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		TypeBase other = ((CTExceptList) tb).selectedExcept;
		// Two lists with nothing chosen are equal; if only one has a choice, they are not.
		if (selectedExcept == null || other == null)
			return selectedExcept == other;
		return selectedExcept.compare(other);
	}
}
