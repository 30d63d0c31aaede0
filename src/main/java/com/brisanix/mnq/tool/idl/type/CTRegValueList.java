package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.tool.idl.IdlRegValtype;

import java.util.List;
import java.util.Vector;

import org.omg.CORBA.TypeCode;

/**
 * User type to treat registered value types.
 *
 */
public class CTRegValueList extends TypeBase {

	
	public List rvList;
    public TypeBase selectedRV;

    public String selectedRVstr;
    
    public CTRegValueList() {
        rvList = new Vector();
        selectedRV = null;
        selectedRVstr = null;

        valType = "java.util.List";
    }

    public TypeCode type__() {
       // Needs a selected type; calling this before one is chosen throws a NullPointerException.
       return selectedRV.type__();
    }

    /**
     * The value is a two-element list, the selected type name and then that type's decoded value;
     * null when nothing is selected.
     */
    public Object read(org.omg.CORBA.portable.InputStream in) {
        Object obj = null;

        if (selectedRV != null) {
            List al = new Vector();
            al.add(selectedRVstr);
            al.add(selectedRV.read(in));
            obj = al;
        }

        return obj;
    }

    public void write(org.omg.CORBA.portable.OutputStream out, Object obj) {
        // A null value goes as a null value, as in CTRegValue.write.
        if (obj == null) {
            ((org.omg.CORBA_2_3.portable.OutputStream)out).write_value(null);
            return;
        }
        List al = (List)obj;
        String rvstr = (String)al.get(0);

        // A different name in the value (or none selected yet) switches the selected type before
        // writing; only the inner value, not the name, is written to the stream.
        if (!rvstr.equals(selectedRVstr)) {
            selectedRVstr = rvstr;
            selectedRV = IdlRegValtype.stringToType(selectedRVstr, selectedRV);
        }

        if (selectedRV != null)
            selectedRV.write(out, al.get(1));
    }

    public boolean compare(TypeBase tb) {
        if (!selected)
            return true; // no need to compare
	
        if (!type().equal(tb.type()))
            return false;

        return true;

    }

    public TypeBase cloneType() {
        CTRegValueList nt = new CTRegValueList();
        nt.__typeCode = __typeCode;
        nt.disName = disName;
        nt.dmtn = dmtn;
        nt.dn = dn;
        nt.id = id;
        nt.rdn = rdn;
        nt.val = val;

        nt.rvList = new Vector();

        for (int ii=0;ii<rvList.size();ii++){
        	
		String every = (String) rvList.get(ii);

		nt.rvList.add(every);
		
		// The entry equal to selectedRVstr is the one selected in the clone.
		if (every.equals(selectedRVstr)){
			
			nt.selectedRV = IdlRegValtype.stringToType(every, selectedRV);
			nt.selectedRVstr = every;
			
		}
		
        }

        nt.selected = selected;
	
        return nt;
    }

    public void getValueFromTree() {
        if (check) {
            val = null;
        } else {
            List al = new Vector();
            al.add(selectedRVstr);
            selectedRV.getValueFromTree();
            al.add(selectedRV.val);
            val = al;
        }
    }

    public String printValueWithName(Object obj) {
        if (obj instanceof List) {
            List list = (List)obj;
           return selectedRV.printValueWithName(list.get(1));
        } else {
            System.out.println("Please check ---- " + dn);
            return super.printValueWithName(obj);
        }

    }

}
