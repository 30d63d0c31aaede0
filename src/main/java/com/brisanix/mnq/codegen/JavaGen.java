/*
 * Prints a Java implementation skeleton to standard output, rather than to a file, for each
 * interface in the IDL file named by the first program argument. generateCode writes the file
 * name, the package line, the imports and a class header extending the interface's "POA" class,
 * then calls genOperation for each operation and closes the class. genOperation emits a method
 * that prints its name and its in/inout parameter values and returns a placeholder. It uses
 * printParameter for the prints and this class's own idlType2javaType, whose holder names are
 * unqualified and resolve through the generated org.omg.CORBA.* import.
 */
package com.brisanix.mnq.codegen;

import com.brisanix.mnq.tool.idl.IdlExcept;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.InArgs;
import com.brisanix.mnq.tool.idl.InoutArgs;
import com.brisanix.mnq.tool.idl.OutArgs;
import com.brisanix.mnq.tool.idl.ReturnArgs;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTEnum;
import com.brisanix.mnq.tool.idl.type.CTSequence;

import java.util.List;

public class JavaGen {
	/**
	 * Prints an implementation class skeleton for the interface.
	 * 
	 * @param interf
	 * @return
	 */
	public static boolean generateCode(IdlInterface interf) {

		//Generate the line of class declaration
		String fName = interf.sName + "Impl.java";
		String cName = interf.sName + "Impl";
		String sName = interf.sName + "POA";
		// Example: "::a::b::I" becomes ".a.b.I", then "a.b.I", then "a.b". Trimming only happens
		// when the name starts with "::". An interface at global scope, "::I", has no package (null).
		String package_ = interf.cName.replaceAll("::", ".");
		if (package_.startsWith(".")) {           //get rid of the "." in the front
			package_ = package_.substring(1, package_.length());
			if (package_.indexOf(".") >= 0) {//drop the last segment (the interface name)
				for (int x = package_.length() - 1; x > 0; x--) {
					if (package_.charAt(x) == '.') {
						package_ = package_.substring(0, x);
						break;
					}
				}
			} else {
				package_ = null;
			}
		}
		
		String imports = "org.omg.CORBA.*";
		
		// The file name is printed as a header line before the source; nothing is written to disk.
		System.out.println(fName);
		
		if (package_ != null)
			output("package " + package_ + ";");
		output("import " + imports + ";");
		// The generated code needs this import, since printParameter emits UcsUtil.orb and
		// UcsUtil.outputAny for non-basic parameters.
		output("import com.ucs.UcsUtil;\n");
		
		output("public class " + cName + " extends " + sName + "{\n");
		
		//Generate the functions in the class
		List operates = interf.getOperations();
		for (int x = 0; x < operates.size(); x++) {
			genOperation((IdlOperation) operates.get(x));
		}
		
		output("}");
		return true;
	}

