package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlType;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.List;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat IDL unions. disType, mems and memType are index-aligned, one entry per case:
 * the discriminator type holding the case label in its val (a CTDefaultValue for default), the
 * member name and the member type. The value is a list: the discriminator value, then the value
 * of the chosen member.
 */
public class CTUnion extends TypeBase {
	public List disType;
	public List mems;
	// a type name (resolved through idlType when first needed) or a TypeBase
	private List memType;
	public IdlType idlType;
	// the chosen case when no editor holds the choice
	public int selIndex = 0;

	public CTUnion() {
		disType = new Vector();
		mems = new Vector();
		memType = new Vector();
		valType = "java.util.List";
	}
	public List getMemType() {
		return memType;
	}
	public TypeBase cloneType() {
		CTUnion t = new CTUnion();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		t.idlType = idlType;
		t.selIndex = selIndex;
		// Labels and names are shared; member types are cloned so each copy holds its own values.
		t.disType = disType;
		t.mems = mems;
		// Names not yet resolved are copied as they are. Resolved types are cloned.
		for (int i = 0; i < memType.size(); i++) {
			Object o = memType.get(i);
			t.memType.add(o instanceof TypeBase ? ((TypeBase) o).cloneType() : o);
		}
		return t;
	}
	/**
	 * The member type of case i; a name is looked up once and replaced by its type.
	 */
	public TypeBase getMemType(int i) {
		// idlType must be set while any entry is still a name.
		Object o = memType.get(i);
		if (o instanceof String) {
			o = idlType.getIncludedType((String) o);
			memType.set(i, o);
		}
		return (TypeBase) o;
	}
	private TypeBase label(int i) {
		return (TypeBase) disType.get(i);
	}
	public TypeCode type__() {
		UnionMember[] um = new UnionMember[mems.size()];
		for (int i = 0; i < mems.size(); i++) {
			Any a = orb.create_any();
			// By the CORBA rule for union TypeCodes, the default member's label is an octet 0.
			if (label(i).val instanceof CTDefaultValue)
				a.insert_octet((byte) 0);
			else
				label(i).insert(a, label(i).val);
			um[i] = new UnionMember((String) mems.get(i), a, getMemType(i).type(), null);
		}
		// The discriminator TypeCode comes from case 0's label type, so a union needs at least one
		// case.
		return orb.create_union_tc(id, rdn, label(0).type(), um);
	}
	/**
	 * The case of a discriminator value: the case with that label, else the default case, else
	 * -1.
	 */
	public int caseOf(Object d) {
		int def = -1;
		// The loop goes on past the default case, so an explicit label after it still wins.
		for (int i = 0; i < disType.size(); i++) {
			if (label(i).val instanceof CTDefaultValue)
				def = i;
			else if (label(i).val != null && label(i).val.equals(d))
				return i;
		}
		return def;
	}
	/**
	 * The discriminator value of case i; for the default case the first value that no label
	 * uses.
	 */
	public Object discriminator(int i) {
		if (!(label(i).val instanceof CTDefaultValue))
			return label(i).val;
		TypeBase d = label(i);
		// k runs from 0 to size. Labels 0, 1 and default give candidates 0, 1, 2, and 2 is
		// returned. If no candidate falls to case i, the result is null.
		for (int k = 0; k <= disType.size(); k++) {
			Object c;
			if (d instanceof CTEnum)
				c = new Integer(k);
			else if (d.rdn.equalsIgnoreCase("boolean"))
				c = Boolean.valueOf(k != 0);
			else if (d.rdn.equalsIgnoreCase("char") || d.rdn.equalsIgnoreCase("wchar"))
				c = new Character((char) ('0' + k));
			else {
				// Parsing through a clone of the label type gives the value the labels' own class,
				// so equals in caseOf can match.
				TypeBase t = d.cloneType();
				t.setStrValue("" + k);
				c = t.val;
			}
			if (caseOf(c) == i)
				return c;
		}
		return null;
	}
	public Object read(InputStream is) {
		// The discriminator is read with case 0's label type.
		Object d = label(0).read(is);
		int i = caseOf(d);
		List al = new Vector();
		al.add(d);
		// With no matching case and no default, the member is null and nothing more is read.
		al.add(i < 0 ? null : getMemType(i).read(is));
		return al;
	}
	/**
	 * v must be a list: the discriminator value, then the member value.
	 */
	public void write(OutputStream os, Object v) {
		List al = (List) v;
		label(0).write(os, al.get(0));
		int i = caseOf(al.get(0));
		// With no matching case, only the discriminator is written.
		if (i >= 0)
			getMemType(i).write(os, al.get(1));
	}
	/**
	 * The case labels: enum member names, numbers, true/false, "default".
	 */
	public String[] getMutiValue() {
		String[] s = new String[disType.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = label(i).toCaseLabel(label(i).val);
		return s;
	}
	private int indexOf(String caseLabel) {
		String[] s = getMutiValue();
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(caseLabel))
				return i;
		}
		return -1;
	}
	/**
	 * Chooses the case with that label.
	 */
	public void select(String value) {
		strval = value;
		// An unknown label leaves selIndex as it was.
		if (indexOf(value) >= 0)
			selIndex = indexOf(value);
	}
	/**
	 * The member type of the chosen case: the one the editor shows, else selIndex.
	 */
	public TypeBase getSelectedMem() {
		if (disType.size() == 0)
			return null;
		// A value in the editor takes precedence, and selIndex is updated from it as a side
		// effect.
		if (dmtn != null && Warehouse.node2table.get(dmtn) instanceof ArgsTable)
			select(((ArgsTable) Warehouse.node2table.get(dmtn)).getInputValue());
		return getMemType(selIndex);
	}
	public String printValueWithName(Object v) {
		if (v instanceof List && ((List) v).size() == 2) {
			List al = (List) v;
			int i = caseOf(al.get(0));
			if (i < 0)
				return "(" + label(0).printValueWithName(al.get(0)) + ")";
			return "(" + label(0).printValueWithName(al.get(0)) + ") " + mems.get(i)
					+ "-->" + getMemType(i).printValueWithName(al.get(1));
		}
		return super.printValueWithName(v);
	}
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!type().equal(tb.type()))
			return false;
		// strval holds the last chosen label, so the chosen cases are compared, not the member
		// values.
		return match(strval, tb.strval);
	}
	/**
	 * The chosen case gives the discriminator; the member value is that of the one child node
	 * (console: of the member type).
	 */
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		// This must run before discriminator(selIndex), since it may update selIndex from the
		// editor.
		TypeBase m = getSelectedMem();
		List al = new Vector();
		al.add(discriminator(selIndex));
		// In the tree, the member value comes from the first child. With no child it is null.
		if (!ConfigMan.isConsole())
			m = dmtn.getChildCount() == 0 ? null
					: (TypeBase) ((MNQMutableTreeNode) dmtn.getFirstChild()).getUserObject();
		if (m != null) {
			m.getValueFromTree();
			al.add(m.val);
		} else
			al.add(null);
		val = al;
	}
}
