/*
 * Loads an IDL file into a parsed IdlFile tree, gathers its interfaces, and renders Java source
 * for implementation, server and client classes from StringTemplate group files. getAllInterfaces
 * calls getIdlFile and then walks modules through recurGetInterface. The get*Code methods turn
 * each IdlInterface into GenMethod, GenParam, GenReturn, GenException or GenInterface values and
 * hand them to the template named "class". The remaining helpers rewrite "::"-scoped names into
 * Java class names, packages, variable names and paths, and map IDL basic and sequence types to
 * Java types. getNoRepeatStr keeps a static counter shared by every caller.
 */
package com.brisanix.mnq.codegen;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlExcept;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlModule;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.ReturnArgs;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTDeclaration;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Vector;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class IdlGenUtil {
	/**
	 * Shared by every getNoRepeatStr call and never reset, so names stay distinct for as long as
	 * the class is loaded.
	 */
	private static int count = 0;

	/**
	 * Returns the interfaces in document order, depth first. Interfaces at file level are added
	 * directly, those inside modules are reached through recurGetInterface, and other top-level
	 * nodes are skipped. The name must end in ".idl", since getIdlFile returns null otherwise.
	 */
	public static List getAllInterfaces(String fileName) {
		IdlFile idlFile = IdlGenUtil.getIdlFile(fileName);

		List list = new Vector();
		List sibling = idlFile.sibling;
		for (int i = 0; i < sibling.size(); i++) {
			Object sib = sibling.get(i);
			if (sib instanceof IdlInterface) {
				list.add(sib);
			} else if (sib instanceof IdlModule) {
				recurGetInterface((IdlModule) sib, list);
			}
		}
		return list;
	}

	/**
	 * Appends to the caller's list in place, descending into a nested module before moving on to
	 * the next sibling; children that are neither modules nor interfaces are ignored.
	 */
	public static void recurGetInterface(IdlModule im, List list) {
		List childs = im.sibling;
		for (int i = 0; i < childs.size(); i++) {
			Object child = childs.get(i);
			if (child instanceof IdlModule) {
				recurGetInterface((IdlModule) child, list);
			} else if (child instanceof IdlInterface) {
				list.add(child);
			}
		}
	}

	/**
	 * Reads and parses an idl file; returns null if the name does not end
	 * with ".idl", and throws UncheckedIOException if there is no such file.
	 * 
	 * @param cName
	 *            path of the idl file
	 * @return
	 */
	public static IdlFile getIdlFile(String cName) {// complete name
		// Keeps the part after the last separator; when there is none, lastIndexOf gives -1 and
		// the whole name is kept, e.g. "a.idl" stays "a.idl". The suffix test is case-sensitive.
		String sName = cName.substring(cName.lastIndexOf(File.separator) + 1);
		if (!sName.endsWith(".idl"))
			return null;

		FileInputStream in = null;
		try {
			in = new FileInputStream(cName);
		} catch (FileNotFoundException e) {

			throw new UncheckedIOException(e);
		}
		String idlContent = "";

		try {
			// Reads until available() reports zero, sizing each buffer to that count and decoding
			// each chunk with the platform default charset.
			while (in.available() != 0) {
				byte[] receive = new byte[in.available()];
				int r = in.read(receive);
				if (r > 0) {
					idlContent += new String(receive, 0, r);
				}
			}
		} catch (IOException e) {
			// A read error stops reading, and the text gathered so far is still parsed.
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		IdlFile idlFile = new IdlFile();

		idlFile.cName = cName;
		idlFile.sName = sName;
		idlFile.content = idlContent;
		idlFile.fn = idlFile;
		idlFile.recurContent();
		return idlFile;
	}

	/**
	 * Builds one GenMethod per operation, in operation order, and fills the "class" template with
	 * the interface's short name, the methods and its package, which is null for an interface at
	 * global scope.
	 */
	public static String getImplCode(IdlInterface i,String templateFilePath) {

		StringTemplateGroup stg = getStringTemplateGroup(templateFilePath);
		
		
		String javaClassName = i.sName;
		String java_package = cName2JavaPackageStr(i.cName);

		List operations = i.getOperations();
		GenMethod[] m_array = new GenMethod[operations.size()];
		for (int x = 0; x < operations.size(); x++) {
			IdlOperation o = (IdlOperation) operations.get(x);
			ReturnArgs r = o.getReturnNode();
			String m_name = o.sName;
			if(o.isAttr)
				m_name = m_name.substring(5,m_name.length());
			// The interface's full cName is passed along with each return, parameter and
			// exception.
			GenReturn gR = new GenReturn(r, r.sName, r.cName, i.cName);

			List params = o.getParametersNode();
			GenParam[] p_array = new GenParam[params.size()];
			for (int y = 0; y < params.size(); y++) {
				Args p = (Args) params.get(y);
				p_array[y] = new GenParam(i.cName, p, p.pt.rdn,p.sName,p.pt.dn);
			}
			List excepts = o.getExceptions();
			GenException[] e_array = new GenException[excepts.size()];
			for (int y = 0; y < excepts.size(); y++) {
				IdlExcept e = (IdlExcept) excepts.get(y);

				e_array[y] = new GenException(i.cName, e.cName);
			}
			m_array[x] = new GenMethod(gR, m_name, p_array, e_array);
		}
		// The template file must define a template named "class".
		StringTemplate st = stg.getInstanceOf("class");
		st.setAttribute("interface_name", javaClassName);
		st.setAttribute("methods", m_array);
		st.setAttribute("java_package", java_package);
		return st.toString();
	}

	/**
	 * Passes only each interface's cName, wrapped in GenInterface, as "interface_names".
	 */
	public static String getServerCode(List interfaces, String templateFilePath) {
		
		StringTemplateGroup stg = getStringTemplateGroup(templateFilePath);

		GenInterface[] inf_a = new GenInterface[interfaces.size()];
		for(int i=0;i<interfaces.size();i++)
		{
			IdlInterface inf = (IdlInterface)interfaces.get(i);
			inf_a[i] = new GenInterface(inf.cName);
		}
		StringTemplate st = stg.getInstanceOf("class");
		st.setAttribute("interface_names", inf_a);
		 return st.toString();
	}
	
	/**
	 * Works like getImplCode but over every interface at once: each GenInterface carries its
	 * methods, and each GenMethod receives the interface's cName instead of an exception array.
	 * The loop variables are declared outside the loops and reassigned on every pass.
	 */
	public static String getClientCode(List interfaces, String templateFilePath){
		StringTemplateGroup stg = getStringTemplateGroup(templateFilePath);

		IdlInterface inf = null;
		List ops;
		GenReturn gR;
		ReturnArgs r;
		Args arg;    
		GenInterface[] inf_a = new GenInterface[interfaces.size()];
		for(int i=0;i<interfaces.size();i++)
		{
			inf = (IdlInterface)interfaces.get(i);
			ops = inf.getOperations();
			GenMethod[] m_a = new GenMethod[ops.size()];
			for(int j = 0;j<ops.size();j++)
			{
				IdlOperation op = (IdlOperation) ops.get(j);
				
				r = op.getReturnNode();
				String m_name = op.sName;
				if(op.isAttr)
				m_name = m_name.substring(5,m_name.length());
				gR = new GenReturn(r,r.sName,r.cName,inf.cName);
				
				List paramList = op.getParametersNode();
				GenParam pA[] = new GenParam[paramList.size()];
				for(int k=0;k<paramList.size();k++)
				{
					arg = (Args) paramList.get(k);
					pA[k] = new GenParam(inf.cName, arg, arg.pt.rdn,arg.sName,arg.pt.dn);
				}
				m_a[j] = new GenMethod(gR,m_name,pA,inf.cName);
			}
			inf_a[i] = new GenInterface(inf.cName, m_a);
		}
		StringTemplate st = stg.getInstanceOf("class");
		st.setAttribute("interfaces", inf_a);
		return st.toString();
	}

	/**
	 * Rereads and reparses the template file on every call, so a changed template takes effect on
	 * the next render.
	 */
	public static  StringTemplateGroup getStringTemplateGroup(String templateFilePath) {
		StringTemplateGroup stg = null;
		try {
			// The angle-bracket lexer makes templates use <attr> delimiters. A missing template file
			// throws UncheckedIOException, which names the file.
			stg = new StringTemplateGroup(new FileReader(templateFilePath),AngleBracketTemplateLexer.class);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
			
		}
		return stg;
	}

	/**
	 * Splits on "::" and drops the first and last pieces: "::a::b::I" splits to "", "a", "b", "I",
	 * giving {"a", "b"}. "::I" gives an empty array, and a name with no "::" makes the array size
	 * -1, which throws NegativeArraySizeException.
	 */
	public static String[] cName2GenModuleNames(String cName) {
		String[] str = cName.split("::");
		String[] result = new String[str.length - 2];
		for (int i = 0; i < str.length - 2; i++) {
			result[i] = str[i + 1];
		}
		return result;
	}

	public static String cName2JavaClassName(String cName) {
		// Drops the first two characters, expected to be a leading "::": "::a::b::I" gives
		// "a.b.I".
		return cName.substring(2, cName.length()).replaceAll("::", ".");
	}

	public static String cName2Var(String cName) {
		// "::a::Foo" gives "_a_foo".
		return cName.replaceAll("::", "_").toLowerCase();
	}

	public static String cName2Path(String cName) {
		// "::a::Foo" gives "/a/Foo"; the leading "::" becomes a leading slash.
		return cName.replaceAll("::", "/");
	}

	/**
	 * return java package name , ordinary , if no package ,return null
	 * 
	 * @param cName
	 *            the cName of interface
	 * @return
	 */
	public static String cName2JavaPackageStr(String cName) {
		// "::a::b::I" gives "a.b.I", whose last "." is at index 3, so the result is "a.b". "::I"
		// gives "I", which has no ".", so the result is null.
		String result = cName.substring(2, cName.length()).replaceAll("::", ".");
		if (result.lastIndexOf(".") > 0) {
			return result.substring(0, result.lastIndexOf("."));
		} else {
			return null;
		}
	}

	/**
	 * Return A non-repetitive String string, the return value usually be the
	 * name of object in generated code.
	 * 
	 * @param prefix
	 *            Prefix string of return value
	 * @return
	 */
	public static String getNoRepeatStr(String prefix) {
		// Increments before use, so the first call with "obj" returns "obj1". All prefixes share
		// one counter, so "a" then "b" return "a1" then "b2".
		count++;
		return prefix + count;	
	}

	/**
	 * for idl seq type mapping to 
	 * java type,overwrite the original rdn with
	 * the element's java type plus "[]"
	 * 
	 * @param args
	 * @param rdn
	 * @return
	 */
	public static String idl2JavaMapping4seqtype(Args args, String rdn) {
		return idl2JavaMapping4seqtype(args.pt, rdn);
	}

	private static String idl2JavaMapping4seqtype(TypeBase pt, String rdn) {
		TypeBase t = pt;
		// An array maps as a sequence of its element type does; GenParam hands in both.
		if (t instanceof CTArray) {
			t = new CTSequence();
			((CTSequence) t).t_in = ((CTArray) pt).t_in;
		}
		if (!(t instanceof CTSequence)) {
			// Any other type is returned as the given rdn, unchanged.
			return rdn;
		}
		CTSequence s = (CTSequence) t;
		// Matches on the element type's toString(); unsigned IDL types map to the same signed Java
		// arrays. Any other element type gives its own Java type plus "[]".
		if (s.t_in.toString().equals("octet")) {
			return "byte[]";
		} else if (s.t_in.toString().equals("float")) {
			return "float[]";
		} else if (s.t_in.toString().equals("long")) {
			return "int[]";
		} else if (s.t_in.toString().equals("unsigned long")) {
			return "int[]";
		} else if (s.t_in.toString().equals("long long")) {
			return "long[]";
		} else if (s.t_in.toString().equals("unsigned long long")) {
			return "long[]";
		} else if (s.t_in.toString().equals("string")) {
			return "String[]";
		} else if (s.t_in.toString().equals("wstring")) {
			return "String[]";
		} else if (s.t_in.toString().equals("char")) {
			return "char[]";
		} else if (s.t_in.toString().equals("wchar")) {
			return "char[]";
		} else if (s.t_in.toString().equals("boolean")) {
			return "boolean[]";
		} else if (s.t_in.toString().equals("short")) {
			return "short[]";
		} else if (s.t_in.toString().equals("unsigned short")) {
			return "short[]";
		} else if (s.t_in.toString().equals("double")) {
			return "double[]";
		}
		// A typedef element maps as the type it names, and one declared in an interface lies in
		// that interface's package, e.g. "::a::I::S" gives "a.IPackage.S".
		TypeBase e = s.t_in;
		// Follows a chain of CTDeclaration wrappers to the type at its end.
		while (e instanceof CTDeclaration)
			e = ((CTDeclaration) e).t_in;
		if (e instanceof CTSequence || e instanceof CTArray)
			return idl2JavaMapping4seqtype(e, null) + "[]";
		if (e.dn == null)
			return idlType2javaType(e.rdn, false) + "[]";
		// Takes e.dn up to its last "::", so e.dn must contain "::" or substring throws.
		// Warehouse.cname2node decides whether that scope is an interface.
		String scope = e.dn.substring(0, e.dn.lastIndexOf("::"));
		return cName2JavaClassName(Warehouse.cname2node.get(scope) instanceof IdlInterface ? addPkg4JavaWhenNeed(scope, e.dn) : e.dn) + "[]";
	}

	/**
	 * If <pre>type</pre> starts with <pre>pkg</pre> and a "." or "::",
	 * the first occurrence of <pre>pkg</pre> is replaced by
	 * <pre>pkg + "Package"</pre>.
	 * 
	 * @param pkg
	 * @param type
	 * @return
	 */
	public static String addPkg4JavaWhenNeed(String pkg, String type) {
		// Because type starts with pkg, the leftmost match of replaceFirst is at index 0, so only
		// the leading scope is renamed: pkg "m.I" and type "m.I.T" give "m.IPackage.T". The
		// separator check keeps "m.Ix" from matching "m.I". replaceFirst reads pkg as a regular
		// expression.
		if (type.startsWith(pkg + ".") || type.startsWith(pkg + "::"))// type contains
														// package
														// str
		{
			type = type.replaceFirst(pkg, pkg + "Package");
		}
		return type;
	}

	/**
	 * map the basic type of idl to java type
	 * 
	 * @param idlType
	 * @param InOrOutOrInout true for holder type
	 * @return
	 */
	public static String idlType2javaType(String idlType, boolean InOrOutOrInout) {
		// Unsigned IDL types map to the same Java types as their signed forms. With the holder
		// flag set, basic types give fully qualified org.omg.CORBA holder classes, while any other
		// name just gets "Holder" appended, e.g. "::a::T" gives "::a::THolder".
		String prefix = "org.omg.CORBA.";
		if (idlType.equals("boolean")) {
			if (InOrOutOrInout) {
				return prefix + "BooleanHolder";
			}
			return "boolean";
		} else if (idlType.equals("char")) {
			if (InOrOutOrInout) {
				return prefix + "CharHolder";
			}
			return "char";
		} else if (idlType.equals("wchar")) {
			if (InOrOutOrInout) {
				return prefix + "CharHolder";
			}
			return "char";
		} else if (idlType.equals("octet")) {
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
		} else {
			if (InOrOutOrInout) {
				return idlType + "Holder";
			}
			return idlType;// complex type
		}
	}

	/**
	 * Returns a Java literal used as a sample value for a basic IDL type; any other type gives a
	 * Java block comment instead of a value.
	 */
	public static String getJavaValueForIdlBasicType(String idlType) {
		if (idlType.equals("boolean")) {
			return "true";
		} else if (idlType.equals("char")) {
			return "'a'";
		} else if (idlType.equals("wchar")) {
			return "'a'";
		} else if (idlType.equals("octet")) {
			return "(byte) 0x33";
		} else if (idlType.equals("string")) {
			return "\"MacAndrew's Scotch Ale\"";
		} else if (idlType.equals("wstring")) {
			return "\"Less Filling!\"";
		} else if (idlType.equals("short")) {
			return "12";
		} else if (idlType.equals("unsigned short")) {
			return "(short) 0xF3";
		} else if (idlType.equals("long")) {
			return "123";
		} else if (idlType.equals("unsigned long")) {
			return "0xF45";
		} else if (idlType.equals("long long")) {
			return "987654321098765432L";
		} else if (idlType.equals("unsigned long long")) {
			return "987654321098765432L";
		} else if (idlType.equals("float")) {
			return "(float) 1.45";
		} else if (idlType.equals("double")) {
			return "107392.149853";
		} else {
			return "/*********************not supported type************************/";
		}
	}
}