	/**
	 * Generate function 
	 * public [type] operation(parameters) throws exceptions{return [type];}
	 * @param operateNode
	 * @return
	 */
	public static boolean genOperation(IdlOperation operateNode) {
		//Get parameters, return type and Exception list
		ReturnArgs ra = operateNode.getReturnNode();
		// Out parameters get holder types but no print line, as they carry no value on entry. In
		// parameters print their value, and inout ones print their holder's value. Any parameter
		// that is neither InArgs nor OutArgs is cast to InoutArgs.
		List params = operateNode.getParametersNode();
		String paramForExtend = "", displayPara = "";
		for (int x = 0; x < params.size(); x++) {
			Object obj = params.get(x);
 
			if (obj instanceof InArgs) {
				paramForExtend += idlType2javaType(((InArgs) obj).pt.rdn,
						false)
						+ " ";
				paramForExtend += ((InArgs) obj).sName;
				displayPara += printParameter(((InArgs) obj).pt.rdn,
						((InArgs) obj).sName, false);
			} else if (obj instanceof OutArgs) 
			{
				paramForExtend += idlType2javaType(((OutArgs) obj).pt.rdn,
						true)
						+ " ";
				paramForExtend += ((OutArgs) obj).sName;
			} else 
			{
				paramForExtend += idlType2javaType(((InoutArgs) obj).pt.rdn,
						true)
						+ " ";
				paramForExtend += ((InoutArgs) obj).sName;
				displayPara += printParameter(((InoutArgs) obj).pt.rdn,
						((InoutArgs) obj).sName, true);
			}
			// Commas go between parameters with no space, e.g. "int a,IntHolder b".
			if (x < params.size() - 1) {
				paramForExtend += ",";
			}
		}
		
		String throwStr = "";
		List exceptions = operateNode.getExceptions();
		for (int x = 0; x < exceptions.size(); x++) {
			// "throws " is written once, before the first exception, and names use sName, e.g.
			// "throws E1,E2"; with no exceptions throwStr stays empty.
			if (throwStr.equals("")) {
				throwStr = "throws ";
			}
			throwStr += ((IdlExcept) exceptions.get(x)).sName;
			if (x < exceptions.size() - 1) {
				throwStr += ",";
			}
		}
		
		String methodName = operateNode.sName;
		
		//If it is attribute, delete the 5 chars in front of method name
		if (methodName.startsWith("_get_") || methodName.startsWith("_set_")) {
			methodName = methodName.substring(5, methodName.length());
		}
		// Sequences and arrays replace this with the element's Java type plus "[]".
		String return_ = idlType2javaType(ra.sName, false);
		//return_ is sequence
		if (ra.pt instanceof CTSequence) {
			CTSequence st = (CTSequence) ra.pt;
			// For example, sequence<long> gives "int[]".
			return_ = idlType2javaType(st.t_in.rdn, false) + "[]";
		} else if (ra.pt instanceof CTArray) 
		{//return_ is array
			CTArray at = (CTArray) ra.pt;
			return_ = idlType2javaType(at.t_in.rdn, false) + "[]";
		}
		output("        public " + return_ + " " + methodName + "(" + paramForExtend + ") " + throwStr + "{\n");
		output("                System.out.println(\"=========operation "+ methodName + " has been invoked=======\");");
		output("                System.out.println(\"---------in/inout parameters -------\");");
		output(displayPara);
		// A void method gets no return statement.
		if (!return_.equals("void")) 
		{
			// Placeholder return: basic types return a sample value, sequences and arrays an empty
			// array, an enum its first member, other types a default-constructed instance.
			if(ra.pt instanceof CTBasic)
			{
				// For example, a long return emits "int r = 123;".
				output("                " + return_ + " r = " + IdlGenUtil.getJavaValueForIdlBasicType(ra.sName) + ";");
				output("                return r;");
			}
			else if(ra.pt instanceof CTSequence)
			{
			    CTSequence seq = (CTSequence)ra.pt;
			    // Emits, for example, "int r[]=new int[0];".
			    output("                " + idlType2javaType(seq.t_in.rdn, false) + " r[]=new "+idlType2javaType(seq.t_in.rdn, false)+"[0];");
				output("                return r;");
			}
			else  if (ra.pt instanceof CTArray)
			{
				CTArray seq = (CTArray)ra.pt;
				output("                " + idlType2javaType(seq.t_in.rdn, false) + " r[]=new "+idlType2javaType(seq.t_in.rdn, false)+"[0];");
				output("                return r;");
			}
			else
			{
				// For example, an enum "Color" gives "Color r=Color.from_int(0);", and another
				// type "S" gives "S r=new S();".
				output("                " + return_ + " r=" + (ra.pt instanceof CTEnum ? return_ + ".from_int(0)" : "new "+return_+"()") + ";");
				output("                return r;");
			}
		}
		
		output("        }");
		
		return true;
	}

