/*
 * Turns one IDL operation parameter into pieces of generated Java text: its Java type, a
 * client-side declaration with a sample value or holder, and fixed banner comments for the print
 * and init slots of the templates. The constructor stores the names and picks a client variable
 * name once; each getter then derives its text from the parameter's type node (myargs.pt) and from
 * whether myargs is an InArgs. getType4Java resolves the IDL scoped name to a Java class name, and
 * getJavaType and the banner getters recompute mytype through it on every call, so no call order
 * is needed.
 */
package com.brisanix.mnq.codegen;

import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.InArgs;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTEnum;
import com.brisanix.mnq.tool.idl.type.CTInterface;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.CTStruct;
import com.brisanix.mnq.tool.idl.type.CTUnion;
import com.brisanix.mnq.tool.idl.type.TypeBase;

/**
 * <p>Description: Generate java param code for impl</p>
 */
public class GenParam {
    /**
     * Scoped name of the owning interface; getType4Java compares type names against it to tell
     * primitives from declared types and to rewrite nested names.
     */
    private String myinferfaceCname; //used to calc java type
    private Args myargs;
    private String myCname;
    private String mySname;
    /**
     * Stored as given and only handed back by getValue; nothing in this class derives or checks
     * it.
     */
    private String myvalue;
    private String mytype;
    /**
     * Set once per instance, so the declaration from getInitJavaClientParam and any later use
     * through getClientVar name the same variable.
     */
    private String myClientVar;//variable use in client code

    public GenParam(String interfaceCname, Args args, String sName,
                    String value, String cName) {
        myinferfaceCname = interfaceCname;
        myargs = args;
        myCname = cName;
        mySname = sName;
        myvalue = value;
        // Computed here rather than lazily, so repeated getter calls never ask IdlGenUtil for a
        // second name for the same parameter.
        myClientVar =  IdlGenUtil.getNoRepeatStr("clientVar");
    }

    /**
     * Resolves the IDL type name through getType4Java, then maps it to Java text, passing false
     * for an InArgs and true for any other Args kind.
     */
    public String getJavaType(){
        mytype = getType4Java(myinferfaceCname, myargs);
        if(myargs instanceof InArgs){
            ///@todo seq need handle here
            return IdlGenUtil.idlType2javaType(mytype,false);
        }else{
            return IdlGenUtil.idlType2javaType(mytype,true);
        }
    }

    public String getValue(){
        return myvalue;
    }

    public String getClientVar(){
        return myClientVar;
    }

    /**
     * Returns only a fixed marker comment for the implementation template; mytype is refreshed as
     * a side effect, but the returned text does not depend on it.
     */
    public String getPrintJavaParam(){
        mytype = getType4Java(myinferfaceCname, myargs);
        //in param
        if(myargs instanceof InArgs){
            return "/**********************Print inargs 4 impl in args*************************************/";
        } else{
            return "/**********************Print inargs 4 impl out args*************************************/";
        }
    }

    /**
     * Same pattern as getPrintJavaParam, but the marker text is for the client template.
     */
    public String getPrintJavaClientParam(){
        mytype = getType4Java(myinferfaceCname, myargs);
        //in param
        if(myargs instanceof InArgs){
            return "/**********************Print inargs 4 client Inargs*************************************/";
        } else{
            return "/**********************Print inargs 4 client outArgs*************************************/";
        }
    }

