package com.brisanix.mnq.main;

import static org.junit.Assert.*;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlBase;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRoot;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

/**
 * "Show Java" and "Edit IDL" / "Save IDL" (issue 10) on a small IDL file in a temporary folder.
 */
public class SourceViewsTest {

	static void select(IdlBase node) {
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(node.dmtn.getPath()));
	}

	@Test
	public void javaTabAndIdlEditor() throws Exception {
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
			frame.actionPerformed(new ActionEvent(frame, 0, "Show Java"));
			String java = frame.javaPane.getText();
			assertTrue(java, java.contains("public class EchoImpl extends EchoPOA"));
			assertTrue(java, java.contains("echo(String s)"));

			select(echo.fn);
			frame.actionPerformed(new ActionEvent(frame, 0, "Edit IDL"));
			String text = frame.idlEditor.getText();
			assertTrue(text, text.contains("string echo(in string s);"));
			frame.idlEditor.getDocument().insertString(text.indexOf("\t};"), "\t\tlong ping(in long n);\n", null);
			frame.actionPerformed(new ActionEvent(frame, 0, "Save IDL"));

			assertTrue(new String(Files.readAllBytes(idl.toPath())).contains("long ping(in long n);"));
			IdlInterface again = (IdlInterface) Warehouse.cname2node.get("::vt::Echo");
			List ops = again.getOperations();
			assertEquals(2, ops.size());
			assertEquals("ping", ((IdlOperation) ops.get(1)).sName);
			// The file is in the tree once, as the new parse.
			int n = 0;
			for (int i = 0; i < IdlRoot.sibling.size(); i++)
				if (((IdlBase) IdlRoot.sibling.get(i)).cName.equals(echo.fn.cName))
					n++;
			assertEquals(1, n);
			assertSame(again.fn, IdlRoot.sibling.get(IdlRoot.sibling.size() - 1));
		} finally {
			frame.dispose();
		}
	}
}
