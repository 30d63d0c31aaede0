package com.brisanix.mnq.tool;

import com.brisanix.mnq.tool.idl.IdlAttribute;
import com.brisanix.mnq.tool.idl.IdlBase;
import com.brisanix.mnq.tool.idl.IdlBoxValtype;
import com.brisanix.mnq.tool.idl.IdlConstant;
import com.brisanix.mnq.tool.idl.IdlExcept;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlModule;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlType;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The IDL parser: regular expressions for the pieces of the IDL grammar, and finders that take
 * their constructs out of a text, make and register the nodes, add them to the sibling list and
 * return the rest of the text. A finder takes only constructs at the top level of the text, so
 * the body of a module or an interface is left to that node's own recurContent.
 *
 */
public class BNFTool {

	/**
	 * ASCII letters, digits and "_" only, not starting with a digit.
	 */
	public static final String identifier = "[A-Za-z_][A-Za-z0-9_]*";

	/**
	 * Group 1: the identifier.
	 */
	public static final String identifier_catch = "\\b(" + identifier + ")\\b";

	/**
	 * No capturing group, e.g. "T", "M::T" or "::M::T".
	 */
	public static final String scoped_name = "(?:(?:::\\s*)?" + identifier + "(?:\\s*::\\s*" + identifier + ")*)";

	/**
	 * Longer forms come first: alternation takes the first that fits, and "long" alone would stop
	 * at the word boundary inside "long long".
	 */
	private static final String base_type_spec = "\\b(?:unsigned\\s+long\\s+long|unsigned\\s+long|unsigned\\s+short"
			+ "|long\\s+long|long\\s+double|long|short|float|double|char|wchar|boolean|octet|any|Object|ValueBase)\\b";

	/**
	 * The bound is any text up to ">"; a plain "string" has no angle brackets and matches as
	 * scoped_name instead.
	 */
	private static final String string_type = "(?:\\bw?string\\s*\\<[^\\>]*\\>)";

	/**
	 * No capturing group: a basic type, a bounded string or a scoped name.
	 */
	public static final String param_type_spec = "(?:" + base_type_spec + "|" + string_type + "|" + scoped_name + ")";

	/**
	 * No capturing group; one level of nesting, e.g. "sequence<sequence<long>,5>".
	 */
	public static final String sequence_type = "(?:\\bsequence\\s*\\<(?:[^\\<\\>]|\\<[^\\<\\>]*\\>)*\\>)";

	/**
	 * Group 1: the name; group 2: the array size, or null.
	 */
	public static final String declarator = "(" + identifier + ")(?:\\s*\\[\\s*([^\\]]*?)\\s*\\])?";

	/**
	 * Like declarator without groups, so it can sit inside declarators; it allows any number of
	 * array dimensions.
	 */
	private static final String declarator_nc = identifier + "(?:\\s*\\[[^\\]]*\\])*";

	/**
	 * No capturing group: declarators separated by commas, e.g. "a, b[3]".
	 */
	public static final String declarators = declarator_nc + "(?:\\s*,\\s*" + declarator_nc + ")*";

	private static final int FLAGS = Pattern.DOTALL | Pattern.MULTILINE;

	private static final Pattern MODULE = Pattern.compile("\\bmodule\\s+(" + identifier + ")\\s*\\{", FLAGS);

	/**
	 * Forward declarations are cut and dropped, so they make no node and leave the rest.
	 */
	private static final Pattern INTERFACE_FWD = Pattern.compile(
			"\\b(?:(?:abstract|local)\\s+)?interface\\s+" + identifier + "\\s*;", FLAGS);

	/**
	 * Group 2: the inheritance list as written, between ":" and "{".
	 */
	private static final Pattern INTERFACE = Pattern.compile(
			"\\b(?:(?:abstract|local)\\s+)?interface\\s+(" + identifier + ")\\s*(?::([^\\{;]*))?\\{", FLAGS);

	private static final Pattern VALUE_FWD = Pattern.compile(
			"\\b(?:abstract\\s+)?valuetype\\s+" + identifier + "\\s*;", FLAGS);

	/**
	 * Groups: the name, then the boxed type; no braces follow.
	 */
	private static final Pattern VALUE_BOX = Pattern.compile(
			"\\bvaluetype\\s+(" + identifier + ")\\s+(" + param_type_spec + "|" + sequence_type + ")\\s*;", FLAGS);

