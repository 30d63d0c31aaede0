/*
 * Starts a server for the Calc interface through the main window and calls it from a second ORB
 * with DII, so the replies come from the window's parameter tree rather than from compiled stubs.
 * startServer selects the interface node, presses "Start server", takes the IOR and fills the tree
 * of the first operation. In that tree, child 2 holds the out string "hello" and child 3 holds the
 * return value "42". All tests share frame, add, client and ior. A test that changes a tree choice
 * or a ConfigMan flag puts it back in a finally block, so the next test sees the starting state.
 */
package com.brisanix.mnq.skelstub;

import static org.junit.Assert.*;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.tree.TreePath;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;

/**
 * Serves ::dsitest::Calc of src/test/resources/dsi/calc.idl through the window's "Start server"
 * and calls it through DII from a second JacORB ORB.
 */
public class DsiImplTest {

	static MNQmainFrame frame;
	static IdlOperation add;
	static ORB client;
	static String ior;

	@BeforeClass
	public static void startServer() throws Exception {
		// MNQmainFrame needs a display, so the whole class is skipped on a headless machine.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Set before initOrb so that the ORB it creates takes the loopback address for its
		// listener.
		System.setProperty("OAIAddr", "127.0.0.1");
		CorbaMNQ.initOrb(new String[0]);
		frame = new MNQmainFrame();
		frame.openIdl("src/test/resources/dsi/calc.idl");
		IdlInterface in = (IdlInterface) Warehouse.cname2node.get("::dsitest::Calc");
		// "Start server" acts on the selected node of the IDL tree, so the Calc node must be
		// selected first.
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(in.dmtn.getPath()));
		frame.actionPerformed(new ActionEvent(frame, 0, "Start server"));
		// The server start leaves the IOR on the interface node and also writes it under
		// projectDir/ior, named by the scoped name with dots.
		ior = in.ior;
		assertNotNull(ior);
		assertEquals(ior, new String(Files.readAllBytes(new File(CorbaMNQ.projectDir, "ior/dsitest.Calc.ior").toPath())));
		// The tests send this first operation under the name "add".
		add = (IdlOperation) in.getOperations().get(0);
		// Builds the parameter nodes and their ArgsTable editors that child, table and set look
		// up, so it has to run before the two set calls.
		MNQmainFrame.initialParaTree(add);
		set(2, "hello");
		set(3, "42");
		// A second ORB used only for the DII calls, separate from the one initOrb started.
		client = ORB.init(new String[0], new Properties());
	}

	@AfterClass
	public static void stop() {
		// The file is removed before its directory, because File.delete only removes an empty
		// directory.
		new File(CorbaMNQ.projectDir, "ior/dsitest.Calc.ior").delete();
		new File(CorbaMNQ.projectDir, "ior").delete();
		// Both checks cover the skipped headless case, where startServer stops before these fields
		// are set.
		if (frame != null)
			frame.dispose();
		if (client != null)
			client.destroy();
	}

	/** The editor of the index-th child of the parameter tree's root. */
	static ArgsTable table(MNQMutableTreeNode n) {
		return (ArgsTable) Warehouse.node2table.get(n);
	}

	static MNQMutableTreeNode child(int index) {
		// The root's children follow the operation's parameter nodes: 0 and 1 are the in
		// arguments, 2 the out string, 3 the return value and 4 the exception choice.
		return (MNQMutableTreeNode) ((MNQMutableTreeNode) add.dtm.getRoot()).getChildAt(index);
	}

	static void set(int index, String value) {
		table(child(index)).setInputValue(value);
	}

	/**
	 * Builds a request that matches add's signature: in longs 2 and 3, an out string, a long
	 * result and the Bad exception with one long member. Any other op name gets the same
	 * arguments.
	 */
	Request call(String op) {
		Request r = client.string_to_object(ior)._request(op);
		r.add_in_arg().insert_long(2);
		r.add_in_arg().insert_long(3);
		r.add_out_arg().type(client.get_primitive_tc(TCKind.tk_string));
		r.set_return_type(client.get_primitive_tc(TCKind.tk_long));
		// Without this exception TypeCode the client could not match a Bad reply to the user
		// exception it declares.
		r.exceptions().add(client.create_exception_tc("IDL:dsitest/Bad:1.0", "Bad", new StructMember[] {
				new StructMember("code", client.get_primitive_tc(TCKind.tk_long), null) }));
		r.invoke();
		return r;
	}

	@Test
	public void answersFromTheParameterTree() throws Exception {
		Request r = call("add");
		assertNull(r.env().exception());
		// 42 is the value set in the tree, not 2 + 3, which shows that the servant answers from
		// the tree.
		assertEquals(42, r.return_value().extract_long());
		assertEquals("hello", r.arguments().item(2).value().extract_string());
		assertTrue(MNQmainFrame.serverPane.getText().contains("add"));
	}

	@Test
	public void userExceptionChosenInTheTree() throws Exception {
		MNQMutableTreeNode ex = child(4);
		// Choosing Bad makes the servant raise it, and the finally block sets "None" again so that
		// later calls return normally.
		table(ex).setSelectedValue("::dsitest::Bad");
		try {
			// The first grandchild under the exception node is Bad's code member.
			table((MNQMutableTreeNode) ex.getChildAt(0).getChildAt(0)).setInputValue("7");
			Request r = call("add");
			Any e = ((UnknownUserException) r.env().exception()).except;
			assertEquals("IDL:dsitest/Bad:1.0", e.type().id());
			// An encoded exception starts with its repository id and then has its members, so the
			// string is read before the code 7.
			org.omg.CORBA.portable.InputStream is = e.create_input_stream();
			assertEquals("IDL:dsitest/Bad:1.0", is.read_string());
			assertEquals(7, is.read_long());
		} finally {
			table(ex).setSelectedValue("None");
		}
	}

	@Test
	public void unknownOperationGivesBadOperation() throws Exception {
		try {
			Request r = call("sub");
			// The exception's text is the message if the check fails.
			assertTrue(String.valueOf(r.env().exception()), r.env().exception() instanceof BAD_OPERATION);
		} catch (BAD_OPERATION e) {
			// JacORB may throw the system exception of a DII call
		}
	}

	/** A reply that cannot be built (an any with no type chosen) reaches the client as a system exception, in the window and in console mode. */
	@Test
	public void failedReplyGivesSystemException() throws Exception {
		// Runs the same call in window mode and then in console mode; the finally block leaves
		// console mode off each time.
		for (boolean console : new boolean[] { false, true }) {
			ConfigMan.setConsole(console);
			try {
				Request r = client.string_to_object(ior)._request("pick");
				// "pick" returns an any, and with no type chosen for it in the tree the server
				// cannot build the reply.
				r.set_return_type(client.get_primitive_tc(TCKind.tk_any));
				r.invoke();
				assertTrue(console + ": " + r.env().exception(), r.env().exception() instanceof SystemException);
			} catch (SystemException e) {
				// JacORB may throw the system exception of a DII call
			} finally {
				ConfigMan.setConsole(false);
			}
		}
	}

	@Test
	public void extensionOverridesTheReturnValue() throws Exception {
		// The first URL of dsiCL is the directory searched for extensions, with the package named
		// after the interface and the class after the operation.
		File dir = new File(((URLClassLoader) MNQmainFrame.dsiCL).getURLs()[0].toURI());
		File src = new File(dir, "dsitest/Calc/add.java");
		src.getParentFile().mkdirs();
		// The extension writes the return value 3 * 100 + 2 * 10 + 3 = 323, which also shows that
		// p holds three entries and starts with the in values 2 and 3.
		Files.write(src.toPath(), ("package dsitest.Calc;\n"
				+ "public class add implements com.brisanix.mnq.skelstub.dsiext.ServantExtension {\n"
				+ "  public void servantImpl(java.util.List p, java.util.List r) {\n"
				+ "    r.add(null); r.add(p.size() * 100 + ((Integer) p.get(0)) * 10 + ((Integer) p.get(1))); r.add(null);\n"
				+ "  }\n}\n").getBytes());
		// Compiles against the test classpath, and the class file is written next to the source; 0
		// means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), src.getPath()));
		ConfigMan.setDsiCustomized(true);
		try {
			Request r = call("add");
			assertEquals(323, r.return_value().extract_long());
			assertEquals("hello", r.arguments().item(2).value().extract_string());
			// the console path also puts the out value into paraList (its tree value is "0")
			ConfigMan.setConsole(true);
			r = call("add");
			assertEquals(323, r.return_value().extract_long());
			assertEquals("0", r.arguments().item(2).value().extract_string());
		} finally {
			ConfigMan.setConsole(false);
			ConfigMan.setDsiCustomized(false);
			// Deletes the files and then the directories from the innermost outwards, since only
			// empty directories can be removed.
			new File(dir, "dsitest/Calc/add.class").delete();
			src.delete();
			new File(dir, "dsitest/Calc").delete();
			new File(dir, "dsitest").delete();
			dir.delete();
		}
	}
}
