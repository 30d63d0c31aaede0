package com.brisanix.mnq.tool.idl.type;

import com.brisanix.mnq.cmtree.CMTreeMain;
import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.PRIVATE_MEMBER;
import org.omg.CORBA.PUBLIC_MEMBER;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;

/**
 * User type to treat IDL valuetypes.
 *
 */
public class CTRegValue extends TypeBase {

	
	 // Member names as defined in the IDL file
    public List mems = new Vector();
   
    // corresponding member types
    public List memType  = new Vector();
    public List memPubPri = new Vector();
    public StreamValImpl streamVal;
    public ValueFactoryImpl instance;
    
    // inherit value types
    public List inherit = null;
    
    // all inherit value types
    public List allInherit = null;
    public boolean isGetInheritMem = false;
    // same with mems/memType/memPubPri, including inherited members
    public List mems_ = new Vector();
    public List memType_ = new Vector(); 
    public List memPubPri_ = new Vector();
  

    // any abstract or custom value types?
    public boolean isCustom = false;
    public boolean isAbstract = false;
    // indicates if the valuetype is declared truncatable or not
    public boolean isTruncat = false;

    
    public CTRegValue() {
        valType = "java.util.List";
    }

    
    /**
     * This method gets all inherit valuetypes, include grandfather, grand grandfather ....,
     * and stores them into the parameter l.
     * @param m the valuetype whose parents are collected
     * @param l the list receiving the parent names
     */
    public void getAllInherit (IdlRegValtype m, List l){
    	
    	// Names here may carry a "::_" prefix, which is rewritten to "::" before each Warehouse
    	// lookup; names not found in Warehouse.cname2node are kept in l but not walked further.
    	List every = m.getParent();
    	
    	l.addAll(every);
    	
    	for (int ii=0; ii<every.size(); ii++){
    		
    		String member = (String) every.get(ii);
    		
    		member = member.replaceAll("::_", "::");
    		
    		IdlRegValtype result = (IdlRegValtype) Warehouse.cname2node.get(member);
    		
    		if (result != null) {
        		
        		// Recursion follows each parent depth first, so l holds a name once per path
        		// reaching it and a cyclic parent chain would never end.
        		getAllInherit(result, l);
        		
        	}
    		
    	}
    	
    }
    
    
   
    /**
     * Flattens own and inherited members into mems_, memType_ and memPubPri_, keeping the three
     * lists index-aligned; runs only once per instance, guarded by isGetInheritMem.
     */
    public void getAllInheritMem(){
    	
    	if(isGetInheritMem) return;
    	
    	List parent = new Vector();
    	
    	// Direct parents come first in the list, then their ancestors are appended depth first
    	// behind them.
    	parent.addAll(inherit);
    	
    	for (int ii=0;ii<inherit.size();ii++){
    		
    		String member = (String) inherit.get(ii);
    		
			member = member.replaceAll("::_", "::");
    		
    		IdlRegValtype result = (IdlRegValtype) Warehouse.cname2node.get(member);
    		
    		if (result != null) {
        		
        		getAllInherit(result, parent);
        		
        	}
    		
    	}
    	
    	allInherit = parent;
    	
    	int totalH = parent.size();
    	
    	// members of the most distant ancestors come first
    	for (int ii=totalH-1; ii>=0; ii--){
    		
    		String member = (String) parent.get(ii);
    		
    		member = member.replaceAll("::_", "::");
    		
    		IdlRegValtype result = (IdlRegValtype) Warehouse.cname2node.get(member);
    		
    		if (result != null) {
    			
        		CTRegValue startTree = (CTRegValue) result.toType__();
        			    
        		mems_.addAll(startTree.mems);
        		memType_.addAll(startTree.memType);
        		memPubPri_.addAll(startTree.memPubPri);
        		
        	}
    		
    	}
    	
    	// The type's own members are appended last, after every inherited member.
    	mems_.addAll(mems);
    	memType_.addAll(memType);
    	memPubPri_.addAll(memPubPri);
    	
    	isGetInheritMem = true;
    }
    
   
    public TypeBase cloneType() {
    	
    	// The flattened lists are built before copying so the clone shares a finished state and
    	// need not rebuild them.
    	getAllInheritMem();
    	
        CTRegValue nt = new CTRegValue();

        nt.__typeCode = __typeCode;
        nt.disName = disName;
        nt.dmtn = dmtn;
        nt.dn = dn;
        nt.id = id;
        nt.rdn = rdn;
        nt.val = val;

        nt.instance = new ValueFactoryImpl(nt);
        nt.streamVal = new StreamValImpl(nt.id, nt);
        
        // copy all members
        nt.mems = mems;
        
        nt.memType  = new Vector();

        for (int ii=0;ii<memType.size();ii++){
        	
        	// A member whose type is this valuetype itself is kept as the same object, since
        	// cloning it would recurse without end.
        	if (memType.get(ii).equals(this)){
        		
        		// Pointer
        		
        		nt.memType.add(this);
        	}
        	
        	
        	else{
        		
        	TypeBase every = (TypeBase) memType.get(ii);

        	TypeBase clone = every.cloneType();
        	
        	nt.memType.add(clone);
        	
        	}
        } 


        nt.memPubPri = memPubPri; // Boolean objects
        nt.isAbstract = isAbstract;
        nt.isCustom = isCustom;
        nt.isTruncat = isTruncat;
        nt.inherit = inherit;
        nt.allInherit = allInherit;
        nt.isGetInheritMem = isGetInheritMem;
        
        nt.mems_ = mems_;
        nt.memType_  = new Vector();

        for (int ii=0;ii<memType_.size();ii++){
        	
        	if (memType_.get(ii).equals(this)){
        		
        		// Pointer
        		
        		nt.memType_.add(this);
        	}
        	
        	
        	else{
        		
        	TypeBase every = (TypeBase) memType_.get(ii);

        	TypeBase clone = every.cloneType();
        	
        	nt.memType_.add(clone);
        	
        	}
        } 


        nt.memPubPri_ = memPubPri_;

        // register factory again in clone!
        org.omg.CORBA_2_3.ORB orb2 = (org.omg.CORBA_2_3.ORB)orb;
        // The clone has its own factory instance, registered under the same repository id, so the
        // ORB uses it when a value with this id is later read.
        orb2.register_value_factory(nt.id, nt.instance);

        return nt;
    }