	/**
	 * Groups: abstract, custom, name, truncatable, inheritance, supports; the lookahead ends the
	 * inheritance list before "supports".
	 */
	private static final Pattern VALUE = Pattern.compile("\\b(abstract\\s+)?(custom\\s+)?valuetype\\s+("
			+ identifier + ")\\s*(?::\\s*(truncatable\\s+)?((?:(?!\\bsupports\\b)[^\\{;])*))?"
			+ "(?:\\bsupports\\s+([^\\{;]*))?\\{", FLAGS);

	/**
	 * Groups: readonly, type, names; getraises, setraises and raises clauses are matched and
	 * ignored.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("\\b(readonly\\s+)?attribute\\s+("
			+ param_type_spec + ")\\s+(" + identifier + "(?:\\s*,\\s*" + identifier + ")*)"
			+ "\\s*(?:(?:get|set)?raises\\s*\\([^\\)]*\\)\\s*)*;", FLAGS);

	private static final Pattern STRUCT_FWD = Pattern.compile("\\b(?:struct|union)\\s+" + identifier + "\\s*;", FLAGS);

	private static final Pattern STRUCT = Pattern.compile("\\bstruct\\s+(" + identifier + ")\\s*\\{", FLAGS);

	/**
	 * Groups: the name, then the discriminator type.
	 */
	private static final Pattern UNION = Pattern.compile("\\bunion\\s+(" + identifier + ")\\s+switch\\s*\\(\\s*("
			+ param_type_spec + ")\\s*\\)\\s*\\{", FLAGS);

	private static final Pattern ENUM = Pattern.compile("\\benum\\s+(" + identifier + ")\\s*\\{", FLAGS);

	/**
	 * Groups: the type, then the declarators text.
	 */
	private static final Pattern TYPEDEF = Pattern.compile("\\btypedef\\s+(" + sequence_type + "|"
			+ param_type_spec + ")\\s+(" + declarators + ")\\s*;", FLAGS);

	private static final Pattern EXCEPTION = Pattern.compile("\\bexception\\s+(" + identifier + ")\\s*\\{", FLAGS);

	/**
	 * Groups: oneway, return type, name, parameters, raises, context. The lookahead keeps these
	 * keywords from being read as a return type; parameters run to the first ")".
	 */
	private static final Pattern OPERATION = Pattern.compile("(?:\\b(oneway)\\s+)?"
			+ "(?!(?:factory|attribute|readonly|typedef|const|exception|struct|union|enum)\\b)("
			+ param_type_spec + ")\\s+(" + identifier + ")\\s*\\(([^\\)]*)\\)"
			+ "\\s*(?:raises\\s*\\(([^\\)]*)\\))?\\s*(?:context\\s*\\(([^\\)]*)\\))?\\s*;", FLAGS);

	/**
	 * Groups: type, name, value. Quoted literals, with their escapes, are taken whole so a ";"
	 * inside one does not end the constant.
	 */
	private static final Pattern CONST = Pattern.compile("\\bconst\\s+(" + param_type_spec + ")\\s+("
			+ identifier + ")\\s*=\\s*((?:\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|[^;\"'])*);", FLAGS);