    /**
     * Builds one Java declaration for the generated client. In params get a literal sample value;
     * an enum, which has no public constructor, its first member.
     * Other params get the matching org.omg.CORBA Holder, or the type's own Holder class, as the
     * IDL-to-Java mapping passes out and inout values through holders. Basic types are matched on
     * mySname, the IDL spelling.
     */
    public String getInitJavaClientParam(){
        TypeBase pt = myargs.pt;
        String prefix =  "org.omg.CORBA.";
        // Basic types are matched by exact IDL spelling, so multi-word names like "unsigned long"
        // must have single spaces to hit their branch.
        if(pt instanceof CTBasic){
            if(mySname.equals("boolean")){
                if(myargs instanceof InArgs){
                    return "boolean "+myClientVar+"="+"true"+";";
                } else{
                    return prefix+"BooleanHolder "+myClientVar+"= new "+prefix+"BooleanHolder();";
                }
            }else if(mySname.equals("char")){
                if(myargs instanceof InArgs){
                    return "char "+myClientVar+"="+"'a'"+";";
                } else{
                    return prefix+"CharHolder "+myClientVar+"= new "+prefix+"CharHolder();";
                }
            }else if(mySname.equals("wchar")){
                if(myargs instanceof InArgs){
                    return "char "+myClientVar+"="+"'a'"+";";
                } else{
                    return prefix+"CharHolder "+myClientVar+"= new "+prefix+"CharHolder();";
                }
            }else if(mySname.equals("octet")){
                if(myargs instanceof InArgs){
                    return "byte "+myClientVar+"="+"(byte) 0x33"+";";
                } else{
                    return prefix+"ByteHolder "+myClientVar+"= new "+prefix+"ByteHolder();";
                }
            }else if(mySname.equals("string")){
                if(myargs instanceof InArgs){
                    return "String "+myClientVar+"="+"\"MacAndrew's Scotch Ale\""+";";
                } else{
                    return prefix+"StringHolder "+myClientVar+"= new "+prefix+"StringHolder();";
                }
            }else if(mySname.equals("wstring")){
                if(myargs instanceof InArgs){
                    return "String "+myClientVar+"="+"\"Less Filling!\""+";";
                } else{
                    return prefix+"StringHolder "+myClientVar+"= new "+prefix+"StringHolder();";
                }
            }else if(mySname.equals("short")){
                if(myargs instanceof InArgs){
                    return "short "+myClientVar+"="+"12"+";";
                } else{
                    return prefix+"ShortHolder "+myClientVar+"= new "+prefix+"ShortHolder();";
                }
            }else if(mySname.equals("unsigned short")){
                // The unsigned IDL integer types share the signed Java primitive and holder of the
                // same width, as short, int and long here and below show.
                if(myargs instanceof InArgs){
                    return "short "+myClientVar+"="+"(short) 0xF3"+";";
                } else{
                    return prefix+"ShortHolder "+myClientVar+"= new "+prefix+"ShortHolder();";
                }
            }else if(mySname.equals("long")){
                if(myargs instanceof InArgs){
                    return "int "+myClientVar+"="+"123"+";";
                } else{
                    return prefix+"IntHolder "+myClientVar+"= new "+prefix+"IntHolder();";
                }
            }else if(mySname.equals("unsigned long")){
                if(myargs instanceof InArgs){
                    return "int "+myClientVar+"="+"0xF45"+";";
                } else{
                    return prefix+"IntHolder "+myClientVar+"= new "+prefix+"IntHolder();";
                }
            }else if(mySname.equals("long long")){
                if(myargs instanceof InArgs){
                    return "long "+myClientVar+"="+"987654321098765432L"+";";
                } else{
                    return prefix+"LongHolder "+myClientVar+"= new "+prefix+"LongHolder();";
                }
            }else if(mySname.equals("unsigned long long")){
                if(myargs instanceof InArgs){
                    return "long "+myClientVar+"="+"987654321098765432L"+";";
                } else{
                    return prefix+"LongHolder "+myClientVar+"= new "+prefix+"LongHolder();";
                }
            }else if(mySname.equals("float")){
                if(myargs instanceof InArgs){
                    return "float "+myClientVar+"="+"(float) 1.45"+";";
                } else{
                    return prefix+"FloatHolder "+myClientVar+"= new "+prefix+"FloatHolder();";
                }
            }else if(mySname.equals("double")){
                if(myargs instanceof InArgs){
                    return "double "+myClientVar+"="+"107392.149853"+";";
                } else{
                    return prefix+"DoubleHolder "+myClientVar+"= new "+prefix+"DoubleHolder();";
                }
            }else{
                return "/***************no supported basic type, need to implement******************/";
            }
        }else if(pt instanceof CTInterface){
            String tmptype = IdlGenUtil.cName2JavaClassName(myCname);
            if(myargs instanceof InArgs){
                return tmptype + " " + myClientVar+"=null;"+"\n";
            } else{
                return tmptype+"Holder" + " " +  myClientVar+"= new "+ tmptype+"Holder();"+"\n";
            }
        }
        // Computed only after the basic and interface cases have returned, so only sequences,
        // arrays, structs, enums and unions use the package-adjusted name.
        String cName = IdlGenUtil.addPkg4JavaWhenNeed(myinferfaceCname, myCname);
        String tmptype = IdlGenUtil.cName2JavaClassName(cName);
        if(pt instanceof CTSequence || pt instanceof CTArray){
            if(myargs instanceof InArgs){
                // Only the in-param branch applies the sequence mapping to the type text; the out
                // branch builds its Holder name from the unmapped class name.
                tmptype = IdlGenUtil.idl2JavaMapping4seqtype(myargs, tmptype);
                return tmptype + " " + myClientVar+"=null;";
            } else{
                return tmptype+"Holder" + " " +  myClientVar+"= new "+ tmptype+"Holder();"+"\n";
            }
        }else if(pt instanceof CTStruct || pt instanceof CTEnum || pt instanceof CTUnion){
            if(myargs instanceof InArgs){
                // Enums get from_int(0), structs and unions a no-argument constructor; for an enum
                // Foo this yields "Foo clientVar=Foo.from_int(0)" followed by a newline and the
                // semicolon.
                return tmptype + " " + myClientVar + (pt instanceof CTEnum ? "="+tmptype+".from_int(0)" : "=new "+tmptype+"()") + "\n;";
            } else{
                return tmptype+"Holder" + " " +  myClientVar+"= new "+ tmptype+"Holder();"+"\n";
            }
        }else{
            return "/************************not support "+myCname+"***********************/";
        }
    }

