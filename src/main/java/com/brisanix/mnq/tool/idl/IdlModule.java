/*
 * Splits a module's body into declarations with the BNFTool finders, each one working on the text
 * the previous one left over. It then has every node collected in sibling parse its own body, so
 * nested modules recurse in turn.
 */
package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.LoggerTool;

import java.util.logging.Logger;

/**
 *
 * The node of an IDL module; val is the text between its braces.
 *
 */
public class IdlModule extends IdlBase {

	private static final Logger LOG = Logger.getLogger(IdlModule.class.getName());

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		// Modules and interfaces are taken out before types, exceptions and constants. Text still
		// left after all six finders is handed to checkRemainedContent.
		String rest = BNFTool.findModules(val, sibling, cName, (IdlFile) this.fn);
		rest = BNFTool.findInterfaces(rest, sibling, cName, (IdlFile) this.fn);
		rest = BNFTool.findValueTypes(rest, sibling, cName, (IdlFile) this.fn);
		rest = BNFTool.findConst(
				BNFTool.findExceptions(
				BNFTool.findTypes(rest, sibling, cName, (IdlFile) this.fn),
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
		return "module.gif";
	}
}
