/*
 * Checks the IDL editor kit in two ways. Line elements of an IdlDocument must carry the
 * MULTILINE_COMMENT flag only inside a block comment. Painted literals and operators must take the
 * comment colour, not their own, inside comments. The paint check maps every token colour to red
 * and both comment colours to green, renders offscreen, and counts reddish pixels.
 */
package com.brisanix.mnq.ui.text.idl;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.text.Element;

import org.junit.Test;

/**
 * The IDL editor kit: comment lines marked by IdlDocument, and the colours IdlViewFactory paints.
 */
public class IdlViewFactoryTest {

	/**
	 * A line counts as inside a comment when its paragraph element maps MULTILINE_COMMENT to
	 * itself.
	 */
	static boolean inComment(IdlDocument doc, int line) {
		Element e = doc.getDefaultRootElement().getElement(line);
		return e.getAttributes().containsAttribute(IdlDocument.MULTILINE_COMMENT, IdlDocument.MULTILINE_COMMENT);
	}

	@Test
	public void linesInsideBlockComments() throws Exception {
		IdlDocument doc = (IdlDocument) new IdlEditorKit().createDefaultDocument();
		doc.insertString(0, "a /* x\n y\n z */ b\n\"/*\" // /*\nc", null);
		assertTrue(inComment(doc, 0));
		assertTrue(inComment(doc, 1));
		assertFalse(inComment(doc, 2));
		assertFalse(inComment(doc, 3));
		doc.remove(2, 2);
		assertFalse(inComment(doc, 0));
	}

	/** Counts the pixels drawn in about the given colour. */
	static int paintedIn(String text, Color c) {
		JEditorPane p = new JEditorPane();
		p.setEditorKit(new IdlEditorKit());
		for (String k : new String[] { "keyword", "type", "numeric_literal", "string_literal", "char_literal", "operator" })
			p.putClientProperty("ucs." + k + "_color", c);
		p.putClientProperty("ucs.single_line_color", Color.green);
		p.putClientProperty("ucs.multi_line_color", Color.green);
		p.setText(text);
		p.setSize(400, 60);
		BufferedImage img = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		p.paint(g);
		g.dispose();
		int n = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 60; y++) {
				Color px = new Color(img.getRGB(x, y));
				// Strong red with weak green and blue counts the antialiased edges of red glyphs,
				// while green comment text and the white background are left out.
				if (px.getRed() > 150 && px.getGreen() < 100 && px.getBlue() < 100)
					n++;
			}
		return n;
	}

	@Test
	public void literalsAndOperatorsInCommentsTakeTheCommentColour() {
		assertTrue(paintedIn("const long x = 12;", Color.red) > 0);
		assertEquals(0, paintedIn("// 12 \"s\" 'c' + - = <>", Color.red));
		assertEquals(0, paintedIn("/* 12 \"s\" 'c' */", Color.red));
		assertEquals(0, paintedIn("/*\n 12 \"s\" 'c' + */", Color.red));
	}
}
