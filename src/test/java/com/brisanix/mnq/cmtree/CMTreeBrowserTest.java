package com.brisanix.mnq.cmtree;

import static org.junit.Assert.*;

import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.type.CTRegValue;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JTree;

import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * A value type deriving from the one of CMTreeMain.id is recorded while it prints, and the
 * browser shows its DN, also when it is opened again after more DNs came in.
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
	public void recordsAndShowsTheValueOfTheCmId() {
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		TypeBase.orb = ORB.init(new String[0], p);
		IdlFile f = new IdlFile();
		f.cName = "cm.idl";
		f.fn = f;
		f.content = "module CM { valuetype Result { public string mo; public long n; };"
				+ " valuetype Sub : Result { public long k; }; };";
		f.recurContent();
		CTRegValue sub = (CTRegValue) ((IdlRegValtype) Warehouse.cname2node.get("::CM::Sub")).toType__();

		CMTreeMain.toDefault();
		String id = CMTreeMain.id;
		CMTreeMain.id = "IDL:CM/Result:1.0";
		CMTreeMain.isCmRec = true;
		sub.printValueWithName(Arrays.asList(new Object[] { "[[A,1],[B,2]]", Integer.valueOf(5), Integer.valueOf(6) }));
		assertTrue(CMTreeMain.dnMap.get("A=1,B=2").toString().contains("5"));
		assertEquals(1, tree(new CMTreeBrowser()).getModel().getChildCount(CMTreeMain.dnTreeNode.get("CmTree")));

		sub.printValueWithName(Arrays.asList(new Object[] { "[[C,3]]", Integer.valueOf(7), Integer.valueOf(8) }));
		assertEquals(3, tree(new CMTreeBrowser()).getRowCount()); // CmTree, A=1, C=3
		CMTreeMain.toDefault();
		CMTreeMain.id = id;
	}
}
