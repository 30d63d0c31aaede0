/*
 * Converts an IDL struct to and from a List value with one entry per member. The parallel lists
 * mems (names) and memType (member TypeBases) fix the member order. read and write go through
 * memType in that order, type__ builds a struct TypeCode from both lists, and compare and
 * getValueFromTree recurse into the member types.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;

/**
 * User type to treat IDL structs.
 *
 */
public class CTStruct extends TypeBase {
    /**
     * Loops run to mems.size() but index memType, so memType must hold at least as many entries as
     * mems.
     */
    public List mems;
    public List memType;

    public CTStruct() {
        mems = new Vector();
        memType = new Vector();

        valType = "java.util.List";
    }

    public TypeBase cloneType() {
        CTStruct nt = new CTStruct();

        nt.__typeCode = __typeCode;
        nt.disName = disName;
        nt.dmtn = dmtn;
        nt.dn = dn;
        nt.id = id;
        nt.rdn = rdn;
        nt.val = val;

        // The name list is shared with the clone, while each member type is cloned so the clone
        // gets its own values.
        nt.mems = mems;
        nt.memType = new Vector();

        for (int i = 0; i < memType.size(); i++) {
            TypeBase tb = (TypeBase)memType.get(i);
            nt.memType.add(tb.cloneType());
        }

        return nt;
    }

    public TypeCode type__() {
        StructMember[] sm = new StructMember[mems.size()];

        for (int i = 0; i < mems.size(); i++) {
            // Each member's TypeCode comes from its type(); the IDL type field is left null.
            sm[i] = new StructMember((String)mems.get(i), ((TypeBase)memType.get(i)).type(), null);
        }

        return orb.create_struct_tc(id, rdn, sm);
    }

    public Object read(org.omg.CORBA.portable.InputStream in) {
        List al = new Vector();
        for (int i = 0; i < mems.size(); i++) {
            al.add(((TypeBase)memType.get(i)).read(in));
        }

        return al;
    }

    public void write(org.omg.CORBA.portable.OutputStream out, Object obj) {
        List al = (List)obj;

        // obj needs at least mems.size() entries; only the values are written, in member order,
        // with no count or names.
        for (int i = 0; i < mems.size(); i++) {
            ((TypeBase)memType.get(i)).write(out, al.get(i));
        }
    }

    public boolean compare(TypeBase tb) {
        if (!selected)
            return true;

        if (!type().equal(tb.type()))
            return false;

        for (int i = 0; i < mems.size(); i++) {
            TypeBase t1 = (TypeBase)memType.get(i);
            // tb is cast to CTStruct; the TypeCodes were found equal above, so both have the same
            // member count.
            TypeBase t2 = (TypeBase)((CTStruct)tb).memType.get(i);

            if (!t1.compare(t2))
                return false;
        }

        return true;
    }

    public void getValueFromTree() {
        if (check) {
            val = null;
        } else {
            List al = new Vector();
            // only by console tree, not valuetree
            if (ConfigMan.isConsole()) {
                // The console path walks memType directly, while the tree path takes one value per
                // child node of dmtn, in tree order.
                for (int i = 0; i < memType.size(); i++) {
                    TypeBase tb = (TypeBase)memType.get(i);
                    tb.getValueFromTree();
                    al.add(tb.val);
                }
                val = al;                
            } else {
                Enumeration e = dmtn.children();
                while (e.hasMoreElements()) {
                    MNQMutableTreeNode tn = (MNQMutableTreeNode)e.nextElement();
                    TypeBase tb = (TypeBase)tn.getUserObject();
                    tb.getValueFromTree();
    
                    al.add(tb.val);
                }
                val = al;
            }
        }
    }

}
