/*
 * Turns one IDL value type node into runtime type descriptions. toType wraps the CTRegValue built
 * by toType__ in a CTRegValueList that also names related value types. toType__ fills that
 * CTRegValue from the node's flags, parents and members, then registers its factory with the ORB.
 * Members come from getValMems, which scans the body text val with regular expressions and passes
 * each member type to getIncludedType; that resolves names through Warehouse.cname2node or a
 * scoped lookup and may build other nodes' types in turn. The inBuild field is the state shared
 * across that recursion, and it is set only while members are read.
 */
package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTRegValue;
import com.brisanix.mnq.tool.idl.type.CTRegValueList;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.StreamValImpl;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.tool.idl.type.ValueFactoryImpl;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA_2_3.ORB;

/**
 *
 * The node which type is tk_value
 *
 */
public class IdlRegValtype extends IdlBase {
    
    private static final Logger LOG = Logger.getLogger(IdlRegValtype.class.getName());
    
	/**
	 * Raw text of the inheritance list; parseInherit reads it only on the first getParent call,
	 * and an empty string means no parents.
	 */
	public String inherit = "";

	/**
	 * Only shown by toCompleteString here; nothing in this class resolves it.
	 */
	public String supports = "";

	/**
	 * This flag and the two below are copied unchanged into every CTRegValue that toType__ builds.
	 */
	public boolean isCustom = false;

	public boolean isAbstract = false;

    public boolean isTruncat = false;
    
    /**
     * Set after the first parse, so later changes to inherit are not read again.
     */
    private boolean            parentsParsed = false;
    /**
     * Full names (cName) of the parents that resolved, in the order of the inheritance text;
     * toType__ gives each CTRegValue this same list object, not a copy.
     */
    private List               parent     = new Vector();

    
    /**
     * Scoped names of related value types, walked depth first by getAllSibling to fill the
     * CTRegValueList.
     */
    public List sibRegvalue = new Vector();
    
    /**
     * The CTRegValue that toType__ is building, while it gets its members: a member of this value
     * type met meanwhile, also in the type of one of those members, gets it, so two value types
     * that hold each other are not built one inside the other without end.
     */
    private CTRegValue inBuild = null;
    
    public List getParent() {
    	parseInherit();
    	return parent;
    }
    
