package com.brisanix.mnq.ui.text.idl;

import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;

/**
 * The document of the IDL editor. After each change every line that ends inside an open
 * block comment carries MULTILINE_COMMENT (as name and value), so IdlViewFactory starts the next
 * line in comment colour.
 */
public class IdlDocument extends PlainDocument {

	private static final Logger LOG = Logger.getLogger(IdlDocument.class.getName());

	public static final Object MULTILINE_COMMENT = "multiLineComment";

	protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
		super.insertUpdate(chng, attr);
		markCommentLines();
	}

	protected void postRemoveUpdate(DefaultDocumentEvent chng) {
		super.postRemoveUpdate(chng);
		markCommentLines();
	}

	/**
	 * Scans the text as the view does: string and char literals and // comments hide a "/*".
	 */
	private void markCommentLines() {
		Element root = getDefaultRootElement();
		boolean inComment = false;
		try {
			String text = getText(0, getLength());
			for (int i = 0; i < root.getElementCount(); i++) {
				Element line = root.getElement(i);
				// The last line ends one past the document length, so its end is clamped to keep
				// charAt in range.
				int end = Math.min(line.getEndOffset(), text.length());
				for (int p = line.getStartOffset(); p < end; p++) {
					char c = text.charAt(p);
					// A space stands in at the line end, so a pair of characters is never matched
					// across lines.
					char next = p + 1 < end ? text.charAt(p + 1) : ' ';
					if (inComment) {
						if (c == '*' && next == '/') {
							inComment = false;
							p++;
						}
					} else if (c == '/' && next == '/') {
						break;
					} else if (c == '/' && next == '*') {
						inComment = true;
						p++;
					} else if (c == '"' || c == '\'') {
						// A literal runs to its closing quote or the line end; a backslash skips
						// the next character, so \" does not end it.
						for (p++; p < end && text.charAt(p) != c && text.charAt(p) != '\n'; p++)
							if (text.charAt(p) == '\\')
								p++;
					}
				}
				// The mark tells whether the line ends inside a comment, not whether it starts in
				// one.
				MutableAttributeSet as = (MutableAttributeSet) line.getAttributes();
				if (inComment)
					as.addAttribute(MULTILINE_COMMENT, MULTILINE_COMMENT);
				else
					as.removeAttribute(MULTILINE_COMMENT);
			}
		} catch (BadLocationException e) {
			LOG.severe(e.getMessage());
		}
	}
}
