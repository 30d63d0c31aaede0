/*
 * Converts an IDL sequence to and from an Object[] value that holds one entry per element, each a
 * value of the element type t_in. read and write put a long count on the stream, then each element
 * through t_in. type__ builds a sequence TypeCode of t_in, wrapped in an alias of this type's id
 * and name when withAliasName is set. getValueFromTree builds the array from the child nodes of
 * dmtn, one per element.
 */
package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TypeCode;

/**
 * User type to treat IDL sequences.
 *
 */
public class CTSequence extends TypeBase {
   private static final Logger LOG = Logger.getLogger(
         CTSequence.class.getName());
    /**
     * Element type; type__, read, write and printValueWithName all call it, while cloneType copies
     * it only when it is non-null.
     */
    public TypeBase t_in;
    public boolean withAliasName;

    public CTSequence() {
        // With this default, type__ returns an alias TypeCode named by id and rdn rather than a
        // bare sequence TypeCode.
        withAliasName = true;
        valType = "java.lang.Object[]";
    }

    public TypeBase cloneType() {
        CTSequence nt = new CTSequence();

        nt.__typeCode = __typeCode;
        nt.bound = bound;
        nt.disName = disName;
        nt.dmtn = dmtn;
        nt.dn = dn;
        nt.id = id;
        nt.rdn = rdn;
        nt.val = val;

        nt.withAliasName = withAliasName;

        if (t_in != null)
            nt.t_in = t_in.cloneType();

        return nt;
    }

    public TypeCode type__() {
      TypeCode tc;
	
      tc = orb.create_sequence_tc(bound, t_in.type());

      if(withAliasName) {
         tc = orb.create_alias_tc(id, rdn, tc);
      }

      return tc;
    }

    public Object read(org.omg.CORBA.portable.InputStream in) {
        int length = in.read_long();

        // The count comes straight from the stream, so a negative one is rejected before anything
        // is allocated.
        if (length < 0) {
           throw new MARSHAL("Sequence length is negative: " + length);
        }

        boolean sizeKnown = false;

        try {
              // The length check compares the element count with bytes left, e.g. 8 bytes left and
              // length 10 throws; when available() reports 0 the size counts as unknown.
              int remaining = in.available();
              sizeKnown = remaining > 0;

              if (remaining > 0 && length > remaining)
                 {
                    throw new MARSHAL("Sequence length too large. Only " +
                       remaining + " available and trying to assign " + length);
                 }

              // A bound of 0 means unbounded; with bound 3, a length of 5 is logged and raises
              // MARSHAL.
              if (bound != 0 && length > bound) {
                 LOG.severe(dn + " : length(" + length +
                    ") is bigger than bound(" + bound + ")" );
                 throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
              }
           }
        catch(IOException io_ex) {}

        // The array is allocated at the stream's length only when that length passed the check
        // against the bytes left.
        if (sizeKnown) {
            Object[] obj = new Object[length];
            for (int i = 0;i < length;i++) {
                obj[i] = t_in.read(in);
            }
            return obj;
        }

        List items = new ArrayList();
        for (int i = 0;i < length;i++) {
            items.add(t_in.read(in));
        }
        return items.toArray();
    }

    public void write(org.omg.CORBA.portable.OutputStream out, Object obj) {
        Object[] all = (Object[])obj;

        // The bound check runs before the count is written, so an array that is too long puts
        // nothing on the stream.
        if (bound!=0 && all.length > bound) {
           LOG.severe(dn + " : length(" + all.length +
              ") is bigger than bound(" + bound + ")" );
           throw new MARSHAL(0, CompletionStatus.COMPLETED_MAYBE);
        }
        out.write_long(all.length);

        for (int i = 0; i < all.length; i++) {
            t_in.write(out, all[i]);
        }
    }

    public boolean compare(TypeBase tb) {
        if (!selected)
            return true;

        // Only the TypeCodes are compared; element values are not checked one by one, unlike in
        // CTStruct.compare.
        if (!type().equal(tb.type()))
            return false;

        return true;

    }

    public void getValueFromTree() {
        if (check) {
            val = null;
        } else {
          if(ConfigMan.isConsole()) {
             // The console path always gives an empty sequence.
             Object[] al = new Object[0];
             val = al;
          } else {
            // One array entry per child node of dmtn, in tree order, each filled by that child's
            // own getValueFromTree.
            Object[] al = new Object[dmtn.getChildCount()];
            int i = 0;
            Enumeration e = dmtn.children();
            while (e.hasMoreElements()) {
                MNQMutableTreeNode tn = (MNQMutableTreeNode)e.nextElement();
                TypeBase tb = (TypeBase)tn.getUserObject();
                tb.getValueFromTree();
                al[i] = tb.val;
                i++;
            }
            val = al;
          }
        }
    }

    public String printValueWithName(Object obj) {
        if (obj instanceof Object[]) {
            Object[] array = (Object[])obj;
            String s = "[";
            for (int i = 0; i < array.length; i++) {
                    // Each element is printed by t_in and joined with ", ", e.g. elements 1 and 2
                    // give [1, 2].
                    s += t_in.printValueWithName(array[i]);
                if (i != array.length - 1)
                    s += ", ";
            }

            return s + "]";
        } else {
            System.out.println("Please check ---- " + dn);
            return super.printValueWithName(obj);
        }

    }

}