    /*
     * 得到该节点完整的描述信息
     */
    public String toCompleteString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toCompleteString());
        buf.append("inherit -- "+ this.inherit+"\n");
        buf.append("supports -- "+ this.supports+"\n");
        buf.append("isCustom -- "+ this.isCustom+"\n");
        buf.append("isAbstract -- "+ this.isAbstract+"\n");
        buf.append("isTruncat -- "+ this.isTruncat+"\n");

        return buf.toString();
    }
    
    private void parseInherit() {
        if (parentsParsed) {
            return;
        }
        
        if (inherit.equalsIgnoreCase("")) {
            parentsParsed = true;
            return;
        }
        
        // Each match of the scoped-name pattern is one parent; whitespace is dropped and "::_"
        // becomes "::", so ":: M :: _V" is looked up as "::M::V".
        Pattern p = Pattern.compile(BNFTool.scoped_name, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(inherit);
        while( m.find() ) {
            
            String name = m.group(0).replaceAll("\\s+", "").replaceAll("::_", "::");
            IdlBase node = null;
            // A name starting with "::" is looked up directly in the global table; any other name
            // is resolved from this node's scope.
            if (!name.startsWith("::")) {
                node = scoped_name( cName , name);
            } else {
                node = (IdlBase)Warehouse.cname2node.get(name.replaceAll("::_", "::"));
            }
            // An unresolved parent is logged and skipped, so parent can hold fewer names than
            // inherit lists.
            if( null == node ) {
                LOG.severe(fn.cName+" : cant' find "+name);
                continue;
            }
            parent.add(node.cName);
        }
        parentsParsed = true;
    }
    
    /*
     *	递归处理包含的IdlBase
     */	
     public void recurContent() {
        // Each finder gets the text returned by the one inside it, so the body passes through
        // attributes, types, exceptions, operations and constants in that order; the last result
        // is not kept.
        BNFTool.findConst(
                BNFTool.findOperations(
                BNFTool.findExceptions(
                BNFTool.findTypes(
                BNFTool.findAttrs(val, sibling, cName, (IdlFile)this.fn),
                sibling, cName, (IdlFile)this.fn),
                sibling, cName, (IdlFile)this.fn),
                sibling, cName, (IdlFile)this.fn), 
                sibling, cName, (IdlFile)this.fn);
        // Every node now in sibling is processed in turn, which walks nested declarations depth
        // first.
        for( int i = 0 ; i < sibling.size() ; ++i) {
            IdlBase child = (IdlBase)sibling.get(i);
            child.recurContent();
        }
        
        prefix = getPrefix();
    }
    
     
     public String getIconName() {
		 return "valType.gif";
     }
	
     /**
      * 
      * Theory one RepoId\name with the CTRegValueList
      * one to one
      * 
      */
     public TypeBase toType() {
     	// Each call builds a new list and, through toType__, a new CTRegValue whose factory is
     	// registered again.
     	CTRegValueList rvl = new CTRegValueList();
     	rvl.rdn = "RegValue";
     	
     	// Add selected regValue
     	rvl.selectedRV = this.toType__();
     	// This node's own name goes into rvList before any related names.
     	rvl.selectedRVstr = this.cName;
     	rvl.rvList.add(rvl.selectedRVstr);
     	
     	// Add sibling regValue
     	getAllSibling(rvl.rvList, this);
     	
     	return rvl;
     }
     
     /**
      * Appends each name of rv.sibRegvalue that resolves, then recurses into that node, so a
      * related type's own relations follow its name. Names are added as written, unresolved ones
      * are skipped, and a resolved node that isn't an IdlRegValtype makes the cast throw
      * ClassCastException.
      */
     public void getAllSibling(List l, IdlRegValtype rv) {
     	
     	for(int i = 0; i < rv.sibRegvalue.size();i++) {
     		IdlRegValtype irv = null;
     		String name = (String)rv.sibRegvalue.get(i);
     		IdlBase node = (IdlBase)Warehouse.cname2node.get(name.replaceAll("::_", "::"));
     		if(null != node) {
     			irv = (IdlRegValtype)node;
     			// Add into the sibling regValue list
     			l.add(name);
     			//recur to add the it's sibling regValue
     			this.getAllSibling(l, irv);
     		}
     	}
     }
    
    /*
     * Theory the tk_value itself, maybe is as nest for other tk_value
     */
    public TypeBase toType__() {
        // No result is cached: every call builds a new CTRegValue, fills its members and registers
        // its factory with the ORB under rv.id once the members are in place.
        CTRegValue rv = new CTRegValue();
        rv.rdn = sName;
        rv.dn = cName;
        rv.id = id();
        rv.isAbstract = isAbstract;
        rv.isCustom = isCustom;
        rv.isTruncat = isTruncat;
        
        rv.instance = new ValueFactoryImpl(rv);
        
        // 将自身对应的Streamable类注册
        rv.streamVal = new StreamValImpl(rv.id, rv);
               
            
        // 继承关系
        rv.inherit = getParent();
        
        // 得到regValue的普通成员
        inBuild = rv;
        // The finally clears inBuild even when reading members throws, so a later lookup never
        // gets the half-built value of a failed call.
        try {
            getValMems(rv.mems, rv.memType,rv.memPubPri, rv);
        } finally {
            inBuild = null;
        }
        
        ((ORB)TypeBase.orb).register_value_factory(rv.id, rv.instance);
       
        return rv;
    }
    
    /**
     * Each member declarator adds one entry to mems, memType and memPubPri, so the three lists
     * stay parallel: "public long a, b[4];" gives [a, b], [long, array of 4 long] and [true,
     * true].
     */
    private void getValMems(List mems, List memType, List memPubPri, CTRegValue  rv) {
        String tsubReg = "\\s*";
        String ms = tsubReg + ";";
    
        String param_type_spec = BNFTool.param_type_spec;  
        // The element text may not contain '>', so the match ends at the first '>' after
        // "sequence".
        String sequence_tail = "\\s*\\<\\s*[^\\>]*\\>";
        sequence_tail = "sequence" + sequence_tail;
        
        // Group 1 is the visibility keyword; in the full member pattern the type is group 2 and
        // the declarator list group 3, which holds only while BNFTool.param_type_spec adds no
        // capturing groups of its own.
        String pub_priRegex = "((?>public)|(?>private))";
        String member_type = "(" +   
                               param_type_spec +
                               "|" +
                               "(?>" + sequence_tail + ")" +
                               ")"; 
        
        String member_desc = 
                pub_priRegex + "\\s+" + 
                member_type + "\\s+" +
                "(" + BNFTool.declarators + ")" + 
                ms;
        
        Pattern valMemP = Pattern.compile(member_desc, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher valMemM = valMemP.matcher(val);
        while(valMemM.find()) {
            String pubPri = valMemM.group(1);
            String decls = valMemM.group(3);
            // Whitespace is removed first, so "sequence < long , 5 >" becomes "sequence<long,5>"
            // and "unsigned long" becomes "unsignedlong".
            String memberType = valMemM.group(2).replaceAll("\\s+", "").replaceAll("::_", "::");
            
            // 处理当前分句是否是序列，并做处理
            CTSequence seq = null;
            boolean isSeq = false;
            if( memberType.matches("sequence\\<[^\\>]*\\>") ) {
                seq = new CTSequence();
                seq.rdn = "AnonymousSequence";
                seq.dn = "AnonymousSequence";
                seq.id = "";
                seq.withAliasName = false;

                // Strips "sequence<" and ">", leaving e.g. "long,5" for getSequenceBound to split
                // into element type and bound; the element goes through the inherited one-argument
                // getIncludedType.
                String tmpseq = memberType.substring("sequence<".length(), 
                                        memberType.length() - ">".length());
                IdlBase.SeqBound sb = getSequenceBound(tmpseq);
                seq.t_in = getIncludedType(sb.itype);
                seq.bound = sb.bound;
                
                isSeq = true;
            }
            
            // When the type is a sequence, all declarators on the line share the same CTSequence
            // object.
            Matcher declarNameP = Pattern.compile(BNFTool.declarator, Pattern.DOTALL | Pattern.MULTILINE).matcher(decls);
            while(declarNameP.find()) {
                String declaName = declarNameP.group(1);
                
                // Only a positive size from group 2 wraps the member in an anonymous CTArray of
                // that length; one dimension is read.
                int arraySize = BNFTool.parsePositiveIntConst(declarNameP.group(2));
                if( arraySize > 0 ) {
                    mems.add(declaName);
                    
                    CTArray anonymousArray = new CTArray();
                    anonymousArray.dn = "AnonymousArray";
                    anonymousArray.rdn = "AnonymousArray";
                    anonymousArray.id = "";
                    anonymousArray.len = arraySize;
                    anonymousArray.withAliasName = false;
                    
                    if( isSeq ) {
                        anonymousArray.t_in = seq;
                    } else {
                    	anonymousArray.t_in = getIncludedType(memberType, rv);
                    }
                    
                    memType.add(anonymousArray);
                    
                } else {
                    mems.add(declaName);
                    if( isSeq ) {
                        memType.add(seq);
                    } else {
                        memType.add(getIncludedType(memberType, rv));
                    }
                }
                
                // Anything but "public", which the pattern limits to "private", records false.
                if(pubPri.equals("public")) {
                	memPubPri.add(Boolean.valueOf(true));
                } else {
                	memPubPri.add(Boolean.valueOf(false));
                }
            }
        }
    }
    
    
    /**
     * Named nodes become their own type; a name that isn't found falls through to the basic-type
     * table below.
     */
    private TypeBase getIncludedType(String name, CTRegValue rv) {
        IdlBase node = null;
        if (name.startsWith("::")) {
            node = (IdlBase)Warehouse.cname2node.get(name.replaceAll("::_", "::"));
        } else {
            node = scoped_name(cName, name);
        }
        
        if (node != null) {
            if (node instanceof IdlType) {
                return ((IdlType)node).toType();
            } else if (node instanceof IdlInterface) {
                return ((IdlInterface)node).toType();
            } else if (node instanceof IdlBoxValtype) {
                return ((IdlBoxValtype)node).toType();
			} else if (node instanceof IdlRegValtype) {
				// A member that refers to its own value type, or to one whose members are being
				// got further up, gets the CTRegValue still being built, which avoids endless
				// recursion.
				if (node.equals(this)) {
					return rv;
				} else if (((IdlRegValtype)node).inBuild != null) {
					return ((IdlRegValtype)node).inBuild;
				} else {
					// A value type not in build goes through toType, so the member gets a
					// CTRegValueList rather than a bare CTRegValue.
					return ((IdlRegValtype)node).toType();
				}
            } else {
                // After this message the name is still mapped through the basic-type table below.
                System.out.println("Wrong in getIncludedType() of IdlRegValtype: "+node.content);
            }
        } 
        
        // Names are compared without case, and joined forms such as "unsignedlong" match the
        // whitespace-free names getValMems passes in.
        CTBasic bt = new CTBasic();
        if(name.equalsIgnoreCase("float")) {
            bt.rdn = "float";
        } else if(name.equalsIgnoreCase("double")) {
            bt.rdn = "double";
        } else if(name.equalsIgnoreCase("long double") ||
                  name.equalsIgnoreCase("longdouble")) {
            bt.rdn = "long double";
        } else if( name.equalsIgnoreCase("short")) {
            bt.rdn = "short";
        } else if( name.equalsIgnoreCase("long")) {
            bt.rdn = "long";
        } else if( name.equalsIgnoreCase("long long") ||
                   name.equalsIgnoreCase("longlong")) {
            bt.rdn = "long long";
        } else if( name.equalsIgnoreCase("unsigned short") ||
                   name.equalsIgnoreCase("unsignedshort")) {
            bt.rdn = "unsigned short";
        } else if( name.equalsIgnoreCase("unsigned long") ||
                   name.equalsIgnoreCase("unsignedlong")) {
            bt.rdn = "unsigned long";
        } else if( name.equalsIgnoreCase("unsigned long long") ||
                   name.equalsIgnoreCase("unsignedlonglong")) {
            bt.rdn = "unsigned long long";
        } else if( name.equalsIgnoreCase("char")) {
            bt.rdn = "char";
        } else if( name.equalsIgnoreCase("wchar")) {
            bt.rdn = "wchar";
        } else if( name.equalsIgnoreCase("boolean")) {
            bt.rdn = "boolean";
        } else if( name.equalsIgnoreCase("octet")) {
            bt.rdn = "octet";
        } else if( name.equalsIgnoreCase("any")) {
            bt.rdn = "any";
        } else if( name.matches("string(\\<[^\\>]*\\>)?")) {
            bt.rdn = "string";
            int begin = name.indexOf("<");
            int end = name.indexOf(">");
            if( end > begin ) {
                bt.bound = BNFTool.parsePositiveIntConst(name.substring(begin + 1, end));
            }
        } else if( name.matches("wstring(\\<[^\\>]*\\>)?")) {
            bt.rdn = "wstring";
            int begin = name.indexOf("<");
            int end = name.indexOf(">");
            if( end > begin ) {
                bt.bound = BNFTool.parsePositiveIntConst(name.substring(begin + 1, end));
            }
        } else if( name.equalsIgnoreCase("void")) {
            bt.rdn = "void";
        } else if( name.equalsIgnoreCase("Object")) {
            bt.rdn = "Object";
        } else {
            // Any name not matched above is treated as a string.
            bt.rdn = "string";    
        }
        
        // For example a long member gets the id "IDL:*long*:1.0".
        bt.id = "IDL:*" + bt.rdn + "*:1.0";
        return bt;
    }
    
    /**
     * Returns a freshly built CTRegValue, not a list, for the named value type; if the name
     * doesn't resolve to an IdlRegValtype, a message is printed and rv is returned as passed in.
     */
    public static TypeBase stringToType(String cName, TypeBase rv) {
    	IdlBase node = null;
    	node = (IdlBase) Warehouse.cname2node.get(cName.replaceAll("::_", "::"));

    	if (node != null) {
    		if (!(node instanceof IdlRegValtype)) {
    			System.out.println(cName + " cant' be found!");
    		} else {
    			rv = ((IdlRegValtype)node).toType__();
    		}
    	} else {
			System.out.println(cName + " cant' be found!");
		}
    	return rv;
    }
}
