/*
 * Produces the return-value parts of generated Java code for one operation: a client-side
 * declaration that captures the call result, and the opening type and closing return statement of
 * an implementation method. A non-null mycName marks a declared type, whose Java class name gets
 * package handling and sequence mapping; a null mycName marks a basic type mapped from mysName. A
 * "void" mysName ends both client init and impl end early.
 */
package com.brisanix.mnq.codegen;

import com.brisanix.mnq.tool.idl.ReturnArgs;

/**
 * <p>Description: Generate return code for java</p>
 */
public class GenReturn {
    private ReturnArgs myReturnArgs;
    private String mycName;
    private String mysName;
    //used to calc java type
    private String myinterfaceCname;

    public GenReturn(ReturnArgs returnArgs, String sName, String cName,
                    String interfaceCName) {
        mycName = cName;
        mysName = sName;
        myReturnArgs = returnArgs;
        myinterfaceCname = interfaceCName;
    }

   /**
    * Returns null for void so the caller can omit the assignment; otherwise the text ends in " ="
    * and expects the call expression to follow it.
    */
   public String getJavaClientReturnInit(){
       //no return case
        if(mysName.equals("void")){
            return null;
        }
       //complic return case
       if(mycName != null){//handle java package
            String classname = IdlGenUtil.cName2JavaClassName(mycName);
            classname= IdlGenUtil.addPkg4JavaWhenNeed(IdlGenUtil.cName2JavaClassName(myinterfaceCname), classname);
            // Variable names come from getNoRepeatStr, so two returns in one client file get
            // separate variables.
            return IdlGenUtil.idl2JavaMapping4seqtype(myReturnArgs, classname) + " " + IdlGenUtil.getNoRepeatStr("_return_obj")+" =";
       }else{//primitive return case
            return IdlGenUtil.idlType2javaType(mysName,false)+" " + IdlGenUtil.getNoRepeatStr("_return_var") + " =";
       }
   }

   public String getJavaClientReturnPrint(){
      return "/***************print return for java**********************/";
   }
   //for java
   public String getJavaImplReturnBegin(){
        if(mycName != null){//java package
            String type = IdlGenUtil.cName2JavaClassName(mycName);
            type = IdlGenUtil.addPkg4JavaWhenNeed(IdlGenUtil.cName2JavaClassName(myinterfaceCname), type);
            return IdlGenUtil.idl2JavaMapping4seqtype(myReturnArgs, type);
       }else{//primitive type
            return IdlGenUtil.idlType2javaType(mysName,false);
       }
   }

   public String getJavaImplReturnEnd(){
       //no return
       if(mysName.equals("void")){
           return "";
       }
       //complic return
       if(mycName != null){//java package
            String classname = IdlGenUtil.cName2JavaClassName(mycName);
            classname= IdlGenUtil.addPkg4JavaWhenNeed(IdlGenUtil.cName2JavaClassName(myinterfaceCname), classname);
            // Declared types return a null local named _r, so the generated stub compiles without
            // building a value.
            return IdlGenUtil.idl2JavaMapping4seqtype(myReturnArgs, classname) + " _r = null;\n"+ "return _r;";
       }else{//primitive return
           // Basic types return a default literal chosen by IdlGenUtil for the IDL spelling in
           // mysName.
           return "return " + IdlGenUtil.getJavaValueForIdlBasicType(mysName)+";";
       }
   }
}
