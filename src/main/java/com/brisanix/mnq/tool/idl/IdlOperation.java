package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.type.CTExceptList;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultTreeModel;

/**
 *
 * The node of an IDL operation, or of an attribute's _get_ / _set_ operation (isAttr).
 *
 */
public class IdlOperation extends IdlBase {

	private static final Logger LOG = Logger.getLogger(IdlOperation.class.getName());

	/**
	 * The return type as written, e.g. "void" or "unsigned long".
	 */
	public String rtype;

	/**
	 * The parameter list as written between the parentheses, e.g. "in long a, out string b".
	 */
	public String paras = "";

	/**
	 * The names in raises(...), as written; "" for none.
	 */
	public String raises = "";

	/**
	 * The strings in context(...), as written; "" for none.
	 */
	public String context = "";

	public boolean oneway = false;

	public boolean isAttr = false;

	/**
	 * The declaration with its spaces collapsed; saved with a test case of the operation.
	 */
	public String key;

	/**
	 * The interface the operation belongs to.
	 */
	public IdlInterface in;

	/**
	 * The parameter tree of the operation.
	 */
	public DefaultTreeModel dtm;

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		prefix = getPrefix();
	}

	public String getIconName() {
		return "operation.gif";
	}

	/**
	 * New nodes for the parameters, in IDL order, each pt with its argModes set.
	 */
	public List getParametersNode() {
		List res = new Vector();
		// Group 1 is the mode, group 2 the type as written, group 3 the name. For example, "in
		// long a, out string b" gives an InArgs a and an OutArgs b.
		Pattern p = Pattern.compile("\\b(inout|in|out)\\s+(" + BNFTool.param_type_spec + ")\\s+"
				+ BNFTool.identifier_catch, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = p.matcher(paras);
		while (m.find()) {
			Args a = null;
			if (m.group(1).equals("in")) {
				a = new InArgs();
			} else if (m.group(1).equals("out")) {
				a = new OutArgs();
			} else {
				a = new InoutArgs();
			}
			a.sName = m.group(3);
			// The parameter's scoped name extends the operation's, e.g. "::M::I::op::a".
			a.cName = cName + "::" + a.sName;
			a.fn = fn;
			a.pt = getIncludedType(m.group(2));
			// The mode is kept on the type node itself.
			a.pt.argModes = m.group(1);
			res.add(a);
		}
		return res;
	}

	/**
	 * A new node for the return value: sName the type as written, cName the type's scoped name
	 * (null for a basic type).
	 */
	public ReturnArgs getReturnNode() {
		ReturnArgs r = new ReturnArgs();
		r.fn = fn;
		r.pt = getReturnType();
		r.sName = rtype;
		r.cName = r.pt.dn;
		return r;
	}

	public TypeBase getReturnType() {
		return getIncludedType(rtype);
	}

	/**
	 * The IdlExcept nodes of the raises clause; names that are not found are logged and left out.
	 */
	public List getExceptions() {
		List res = new Vector();
		Matcher m = Pattern.compile(BNFTool.scoped_name).matcher(raises);
		while (m.find()) {
			// Raised names are resolved from the operation's own scoped name.
			IdlBase node = scoped_name(cName, m.group(0));
			if (node instanceof IdlExcept) {
				res.add(node);
			} else {
				LOG.severe(cName + " : can't find exception " + m.group(0));
			}
		}
		return res;
	}

	/**
	 * New nodes, each call: the parameters, the return value, then the exception list.
	 */
	public List getAllNodes() {
		List res = getParametersNode();
		res.add(getReturnNode());

		ExceptSequence es = new ExceptSequence();
		es.fn = fn;
		es.sName = "Exceptions";
		es.cName = cName + "::Exceptions";
		CTExceptList el = new CTExceptList();
		el.rdn = "Exceptions";
		List ex = getExceptions();
		for (int i = 0; i < ex.size(); i++) {
			// IdlExcept.toType builds a new type each call, so each list holds its own exception
			// types.
			el.memType.add(((IdlExcept) ex.get(i)).toType());
		}
		es.pt = el;
		res.add(es);
		return res;
	}

	private IdlInterface getInterface() {
		// The owning interface is cached after the first lookup. Its name is cName up to the last
		// "::", e.g. "::M::I::op" gives "::M::I".
		if (in == null) {
			in = (IdlInterface) Warehouse.cname2node.get(cName.substring(0, cName.lastIndexOf("::")));
		}
		return in;
	}

	public String getIor() {
		return getInterface().ior;
	}

	public void setIor(String ior) {
		getInterface().setior(ior);
	}

	/**
	 * The class of the servant extension for this operation: the scoped name with dots, e.g.
	 * "::M::I::op" gives "M.I.op".
	 */
	public String getClassName() {
		// substring(2) drops the leading "::", so cName must start with it.
		return cName.substring(2).replaceAll("::", ".");
	}
}