    /**
     * Compares member types by index over this type's own members only; tb must be a CTRegValue
     * with at least as many members.
     */
    public boolean compare(TypeBase tb) {
        if (!selected)
            return true;

        if (!type().equal(tb.type()))
            return false;

        for (int i = 0; i < mems.size(); i++) {
            TypeBase t1 = (TypeBase) memType.get(i);
            TypeBase t2 = (TypeBase) ((CTRegValue) tb).memType.get(i);

            if (!t1.compare(t2))
                return false;
        }

        return true;
    }

    /**
     * When the factory yields a StreamValImpl, the decoded member list is taken from it; any other
     * Serializable is returned unchanged.
     */
    public Object read(org.omg.CORBA.portable.InputStream in) {
   		org.omg.CORBA_2_3.portable.InputStream in2 = (org.omg.CORBA_2_3.portable.InputStream)in;

   		Serializable bpo = in2.read_value(id);

   		if (bpo instanceof StreamValImpl) {
   			return ((StreamValImpl)bpo).t_in.val; // List
   		} else {
   			return bpo;
   		}

    }
    
    /**
     * Reads the members in flattened order, ancestors first, one entry per member of mems_; a
     * self-typed member is read as a value of this type, as write_ writes it.
     */
    public Object read_(org.omg.CORBA.portable.InputStream in) {
 		
    	getAllInheritMem();
    	
    	List list = new Vector();
        for (int i = 0; i < mems_.size(); i++) {
        
        TypeBase memType_i = (TypeBase)memType_.get(i);
        
        if (memType_i.equals(this)){
        	//Pointer
        	list.add(read(in));
        }
        
        else{
        list.add(memType_i.read(in));
        }
        }

        return list;
    }

    /**
     * Only the type's own members go into the TypeCode; inherited ones are reached through the
     * base TypeCode built from the first parent.
     */
    public TypeCode type__() {
        // A member of this type itself, or of a type holding it, gets a recursive TypeCode of this
        // id until the whole TypeCode is made.
        __typeCode = orb.create_recursive_tc(id);
        ValueMember[] members = new ValueMember[mems.size()];
        for (int i = 0; i < mems.size(); i++) {
            members[i] = new ValueMember((String)mems.get(i), 
                ((TypeBase)memType.get(i)).id, id, "1.0", 
                ((TypeBase)memType.get(i)).type(), null, 
                ((Boolean)memPubPri.get(i)).booleanValue() ? PUBLIC_MEMBER.value : PRIVATE_MEMBER.value);
        }

        // if 0: VM_NONE.value, 1: VM_CUSTOM.value, 2: VM_ABSTRACT.value
        int mod = 0;
        // Abstract takes precedence over custom when both flags are set.
        if (isAbstract)
            mod = 2;
        else if (isCustom)
            mod = 1;

        TypeCode valCode = null;
        if (inherit.size() > 0) {
            // only the first base type is used
            String member = (String) inherit.get(0);
     	   	member = member.replaceAll("::_", "::");
     	   	IdlRegValtype result = (IdlRegValtype) Warehouse.cname2node.get(member);
     	    
     	   	if (result != null) {
            valCode = result.toType__().type();
     	   	} 
     	   	
        }
        
        // The base stays null when there is no parent or the first parent is not in
        // Warehouse.cname2node.
        return org.omg.CORBA.ORB.init().create_value_tc(id, rdn, (short)mod, valCode, members);
    }

