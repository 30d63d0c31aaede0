/*
 * Saves parsed IDL nodes to XML with IdlTreeSaver.save, reads them back with the window's loader
 * or IdlNodeSaxReader, and compares text dumps taken before and after. The tests share the static
 * IdlRoot.sibling list, Warehouse.cname2node and the window's tree root, and clear applies after
 * each test. The charset test starts main in a child JVM whose default charset is ISO-8859-1, then
 * reads the file back in this JVM.
 */
package com.brisanix.mnq.tool.qs;

import static org.junit.Assert.*;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlBase;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlRoot;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * Saves the parsed test IDL with the tree walk and loads it back into the window's IDL tree.
 */
public class IdlTreeSaverTest {

	/** Class, toCompleteString and children of every node. */
	private static void describe(List nodes, StringBuffer sb) {
		// A depth-first dump with a closing tag after each node's children, so the same nodes
		// arranged in a different shape give different text.
		for (int i = 0; i < nodes.size(); i++) {
			IdlBase n = (IdlBase) nodes.get(i);
			sb.append("<" + n.getClass().getSimpleName() + ">\n" + n.toCompleteString());
			describe(n.sibling, sb);
			sb.append("</>\n");
		}
	}

	/** Leaves no nodes behind for the other tests. */
	@After
	public void clear() {
		// Empties the node list, the name map and the window tree so that nodes from one test
		// never resolve names in another.
		IdlRoot.sibling.clear();
		Warehouse.cname2node.clear();
		MNQmainFrame.top_IdlTree.removeAllChildren();
	}

	@Test
	public void savedTreeLoadsBackIntoTheSameNodes() throws Exception {
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		// An ORB is set because building the test file's types needs TypeBase.orb.
		TypeBase.orb = ORB.init(new String[0], p);
		IdlRoot.sibling.clear();
		IdlFile.open("src/test/resources/test.idl");
		StringBuffer before = new StringBuffer();
		describe(IdlRoot.sibling, before);
		// The operation's key is kept so that it can be compared after loading.
		String key = ((IdlOperation) Warehouse.cname2node.get("::Bank::Account::move")).key;

		File xml = File.createTempFile("idltree", ".xml");
		xml.deleteOnExit();
		assertTrue(IdlTreeSaver.save(IdlRoot.sibling, xml.getPath()));
		// Clearing both stores makes the loaded nodes come from the XML alone.
		IdlRoot.sibling.clear();
		Warehouse.cname2node.clear();
		// "Load IDL tree": IdlNodeSaxReader, then the IDL tree shows IdlRoot.sibling
		assertTrue(MNQmainFrame.loadIdlTree(xml.getPath()));
		// The loaded node and its tree node point to each other, and the tree node hangs directly
		// under the window's tree root.
		assertSame(IdlRoot.sibling.get(0), ((IdlBase) IdlRoot.sibling.get(0)).dmtn.getUserObject());
		assertSame(MNQmainFrame.top_IdlTree, ((IdlBase) IdlRoot.sibling.get(0)).dmtn.getParent());

		StringBuffer after = new StringBuffer();
		describe(IdlRoot.sibling, after);
		// Makes sure the dump holds the real tree, so the equality below cannot pass on two empty
		// texts.
		assertTrue(before.indexOf("::Bank::Account::move") > 0);
		assertEquals(before.toString(), after.toString());
		// a loaded operation builds its parameter nodes like a parsed one
		IdlOperation move = (IdlOperation) Warehouse.cname2node.get("::Bank::Account::move");
		assertEquals(5, move.getAllNodes().size());
		assertEquals(key, move.key);
		assertEquals("IDL:brisanix.com/Bank/Shape:1.0", ((IdlBase) Warehouse.cname2node.get("::Bank::Shape")).id());
	}

	@Test
	public void loadedValueTypeListsItsDerivedOnes() throws Exception {
		IdlRoot.sibling.clear();
		IdlFile f = new IdlFile();
		f.cName = f.sName = "v.idl";
		f.fn = f;
		f.content = "valuetype B { public long n; }; valuetype D : B { public long k; };";
		f.recurContent();
		IdlRoot.sibling.add(f);
		File xml = File.createTempFile("idltree", ".xml");
		xml.deleteOnExit();
		assertTrue(IdlTreeSaver.save(IdlRoot.sibling, xml.getPath()));
		IdlRoot.sibling.clear();
		Warehouse.cname2node.clear();
		assertTrue(new IdlNodeSaxReader().open(xml.getPath()));
		// After loading, the base value type lists D as a type derived from it.
		assertEquals("[::D]", ((IdlRegValtype) Warehouse.cname2node.get("::B")).sibRegvalue.toString());
	}

	/** Saves a constant with a non-ASCII value into args[0]; the test below runs it under another default charset. */
	public static void main(String[] args) {
		IdlFile f = new IdlFile();
		f.cName = f.sName = "u.idl";
		f.fn = f;
		// The string constant holds non-ASCII characters, which show whether the saved file keeps
		// them.
		f.content = "const string S = \"Gr\u00fc\u00dfe\";";
		f.recurContent();
		// The exit code reports the save result to the parent test.
		System.exit(IdlTreeSaver.save(Arrays.asList(f), args[0]) ? 0 : 1);
	}

	@Test
	public void savedTreeIsUtf8WhateverTheDefaultCharset() throws Exception {
		File xml = File.createTempFile("idltree", ".xml");
		xml.deleteOnExit();
		// Runs main in a new JVM with the same classpath and ISO-8859-1 as its default charset,
		// writing to the temporary file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), IdlTreeSaverTest.class.getName(), xml.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		// Reading the file in this JVM and finding the same characters shows that the saved file's
		// encoding does not follow the writer's default charset.
		assertTrue(new IdlNodeSaxReader().open(xml.getPath()));
		assertEquals("\"Gr\u00fc\u00dfe\"", ((IdlBase) Warehouse.cname2node.get("::S")).val);
	}
}
