package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.idl.type.CTInterface;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The node of an IDL interface; val is the text between its braces.
 *
 */
public class IdlInterface extends IdlBase {

	private static final Logger LOG = Logger.getLogger(IdlInterface.class.getName());

	/**
	 * The names after the colon, as written, e.g. "A, ::M::B"; "" for none.
	 */
	public String inherit = "";

	/**
	 * The IOR the operations of this interface are invoked on; null until one is set.
	 */
	public String ior = null;

	public void setior(String ior) {
		this.ior = ior;
	}

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		// The finders run innermost first: attributes, types, exceptions, operations, then
		// constants, each on the text the previous one left.
		String rest = BNFTool.findConst(
				BNFTool.findOperations(
				BNFTool.findExceptions(
				BNFTool.findTypes(
				BNFTool.findAttrs(val, sibling, cName, (IdlFile) this.fn),
				sibling, cName, (IdlFile) this.fn),
				sibling, cName, (IdlFile) this.fn),
				sibling, cName, (IdlFile) this.fn),
				sibling, cName, (IdlFile) this.fn);
		for (int i = 0; i < sibling.size(); ++i) {
			IdlBase child = (IdlBase) sibling.get(i);
			child.recurContent();
		}
		LoggerTool.checkRemainedContent(LOG, rest, this);
		prefix = getPrefix();
	}

	public String getIconName() {
		return "interface.gif";
	}

	/**
	 * The operations in IDL order, an attribute's _get_ / _set_ operations in its place, then
	 * those of the inherited interfaces that are not there yet.
	 */
	public List getOperations() {
		List ops = new Vector();
		for (int i = 0; i < sibling.size(); i++) {
			Object o = sibling.get(i);
			if (o instanceof IdlOperation) {
				ops.add(o);
			} else if (o instanceof IdlAttribute) {
				ops.addAll(((IdlAttribute) o).sibling);
			}
		}
		Matcher m = Pattern.compile(BNFTool.scoped_name).matcher(inherit);
		while (m.find()) {
			// Base names are looked up from the scope enclosing this interface, e.g. "::M::I"
			// looks up from "::M". The base != this test stops an interface that names itself from
			// recursing into itself.
			IdlBase base = scoped_name(cName.substring(0, cName.lastIndexOf("::")), m.group(0));
			if (base instanceof IdlInterface && base != this) {
				List bops = ((IdlInterface) base).getOperations();
				for (int i = 0; i < bops.size(); i++) {
					// An operation reached through two bases is listed once.
					if (!ops.contains(bops.get(i))) {
						ops.add(bops.get(i));
					}
				}
			}
		}
		return ops;
	}

	public TypeBase toType() {
		CTInterface ct = new CTInterface();
		ct.rdn = sName;
		ct.dn = cName;
		ct.id = id();
		return ct;
	}
}
