package com.brisanix.mnq.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Operation Writer: one operation's test case as XML (UTF-8), read back by OpReader.
 */
public class OpWriter {

	private OutputStreamWriter writer = null;
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Open a file to write an operation
	 * @param filename
	 * @return
	 */
	public boolean open(String filename) {
		try{
			writer = new OutputStreamWriter(new FileOutputStream(filename),"UTF-8");
			// The header goes to the buffer; nothing reaches the file before sync or close.
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			return true;
		} catch(IOException e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * convert illegal chars to standard forms; line breaks and tabs become character references,
	 * so that a value keeps them in an attribute
	 * @param str
	 * @return
	 */
	private static String convert(String str){
		// The references are added after convertIllegalChar, so their '&' is not passed through
		// it.
		return OpFlowWriter.convertIllegalChar(str)
		.replaceAll("\r", "&#13;")
		.replaceAll("\n", "&#10;")
		.replaceAll("\t", "&#9;");
	}

	private void sync(){
		// The buffer is written once it holds more than 4096 characters. On a write error it is
		// still cleared, so that text is lost.
		if (buffer.length() > (1<<12)) {
			try {
				writer.write(buffer.toString());
			}catch (IOException e) {
				e.printStackTrace();
			}
			buffer.delete(0, buffer.length());
		}
	}

	/**
	 * write the operation: its name, scoped name, declaration and the IOR of its interface ("null"
	 * when there is none)
	 * @return
	 */
	public boolean writeOp(String opName, String cName, String key, String ior){
		try{
			// Opens the root element that close ends; writeOp does not sync.
			buffer.append("<Operation name=\"" + convert(opName) + "\" cname=\"" + convert(cName)
					+ "\" key=\"" + convert(key) + "\" ior=\"" + convert(String.valueOf(ior)) + "\" >" + "\n");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * write a value of the parameter tree under its path id
	 */
	public boolean writeNextPar(String id, String value){
		buffer.append("<Parameter id=\"" + convert(id) + "\" value=\"" + convert(value) + "\" ></Parameter>\n");
		sync();
		return true;
	}

	/**
	 * write line j of argument i
	 */
	public boolean writeNextParXXX(int i, int j, String value){
		// i and j are written as plain numbers; OpReader looks lines up by them as "i_j".
		buffer.append("<ParameterXXX i=\"" + i + "\" j=\"" + j + "\" value=\"" + convert(value) + "\" ></ParameterXXX>\n");
		sync();
		return true;
	}

	/**
	 * close the writer
	 * @return
	 */
	public boolean close(){
		// close always appends the end tag, then writes the rest of the buffer in one go.
		buffer.append("</Operation>\n");
		try{
			writer.write(buffer.toString());
			writer.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
