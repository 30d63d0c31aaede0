package com.brisanix.mnq.cmtree;

import static com.brisanix.mnq.skelstub.DiiImplTest.get;
import static com.brisanix.mnq.skelstub.DiiImplTest.set;
import static com.brisanix.mnq.skelstub.DiiImplTest.table;
import static org.junit.Assert.*;

import com.brisanix.mnq.main.CorbaMNQ;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.xml.OpReader;
import com.brisanix.mnq.xml.XmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

/**
 * The CM tree through the window's DII/DSI path (src/test/resources/cm/cm.idl): a value type derived from
 * the one of CMTreeMain.id, with an inherited member, goes to the program's DSI servant as an in
 * value and comes back as out and return values; with "Record CM" on, the printed results are
 * recorded by DN and shown in the CM tree, also by a browser opened before; "Clear CM" empties it.
 */
public class CMTreeBrowserTest {

	private static JTree tree(Container c) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JTree)
				return (JTree) cs[i];
			if (cs[i] instanceof Container && tree((Container) cs[i]) != null)
				return tree((Container) cs[i]);
		}
		return null;
	}

	@Test
	public void valueTypesGoBothWaysAndResultsAreRecordedByDn() throws Exception {
		// Skipped without a display, since the test builds the main frame.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Set before initOrb so that the ORB binds to the loopback address.
		System.setProperty("OAIAddr", "127.0.0.1");
		CorbaMNQ.initOrb(new String[0]);
		MNQmainFrame frame = new MNQmainFrame();
		try {
			frame.openIdl("src/test/resources/cm/cm.idl");
			String sub = "::BasicCmIRPSystem::Sub";
			IdlInterface in = (IdlInterface) Warehouse.cname2node.get("::BasicCmIRPSystem::Served");
			IdlOperation served = (IdlOperation) in.getOperations().get(0);
			MNQmainFrame.initialParaTree(served);
			// the servant answers a Sub (n inherited from Base, mo from Result, k) as o and return
			for (int i = 1; i <= 2; i++) {
				// Rows 1 (o) and 2 (return) get Sub with n=i, ME=i and k=10+i, e.g. i=2 gives n 2,
				// ME 2, k 12.
				table(served, "" + i).setSelectedValue(sub);
				set(served, i + ":0:0", "" + i);
				set(served, i + ":0:1", "[[SubNetwork,1],[ME," + i + "]]");
				set(served, i + ":0:2", "" + (10 + i));
			}
			// The server starts after its answers are set.
			MNQmainFrame.startServer(in);

			IdlOperation pass = (IdlOperation) ((IdlInterface) Warehouse.cname2node
					.get("::BasicCmIRPSystem::Client")).getOperations().get(0);
			MNQmainFrame.idlTree.setSelectionPath(new TreePath(pass.dmtn.getPath()));
			// The client calls the served interface through its IOR.
			pass.setIor(in.ior);
			table(pass, "0").setSelectedValue(sub);
			set(pass, "0:0:0", "7");
			set(pass, "0:0:1", "[[SubNetwork,1],[ME,0]]");
			set(pass, "0:0:2", "10");
			frame.actionPerformed(new ActionEvent(frame, 0, "Record CM"));
			// A browser opened before Invoke must still show the recorded results.
			tree(new CMTreeBrowser());
			frame.actionPerformed(new ActionEvent(frame, 0, "Invoke"));

			// Whitespace is collapsed so the checks do not depend on line breaks.
			String out = MNQmainFrame.commonPane.getText().replaceAll("\\s+", " ");
			assertTrue(out, out.contains("in r: [ n-->7,"));
			assertTrue(out, out.contains("out o: [ n-->1, mo-->[[SubNetwork,1],[ME,1]], k-->11 ]"));
			assertTrue(out, out.contains("return: [ n-->2, mo-->[[SubNetwork,1],[ME,2]], k-->12 ]"));
			String got = MNQmainFrame.serverPane.getText();
			assertTrue(got, got.contains("n-->7") && got.contains("mo-->[[SubNetwork,1],[ME,0]]"));
			for (int i = 1; i <= 2; i++) {
				assertEquals(sub, get(pass, "" + i));
				assertEquals("" + i, get(pass, i + ":0:0"));
				assertEquals("" + (10 + i), get(pass, i + ":0:2"));
			}
			TreeModel cm = tree(new CMTreeBrowser()).getModel();
			// mo [[SubNetwork,1],[ME,1]] is recorded under the DN "SubNetwork=1,ME=1", a child of
			// "SubNetwork=1".
			Object net = CMTreeMain.dnTreeNode.get("SubNetwork=1");
			assertTrue(cm.getIndexOfChild(net, CMTreeMain.dnTreeNode.get("SubNetwork=1,ME=1")) >= 0);
			assertTrue(cm.getIndexOfChild(net, CMTreeMain.dnTreeNode.get("SubNetwork=1,ME=2")) >= 0);
			assertTrue(CMTreeMain.dnMap.get("SubNetwork=1,ME=2").toString().contains("k-->12"));

			frame.actionPerformed(new ActionEvent(frame, 0, "Clear CM"));
			cm = tree(new CMTreeBrowser()).getModel();
			// After Clear CM, a new browser's root has no children.
			assertEquals(0, cm.getChildCount(cm.getRoot()));

			// a returned Link fills a and b, passing over next, which has no node
			IdlOperation chain = (IdlOperation) in.getOperations().get(1);
			MNQmainFrame.initialParaTree(chain);
			set(chain, "0:0:0", "3");
			set(chain, "0:0:1", "4");
			// The answer was set on Served's operation; the call goes through Client's operation
			// 1.
			chain = (IdlOperation) ((IdlInterface) Warehouse.cname2node.get("::BasicCmIRPSystem::Client")).getOperations().get(1);
			MNQmainFrame.idlTree.setSelectionPath(new TreePath(chain.dmtn.getPath()));
			chain.setIor(in.ior);
			frame.actionPerformed(new ActionEvent(frame, 0, "Invoke"));
			assertEquals("3", get(chain, "0:0:0"));
			assertEquals("4", get(chain, "0:0:1"));
			// saved as a case, the Link reads back with next in its place, as console mode reads it
			File f = File.createTempFile("case", ".xml");
			f.deleteOnExit();
			assertTrue(frame.saveCase(f.getPath()));
			OpReader rd = new OpReader();
			assertTrue(rd.open(f.getPath()));
			// next has no node, so it reads back as null between a (3) and b (4).
			assertEquals("[::BasicCmIRPSystem::Link, [3, null, 4]]",
					XmlUtil.replaceObjectFromXXX(rd, 0, 3, new Vector(), new Vector()).get(1).toString());
		} finally {
			// CM state, the IOR file written for Served and the frame are cleared even on failure,
			// so later tests start clean.
			CMTreeMain.toDefault();
			new File(CorbaMNQ.projectDir, "ior/BasicCmIRPSystem.Served.ior").delete();
			frame.dispose();
		}
	}
}
