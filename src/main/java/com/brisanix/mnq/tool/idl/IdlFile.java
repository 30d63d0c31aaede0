package com.brisanix.mnq.tool.idl;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.Warehouse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The node of an IDL file: cName is the path, content the source as read.
 *
 */
public class IdlFile extends IdlBase {

	private static final Logger LOG = Logger.getLogger(IdlFile.class.getName());

	public IdlFile() {
	}

	/**
	 * Reads, parses and registers the file and adds it to IdlRoot.sibling. Files it #includes
	 * that sit beside it and are not open yet are opened first, as their own file nodes.
	 */
	public IdlFile(String path) throws IOException {
		File f = new File(path);
		cName = path;
		sName = f.getName();
		// The bytes are decoded with the platform's default charset.
		content = new String(Files.readAllBytes(f.toPath()));
		fn = this;

		// Group 1 is the name inside the quotes or angle brackets of each #include line.
		Matcher m = Pattern.compile("^\\s*#\\s*include\\s*[\"<]([^\">]*)[\">]", Pattern.MULTILINE).matcher(content);
		while (m.find()) {
			// Included names are resolved against this file's directory; one that is not a file
			// there is skipped.
			File inc = new File(f.getAbsoluteFile().getParentFile(), m.group(1));
			// The included file is opened first, so it is registered and added to IdlRoot.sibling
			// before this file.
			if (inc.isFile() && Warehouse.cname2node.get(inc.getPath()) == null) {
				new IdlFile(inc.getPath());
			}
		}

		Warehouse.cname2node.put(cName, this);
		recurContent();
		IdlRoot.sibling.add(this);
	}

	/**
	 * As new IdlFile(path); null, with the error logged, when the file cannot be read.
	 */
	public static IdlFile open(String path) {
		try {
			return new IdlFile(path);
		} catch (IOException e) {
			LoggerTool.logStackTrace(e, LOG);
			return null;
		}
	}

	/*
	 *	递归处理包含的IdlBase
	 */
	public void recurContent() {
		prefix = getPrefix();
		// Comments and preprocessor lines go; string literals are kept as they are.
		Matcher m = Pattern.compile("(\"(?:\\\\.|[^\"\\\\])*\")|//[^\\n]*|/\\*.*?\\*/|^[ \\t]*#[^\\n]*",
				Pattern.DOTALL | Pattern.MULTILINE).matcher(content);
		StringBuffer buf = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps "$" and "\" in a literal from being read as replacement
			// syntax.
			m.appendReplacement(buf, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : " ");
		}
		m.appendTail(buf);
		val = buf.toString();

		// Modules, interfaces and value types are taken out before types, exceptions and
		// constants, so text within their braces is left to their own recurContent. Each finder
		// returns the text left after its matches, and the final rest goes to
		// checkRemainedContent.
		String rest = BNFTool.findModules(val, sibling, "", this);
		rest = BNFTool.findInterfaces(rest, sibling, "", this);
		rest = BNFTool.findValueTypes(rest, sibling, "", this);
		rest = BNFTool.findConst(
				BNFTool.findExceptions(
				BNFTool.findTypes(rest, sibling, "", this),
				sibling, "", this),
				sibling, "", this);
		// Children are parsed only after every declaration at this level has been found.
		for (int i = 0; i < sibling.size(); ++i) {
			IdlBase child = (IdlBase) sibling.get(i);
			child.recurContent();
		}
		LoggerTool.checkRemainedContent(LOG, rest, this);

		// A value type lists the value types derived from it, so that a derived value can be
		// chosen where the base is expected.
		linkValueTypes(sibling);
	}

	/**
	 * Descends into modules only. A parent name that is not registered, or is not a regular value
	 * type, is skipped.
	 */
	public void linkValueTypes(List nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			IdlBase node = (IdlBase) nodes.get(i);
			if (node instanceof IdlRegValtype) {
				List parents = ((IdlRegValtype) node).getParent();
				for (int j = 0; j < parents.size(); j++) {
					Object p = Warehouse.cname2node.get(parents.get(j));
					if (p instanceof IdlRegValtype) {
						((IdlRegValtype) p).sibRegvalue.add(node.cName);
					}
				}
			}
			if (node instanceof IdlModule) {
				linkValueTypes(node.sibling);
			}
		}
	}

	public String getIconName() {
		return "file.gif";
	}
}