	/**
	 * 0 for an empty or bad text and for a negative value; the text may be an expression such as
	 * "2*3".
	 */
	public static int parsePositiveIntConst(String s) {
		if (s == null || s.trim().equals("")) {
			return 0;
		}
		try {
			// The cast truncates toward zero, e.g. a result of 3.5 gives 3.
			int v = (int) Double.parseDouble(Calculator.calc(s.trim(), true));
			return v > 0 ? v : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String findModules(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		// With braces, f[1] is the body and f[2] the first group, the name.
		String rest = cut(text, MODULE, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlModule node = new IdlModule();
			node.val = f[1];
			register(node, f[2], f[0], sibling, scope, fn);
		}
		return rest;
	}

	public static String findInterfaces(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		// Forward declarations go first, into a list that is dropped.
		String rest = cut(cut(text, INTERFACE_FWD, false, new Vector()), INTERFACE, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlInterface node = new IdlInterface();
			node.val = f[1];
			node.inherit = (f[3] == null) ? "" : f[3].trim();
			register(node, f[2], f[0], sibling, scope, fn);
		}
		return rest;
	}

	/**
	 * Boxed value types become IdlBoxValtype nodes, the others IdlRegValtype nodes.
	 */
	public static String findValueTypes(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		// No braces, so f[1] is null; f[2] is the name, f[3] the boxed type.
		String rest = cut(cut(text, VALUE_FWD, false, new Vector()), VALUE_BOX, false, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlBoxValtype node = new IdlBoxValtype();
			node.type = normalize(f[3]);
			node.val = f[0];
			register(node, f[2], f[0], sibling, scope, fn);
		}
		found = new Vector();
		rest = cut(rest, VALUE, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlRegValtype node = new IdlRegValtype();
			node.val = f[1];
			// f[2] to f[7] follow VALUE's groups: abstract, custom, name, truncatable,
			// inheritance, supports.
			node.isAbstract = f[2] != null;
			node.isCustom = f[3] != null;
			node.isTruncat = f[5] != null;
			node.inherit = (f[6] == null) ? "" : f[6].trim();
			node.supports = (f[7] == null) ? "" : f[7].trim();
			register(node, f[4], f[0], sibling, scope, fn);
		}
		return rest;
	}

	/**
	 * One node per name of "attribute long a, b;".
	 */
	public static String findAttrs(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		String rest = cut(text, ATTRIBUTE, false, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			// f[4] is the list of names; each node gets the whole statement as content.
			String[] names = f[4].split(",");
			for (int j = 0; j < names.length; j++) {
				IdlAttribute node = new IdlAttribute();
				node.readonly = f[2] != null;
				node.type = normalize(f[3]);
				node.val = f[0];
				register(node, names[j].trim(), f[0], sibling, scope, fn);
			}
		}
		return rest;
	}

	/**
	 * Structs, unions, enums and typedefs, as IdlType nodes; one node per declarator of a typedef.
	 */
	public static String findTypes(String text, List sibling, String scope, IdlFile fn) {
		String rest = cut(text, STRUCT_FWD, false, new Vector());

		List found = new Vector();
		rest = cut(rest, STRUCT, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlType node = new IdlType();
			node.type = "struct";
			node.val = f[1];
			register(node, f[2], f[0], sibling, scope, fn);
		}

		found = new Vector();
		rest = cut(rest, UNION, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlType node = new IdlType();
			node.type = "union";
			node.stype = normalize(f[3]);
			node.val = f[1];
			register(node, f[2], f[0], sibling, scope, fn);
		}

		found = new Vector();
		rest = cut(rest, ENUM, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlType node = new IdlType();
			node.type = "enum";
			// The body with whitespace removed, e.g. " A, B " gives "A,B".
			node.val = f[1].replaceAll("\\s+", "");
			register(node, f[2], f[0], sibling, scope, fn);
		}

		found = new Vector();
		rest = cut(rest, TYPEDEF, false, found);
		// Each find is one declarator of f[3], with its size in group 2.
		Pattern decl = Pattern.compile(declarator, FLAGS);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			String type = normalize(f[2]);
			Matcher m = decl.matcher(f[3]);
			while (m.find()) {
				IdlType node = new IdlType();
				if (type.startsWith("sequence")) {
					node.type = "sequence";
					// Between the outer angle brackets, spaces removed: "sequence<long, 5>" gives
					// "long,5", the bound included.
					node.itype = type.substring(type.indexOf("<") + 1, type.lastIndexOf(">")).replaceAll("\\s+", "");
				} else {
					node.type = type;
				}
				// No array size gives 0.
				node.len = parsePositiveIntConst(m.group(2));
				node.val = f[0];
				register(node, m.group(1), f[0], sibling, scope, fn);
			}
		}
		return rest;
	}

	public static String findExceptions(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		String rest = cut(text, EXCEPTION, true, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlExcept node = new IdlExcept();
			node.val = f[1];
			register(node, f[2], f[0], sibling, scope, fn);
		}
		return rest;
	}

	public static String findOperations(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		String rest = cut(text, OPERATION, false, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlOperation node = new IdlOperation();
			node.oneway = f[2] != null;
			node.rtype = normalize(f[3]);
			node.paras = normalize(f[5]);
			node.raises = (f[6] == null) ? "" : normalize(f[6]);
			node.context = (f[7] == null) ? "" : normalize(f[7]);
			node.val = f[0];
			node.key = normalize(f[0]);
			// The scope is the enclosing cName; in is set only when that names a registered
			// interface.
			Object in = Warehouse.cname2node.get(scope);
			if (in instanceof IdlInterface) {
				node.in = (IdlInterface) in;
			}
			register(node, f[4], f[0], sibling, scope, fn);
		}
		return rest;
	}

	public static String findConst(String text, List sibling, String scope, IdlFile fn) {
		List found = new Vector();
		String rest = cut(text, CONST, false, found);
		for (int i = 0; i < found.size(); i++) {
			String[] f = (String[]) found.get(i);
			IdlConstant node = new IdlConstant();
			node.type = normalize(f[2]);
			node.val = f[4].trim();
			register(node, f[3], f[0], sibling, scope, fn);
		}
		return rest;
	}

	/**
	 * Spaces collapsed, e.g. "unsigned   long" gives "unsigned long" and ":: M :: T" gives "::M::T".
	 */
	public static String normalize(String s) {
		// e.g. "sequence < long , 5 >" gives "sequence<long, 5>".
		return s.trim().replaceAll("\\s*::\\s*", "::").replaceAll("\\s*\\<\\s*", "<")
				.replaceAll("\\s*\\>", ">").replaceAll("\\s*,\\s*", ", ").replaceAll("\\s+", " ");
	}

	/**
	 * Sets the names, registers the node as IdlNodeSaxReader does, and adds it to sibling.
	 */
	private static void register(IdlBase node, String name, String content, List sibling, String scope, IdlFile fn) {
		node.sName = name;
		// "::_" becomes "::", dropping an IDL escape underscore, e.g. scope "M" and name "_T" give
		// "M::T"; sName keeps "_T".
		node.cName = (scope + "::" + name).replaceAll("::_", "::");
		node.content = content;
		node.fn = fn;
		Warehouse.cname2node.put(node.cName, node);
		if (node instanceof IdlRegValtype || node instanceof IdlBoxValtype) {
			Warehouse.regVals.add(node);
			Warehouse.allType.add(node.cName);
		} else if (node instanceof IdlType) {
			Warehouse.allType.add(node.cName);
		}
		sibling.add(node);
	}

	/**
	 * Takes the matches of p that start a statement at the top level of the text out of it. For
	 * each one an array goes to found: the whole construct, the text between its braces (null
	 * unless braces), then the groups of p. With braces, p ends at the opening brace and the
	 * construct runs to the matching one and an optional ";".
	 */
	private static String cut(String text, Pattern p, boolean braces, List found) {
		StringBuffer rest = new StringBuffer();
		Matcher m = p.matcher(text);
		int last = 0;
		int depth = 0;
		int scanned = 0;
		int from = 0;
		// Matcher.find(int) throws past the end of the text, hence the bound.
		while (from <= text.length() && m.find(from)) {
			// Braces are counted only once, from where the last scan stopped up to this match.
			for (; scanned < m.start(); scanned++) {
				char c = text.charAt(scanned);
				if (c == '{') {
					depth++;
				} else if (c == '}') {
					depth--;
				}
			}
			// Inside braces, or not at a statement's start: try again one character on. A
			// construct inside an interface body is left for that body's own pass.
			if (depth != 0 || !statementStart(text, m.start())) {
				from = m.start() + 1;
				continue;
			}
			int end = m.end();
			String body = null;
			if (braces) {
				NestIndex ni = nestIndex(text, m.end() - 1, '{', '}');
				// An unclosed brace stops the search; this match and all after it stay in the
				// rest.
				if (ni.end < 0) {
					break;
				}
				body = text.substring(ni.start + 1, ni.end);
				end = ni.end + 1;
				// \G anchors at end, so only a ";" right after the closing brace, past white
				// space, joins the construct.
				Matcher semi = Pattern.compile("\\G\\s*;").matcher(text);
				if (semi.find(end)) {
					end = semi.end();
				}
			}
			String[] f = new String[m.groupCount() + 2];
			f[0] = text.substring(m.start(), end);
			f[1] = body;
			for (int i = 1; i <= m.groupCount(); i++) {
				f[i + 1] = m.group(i);
			}
			found.add(f);
			// Text up to the match is kept; the construct itself leaves the rest.
			rest.append(text.substring(last, m.start()));
			last = end;
			// The scan skips the construct's own braces, so depth stays at the top level.
			scanned = end;
			from = end;
		}
		rest.append(text.substring(last));
		return rest.toString();
	}

	/**
	 * True when only white space lies between pos and the start of the text or a ";", "{" or "}".
	 */
	private static boolean statementStart(String text, int pos) {
		int i = pos - 1;
		while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
			i--;
		}
		// e.g. a match right after "}" or at the text's start passes; one after "long " does not.
		return i < 0 || ";{}".indexOf(text.charAt(i)) >= 0;
	}

	/**
	 * The positions of the open delimiter at or after from and of its matching close delimiter;
	 * end is -1 when it is not closed.
	 */
	public static NestIndex nestIndex(String text, int from, char open, char close) {
		NestIndex ni = new NestIndex();
		// From cut, from is m.end() - 1, the "{" the pattern ends with.
		ni.start = text.indexOf(open, from);
		if (ni.start < 0) {
			return ni;
		}
		int depth = 0;
		for (int i = ni.start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == open) {
				depth++;
			} else if (c == close) {
				depth--;
				if (depth == 0) {
					ni.end = i;
					return ni;
				}
			}
		}
		return ni;
	}
}
