/*
 * Rebuilds the IDL node tree from an XML file through SAX callbacks. Each node element (IdlFile,
 * IdlModule and the other Idl tags handled below) creates a node, appends it to the child list on
 * top of the pars stack and pushes the node's own sibling list, so the node elements nested inside
 * it become its children. The matching end tag pops that list again. Content elements fill fields
 * of cur, the node started last, from text that characters gathers into val. Each node also
 * records the IdlFile it was read under, and names are registered in Warehouse as they arrive;
 * open drives the whole parse.
 */
package com.brisanix.mnq.tool.qs;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.Warehouse;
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
import com.brisanix.mnq.tool.idl.IdlRoot;
import com.brisanix.mnq.tool.idl.IdlType;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IdlNodeSaxReader extends DefaultHandler {

	/**
	 * The IdlFile being read; every node created until the next IdlFile start points to it through
	 * fn.
	 */
	IdlFile fn = null;
	/**
	 * Last node started; content elements write into it, so a node's content tags must come before
	 * any of its child nodes start.
	 */
	IdlBase cur = null;
	/**
	 * Text of the current content element; each content start tag clears it, so whitespace between
	 * node tags never reaches a field.
	 */
	StringBuffer val = new StringBuffer();
	/**
	 * Child list the most recent node was appended to.
	 */
	List par = null;
	// stack of child lists; the top one receives newly read nodes
	List pars = new Vector();

	/* DefaultHandler overrides */
	public void startDocument() throws SAXException {
		// The root's child list sits at the bottom of the stack, so top-level IdlFile elements
		// become children of IdlRoot; no end tag pops it.
		pars.add(IdlRoot.sibling);
	}

	public void endDocument() throws SAXException {
	}

	/**
	 * Every node branch takes the same steps: create the node, set fn, make it cur, append it to
	 * the top list and push its sibling list. Any other tag counts as a content tag and only
	 * clears val, so the text read until its end tag is exactly its content.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equals("IdlFile")){
			this.fn = new IdlFile();
			// An IdlFile is its own fn, and the nodes read after it take it as theirs.
			this.fn.fn = this.fn;
			this.cur = this.fn;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(this.fn);
			this.pars.add(this.fn.sibling);
			
		} else if(qName.equals("IdlModule")){
			IdlModule mod = new IdlModule();
			mod.fn = this.fn;
			this.cur = mod;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(mod);
			this.pars.add(mod.sibling);
	
		} else if(qName.equals("IdlInterface")){
			IdlInterface inf = new IdlInterface();
			inf.fn = this.fn;
			this.cur = inf;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(inf);
			this.pars.add(inf.sibling);
	
		} else if(qName.equals("IdlOperation")){
			IdlOperation ope = new IdlOperation();
			ope.fn = this.fn;
			this.cur = ope;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(ope);
			this.pars.add(ope.sibling);
	
		} else if(qName.equals("IdlAttribute")){
			IdlAttribute attr = new IdlAttribute();
			attr.fn = this.fn;
			this.cur = attr;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(attr);
			this.pars.add(attr.sibling);
	
		} else if(qName.equals("IdlRegValtype")) {
			IdlRegValtype rval = new IdlRegValtype();
			rval.fn = this.fn;
			this.cur = rval;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(rval);
			this.pars.add(rval.sibling);
			
		} else if(qName.equals("IdlBoxValtype")){
			IdlBoxValtype bval = new IdlBoxValtype();
			bval.fn = this.fn;
			this.cur = bval;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(bval);
			this.pars.add(bval.sibling);
	
		} else if(qName.equals("IdlType")) {
			IdlType type = new IdlType();
			type.fn = this.fn;
			this.cur = type;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(type);
			this.pars.add(type.sibling);
	
		} else if(qName.equals("IdlConstant")) {
			IdlConstant cans = new IdlConstant();
			cans.fn = this.fn;
			this.cur = cans;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(cans);
			this.pars.add(cans.sibling);
	
		} else if(qName.equals("IdlExcept")) {
			IdlExcept exce = new IdlExcept();
			exce.fn = this.fn;
			this.cur = exce;
			this.par = (List) this.pars.get(this.pars.size() - 1);
			this.par.add(exce);
			this.pars.add(exce.sibling);
	
		} else {
			/* content tag
			"cName" "sName" "prefix" "val"
	
				"inherit" "oneway" "rtype" "paras" "raises"	"context" "isAttr"
	
				"type" "readonly"
	
				"supports"	"isCustom" "isAbstract" "isTruncat"
	
				"len" "stype" "itype"
			*/
			this.val.delete(0, this.val.length());
		}
	}

	/**
	 * Content tags copy val into the matching field of cur, and a tag that doesn't fit cur's type
	 * is ignored; node end tags pop the child list their start tag pushed, and tags matching
	 * neither do nothing.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(qName.equals("cName")){
			this.cur.cName = this.val.toString();
			// Nodes are registered by cName as soon as it is read, so lookups can find them before
			// the file ends; regular and boxed value types and IdlType nodes also add their name
			// to the type names.
			Warehouse.cname2node.put(this.cur.cName, this.cur);
			if(this.cur instanceof IdlRegValtype || this.cur instanceof IdlBoxValtype){
				Warehouse.regVals.add(this.cur);
				Warehouse.allType.add(this.cur.cName);
			} else if(this.cur instanceof IdlType){
				Warehouse.allType.add(this.cur.cName);
			}
	
		} else if(qName.equals("sName")){
			this.cur.sName = this.val.toString();
	
		} else if(qName.equals("prefix")){
			this.cur.prefix = this.val.toString();
			
		} else if(qName.equals("val")){
			this.cur.val = this.val.toString();
			// An operation's key is not saved: it is its declaration with the spaces collapsed.
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).key = BNFTool.normalize(this.cur.val);
			}
	
		} else if(qName.equals("inherit")){
			if(this.cur instanceof IdlInterface){
				((IdlInterface) this.cur).inherit = this.val.toString();
			} else if(this.cur instanceof IdlRegValtype){
				((IdlRegValtype) this.cur).inherit = this.val.toString();
			}
	
		} else if(qName.equals("oneway")){
			// Booleans are true only for the exact text "true"; "TRUE", "1" or an empty element
			// give false.
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).oneway = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("rtype")){
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).rtype = this.val.toString();
			}
			
		} else if(qName.equals("paras")){
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).paras = this.val.toString();
			}
			
		} else if(qName.equals("raises")){
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).raises = this.val.toString();
			}
			
		} else if(qName.equals("context")){
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).context = this.val.toString();
			}
			
		} else if(qName.equals("isAttr")){
			if(this.cur instanceof IdlOperation){
				((IdlOperation) this.cur).isAttr = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("type")){
			if(this.cur instanceof IdlAttribute){
				((IdlAttribute) this.cur).type = this.val.toString();
			} else if(this.cur instanceof IdlBoxValtype){
				((IdlBoxValtype) this.cur).type = this.val.toString();
			} else if(this.cur instanceof IdlType){
				((IdlType) this.cur).type = this.val.toString();
			} else if(this.cur instanceof IdlConstant){
				((IdlConstant) this.cur).type = this.val.toString();
			}
			
		} else if(qName.equals("readonly")){
			if(this.cur instanceof IdlAttribute){
				((IdlAttribute) this.cur).readonly = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("supports")){
			if(this.cur instanceof IdlRegValtype){
				((IdlRegValtype) this.cur).supports = this.val.toString();
			}
			
		} else if(qName.equals("isCustom")){
			if(this.cur instanceof IdlRegValtype){
				((IdlRegValtype) this.cur).isCustom = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("isAbstract")){
			if(this.cur instanceof IdlRegValtype){
				((IdlRegValtype) this.cur).isAbstract = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("isTruncat")){
			if(this.cur instanceof IdlRegValtype){
				((IdlRegValtype) this.cur).isTruncat = this.val.toString().equals("true");
			}
			
		} else if(qName.equals("len")){
			// Empty or non-numeric text makes parseInt throw NumberFormatException, which stops
			// the parse and makes open return false.
			if(this.cur instanceof IdlType){
				((IdlType) this.cur).len = Integer.parseInt(this.val.toString());
			}
			
		} else if(qName.equals("stype")){
			if(this.cur instanceof IdlType){
				((IdlType) this.cur).stype = this.val.toString();
			}
			
		} else if(qName.equals("itype")){
			if(this.cur instanceof IdlType){
				((IdlType) this.cur).itype = this.val.toString();
			}
			
		} else {
			// node tag: leave its child list
			if(qName.equals("IdlFile")){
				// Popping first leaves the stack as it was before this IdlFile started.
				this.pars.remove(this.pars.size() - 1);
				// As after parsing, each value type lists the value types derived from it.
				this.fn.linkValueTypes(this.fn.sibling);
				
			} else if(qName.equals("IdlModule")){
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlInterface")){
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlOperation")){
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlAttribute")){
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlRegValtype")) {
				this.pars.remove(this.pars.size() - 1);
				
			} else if(qName.equals("IdlBoxValtype")){
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlType")) {
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlConstant")) {
				this.pars.remove(this.pars.size() - 1);
		
			} else if(qName.equals("IdlExcept")) {
				this.pars.remove(this.pars.size() - 1);
			}
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		this.val.append(ch, start, length);
	}

	private final static Logger LOG = Logger.getLogger(IdlNodeSaxReader.class.getName());
	/**
	 * open an IdlNode xml-file with SAX
	 * 
	 * @param fno
	 *            "fn.xml"
	 * @return true: ok, false: failed
	 */
	public boolean open(String fno) {
		// Returns true only when the whole document was parsed; any exception, including one
		// thrown by a handler method, is logged and gives false, and nodes read before it stay in
		// the tree.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Without namespace awareness, qName is the raw tag name, which the handler methods
			// compare against.
			spf.setNamespaceAware(false);
			spf.setValidating(false);
			// External entities are not resolved, so all content comes from the file itself.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new File(fno), this);
			return true;
		} catch (Exception e) {
			LoggerTool.logStackTrace(e, LOG);
		}
		return false;
	}
}
