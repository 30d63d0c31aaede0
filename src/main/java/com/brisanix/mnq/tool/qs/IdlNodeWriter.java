package com.brisanix.mnq.tool.qs;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes XML in the form IdlNodeSaxReader reads. Output is held in a buffer and flushed in chunks
 * of more than 4096 characters. close() must be called, or the remaining buffer and the root end
 * tag are lost.
 */
public class IdlNodeWriter {
	private BufferedWriter writer = null;

	private StringBuffer buffer = new StringBuffer();

	public boolean open(String fno) {
		try {
			writer = new BufferedWriter(new FileWriter(fno));
			buffer.append("<IdlRoot>\n");
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	public boolean close() {
		buffer.append("</IdlRoot>\n");
		try {
			// This is always true because the closing tag was just appended.
			if(buffer.length() > 0){
				writer.write(buffer.toString());
			}
			writer.close();
			return true;
		} catch (Exception ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	private void sync() {
		if (buffer.length() > 4096) {
			try {
				writer.write(buffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer.delete(0, buffer.length());
		}
	}

	public boolean writeAttribute(String key, Object value) {
		try {
			if (value == null) {
				value = "";
			}
			String s = value.toString();
			s = convertIllegalChar(s);
			buffer.append("<").append(key).append(">");
			// This decodes the platform-default bytes as UTF-8. Characters outside ASCII come out
			// unchanged only when the default charset is UTF-8.
			buffer.append(new String(s.getBytes(), "UTF-8"));
			buffer.append("</").append(key).append(">\n");
			sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The method always returns true, even when an exception was caught.
		return true;
	}

	public boolean writeNodeStart(String key) {
		buffer.append("<").append(key).append(">\n");
		sync();
		return true;
	}

	public boolean writeNodeEnd(String key) {
		buffer.append("</").append(key).append(">\n");
		sync();
		return true;
	}

	public static String convertIllegalChar(String s) {
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped a second time.
		String ret = s.replaceAll("\\&", "&amp;").replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;").replaceAll("'", "&apos;")
				.replaceAll("\"", "&quot;");
		return ret;
	}
}
