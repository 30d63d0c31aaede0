package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The base of every node of the IDL tree.
 *
 */
public abstract class IdlBase {

	/**
	 * The element type and the bound of a sequence, e.g. "long,5" gives long and 5.
	 */
	public static class SeqBound {
		public String itype;
		public int bound;
	}

	/**
	 * Scoped name, e.g. "::M::I::op" ("::_" is stored as "::"); the file path for a file. The key
	 * of Warehouse.cname2node.
	 */
	public String cName;

	public String sName;

	public String prefix;

	/**
	 * The text the node parses: the body between the braces, or the declaration itself.
	 */
	public String val;

	/**
	 * The whole text of the construct; the source of the file for a file.
	 */
	public String content;

	/**
	 * The file node; a file is its own.
	 */
	public IdlBase fn;

	public List sibling = new Vector();

	public MNQMutableTreeNode dmtn;

	/*
	 *	递归处理包含的IdlBase
	 */
	public abstract void recurContent();

	public String getIconName() {
		return "default.gif";
	}

	/*
	 * 得到该节点完整的描述信息
	 */
	public String toCompleteString() {
		StringBuffer buf = new StringBuffer();
		buf.append("cName -- " + this.cName + "\n");
		buf.append("sName -- " + this.sName + "\n");
		buf.append("prefix -- " + this.prefix + "\n");
		buf.append("val -- " + this.val + "\n");
		return buf.toString();
	}

	/**
	 * The repository id, e.g. "::M::T" with prefix "omg.org" gives "IDL:omg.org/M/T:1.0".
	 */
	public String id() {
		String p = prefix;
		if (p == null) {
			p = getPrefix();
		}
		String path = cName;
		// "::M::T" becomes "M/T"; with prefix "" the id is "IDL:M/T:1.0".
		if (path.startsWith("::")) {
			path = path.substring(2);
		}
		path = path.replaceAll("::", "/");
		if (p.equals("")) {
			return "IDL:" + path + ":1.0";
		}
		return "IDL:" + p + "/" + path + ":1.0";
	}

	/**
	 * The #pragma prefix of the file, else "".
	 */
	public String getPrefix() {
		if (fn == null || fn.content == null) {
			return "";
		}
		Matcher m = Pattern.compile("#\\s*pragma\\s+prefix\\s+\"([^\"]*)\"").matcher(fn.content);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}

	/**
	 * Looks the name up from the innermost scope outwards: with scope "::M::I" and name "T" it
	 * tries "::M::I::T", "::M::T" and "::T". Returns null when nothing is found.
	 */
	public IdlBase scoped_name(String scope, String name) {
		// Spaces are dropped so ":: M :: T" matches the stored key.
		name = name.replaceAll("\\s+", "");
		if (name.startsWith("::")) {
			// Absolute names are looked up directly, with no scope walk.
			return (IdlBase) Warehouse.cname2node.get(name.replaceAll("::_", "::"));
		}
		// A leading underscore is dropped, as in stored names, so "_T" is looked up as "T".
		if (name.startsWith("_")) {
			name = name.substring(1);
		}
		name = name.replaceAll("::_", "::");
		String s = (scope == null) ? "" : scope.replaceAll("::_", "::");
		// Each pass drops the last "::part"; "::" + name is tried with s empty before null is
		// returned. A null scope tries only "::" + name.
		while (true) {
			Object node = Warehouse.cname2node.get(s + "::" + name);
			if (node != null) {
				return (IdlBase) node;
			}
			int index = s.lastIndexOf("::");
			if (index < 0) {
				return null;
			}
			s = s.substring(0, index);
		}
	}

