package com.brisanix.mnq.xml;

import com.brisanix.mnq.tool.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Operation Flow Writer
 */
public class OpFlowWriter {
	
	public static String SHEET = "OPFLOW"; 
	public static String CLIENT_FLOW = "client_flow"; 
	public static String SERVER_FLOW = "server_flow"; 
	public static String REPLACE_ITEM = "replace"; 	
	public static String REPLACE_FROM = "replaceFrom"; 	
	public static String REPLACE_TO = "replaceTo"; 	
	public static String PATTERN_ITEM = "pattern";
	public static String PATTERN_ITEM_XXX = "patternXXX";
	public static String FILE_ITEM = "file";
	public static String FILE_END = "fileEnd";
	
	private OutputStreamWriter writer = null;
	private StringBuffer buffer = new StringBuffer();
	public String ops_dir = null;
	
	/**
	 * Open a file to write operation flow
	 * @param filename
	 * @return
	 */
	public boolean open(String filename) {
	
		try{		
			// ops_dir comes from FileUtil.getFileWithoutPosix. open returns false when newFolder
			// reports false for it, before the flow file is touched.
			ops_dir = FileUtil.getFileWithoutPosix(filename);
			
			// 创建操作流程目录
			if(FileUtil.newFolder(ops_dir)){
				writer = new OutputStreamWriter(new FileOutputStream(filename),"UTF-8");
				return true;
			} else {
				return false;
			}
			
		} catch(IOException e){
			e.printStackTrace();
			return false;
		}
	}		
	
	/**
	 * convert illegal chars to standard forms
	 * @param str
	 * @return
	 */
	public static String convertIllegalChar(String str){	
		// "&" must be replaced first, or the "&" of later entities would be escaped again. "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return str.replaceAll("\\&", "&amp;")
		.replaceAll("\\<", "&lt;")
		.replaceAll("\\>", "&gt;")
		.replaceAll("'", "&apos;")
		.replaceAll("\"", "&quot;");	
	}
		
	private void sync(){
		// The buffer is written out only once it holds more than 4096 characters. A failed write
		// keeps it, so close writes it again and reports a failure that remains.
		if (buffer.length() > (1<<12)) {
			try {
				writer.write(buffer.toString());
				buffer.delete(0, buffer.length());
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * write specs of the flow type
	 * @param type
	 * @return
	 */
	public boolean writeFlowType(String type){
		try{
			
			type = convertIllegalChar(type);		
			// The flow type must be written before any item, since close always appends the
			// closing OperationFlow tag.
			buffer.append("<OperationFlow type=\"" + type + "\" >" + "\n");	
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}	
	
	/**
	 * write specs of the flow type and repetition
	 * @param type
	 * @param repetition
	 * @return
	 */
	public boolean writeFlowType(String type, String repetition){
		try{
			type = convertIllegalChar(type);
			repetition = convertIllegalChar(repetition);
			
			buffer.append("<OperationFlow type=\"" + type + "\" repetition=\"" + repetition + "\" >" + "\n");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * write the item of the operation flow
	 * @param type
	 * @param value1
	 * @param value2
	 * @return
	 */
	public boolean writeNextItem(String type, String value1, String value2){
		
		type = convertIllegalChar(type);
		value2 = convertIllegalChar(value2);
		
		if(type.equals(FILE_ITEM)){
			// For file items only the file name is stored, not its folder.
			value1 = convertIllegalChar(FileUtil.getNameOfFile(value1));

			buffer.append("<Parameter type=\"" + type + "\" value1=\"" + value1 + "\" value2=\"" + value2 + "\" ></Parameter>\n");
		} else {
			value1 = convertIllegalChar(value1);

			buffer.append("<Parameter type=\"" + type + "\" value1=\"" + value1 + "\" value2=\"" + value2 + "\" ></Parameter>\n");
		}
		sync();
		
		return true;
	}
	
	/**
	 * close the writer
	 * @return
	 */
	public boolean close(){

		// The closing tag makes the buffer non-empty, so the remaining text is always written
		// before the stream closes.
		buffer.append("</OperationFlow>\n");
		try{
			if(buffer.length() > 0)
				writer.write(buffer.toString());
			writer.close();			
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// the file is released also when the write failed
			try {
				writer.close();
			} catch (Exception e1) {
			}
			return false;
		}
	}
	
	
}
