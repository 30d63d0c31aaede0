/*
 * Builds and caches the runtime type description for a top-level typedef, struct, union, enum,
 * sequence or array node. toType picks the kind from len and type, fills the matching CT object
 * from the body text val with regular expressions, stores it in ctType and hands callers a clone.
 * Member and element types come from the inherited getIncludedType, so building one type may build
 * others. Unions also use stype, the discriminator type, from which getCaseInstance turns each
 * case label into a typed value.
 */
package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTDeclaration;
import com.brisanix.mnq.tool.idl.type.CTDefaultValue;
import com.brisanix.mnq.tool.idl.type.CTEnum;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.CTStruct;
import com.brisanix.mnq.tool.idl.type.CTUnion;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The node for typedef and struct. only for that of the top level
 *
 */
public class IdlType extends IdlBase {
    /**
     * Either a kind keyword (struct, union, enum, sequence) or, for a plain typedef or array, the
     * aliased type's name passed to getIncludedType.
     */
    public String type;

	/**
	 * Discriminator type name of a union; getCaseInstance builds a type from it for each label.
	 */
	public String stype;

    /**
     * Element text of a sequence, split by getSequenceBound into element type and bound.
     */
    public String itype;
    
    /**
     * A positive value makes toType build an array of that length, whatever type holds.
     */
    public int len = 0;
    
    /**
     * The built type is cached. Every call to toType, the first included, gets a clone, so
     * callers can change it without touching the cache.
     */
    private TypeBase ctType = null;
    
