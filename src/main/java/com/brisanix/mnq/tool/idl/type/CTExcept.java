package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * User type to treat IDL exceptions: members like a struct, and on the stream the repository id
 * precedes the members.
 */
public class CTExcept extends TypeBase {
	public List mems;
	public List memType;

	public CTExcept() {
		mems = new Vector();
		memType = new Vector();
		valType = "java.util.List";
	}
	public TypeBase cloneType() {
		CTExcept t = new CTExcept();
		t.__typeCode = __typeCode;
		t.disName = disName;
		t.dmtn = dmtn;
		t.dn = dn;
		t.id = id;
		t.rdn = rdn;
		t.val = val;
		// Names are shared; member types are cloned so each copy holds its own values.
		t.mems = mems;
		for (int i = 0; i < memType.size(); i++)
			t.memType.add(((TypeBase) memType.get(i)).cloneType());
		return t;
	}
	public TypeCode type__() {
		StructMember[] sm = new StructMember[mems.size()];
		for (int i = 0; i < mems.size(); i++) {
			sm[i] = new StructMember((String) mems.get(i),
					((TypeBase) memType.get(i)).type(), null);
		}
		return orb.create_exception_tc(id, rdn, sm);
	}
	/**
	 * Reads the repository id, then one value per member.
	 */
	public Object read(InputStream is) {
		// The repository id on the stream is read and dropped. Members follow in declaration
		// order.
		is.read_string();
		List al = new Vector();
		for (int i = 0; i < mems.size(); i++)
			al.add(((TypeBase) memType.get(i)).read(is));
		return al;
	}
	/**
	 * v must be a list with one entry per member, in declaration order.
	 */
	public void write(OutputStream os, Object v) {
		List al = (List) v;
		// The id goes first, matching read. al needs at least mems.size() entries.
		os.write_string(id);
		for (int i = 0; i < mems.size(); i++)
			((TypeBase) memType.get(i)).write(os, al.get(i));
	}
	public boolean compare(TypeBase tb) {
		if (!selected)
			return true;
		if (!type().equal(tb.type()))
			return false;
		// Members are compared pairwise, and the first mismatch ends the comparison.
		for (int i = 0; i < mems.size(); i++) {
			TypeBase t1 = (TypeBase) memType.get(i);
			TypeBase t2 = (TypeBase) ((CTExcept) tb).memType.get(i);
			if (!t1.compare(t2))
				return false;
		}
		return true;
	}
	public void getValueFromTree() {
		if (check) {
			val = null;
			return;
		}
		List al = new Vector();
		if (ConfigMan.isConsole()) {
			// The console path takes values from memType in order; the tree path takes one value
			// per child node of dmtn.
			for (int i = 0; i < memType.size(); i++) {
				TypeBase tb = (TypeBase) memType.get(i);
				tb.getValueFromTree();
				al.add(tb.val);
			}
		} else {
			// One value per child in tree order, so the children must be in declaration order to
			// line up with write.
			Enumeration e = dmtn.children();
			while (e.hasMoreElements()) {
				MNQMutableTreeNode tn = (MNQMutableTreeNode) e.nextElement();
				TypeBase tb = (TypeBase) tn.getUserObject();
				tb.getValueFromTree();
				al.add(tb.val);
			}
		}
		val = al;
	}
}