	/**
	 * Output the parameters in the operations
	 * @param rdn
	 * @param sName
	 * @param ioo true represent holder type
	 * @return
	 */
	static String printParameter(String rdn, String sName, boolean ioo) {
		// Basic types are printed directly, through .value when they are holders. Other types are
		// inserted into an Any with "<rdn>Helper.insert" and printed by UcsUtil.outputAny. For
		// example, "long", "x", true gives System.out.println("x="+x.value); followed by a
		// newline.
		if (rdn.equals("boolean") || rdn.equals("char") || rdn.equals("wchar")
				|| rdn.equals("octet") || rdn.equals("string")
				|| rdn.equals("wstring") || rdn.equals("short")
				|| rdn.equals("unsigned short") || rdn.equals("long")
				|| rdn.equals("unsigned long") || rdn.equals("long long")
				|| rdn.equals("unsigned long long") || rdn.equals("float")
				|| rdn.equals("double")) 
		{
			if (ioo) 
			{
				return "                System.out.println(\""+ sName + "=\"+" + sName + ".value);\n";
			}
			else 
			{
				return "                System.out.println(\""+ sName + "=\"+" + sName + ");\n";
			}
		} else 
		{
			// The Any variable takes the parameter name plus "_any", so each parameter's Any gets
			// its own name.
			String ret = "              Any " + sName + "_any = UcsUtil.orb.create_any();\n";
			if (ioo) 
			{
				ret += "           " + rdn + "Helper.insert("+ sName +"_any,"+ sName + ".value);\n";
			} 
			else 
			{
				ret += "           " + rdn + "Helper.insert("+ sName +"_any,"+ sName + ");\n";
			}
			ret += "              UcsUtil.outputAny("+ sName+"_any" + ");\n";
			return ret;
		}
	}

	/**
	 * 
	 * @param idlType
	 * @param InOrOutOrInout true for holder type (out or inout parameter)
	 * @return
	 */
	static String idlType2javaType(String idlType, boolean InOrOutOrInout) 
	{
		// Unsigned IDL types map to their signed Java forms, and non-basic types get "Holder"
		// appended when the flag is set, e.g. "Foo" gives "FooHolder".
		String prefix = "";
		if (idlType.equals("boolean")) 
		{
			if (InOrOutOrInout) 
			{
				return prefix + "BooleanHolder";
			}                                    
			return "boolean";
		} else if (idlType.equals("char")) 
		{
			if (InOrOutOrInout) 
			{
				return prefix + "CharHolder";
			}
			return "char";
		} else if (idlType.equals("wchar")) 
		{
			if (InOrOutOrInout) 
			{
				return prefix + "CharHolder";
			}
			return "char";
		} else if (idlType.equals("octet")) 
		{
			if (InOrOutOrInout) {
				return prefix + "ByteHolder";
			}
			return "byte";
		} else if (idlType.equals("string")) {
			if (InOrOutOrInout) {
				return prefix + "StringHolder";
			}
			return "String";
		} else if (idlType.equals("wstring")) {
			if (InOrOutOrInout) {
				return prefix + "StringHolder";
			}
			return "String";
		} else if (idlType.equals("short")) {
			if (InOrOutOrInout) {
				return prefix + "ShortHolder";
			}
			return "short";
		} else if (idlType.equals("unsigned short")) {
			if (InOrOutOrInout) {
				return prefix + "ShortHolder";
			}
			return "short";
		} else if (idlType.equals("long")) {
			if (InOrOutOrInout) {
				return prefix + "IntHolder";
			}
			return "int";
		} else if (idlType.equals("unsigned long")) {
			if (InOrOutOrInout) {
				return prefix + "IntHolder";
			}
			return "int";
		} else if (idlType.equals("long long")) {
			if (InOrOutOrInout) {
				return prefix + "LongHolder";
			}
			return "long";
		} else if (idlType.equals("unsigned long long")) {
			if (InOrOutOrInout) {
				return prefix + "LongHolder";
			}
			return "long";
		} else if (idlType.equals("float")) {
			if (InOrOutOrInout) {
				return prefix + "FloatHolder";
			}
			return "float";
		} else if (idlType.equals("double")) {
			if (InOrOutOrInout) {
				return prefix + "DoubleHolder";
			}
			return "double";
		} else {//complex type
			if (InOrOutOrInout) {
				return idlType + "Holder";
			}
			return idlType;
		}
	}
	/**
	 * Output the content
	 * @param str
	 */
	static void output(String str) {
		// Each call ends the output with a line break, so strings that already end in "\n" leave a
		// blank line after them.
		System.out.println(str);
	}

	public static void main(String[] args) {
		// args[0] must name a file ending in ".idl"; the skeletons are printed one after another,
		// in the order getAllInterfaces returns.
		List interfaces = IdlGenUtil.getAllInterfaces(args[0]);
		for (int i = 0; i < interfaces.size(); i++) {
			generateCode((IdlInterface) interfaces.get(i));
		}
	}
}
