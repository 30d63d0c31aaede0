/*
 * Writes an IDL node tree as simple XML, wrapped in an IdlRoot element. Callers open a file, make
 * nested writeNodeStart, writeAttribute and writeNodeEnd calls in document order, then close. Text
 * is collected in a buffer that is written out in chunks once it passes 4096 characters.
 */
package com.brisanix.mnq.tool.qs;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IdlNodeWriter {
	private BufferedWriter writer = null;

	private StringBuffer buffer = new StringBuffer();

	/** Set when a chunk could not be written, so that close() reports the file incomplete. */
	private boolean failed = false;

	/**
	 * The root start tag waits in the buffer until the first flush.
	 */
	public boolean open(String fno) {
		try {
			writer = new BufferedWriter(new FileWriter(fno, StandardCharsets.UTF_8));
			buffer.append("<IdlRoot>\n");
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	/**
	 * If open failed, writer is null and the resulting exception makes this return false.
	 */
	public boolean close() {
		buffer.append("</IdlRoot>\n");
		try {
			if(buffer.length() > 0){
				writer.write(buffer.toString());
			}
			writer.close();
			return !failed;
		} catch (Exception ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	private void sync() {
		// Example: with 4000 characters buffered, a 200-character element gives 4200 > 4096, so
		// all of it is written and the buffer emptied; on an I/O error the chunk is still dropped
		// and failed is set.
		if (buffer.length() > 4096) {
			try {
				writer.write(buffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			buffer.delete(0, buffer.length());
		}
	}

	/**
	 * A null value becomes an empty element; exceptions are only printed, so this returns true
	 * either way.
	 */
	public boolean writeAttribute(String key, Object value) {
		try {
			if (value == null) {
				value = "";
			}
			String s = value.toString();
			s = convertIllegalChar(s);
			buffer.append("<").append(key).append(">");
			// The file is written in UTF-8, the encoding the reader assumes, whatever the default charset.
			buffer.append(s);
			buffer.append("</").append(key).append(">\n");
			sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	/**
	 * Ampersands are replaced first, so the & in the entities added later is not escaped again;
	 * a<b&c becomes a&lt;b&amp;c.
	 */
	public static String convertIllegalChar(String s) {
		return s.replaceAll("\\&", "&amp;").replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;").replaceAll("'", "&apos;")
				.replaceAll("\"", "&quot;");
	}
}