    /*
     * 得到该节点完整的描述信息
     */
    public String toCompleteString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toCompleteString());
        buf.append("type -- "+ this.type+"\n");
        buf.append("stype -- "+ this.stype+"\n");
        buf.append("itype -- "+ this.itype+"\n");
        buf.append("len -- "+ this.len+"\n");
        
        return buf.toString();
    }
    
    /*
     *	递归处理包含的IdlBase
     */	
    public void recurContent() {
        // A typedef has no nested declarations to walk; only the prefix is set.
        prefix = getPrefix();
    }
    
    public String getIconName() {
        return "type.gif";
    }
    
    /**
     * An array's element is an anonymous sequence when type is "sequence", otherwise the type
     * named by type.
     */
    private TypeBase findArrayElementType() {
        if (type.equalsIgnoreCase("sequence")) {
           return getSequenceType();
        } else {
           return getDeclaratorType();
        }
    }
    
    /**
     * The kinds are tried in order with len first, so a node with a positive len is always built
     * as an array.
     */
    public TypeBase toType() {        
        if (ctType != null) {
            return ctType.cloneType();
        }
        
        if (len > 0) {
            CTArray ctType = new CTArray();
            ctType.dn = this.cName;
            ctType.rdn = this.sName;
            ctType.id = this.id();
            ctType.len = this.len;
            // withAliasName is true because this array carries the typedef's own name; the
            // anonymous arrays below set it false.
            ctType.withAliasName = true;
            ctType.t_in = findArrayElementType();
            
            this.ctType = ctType;
            return ctType.cloneType();
        } else if (type.equalsIgnoreCase("struct")) {
            CTStruct ctType = new CTStruct();
            ctType.dn = this.cName;
            ctType.rdn = this.sName;
            ctType.id = this.id();
            
            getStructMems(ctType.mems, ctType.memType);
            
            this.ctType = ctType;
            return ctType.cloneType();
        } else if (type.equalsIgnoreCase("union")) {
            CTUnion ctType = new CTUnion();
            ctType.dn = this.cName;
            ctType.rdn = this.sName;
            ctType.id = this.id();
            
            // The union keeps a reference back to this node.
            ctType.idlType = this;

            // disType, mems and the member-type list grow together, one entry per case, with the
            // default member last.
            getUnionMems(ctType.disType, ctType.mems, ctType.getMemType());
            
            this.ctType = ctType;
            return ctType.cloneType();
        } else if (type.equalsIgnoreCase("enum")) {
            CTEnum ctType = new CTEnum();
            ctType.rdn = this.sName;
            ctType.dn = this.cName;
            ctType.id = this.id();

            getEnumMems(ctType.mems);    
            
            this.ctType = ctType;
            return ctType.cloneType();
        } else if (type.equalsIgnoreCase("sequence")) {
            CTSequence ctType = new CTSequence();
            ctType.rdn = this.sName;
            ctType.dn = this.cName;
            ctType.id = this.id();

            IdlBase.SeqBound sbound = getSequenceBound(this.itype);
            ctType.t_in = getIncludedType(sbound.itype);
            ctType.bound = sbound.bound;
            
            this.ctType = ctType;
            return ctType.cloneType();
        } else {
            CTDeclaration ctType = new CTDeclaration();
            ctType.rdn = this.sName;
            ctType.dn = this.cName;
            ctType.id = this.id();
            ctType.t_in = getDeclaratorType();
            
            this.ctType = ctType;
            return ctType.cloneType();
        }
    }
      
    /**
     * In the case pattern group 1 is the label, group 2 the member type, and groups 3 and 4 the
     * name and array size from BNFTool.declarator; this numbering holds only while param_type_spec
     * adds no capturing groups.
     */
    private void getUnionMems(List disType, List mems, List memType) {
        String tsubReg = "\\s*";       
        String tonestop = "\\s+";
        
        String param_type_spec = BNFTool.param_type_spec;

        String paramType = "(" +   param_type_spec + ")";
        String case_instance = "(?>')?(\\S+)(?>')?";
        String case_part =  "(?>case)\\s+" + case_instance + tsubReg + ":" + tsubReg + paramType;
        case_part = case_part + tonestop + BNFTool.declarator;
        case_part = case_part + tsubReg + ";";
        
        Pattern casePart = Pattern.compile(case_part, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = casePart.matcher(val);
        while( m.find() ) {
            
            String declaName = m.group(3);
            String declaType = m.group(2).replaceAll("\\s+", "").replaceAll("::_", "::");
            
            // The label text is kept as found, e.g. "3", "TRUE" or "::Color::RED", and typed later
            // by getCaseInstance.
            String sCaseInstance = m.group(1);
            
            // A positive size wraps the member in an anonymous CTArray of that length.
            int arraySize = BNFTool.parsePositiveIntConst(m.group(4));
            if( arraySize > 0 ) {
                mems.add(declaName);
                
                CTArray anonymousArray = new CTArray();
                anonymousArray.dn = "AnonymousArray";
                anonymousArray.rdn = "AnonymousArray";
                anonymousArray.id = "";
                anonymousArray.len = arraySize;
                anonymousArray.withAliasName = false;

                anonymousArray.t_in = getIncludedType(declaType);
                
                memType.add(anonymousArray);
            } else {
                mems.add(declaName);
                memType.add(declaType);
            }
            
            disType.add(getCaseInstance(sCaseInstance));
        }
        
        // Only the first default branch is read, since it is matched with if rather than while;
        // here the declarator's groups become 2 and 3.
        String default_part = "(?>default)" + tsubReg + ":" + tsubReg; 
        default_part = default_part + paramType + tonestop + BNFTool.declarator + ";";
        
        Pattern defualtPart = Pattern.compile(default_part, Pattern.DOTALL | Pattern.MULTILINE);
        m = defualtPart.matcher(val);
        if(m.find()) {
            String declaName = m.group(2);
            String declaType = m.group(1).replaceAll("\\s+", "").replaceAll("::_", "::");
            
            int arraySize = BNFTool.parsePositiveIntConst(m.group(3));
            if( arraySize > 0 ) {
                mems.add(declaName);
                
                CTArray anonymousArray = new CTArray();
                anonymousArray.dn = "AnonymousArray";
                anonymousArray.rdn = "AnonymousArray";
                anonymousArray.id = "";
                anonymousArray.len = arraySize;
                anonymousArray.withAliasName = false;

                anonymousArray.t_in = getIncludedType(declaType);
                
                memType.add(anonymousArray);
            } else {
                mems.add(declaName);
                memType.add(getIncludedType(declaType));
            }
            
            disType.add(getCaseInstance("default"));
        }

    }
    
    /**
     * Each call builds the discriminator type again from stype and stores the label in its val;
     * "default" gets a CTDefaultValue whatever that type is.
     */
    private TypeBase getCaseInstance( String caseStr ) {
        TypeBase disType = getIncludedType(this.stype);
        if( caseStr.equalsIgnoreCase("default")) {
            disType.val = new CTDefaultValue();
            return disType;
        }
        
        if( disType instanceof CTBasic ) {
            CTBasic bt = (CTBasic)disType;
            // Only "true", in any case, gives TRUE; every other label gives FALSE.
            if( bt.rdn.equalsIgnoreCase("boolean") ) {
                if( caseStr.equalsIgnoreCase("true")) {
                    bt.val = Boolean.TRUE;
                } else {
                    bt.val = Boolean.FALSE;
                }
                return bt;
            }
            
            // A char label keeps only its first character.
            if( bt.rdn.equalsIgnoreCase("char")) {
                bt.val = new Character(caseStr.charAt(0));
            }  
            
            // Unsigned kinds go into signed Java wrappers of the same width (as CTBasic reads
            // them), so a label above the signed range, e.g. 40000, is parsed unsigned and kept
            // as its bits.
            if( bt.rdn.equalsIgnoreCase("short")) {
                // Labels must be plain decimal text for these constructors and parsers, or a
                // NumberFormatException is thrown.
                bt.val = new Short(caseStr);
            } else if( bt.rdn.equalsIgnoreCase("long")) {
                bt.val = new Integer(caseStr);
            } else if( bt.rdn.equalsIgnoreCase("long long") ||
                       bt.rdn.equalsIgnoreCase("longlong")) {
                bt.val = new Long(caseStr);
            } else if( bt.rdn.equalsIgnoreCase("unsigned short") ||
                       bt.rdn.equalsIgnoreCase("unsignedshort")) {
                // For example 40000 is cast to the short -25536.
                bt.val = new Short((short) Integer.parseUnsignedInt(caseStr));
            } else if( bt.rdn.equalsIgnoreCase("unsigned long") ||
                       bt.rdn.equalsIgnoreCase("unsignedlong")) {
                // For example 4000000000 is stored as the int -294967296.
                bt.val = new Integer(Integer.parseUnsignedInt(caseStr));
            } else if( bt.rdn.equalsIgnoreCase("unsigned long long") ||
                       bt.rdn.equalsIgnoreCase("unsignedlonglong")) {
                bt.val = new Long(Long.parseUnsignedLong(caseStr));
            }
            
            return bt;
        } else if( disType instanceof CTEnum ) {
            CTEnum et = (CTEnum)disType;
            // A scoped label like "::Color::GREEN" is cut to "GREEN" and matched without case
            // against mems; with mems [RED, GREEN] val becomes 1, and a label that matches no
            // member leaves val unset here.
            caseStr = caseStr.trim();
            int index = caseStr.lastIndexOf("::");
            
            if(index >= 0) {
            	caseStr = caseStr.substring(index+2);
            }
            
            for(int i = 0; i < et.mems.size(); i++) {
                if( caseStr.equalsIgnoreCase((String)et.mems.get(i)) ) {
                    et.val = new Integer(i);
                    break;
                }
            }
            
            return et;
        } else {
            // Any other discriminator type comes back without a value.
            return disType;
        }
    }
    
    /**
     * Works like the value-type member scan but with no visibility keyword, so the type is group 1
     * and the declarator list group 2; all declarators of a sequence-typed line share one
     * CTSequence object.
     */
    private void getStructMems(List mems, List memType) {
        String tsubReg = "\\s*";
        String ms = tsubReg + ";";
        
        String param_type_spec = BNFTool.param_type_spec;
        
        
        String sequence_tail = "\\s*\\<\\s*[^\\>]*\\>";
        sequence_tail = "sequence" + sequence_tail;
        String member_type = "(" +   
                               param_type_spec +
                               "|" +
                               "(?>" + sequence_tail + ")" +
                               ")"; 
        
        String member_desc = 
                member_type + "\\s+" +
                "(" + BNFTool.declarators + ")" + 
                ms;
        
        Pattern memberDesc = Pattern.compile(member_desc, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = memberDesc.matcher(val);
        while(m.find()) {
            String declaNames = m.group(2);
            String declaType = m.group(1).replaceAll("\\s+", "").replaceAll("::_", "::");
            
            CTSequence seq = null;
            boolean isSeq = false;
            if( declaType.matches("sequence\\<[^\\>]*\\>") ) {
                seq = new CTSequence();
                seq.rdn = "AnonymousSequence";
                seq.dn = "AnonymousSequence";
                seq.id = "";
                seq.withAliasName = false;

                String tmpseq = declaType.substring("sequence<".length(), 
                                        declaType.length() - ">".length());
                IdlBase.SeqBound sb = getSequenceBound(tmpseq);
                seq.t_in = getIncludedType(sb.itype);
                seq.bound = sb.bound;
                
                isSeq = true;
            }
            
            // Each declarator adds one name to mems and one type to memType, keeping the two lists
            // parallel.
            Matcher declarNameP = Pattern.compile(BNFTool.declarator, Pattern.DOTALL | Pattern.MULTILINE).matcher(declaNames);
            while(declarNameP.find()) {
                String declaName = declarNameP.group(1);
                
                // Only a positive size wraps the member in an anonymous CTArray; one dimension is
                // read.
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
                        anonymousArray.t_in = getIncludedType(declaType);
                    }
                    
                    memType.add(anonymousArray);
                } else {
                    mems.add(declaName);
                    if( isSeq ) {
                        memType.add(seq);
                    } else {
                        memType.add(getIncludedType(declaType));
                    }
                }
            }
        }
    }
    
    /**
     * Every identifier match in val is taken in order, so an enumerator's position in mems is the
     * number getCaseInstance stores for it.
     */
    private void getEnumMems(List mems) {
        Pattern p = Pattern.compile(BNFTool.identifier_catch, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(val);
        while( m.find() ) {
            mems.add(m.group(1));
        }
    }
    
    private TypeBase getSequenceType() {
        // The array's element is an anonymous sequence: itype holds its element type and bound,
        // e.g. "long,5".
        CTSequence seq = new CTSequence();
        seq.rdn = "AnonymousSequence";
        seq.dn = "AnonymousSequence";
        seq.id = "";
        seq.withAliasName = false;
        IdlBase.SeqBound sb = getSequenceBound(itype);
        seq.t_in = getIncludedType(sb.itype);
        seq.bound = sb.bound;
        return seq;
    }
    
    /**
     * The aliased type is resolved through the inherited getIncludedType; a plain typedef wraps
     * the result in a CTDeclaration.
     */
    private TypeBase getDeclaratorType() {
        return getIncludedType(type);
    }
}
