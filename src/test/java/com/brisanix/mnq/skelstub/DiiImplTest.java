package com.brisanix.mnq.skelstub;

import static org.junit.Assert.*;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;

/**
 * The window's "Invoke", "Save case" and "Load case" on ::diitest::Calc::mix of
 * src/test/resources/dii/calc.idl; the calls go to ::diitest::Served, the same operation served by
 * the program's DSI servant on 127.0.0.1, which answers with the values of its own tree.
 */
public class DiiImplTest {

	static MNQmainFrame frame;
	static IdlOperation mix, served;
	static File log;

	@BeforeClass
	public static void start() throws Exception {
		// Without a display, the whole class is skipped and its fields stay null.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Set before initOrb so the ORB picks up the address when it is created.
		System.setProperty("OAIAddr", "127.0.0.1");
		CorbaMNQ.initOrb(new String[0]);
		frame = new MNQmainFrame();
		frame.openIdl("src/test/resources/dii/calc.idl");
		IdlInterface in = (IdlInterface) Warehouse.cname2node.get("::diitest::Served");
		served = (IdlOperation) in.getOperations().get(0);
		// The parameter tree of served must exist before set can find its editors.
		MNQmainFrame.initialParaTree(served);
		set(served, "1", "pong");
		set(served, "2:0", "x");
		set(served, "2:1", "7");
		set(served, "6", "2.5");
		// After startServer, in.ior holds the reference that mix is pointed at below.
		MNQmainFrame.startServer(in);

		mix = (IdlOperation) ((IdlInterface) Warehouse.cname2node.get("::diitest::Calc")).getOperations().get(0);
		// Selecting mix makes the frame's commands act on it.
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(mix.dmtn.getPath()));
		mix.setIor(in.ior);
		log = File.createTempFile("oplog", ".log");
		// The operation log goes to this temporary file, which the tests read back.
		frame.setOperationLog(true, log.getPath());
	}

	@AfterClass
	public static void stop() {
		// Removes the IOR file of the served interface left under CorbaMNQ.projectDir.
		new File(CorbaMNQ.projectDir, "ior/diitest.Served.ior").delete();
		// The null checks cover a skipped setup that left the fields unset.
		if (log != null)
			log.delete();
		if (frame != null)
			frame.dispose();
	}

	/** The node at the path of child indices, e.g. "2:0", below the operation's root. */
	public static MNQMutableTreeNode node(IdlOperation op, String path) {
		// Walks child indices from the root: for "2:0" it takes child 2, then that node's child 0.
		// A non-number throws NumberFormatException and a missing index throws
		// ArrayIndexOutOfBoundsException.
		MNQMutableTreeNode n = (MNQMutableTreeNode) op.dtm.getRoot();
		for (String i : path.split(":"))
			n = (MNQMutableTreeNode) n.getChildAt(Integer.parseInt(i));
		return n;
	}

	public static ArgsTable table(IdlOperation op, String path) {
		// The editor that Warehouse registered for the node at that path.
		return (ArgsTable) Warehouse.node2table.get(node(op, path));
	}

	public static void set(IdlOperation op, String path, String value) {
		table(op, path).setInputValue(value);
	}

	public static String get(IdlOperation op, String path) {
		return table(op, path).getInputValue();
	}

	/** Client values: in long, inout string, enum, a sequence of two longs, boolean. */
	static void fill(String a, String s) {
		set(mix, "0", a);
		set(mix, "1", s);
		set(mix, "3", "GREEN");
		// The sequence is emptied and given exactly two elements, so "4:0" and "4:1" exist
		// whatever its earlier length.
		MNQMutableTreeNode seq = node(mix, "4");
		seq.removeAllChildren();
		MNQmainFrame.addElement(seq, MNQmainFrame.paraTree);
		MNQmainFrame.addElement(seq, MNQmainFrame.paraTree);
		set(mix, "4:0", "1");
		set(mix, "4:1", "2");
		set(mix, "5", "true");
	}

	/**
	 * Clears the shared output pane so each test reads only this call's output.
	 */
	void invoke() {
		MNQmainFrame.commonPane.setText("");
		frame.actionPerformed(new ActionEvent(frame, 0, "Invoke"));
	}

	/**
	 * The servant answers with "pong" at 1, x and 7 at 2:0 and 2:1, and 2.5 at 6, all set at
	 * startup; the call must copy them into mix's tree.
	 */
	@Test
	public void invokeFillsTreeOutputAndLog() throws Exception {
		fill("3", "ping");
		invoke();
		String out = MNQmainFrame.commonPane.getText();
		// The output shows both the value sent and the value returned for the inout parameter.
		assertTrue(out, out.contains("inout s: ping") && out.contains("inout s: pong"));
		assertEquals("pong", get(mix, "1"));
		assertEquals("x", get(mix, "2:0"));
		assertEquals("7", get(mix, "2:1"));
		assertEquals("2.5", get(mix, "6"));
		String logged = new String(Files.readAllBytes(log.toPath()));
		assertTrue(logged, logged.contains("::diitest::Calc::mix") && logged.contains("CALL RETURNED SUCCESS"));
		// The servant's pane shows the argument it received.
		assertTrue(MNQmainFrame.serverPane.getText().contains("ping"));
	}

	@Test
	public void userExceptionGoesToTheExceptionsNode() throws Exception {
		// The servant is set to raise ::diitest::Oops with field 9; finally resets it to None so
		// the other tests get normal replies.
		table(served, "7").setSelectedValue("::diitest::Oops");
		try {
			set(served, "7:0:0", "9");
			fill("3", "ping");
			invoke();
			assertEquals("::diitest::Oops", get(mix, "7"));
			assertEquals("9", get(mix, "7:0:0"));
			// A user exception is logged as a failure.
			assertTrue(frame.operationLog.getText().endsWith("CALL RETURNED FAILURE\n"));
		} finally {
			table(served, "7").setSelectedValue("None");
		}
	}

	@Test
	public void badIorIsReported() throws Exception {
		String ior = mix.getIor();
		// A malformed IOR makes the call report a CORBA system exception in the common pane and
		// log a failure.
		mix.setIor("IOR:0123");
		try {
			invoke();
			assertTrue(MNQmainFrame.commonPane.getText(), MNQmainFrame.commonPane.getText().contains("Invoke: org.omg.CORBA."));
			assertTrue(frame.operationLog.getText().endsWith("CALL RETURNED FAILURE\n"));
		} finally {
			mix.setIor(ior);
		}
	}

	@Test
	public void headlessCallGivesOutputsAndRepeatsWhileReturnMatchesIter() throws Exception {
		fill("3", "ping");
		List iargs = new Vector();
		// Reads the six parameters at indices 0 to 5 from the tree, in order, into their TypeBase
		// values.
		for (int i = 0; i < 6; i++) {
			TypeBase t = ((Args) node(mix, "" + i).getUserObject()).pt;
			t.getValueFromTree();
			iargs.add(t);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List outputs = new Vector();
		List throwable = new Vector();
		// The escaped dot makes "2\\.5" match the literal text 2.5, the value the servant returns
		// at output 6.
		assertTrue(DiiImpl.invokeWithoutGui(mix, iargs, new Vector(), new Vector(), true, "2\\.5",
				new PrintStream(out, true), outputs, throwable, null));
		// Seven outputs, one for each parameter node from 0 to 6.
		assertEquals(7, outputs.size());
		assertEquals("pong", ((Any) outputs.get(1)).extract_string());
		assertEquals(2.5, ((Any) outputs.get(6)).extract_double(), 0);
		assertTrue(out.toString(), out.toString().contains("inout s: pong"));
		// With false and the pattern "3" the call returns false, and throwable stays empty, so no
		// exception was recorded.
		assertFalse(DiiImpl.invokeWithoutGui(mix, iargs, new Vector(), new Vector(), false, "3",
				new PrintStream(out), outputs, throwable, null));
		assertTrue(throwable.isEmpty());
	}

	@Test
	public void savedCaseLoadsIntoFreshTree() throws Exception {
		File f = File.createTempFile("case", ".xml");
		try {
			// The string holds XML special characters and quotes, so the case file must escape
			// them for them to come back intact.
			fill("-5", "<a & \"b\">");
			assertTrue(frame.saveCase(f.getPath()));
			// Dropping the model and rebuilding it gives a fresh tree whose first editor is empty,
			// so any value seen after loading comes from the file.
			mix.dtm = null;
			MNQmainFrame.initialParaTree(mix);
			MNQmainFrame.paraTree.setModel(mix.dtm);
			assertEquals("", get(mix, "0"));
			assertTrue(frame.loadCase(f.getPath()));
			assertEquals("-5", get(mix, "0"));
			assertEquals("<a & \"b\">", get(mix, "1"));
			assertEquals("GREEN", get(mix, "3"));
			assertEquals(2, node(mix, "4").getChildCount());
			assertEquals("2", get(mix, "4:1"));
			assertEquals("true", get(mix, "5"));

			// sequences shown in the tree change length before the case is loaded back
			IdlOperation keep = (IdlOperation) mix.in.getOperations().get(1);
			MNQmainFrame.idlTree.setSelectionPath(new TreePath(keep.dmtn.getPath()));
			// l and ps are the first two parameters, both sequences; each element of ps has two
			// fields.
			MNQMutableTreeNode l = node(keep, "0"), ps = node(keep, "1");
			MNQmainFrame.addElement(l, MNQmainFrame.paraTree);
			MNQmainFrame.addElement(l, MNQmainFrame.paraTree);
			set(keep, "0:1", "2");
			MNQmainFrame.addElement(ps, MNQmainFrame.paraTree);
			MNQmainFrame.addElement(ps, MNQmainFrame.paraTree);
			set(keep, "1:1:0", "b");
			set(keep, "1:1:1", "3");
			set(keep, "2", "true");
			assertTrue(frame.saveCase(f.getPath()));
			// After saving, l is shrunk to one element, ps grown to three and parameter 2 changed,
			// so loading must resize both sequences.
			keep.dtm.removeNodeFromParent(node(keep, "0:1"));
			MNQmainFrame.addElement(ps, MNQmainFrame.paraTree);
			set(keep, "2", "false");
			assertTrue(frame.loadCase(f.getPath()));
			// Both sequences are back to the two elements that were saved.
			assertEquals(2, l.getChildCount());
			assertEquals("2", get(keep, "0:1"));
			assertEquals(2, ps.getChildCount());
			assertEquals("3", get(keep, "1:1:1"));
			assertEquals("true", get(keep, "2"));
			// getRowForPath is -1 for a path that is not shown, so a positive row means the loaded
			// node is expanded into view.
			assertTrue(MNQmainFrame.paraTree.getRowForPath(new TreePath(node(keep, "1:1:1").getPath())) > 0);
		} finally {
			f.delete();
		}
	}
}
