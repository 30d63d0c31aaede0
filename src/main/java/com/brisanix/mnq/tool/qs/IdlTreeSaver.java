package com.brisanix.mnq.tool.qs;

import com.brisanix.mnq.tool.idl.IdlAttribute;
import com.brisanix.mnq.tool.idl.IdlBase;
import com.brisanix.mnq.tool.idl.IdlBoxValtype;
import com.brisanix.mnq.tool.idl.IdlConstant;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlType;

import java.util.List;

/**
 * Walks the IDL nodes and writes them with IdlNodeWriter, in the form IdlNodeSaxReader reads
 * back: a tag per node named after its class, its fields, then its children.
 */
public class IdlTreeSaver {

	/**
	 * Writes the nodes (e.g. IdlRoot.sibling) and everything below them into the file fno.
	 */
	public static boolean save(List nodes, String fno) {
		IdlNodeWriter writer = new IdlNodeWriter();
		// When the file cannot be opened, nothing is written and false is returned.
		if (!writer.open(fno))
			return false;
		for (int i = 0; i < nodes.size(); i++)
			writeNode(writer, (IdlBase) nodes.get(i));
		// The result is the result of close, after every node is written.
		return writer.close();
	}

	/**
	 * The fields come before the children, since the reader applies each field to the node last
	 * opened. They are the fields the reader reads; a null field is left out, so it stays null.
	 */
	private static void writeNode(IdlNodeWriter writer, IdlBase node) {
		// The simple class name is the tag, so renaming an Idl node class changes the saved form.
		String key = node.getClass().getSimpleName();
		writer.writeNodeStart(key);
		attr(writer, "cName", node.cName);
		attr(writer, "sName", node.sName);
		attr(writer, "prefix", node.prefix);
		attr(writer, "val", node.val);
		// Only the first matching branch runs. A node that is an instance of several of these
		// classes gets only the first one's fields.
		if (node instanceof IdlInterface) {
			attr(writer, "inherit", ((IdlInterface) node).inherit);
		} else if (node instanceof IdlRegValtype) {
			IdlRegValtype rv = (IdlRegValtype) node;
			attr(writer, "inherit", rv.inherit);
			attr(writer, "supports", rv.supports);
			// Booleans and len are written as text, so they are never null and always present.
			attr(writer, "isCustom", String.valueOf(rv.isCustom));
			attr(writer, "isAbstract", String.valueOf(rv.isAbstract));
			attr(writer, "isTruncat", String.valueOf(rv.isTruncat));
		} else if (node instanceof IdlOperation) {
			IdlOperation op = (IdlOperation) node;
			attr(writer, "oneway", String.valueOf(op.oneway));
			attr(writer, "rtype", op.rtype);
			attr(writer, "paras", op.paras);
			attr(writer, "raises", op.raises);
			attr(writer, "context", op.context);
			attr(writer, "isAttr", String.valueOf(op.isAttr));
		} else if (node instanceof IdlAttribute) {
			attr(writer, "type", ((IdlAttribute) node).type);
			attr(writer, "readonly", String.valueOf(((IdlAttribute) node).readonly));
		} else if (node instanceof IdlBoxValtype) {
			attr(writer, "type", ((IdlBoxValtype) node).type);
		} else if (node instanceof IdlType) {
			IdlType t = (IdlType) node;
			attr(writer, "type", t.type);
			attr(writer, "len", String.valueOf(t.len));
			attr(writer, "stype", t.stype);
			attr(writer, "itype", t.itype);
		} else if (node instanceof IdlConstant) {
			attr(writer, "type", ((IdlConstant) node).type);
		}
		// Children are written depth first between the start and end tags, which nests them inside
		// this node.
		for (int i = 0; i < node.sibling.size(); i++)
			writeNode(writer, (IdlBase) node.sibling.get(i));
		writer.writeNodeEnd(key);
	}

	private static void attr(IdlNodeWriter writer, String key, Object value) {
		if (value != null)
			writer.writeAttribute(key, value);
	}
}