    public String getInitJavaImplParam(){
        mytype = getType4Java(myinferfaceCname, myargs);
        //in param
        if(myargs instanceof InArgs){
            return "/**********************init inargs 4 impl in args*************************************/";
        } else{
            return "/**********************init inargs 4 impl out args*************************************/";
        }
    }

    /**
     * A null dn, or a dn equal to the interface name, is treated as a primitive, and rdn is
     * returned. A dn scoped in the interface has that prefix replaced by name + "Package". For
     * example, interface "::Foo" and a dn "::Foo::S" gives "::FooPackage::S". replaceFirst
     * reads interfaceCName as a regular expression.
     */
    private static String getType4Java(String interfaceCName, Args args){
        TypeBase pt = args.pt;
        String cName = pt.dn;
        String typeName = pt.rdn;
        String type = "";
        // A dn equal to the interface itself also counts as primitive here, so only rdn is used in
        // that case.
        if(cName == null || cName.equals(interfaceCName)){//primitive type
            type = typeName;
        }else{
            // The "::" suffix keeps sibling names from being rewritten: with interface "::Foo", a
            // dn "::FooBar::S" fails this test and stays unchanged.
            if(cName.startsWith(interfaceCName + "::")){
                cName = cName.replaceFirst(interfaceCName, interfaceCName + "Package");
            }
            type = IdlGenUtil.cName2JavaClassName(cName);
            // Only in params pass through the sequence mapping; out params keep the plain class
            // name, which getJavaType then maps with its own flag.
            if(args instanceof InArgs){
                ///@todo seq need handle here
                type = IdlGenUtil.idl2JavaMapping4seqtype(args, type);
            }
        }
        return type;
    }
}
