/*
 * Opens calc.idl in the main window and starts the DSI server for Calc. It then compiles an
 * extension into the DSI class loader's first URL so that add answers a*10+b. Cases are recorded
 * through addCase, linked with takeValue and given return rules with setCasePattern. The frame,
 * the operation and the extension are static and shared by all tests, and stop removes the files
 * the tests created.
 */
package com.brisanix.mnq.xml;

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
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A flow of two calls of ::flowtest::Calc::add (src/test/resources/flow/calc.idl), served on
 * 127.0.0.1 by the program's DSI servant with an extension that answers a*10+b: the second case
 * takes its a from the first case's return, and patterns check the returns. It is built, saved,
 * loaded back and run in the window, then in console mode in a second JVM.
 */
public class RunOpFlowTest {

	static MNQmainFrame frame;
	static IdlOperation add;
	static File dir, ext, idl = new File("src/test/resources/flow/calc.idl").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Set before the ORB is initialised, so the server binds to the loopback address.
		System.setProperty("OAIAddr", "127.0.0.1");
		CorbaMNQ.initOrb(new String[0]);
		frame = new MNQmainFrame();
		frame.openIdl(idl.getPath());
		IdlInterface in = (IdlInterface) Warehouse.cname2node.get("::flowtest::Calc");
		MNQmainFrame.startServer(in);
		add = (IdlOperation) in.getOperations().get(0);
		// With no output directory given, javac writes add.class next to its source, under the
		// loader's root where the class loader can find it.
		ext = new File(new File(((URLClassLoader) MNQmainFrame.dsiCL).getURLs()[0].toURI()), "flowtest");
		File src = new File(ext, "Calc/add.java");
		src.getParentFile().mkdirs();
		// The extension returns a*10+b, so a=2 and b=3 give 23. It adds null as the second entry
		// of r.
		Files.write(src.toPath(), ("package flowtest.Calc;\n"
				+ "public class add implements com.brisanix.mnq.skelstub.dsiext.ServantExtension {\n"
				+ "  public void servantImpl(java.util.List p, java.util.List r) {\n"
				+ "    r.add(((Integer) p.get(0)) * 10 + ((Integer) p.get(1))); r.add(null);\n  }\n}\n").getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), src.getPath()));
		ConfigMan.setDsiCustomized(true);
		dir = Files.createTempDirectory("flow").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConfigMan.setDsiCustomized(false);
		if (dir != null)
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		new File(CorbaMNQ.projectDir, "ior/flowtest.Calc.ior").delete();
		// Files go first, then the Calc folder, then ext itself (the empty name), because
		// File.delete removes only empty directories.
		for (String f : new String[] { "Calc/add.java", "Calc/add.class", "Calc", "" })
			new File(ext, f).delete();
		if (frame != null)
			frame.dispose();
	}

	static ArgsTable table(Object node) {
		return (ArgsTable) Warehouse.node2table.get(node);
	}

	/** The k-th child of the c-th case: 0 a, 1 b, 2 the return value. */
	static MNQMutableTreeNode node(int c, int k) {
		return (MNQMutableTreeNode) MNQmainFrame.top_CaseTree.getChildAt(c).getChildAt(k);
	}

	/**
	 * Selects add so addCase records that operation, fills the first two argument tables, and
	 * saves the case under dir.
	 */
	static void addCase(String a, String b, String file) {
		MNQmainFrame.idlTree.setSelectionPath(new TreePath(add.dmtn.getPath()));
		MNQMutableTreeNode root = (MNQMutableTreeNode) add.dtm.getRoot();
		table(root.getChildAt(0)).setInputValue(a);
		table(root.getChildAt(1)).setInputValue(b);
		assertTrue(frame.addCase(new File(dir, file).getPath()));
	}

	/**
	 * Remembers the pane length first, so only this run's text is returned; waits at most 60 s for
	 * the run.
	 */
	static String runInWindow() throws Exception {
		int from = MNQmainFrame.commonPane.getText().length();
		frame.runFlow().join(60000);
		return MNQmainFrame.commonPane.getText().substring(from);
	}

	/**
	 * Starts a headless console-mode JVM with the IDL and flow file, writes all its output to
	 * console.txt, and returns its exit status.
	 */
	static int runConsole(String flow) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-DCorbaMNQ.consoleOnly=true",
				CorbaMNQ.class.getName(), idl.getPath(), "-flow", flow)
				.redirectErrorStream(true).redirectOutput(new File(dir, "console.txt")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void flowSavedLoadedAndRunInWindowAndConsole() throws Exception {
		addCase("2", "3", "c1.xml");
		addCase("0", "1", "c2.xml");
		// Only the link from case 1's a to case 0's return is accepted. Case 0 returns 2*10+3=23,
		// so case 1 sends a=23 and b=1 and gets 231, which fits 23\d.
		assertFalse(MNQmainFrame.takeValue(node(0, 0), node(1, 2)));
		assertTrue(MNQmainFrame.takeValue(node(1, 0), node(0, 2)));
		assertNull(MNQmainFrame.setCasePattern(node(0, 2), "(>20)&(<30)"));
		assertNull(MNQmainFrame.setCasePattern(node(1, 2), "23\\d"));
		String flow = new File(dir, "flow.xml").getPath();
		assertTrue(frame.saveFlow(flow));
		assertTrue(frame.openFlow(flow));
		assertEquals(2, MNQmainFrame.top_CaseTree.getChildCount());
		assertEquals("Pattern=23\\d", MatchUtil.displayPatternInfo(node(1, 2)));
		assertEquals("1.0", ((RepNode) ReplaceUtil.getRepList(ReplaceUtil.getParaOpNode(node(1, 0))).get(0)).sid);

		String report = runInWindow();
		assertTrue(report, report.contains("Passed:2") && report.contains("Failed:0"));
		assertEquals("231", table(node(1, 2)).getInputValue());
		assertEquals(0, runConsole(flow));
		assertTrue(new String(Files.readAllBytes(new File(dir, "console.txt").toPath())).contains("Passed:2"));
		assertTrue(new String(Files.readAllBytes(new File(dir, "flow.out").toPath())).contains("231"));

		// a pattern that fails: the second case stops the console run with status 1
		assertNull(MNQmainFrame.setCasePattern(node(1, 2), "(<100)"));
		String bad = new File(dir, "bad.xml").getPath();
		assertTrue(frame.saveFlow(bad));
		// With (<100), case 1's return of 231 now fails while case 0 still passes.
		report = runInWindow();
		assertTrue(report, report.contains("Passed:1") && report.contains("Failed:1"));
		assertEquals(1, runConsole(bad));
		// so does a file that is no flow
		assertEquals(1, runConsole(idl.getPath()));

		// repeated twice with "Stop on failure": the first failure ends the whole run
		Field stop = MNQmainFrame.class.getDeclaredField("stopOnFailure"), rep = MNQmainFrame.class.getDeclaredField("repetition");
		stop.setAccessible(true);
		rep.setAccessible(true);
		((JCheckBox) stop.get(frame)).setSelected(true);
		((JTextField) rep.get(frame)).setText("2");
		report = runInWindow();
		assertTrue(report, report.contains("Operation Num:2") && report.contains("Passed:1") && report.contains("Failed:1"));
	}

	/** An empty leaf "()" of a logic rule is false, so the rule rests on its other side. */
	@Test
	public void emptyBracketsOfALogicRuleAreFalse() {
		LogicNode rule = new LogicNode();
		// verify returns null for an accepted rule. The value 23 fails the empty side but meets
		// <30, so the rule holds.
		assertNull(rule.verify("()|(<30)"));
		assertTrue(rule.getResult("23"));
	}

	@Test
	public void patternsAndRulesFollowMovedAndRemovedCases() throws Exception {
		// Clears any cases, links and patterns another test may have left, so case indices start
		// at 0.
		MNQmainFrame.top_CaseTree.removeAllChildren(true);
		ReplaceUtil.clearAll();
		MatchUtil.clearAll();
		addCase("1", "1", "m1.xml");
		addCase("2", "2", "m2.xml");
		addCase("3", "3", "m3.xml");
		MNQMutableTreeNode first = (MNQMutableTreeNode) node(0, 2).getParent();
		MNQMutableTreeNode last = (MNQMutableTreeNode) node(2, 2).getParent();
		MNQmainFrame.setCasePattern(node(1, 2), "22");
		MNQmainFrame.setCasePattern(node(2, 2), "33");
		assertTrue(MNQmainFrame.takeValue(node(2, 0), node(1, 2)));
		// Moving the last case up swaps it with case 1, and the patterns travel with their cases.
		MNQmainFrame.moveCase(last, -1);
		assertEquals("Pattern=33", MatchUtil.displayPatternInfo(node(1, 2)));
		assertEquals("Pattern=22", MatchUtil.displayPatternInfo(node(2, 2)));
		// After case 0 is removed the others shift down by one, and the link's ids are renumbered
		// to 0.0 and 1.2.
		MNQmainFrame.removeCase(first);
		assertEquals("Pattern=33", MatchUtil.displayPatternInfo(node(0, 2)));
		assertEquals("Pattern=22", MatchUtil.displayPatternInfo(node(1, 2)));
		assertEquals("1.2", ((RepNode) ReplaceUtil.getRepList(last).get(0)).tid);
		assertEquals("0.0", ((RepNode) ReplaceUtil.getRepList(last).get(0)).sid);
		// Removing the case that supplies the value also drops the link, leaving no list for last.
		MNQmainFrame.removeCase((MNQMutableTreeNode) node(1, 2).getParent());
		assertNull(ReplaceUtil.getRepList(last));
	}
}
