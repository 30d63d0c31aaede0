/*
 * Reads an operation flow xml file: open parses it and gathers every Parameter element in document
 * order, getNextItem returns them one at a time as type/value1/value2 structs, and eof, resetPos
 * and close manage the shared read position.
 */
package com.brisanix.mnq.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OpFlowReader {
	private Document doc = null;
	private File file = null;
	private Element root = null;
	private NodeList par = null;
	private int pos = 0;
	
	public boolean open(String filename){
		try{
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// 禁止DTD及外部实体
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db=dbf.newDocumentBuilder();
			
			file=new File(filename);
			String uri="file:"+file.getAbsolutePath();
			
			// On Windows the backslashes become forward slashes so the file URI is well formed.
			if(File.separatorChar=='\\') uri=uri.replace('\\','/');
		    
			InputSource is=new InputSource(uri);
	    	is.setEncoding("UTF-8");
		
		    doc=db.parse(is);
		    root=doc.getDocumentElement();
		    
		    // Parameter elements at any depth under the root are included.
		    par = root.getElementsByTagName("Parameter");	
		    
		    return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public String getFlowType(){
	    return root.getAttribute("type");	
	}
	
	public String getFlowRep(){
		return root.getAttribute("repetition");
	}
	
	public FlowItemStruct getNextItem(){
		FlowItemStruct item = new FlowItemStruct();
		
		// Callers check eof() first; past the end item(pos) returns null and this line throws.
		Element it = (Element)par.item(pos);
		item.type = it.getAttribute("type");
		item.value1 = it.getAttribute("value1");
		item.value2 = it.getAttribute("value2");
		pos++;
		
		return item;
	}
	
	public boolean eof(){
		if (pos < par.getLength()){
			return false;
		} else {
			return true;
		}
	}
	
	public boolean close(){
		doc = null;
		file = null;
		root = null;
		par = null;
		pos = 0;
		return true;
	}
	
	/**
	 * Lets the same parsed file be read again from its first Parameter without reopening it.
	 */
	public void resetPos(){
		pos = 0;
	}
	
	public class FlowItemStruct{
		public String type;
		public String value1;
		public String value2;
	}

}
