package com.brisanix.mnq.xml;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Operation Reader: reads a file written by OpWriter.
 */
public class OpReader {
	private Document doc = null;
	private File file = null;
	private Element root = null;
	private NodeList par = null;
	private Hashtable parXXX = null;
	private int pos = 0;

	public boolean open(String filename){
		try{
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// 禁止DTD及外部实体
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db=dbf.newDocumentBuilder();

			file=new File(filename);
			// Backslashes of a Windows path become '/' so that the string is a valid file URI.
			String uri="file:"+file.getAbsolutePath();

			if(File.separatorChar=='\\') uri=uri.replace('\\','/');

			InputSource is=new InputSource(uri);
			// UTF-8 is forced, as OpWriter writes it.
			is.setEncoding("UTF-8");

			doc=db.parse(is);
			root=doc.getDocumentElement();

			// Parameter elements come in document order; getNextPar walks them with pos.
			par = root.getElementsByTagName("Parameter");

			// the XXX lines are looked up by argument and line index
			parXXX = new Hashtable();
			NodeList xxx = root.getElementsByTagName("ParameterXXX");
			for (int k = 0; k < xxx.getLength(); k++) {
				Element it = (Element) xxx.item(k);
				// The key is "i_j", e.g. i=2 and j=0 give "2_0"; a repeated pair keeps the last
				// value.
				parXXX.put(it.getAttribute("i") + "_" + it.getAttribute("j"), it.getAttribute("value"));
			}

			return true;
		} catch(Exception e){
			// Any failure returns false; the fields set before it are left as they are.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The operation of the file; the IOR is "null" when none was saved.
	 */
	public OpStruct getOp(){
		OpStruct op = new OpStruct();
		op.name = root.getAttribute("name");
		op.cname = root.getAttribute("cname");
		op.key = root.getAttribute("key");
		op.ior = root.getAttribute("ior");
		// An empty attribute, which is also what getAttribute gives when the attribute is absent,
		// reads as "null". This matches OpWriter writing a null IOR as "null".
		if (op.ior.equals(""))
			op.ior = "null";
		return op;
	}

	/**
	 * Check eof() first, because past the end item() returns null and this throws.
	 */
	public ParStruct getNextPar(){
		ParStruct item = new ParStruct();

		Element it = (Element)par.item(pos);
		item.id = it.getAttribute("id");
		item.value = it.getAttribute("value");
		pos++;

		return item;
	}

	/**
	 * Line j of argument i, or null when the file has none.
	 */
	public String getNextParXXX(int i, int j){
		// Built like the keys in open, so i and j must match the written numbers.
		return (String) parXXX.get(i + "_" + j);
	}

	public boolean eof(){
		if (pos < par.getLength()){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * After close, open must be called again before any other method.
	 */
	public boolean close(){
		doc = null;
		file = null;
		root = null;
		par = null;
		parXXX = null;
		pos = 0;
		return true;
	}

	public class OpStruct{
		public String name;
		public String cname;
		public String key;
		public String ior;
	}

	public class ParStruct{
		public String id;
		public String value;
	}
}