	/**
	 * The type a name stands for, looked up from this node's scope; names that are not found are
	 * taken as basic types, and an unknown name ends up as "string".
	 */
	public TypeBase getIncludedType(String name) {
		name = name.trim();
		IdlBase node = null;
		// Sequence text is never looked up; the match below handles it.
		if (name.startsWith("::")) {
			node = (IdlBase) Warehouse.cname2node.get(name.replaceAll("\\s+", "").replaceAll("::_", "::"));
		} else if (!name.startsWith("sequence")) {
			node = scoped_name(cName, name);
		}

		if (node != null) {
			if (node instanceof IdlType) {
				return ((IdlType) node).toType();
			} else if (node instanceof IdlInterface) {
				return ((IdlInterface) node).toType();
			} else if (node instanceof IdlBoxValtype) {
				return ((IdlBoxValtype) node).toType();
			} else if (node instanceof IdlRegValtype) {
				return ((IdlRegValtype) node).toType();
			} else {
				// Other node kinds are reported and then matched as text below.
				System.out.println("Wrong in getIncludedType() of IdlBase: " + node.content);
			}
		}

		// An anonymous sequence, e.g. the element type of "sequence<sequence<long> >".
		if (name.matches("sequence\\s*\\<.*\\>")) {
			CTSequence seq = new CTSequence();
			seq.rdn = "AnonymousSequence";
			seq.dn = "AnonymousSequence";
			seq.id = "";
			seq.withAliasName = false;
			SeqBound sb = getSequenceBound(name.substring(name.indexOf("<") + 1, name.lastIndexOf(">")));
			seq.t_in = getIncludedType(sb.itype);
			seq.bound = sb.bound;
			return seq;
		}

		CTBasic bt = new CTBasic();
		// Runs of spaces become one, so "unsigned   long" matches; the forms without a space match
		// too.
		String n = name.replaceAll("\\s+", " ");
		if (n.equalsIgnoreCase("float")) {
			bt.rdn = "float";
		} else if (n.equalsIgnoreCase("double")) {
			bt.rdn = "double";
		} else if (n.equalsIgnoreCase("long double") || n.equalsIgnoreCase("longdouble")) {
			bt.rdn = "long double";
		} else if (n.equalsIgnoreCase("short")) {
			bt.rdn = "short";
		} else if (n.equalsIgnoreCase("long")) {
			bt.rdn = "long";
		} else if (n.equalsIgnoreCase("long long") || n.equalsIgnoreCase("longlong")) {
			bt.rdn = "long long";
		} else if (n.equalsIgnoreCase("unsigned short") || n.equalsIgnoreCase("unsignedshort")) {
			bt.rdn = "unsigned short";
		} else if (n.equalsIgnoreCase("unsigned long") || n.equalsIgnoreCase("unsignedlong")) {
			bt.rdn = "unsigned long";
		} else if (n.equalsIgnoreCase("unsigned long long") || n.equalsIgnoreCase("unsignedlonglong")) {
			bt.rdn = "unsigned long long";
		} else if (n.equalsIgnoreCase("char")) {
			bt.rdn = "char";
		} else if (n.equalsIgnoreCase("wchar")) {
			bt.rdn = "wchar";
		} else if (n.equalsIgnoreCase("boolean")) {
			bt.rdn = "boolean";
		} else if (n.equalsIgnoreCase("octet")) {
			bt.rdn = "octet";
		} else if (n.equalsIgnoreCase("any")) {
			bt.rdn = "any";
		} else if (n.matches("string\\s?(\\<[^\\>]*\\>)?")) {
			bt.rdn = "string";
			int begin = n.indexOf("<");
			int end = n.indexOf(">");
			if (end > begin) {
				bt.bound = BNFTool.parsePositiveIntConst(n.substring(begin + 1, end));
			}
		} else if (n.matches("wstring\\s?(\\<[^\\>]*\\>)?")) {
			bt.rdn = "wstring";
			int begin = n.indexOf("<");
			int end = n.indexOf(">");
			if (end > begin) {
				bt.bound = BNFTool.parsePositiveIntConst(n.substring(begin + 1, end));
			}
		} else if (n.equalsIgnoreCase("void")) {
			bt.rdn = "void";
		} else if (n.equalsIgnoreCase("Object")) {
			bt.rdn = "Object";
		} else {
			// Any other name, a user type that was not found included, becomes string.
			bt.rdn = "string";
		}

		// E.g. "long" gives "IDL:*long*:1.0".
		bt.id = "IDL:*" + bt.rdn + "*:1.0";
		return bt;
	}

	/**
	 * Splits "long,5" into itype long and bound 5; without a bound, bound is 0. The comma is the
	 * last one outside angle brackets, so "sequence<long,3>,5" gives "sequence<long,3>" and 5.
	 */
	public SeqBound getSequenceBound(String s) {
		SeqBound sb = new SeqBound();
		int depth = 0;
		int comma = -1;
		// Depth skips commas inside nested brackets; the last comma at depth 0 wins.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				depth--;
			} else if (c == ',' && depth == 0) {
				comma = i;
			}
		}
		if (comma < 0) {
			sb.itype = s.trim();
			// An unbounded sequence has bound 0.
			sb.bound = 0;
		} else {
			sb.itype = s.substring(0, comma).trim();
			sb.bound = BNFTool.parsePositiveIntConst(s.substring(comma + 1));
		}
		return sb;
	}

	public String toString() {
		return sName;
	}
}