    /**
     * A fresh clone carries the value so the StreamValImpl handed to write_value holds this call's
     * data and not state shared with the template.
     */
    public void write(org.omg.CORBA.portable.OutputStream out, Object obj) {
    	// A null value (that of a member of a value type above it in the tree, which has no node)
    	// goes as a null value.
    	if (obj == null) {
    		((org.omg.CORBA_2_3.portable.OutputStream)out).write_value(null);
    		return;
    	}
    	CTRegValue nt = (CTRegValue)cloneType();

        nt.val = obj;

        org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream)out;

        // put the CTRegValue packed within a StreamVal to the mix. The valfactory
        // knows how to deal with this.
        out2.write_value(nt.streamVal, nt.id);
    }
    
    /**
     * obj must be a list aligned with mems_, one entry per flattened member; a member whose id
     * equals this type's id is written as a null value.
     */
    public void write_(org.omg.CORBA.portable.OutputStream out, Object obj) {
   
    	getAllInheritMem();
    	
    	List list = (List) obj;
		
		for (int ii=0; ii<mems_.size(); ii++){
			
			TypeBase m_i = (TypeBase) memType_.get(ii);
			
			if (m_i.id.equals(this.id)){
				
				//Pointer
				org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream)out;
				
				out2.write_value(null);
				
			} 
			else{
			m_i.write(out, list.get(ii));
			}
			
		}
    }

    /**
     * Gives one value per member of mems_, inherited ones first, as write_ takes them: the console
     * path walks memType_, while the tree path takes one value per child node of dmtn. A member of
     * this type itself, or of a value type holding it, is null, written as a null value; in the
     * tree it has no node of its own (MNQmainFrame.addMembers).
     */
    public void getValueFromTree() {
        if (check) {
            val = null;
        } else {
        	
        	getAllInheritMem();
        	
            List al = new Vector();

            // only by console tree, not valuetree
            if (ConfigMan.isConsole()) {
                for (int i = 0; i < memType_.size(); i++) {
                    TypeBase tb = (TypeBase)memType_.get(i);
                    // a CTRegValue itself, not a list of them, is a member of this type or of a
                    // value type holding it (IdlRegValtype.getIncludedType)
                    if (tb instanceof CTRegValue) {
                        al.add(null);
                        continue;
                    }
                    tb.getValueFromTree();

                    al.add(tb.val);
                }

                val = al;                
            } else {
                Enumeration e = dmtn.children();
                while (e.hasMoreElements()) {
                    while (al.size() < memType_.size() && noNode(dmtn, memType_.get(al.size())))
                        al.add(null);
                    MNQMutableTreeNode tn = (MNQMutableTreeNode)e.nextElement();
                    TypeBase tb = (TypeBase)tn.getUserObject();
                    tb.getValueFromTree();

                    al.add(tb.val);
                }
                while (al.size() < memType_.size() && noNode(dmtn, memType_.get(al.size())))
                    al.add(null);
                val = al;
            }
            
        }
    }

    /**
     * A member whose type is that of node or of a node above it (a member of a value type's own
     * type, or of one holding it) has no node of its own (MNQmainFrame.addMembers).
     */
    public static boolean noNode(MNQMutableTreeNode node, Object member) {
        return java.util.Arrays.asList(node.getUserObjectPath()).contains(member);
    }

    /**
     * Shared across all instances so that nested printing reached while one record is being built
     * falls back to the normal format.
     */
    private static boolean isInCM = false;

    public String printValueWithName(Object obj) {
        String result = null;

        getAllInheritMem();
        
        if (CMTreeMain.isCmRec == true)
            {
                // Record mode starts only for the type whose repository id is CMTreeMain.id, or
                // for one inheriting from it, and only when no record is already being built.
                if (isInCM != true &&
                    (id.equalsIgnoreCase(CMTreeMain.id) ||
                     inheritsId(CMTreeMain.id)))
                    {
                        isInCM = true;

                        String DN = "";
                        StringBuffer sb = new StringBuffer();
                        if (obj instanceof List)
                            {
                                List list = (List)obj;
                                sb.append("[\n");

                                for (int i = 0; i < list.size(); i++)
                                    {
                                        try
                                            {
                                                sb.append("\t" + mems_.get(i) + "-->" +
                                                    ((TypeBase)memType_.get(i)).
                                                    printValueWithName(list.get(i)));

                                                // The member named CMTreeMain.name supplies the key
                                                // under which the whole printed record is stored in
                                                // CMTreeMain.dnMap.
                                                if(((String)mems_.get(i)).equalsIgnoreCase(CMTreeMain.name)){
                                                            DN=obtainDN(((TypeBase)memType_.get(i)).printValueWithName(list.get(i)));
                                                 }
                                            }
                                        catch (Exception e)
                                            {
                                                // object is not TypeBase
                                                System.out.println("INFO printValueWithName --2-- " + dn);
                                                sb.append(super.printValueWithName(list.get(i)));
                                            }
                                            if (i != list.size() - 1) sb.append(",");
                                            sb.append("\n");
                                    }

                                sb.append("]");
                            }
                        else
                            {
                                // object is not List
                                System.out.println("INFO printValueWithName --1-- " + dn);
                                sb.append(super.printValueWithName(obj));
                            }

                        result = sb.toString();

                        // If no member matched CMTreeMain.name the record is stored under an empty
                        // key.
                        CMTreeMain.dnMap.put(DN, result);

                        isInCM = false;

                    }
                else result = printValueWithNameNormal(obj);
            }
        else result = printValueWithNameNormal(obj);

        return result;
    }


    /**
     * Values pair with mems_ and memType_ by index, so a list longer than mems_ throws, and the
     * catch prints that entry with the base format.
     */
    private String printValueWithNameNormal(Object obj) {
        // [list]
        if (obj instanceof List) {
            List list = (List)obj;
            String s = "[";
            for (int i = 0; i < list.size(); i++)
                {
                    try
                        {
                            s += (mems_.get(i) + "-->" +
                                ((TypeBase)memType_.get(i)).printValueWithName(list.get(i)));
                        }
                    catch (Exception e)
                        {
                            System.out.println("INFO printValueWithName --2-- " + dn);
                            s += super.printValueWithName(list.get(i));
                                    // object is not TypeBase
                        }
                    if (i != list.size() - 1) s += ", ";
                }

            return s + "]";
        } else {
            // object is not List
            System.out.println("INFO printValueWithName --1-- " + dn);
            return super.printValueWithName(obj);
        }
    }

    /**
     * Whether one of the inherited value types (allInherit holds their scoped names) has the
     * repository id repId.
     */
    private boolean inheritsId(String repId) {
        for (int i = 0; i < allInherit.size(); i++) {
            Object node = Warehouse.cname2node.get(((String) allInherit.get(i)).replaceAll("::_", "::"));
            if (node instanceof IdlRegValtype && ((IdlRegValtype) node).id().equalsIgnoreCase(repId))
                return true;
        }
        return false;
    }

    /**
     * This method shapes attr name ,for example: [[subfamily,poillte],[slope,0.5]] turns
     * to subfamily=poillte#slope=0.5
     * @param sb the printed value
     * @return the joined key/value pairs
     * @throws Exception
     */
    private static String obtainDN(String sb)throws Exception{
	
    String sb_=sb.replaceAll("\\s+", "");
    //[[subfamily, pollute],[slope,0.5]][[subfamily,pollute2],[slope,0.5]]
    
    String result="";
    // Matches innermost two-element brackets with no comma or bracket inside either part;
    // whitespace is already stripped, so "[slope, 0.5]" yields key "slope" and value "0.5".
    String regex="\\[([^,\\[]*),([^,\\]]*)\\]";
    Pattern p = Pattern.compile(regex,Pattern.DOTALL | Pattern.MULTILINE); 
    Matcher m =p.matcher(sb_);
    while(m.find()){
        String key=m.group(1);
        String value=m.group(2);
        if(result.equals(""))
          result=key+CMTreeMain.sepVal+value;
        else
          result=result+CMTreeMain.sepDN+key+CMTreeMain.sepVal+value;   
    }
    // result is never null here; when nothing matches an empty string is returned.
    if(result==null){
        return sb_;
    }else{
    return result;
    }
    
    }

}
