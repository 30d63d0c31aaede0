/*
 * Reads the naming service IOR from a file under CorbaMNQ.ossDir, narrows it to a NamingContextExt
 * kept in a static field, and prints the bindings found below it. Callers run connectNS first,
 * since list, listAll and listRoot all resolve against that stored root context. A path string in
 * "/id.kind" form is parsed by strToNC, resolved, and then either its direct children are printed
 * or the whole subtree is walked recursively.
 */
package com.brisanix.mnq.ns;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.tool.CorbaFacility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSConsoleUtil {
	/**
	 * Set only by connectNS and left null when the IOR cannot be turned into a context.
	 */
	private static org.omg.CosNaming.NamingContextExt rootContext = null;

	/**
	 * 
	 * @param file_name file path
	 * @return the trimmed file content, or null if the file could not be read
	 */
	private static String getIorFromFile(String file_name) {
		String temp = null;
		try {
			FileInputStream inputFileStream = new FileInputStream(file_name);
			byte[] sequencesOfByte = null;
			String content = "";
			// Loops while available() reports bytes, allocating a buffer of that size each pass,
			// so an empty file leaves content as "" rather than null.
			while (inputFileStream.available() != 0) {
				sequencesOfByte = new byte[inputFileStream.available()];

				int length = inputFileStream.read(sequencesOfByte);
				if (length > 0) {
					content += new String(sequencesOfByte, 0, length);

				}

			}
			temp = content;

			inputFileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// temp stays null only when an IOException occurs before the assignment.
		return temp == null ? null : temp.trim();
	}

	public static void connectNS() {

		rootContext = null;
		try {
			String ior = getIorFromFile(CorbaMNQ.ossDir  + File.separator+"namingService.ior");
			if (ior == null)
				System.out.println("Invalid IOR file!");
			rootContext = org.omg.CosNaming.NamingContextExtHelper.narrow(CorbaFacility.orb.string_to_object(ior));

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Could not find name service!");
			return;
		}

		if (rootContext == null) {
			System.out.println("Could not find name service!");
			return;
		}
	}

	public static void list(String subContextStr) {
		org.omg.CORBA.Object obj;
		try {
			org.omg.CosNaming.NameComponent[] resolvePath = strToNC(subContextStr);
			obj = rootContext.resolve(resolvePath);
			// instanceof catches a local typed stub, while _is_a asks the object for the
			// repository id, so a plain object reference to a context is still listed as one.
			if (obj instanceof org.omg.CosNaming.NamingContextExt
					|| obj._is_a("IDL:omg.org/CosNaming/NamingContextExt:1.0")) {
				list(org.omg.CosNaming.NamingContextExtHelper.narrow(obj), subContextStr);
			} else {
				System.out.println("This is a Corba Object.");
				System.out.println(CorbaFacility.orb.object_to_string(obj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void listAll(String subContextStr) {
		org.omg.CORBA.Object obj;
		try {
			org.omg.CosNaming.NameComponent[] resolvePath = strToNC(subContextStr);
			obj = rootContext.resolve(resolvePath);
			if (obj instanceof org.omg.CosNaming.NamingContextExt
					|| obj._is_a("IDL:omg.org/CosNaming/NamingContextExt:1.0")) {
				listAll(org.omg.CosNaming.NamingContextExtHelper.narrow(obj), 0, subContextStr);
			} else {
				System.out.println("This is a Corba Object.");
				System.out.println(CorbaFacility.orb.object_to_string(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void listRoot() {
		// The empty prefix makes printed paths start at the root, such as "/a.b".
		listAll(rootContext, 0, "");
	}

	/**
	 * Lists the first level of child Nodes in a context.
	 */
	public static void list(org.omg.CosNaming.NamingContextExt subContext, String subContextStr) {
		try {
			org.omg.CosNaming.BindingListHolder bl = new org.omg.CosNaming.BindingListHolder();
			// At most 2000 bindings come back in bl; any others would be left in the iterator
			// holder, which is never read.
			subContext.list(2000, bl, new org.omg.CosNaming.BindingIteratorHolder());
			org.omg.CosNaming.Binding[] bindings = bl.value;
			for (int i = 0; i < bindings.length; i++) {
				if (bindings[i].binding_type == org.omg.CosNaming.BindingType.ncontext)
					System.out.println("ContextNode: " + subContextStr + ncToString(bindings[i].binding_name));
				else
					System.out.println("ObjectNode : " + subContextStr + ncToString(bindings[i].binding_name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists all nodes recursively from a context on down.
	 */
	public static void listAll(org.omg.CosNaming.NamingContextExt subContext, int nTab, String subContextStr) {
		try {
			org.omg.CosNaming.BindingListHolder bl = new org.omg.CosNaming.BindingListHolder();

			subContext.list(2000, bl, new org.omg.CosNaming.BindingIteratorHolder());

			org.omg.CosNaming.Binding[] bindings = bl.value;

			for (int i = 0; i < bindings.length; i++) {
				if (bindings[i].binding_type == org.omg.CosNaming.BindingType.ncontext) {
					System.out.println(nTab(nTab) + "ContextNode: " + subContextStr
							+ ncToString(bindings[i].binding_name));
					// The child's prefix is this path plus its own name, so "/a.b" under "/x.y"
					// prints as "/x.y/a.b", indented one level deeper.
					listAll(org.omg.CosNaming.NamingContextExtHelper
							.narrow(subContext.resolve(bindings[i].binding_name)), nTab + 1, subContextStr
							+ ncToString(bindings[i].binding_name));
				} else {
					System.out.println(nTab(nTab) + "ObjectNode : " + subContextStr
							+ ncToString(bindings[i].binding_name));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns n sets of tabs.
	 */
	private static String nTab(int nTab) {
		StringBuffer tab = new StringBuffer();
		// Three spaces per level, so level 2 gives six spaces.
		for (int i = 0; i < nTab; i++)
			tab.append("   ");
		return tab.toString();
	}

	/**
	 * Returns a string delimited by '/' marks.
	 */
	private static String ncToString(org.omg.CosNaming.NameComponent[] nc) {
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < nc.length; i++) {
			val.append("/");
			org.omg.CosNaming.NameComponent n = nc[i];
			// The dot is written even when kind is empty, so id "svc" with kind "" gives "/svc.".
			val.append(n.id).append(".").append(n.kind);
		}
		return val.toString();
	}

	/**
	 * Makes a NameComponent[] from a /<id>.<kind> delimited string
	 */
	private static org.omg.CosNaming.NameComponent[] strToNC(String sc) {
		org.omg.CosNaming.NameComponent[] nc = null;
		List li = new Vector();

		// Each match needs a slash, then an id and a kind with no slash or dot in either, so
		// "/a.b/c.d" gives (a,b),(c,d); text that does not match is skipped, and "" gives an empty
		// array.
		java.util.regex.Pattern curPattern = java.util.regex.Pattern.compile("/([^/\\.]*)\\.([^/\\.]*)",
				Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matchers = curPattern.matcher(sc);
		while (matchers.find()) {
			String id = matchers.group(1);
			String kind = matchers.group(2);

			li.add(new org.omg.CosNaming.NameComponent(id, kind));
		}

		nc = new org.omg.CosNaming.NameComponent[li.size()];
		for (int i = 0; i < li.size(); i++) {
			nc[i] = (org.omg.CosNaming.NameComponent) li.get(i);
		}
		return nc;

	}

}
