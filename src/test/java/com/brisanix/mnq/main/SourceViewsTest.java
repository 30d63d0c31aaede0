/*
 * Writes a one-operation IDL module to a temporary file and opens it in a main window. The "Show
 * Java", "Edit IDL" and "Save IDL" commands are then driven through actionPerformed. The test
 * checks the saved file, the reparsed interface in Warehouse.cname2node and the file entries in
 * IdlRoot.sibling. A second test checks that a JavaDocumentListener recolours text inserted into a
 * HighlightTextPane.
 */
package com.brisanix.mnq.main;

import static org.junit.Assert.*;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlBase;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRoot;
import com.brisanix.mnq.ui.text.HighlightTextPane;
import com.brisanix.mnq.ui.text.JavaDocumentListener;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

/**
 * "Show Java" and "Edit IDL" / "Save IDL" on a small IDL file in a temporary folder.
 */
public class SourceViewsTest {

	/**
	 * The frame's commands act on whatever is selected in the shared static IDL tree.
	 */
	static void select(IdlBase node) {
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(node.dmtn.getPath()));
	}

	@Test
	public void javaTabAndIdlEditor() throws Exception {
		// The window needs a display, so the test is skipped on a headless JVM.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File idl = File.createTempFile("views", ".idl");
		idl.deleteOnExit();
		Files.write(idl.toPath(), "module vt {\n\tinterface Echo {\n\t\tstring echo(in string s);\n\t};\n};\n".getBytes());
		CorbaMNQ.initOrb(new String[0]);
		MNQmainFrame frame = new MNQmainFrame();
		try {
			frame.openIdl(idl.getPath());
			IdlInterface echo = (IdlInterface) Warehouse.cname2node.get("::vt::Echo");
			select(echo);
			// Show Java writes an implementation class for the selected interface into javaPane.
			frame.actionPerformed(new ActionEvent(frame, 0, "Show Java"));
			String java = frame.javaPane.getText();
			assertTrue(java, java.contains("public class EchoImpl extends EchoPOA"));
			assertTrue(java, java.contains("echo(String s)"));

			// Edit IDL is issued with echo.fn selected, the node whose cName is later matched
			// against the file entries in IdlRoot.sibling.
			select(echo.fn);
			frame.actionPerformed(new ActionEvent(frame, 0, "Edit IDL"));
			String text = frame.idlEditor.getText();
			assertTrue(text, text.contains("string echo(in string s);"));
			// The first "\t};" closes interface Echo, so inserting just before it puts ping inside
			// the interface, after echo.
			frame.idlEditor.getDocument().insertString(text.indexOf("\t};"), "\t\tlong ping(in long n);\n", null);
			// Save IDL writes the editor text back to the file and parses it again.
			frame.actionPerformed(new ActionEvent(frame, 0, "Save IDL"));

			assertTrue(new String(Files.readAllBytes(idl.toPath())).contains("long ping(in long n);"));
			// The interface is looked up again because the reparse registers a new node under the
			// same scoped name.
			IdlInterface again = (IdlInterface) Warehouse.cname2node.get("::vt::Echo");
			List ops = again.getOperations();
			assertEquals(2, ops.size());
			// ping is second because it follows echo in the saved text.
			assertEquals("ping", ((IdlOperation) ops.get(1)).sName);
			// The file is in the tree once, as the new parse.
			int n = 0;
			// Counts the file entries with this file's cName; a reparse that added a copy without
			// dropping the old one would give 2.
			for (int i = 0; i < IdlRoot.sibling.size(); i++)
				if (((IdlBase) IdlRoot.sibling.get(i)).cName.equals(echo.fn.cName))
					n++;
			assertEquals(1, n);
			// The new parse sits at the end of the sibling list.
			assertSame(again.fn, IdlRoot.sibling.get(IdlRoot.sibling.size() - 1));
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Reads the foreground colour set on the character element at position p.
	 */
	static Color colourAt(StyledDocument doc, int p) {
		return StyleConstants.getForeground(doc.getCharacterElement(p).getAttributes());
	}

	/** A pane made on a given document; two edits in one event each get recoloured. */
	@Test
	public void javaPaneRecoloursEachEdit() throws Exception {
		final HighlightTextPane pane = new HighlightTextPane(new DefaultStyledDocument());
		pane.showJava("a\nb");
		final StyledDocument doc = pane.getStyledDocument();
		// The listener is added after showJava, so only the two inserts below reach it.
		doc.addDocumentListener(new JavaDocumentListener(pane));
		// Both inserts run within a single task on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					doc.insertString(0, "int ", null);
					doc.insertString(doc.getLength(), " long", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// An empty task on the event thread returns only after the events queued before it have
		// run. Any recolouring queued by the inserts is therefore done before the colours are
		// read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// "int" at the start and "long" at the end are keywords, and both must now be blue.
		assertEquals(Color.blue, colourAt(doc, 0));
		assertEquals(Color.blue, colourAt(doc, doc.getLength() - 1));
	}
}
