package com.brisanix.mnq.tool.idl.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.OutputStream;

/**
 * Values of the user types go into an Any with their TypeCode and come back out unchanged.
 */
public class TypesTest {

	@BeforeClass
	public static void orb() {
		Properties p = new Properties();
		p.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		p.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		// ORB.init() with no arguments reads system properties, not p, so both are set to JacORB.
		System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		System.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		TypeBase.orb = ORB.init(new String[0], p);
		CorbaFacility.orb = TypeBase.orb;
	}

	private static CTBasic basic(String rdn) {
		CTBasic b = new CTBasic();
		b.rdn = rdn;
		return b;
	}

	private static CTEnum color(Object v) {
		CTEnum e = new CTEnum();
		e.rdn = "Color";
		e.id = "IDL:M/Color:1.0";
		e.mems.addAll(Arrays.asList(new String[] { "RED", "GREEN", "BLUE" }));
		e.val = v;
		return e;
	}

	private static Object roundTrip(TypeBase t, Object v) {
		Any a = TypeBase.orb.create_any();
		t.insert(a, v);
		return t.extract(a);
	}

	@Test
	public void enumAndUnion() throws Exception {
		CTEnum e = color(null);
		Any a = TypeBase.orb.create_any();
		// An enum value is an index into mems: 2 is BLUE.
		e.insert(a, new Integer(2));
		assertEquals(TCKind.tk_enum, a.type().kind());
		assertEquals("BLUE", CorbaFacility.toString(a, true));
		assertEquals("BLUE", e.toCaseLabel(e.extract(a)));

		// union U switch (Color) { case RED: long x; case GREEN: string s; default: boolean b; };
		CTUnion u = new CTUnion();
		u.rdn = "U";
		u.id = "IDL:M/U:1.0";
		// Entry i of disType is the label of member i. CTDefaultValue marks the default case, so
		// default_index is 2.
		u.disType.add(color(new Integer(0)));
		u.disType.add(color(new Integer(1)));
		u.disType.add(color(new CTDefaultValue()));
		u.mems.addAll(Arrays.asList(new String[] { "x", "s", "b" }));
		u.getMemType().add(basic("long"));
		u.getMemType().add(basic("string"));
		u.getMemType().add(basic("boolean"));
		assertArrayEquals(new String[] { "RED", "GREEN", "default" }, u.getMutiValue());
		assertEquals(2, u.type().default_index());

		// the default case takes a label no case uses: BLUE
		List v = new Vector(Arrays.asList(new Object[] { u.discriminator(2), Boolean.TRUE }));
		assertEquals(new Integer(2), v.get(0));
		// A union value is the list [discriminator, member value].
		assertEquals(v, roundTrip(u, v));
		v = new Vector(Arrays.asList(new Object[] { new Integer(1), "hi" }));
		assertEquals(v, roundTrip(u, v));
		Any ua = TypeBase.orb.create_any();
		u.insert(ua, v);
		assertEquals("{GREEN, s=hi}", CorbaFacility.toString(ua, true));
	}

	@Test
	public void exceptionAndValueType() {
		CTExcept ex = new CTExcept();
		ex.rdn = "Err";
		ex.id = "IDL:M/Err:1.0";
		ex.mems.add("code");
		ex.memType.add(basic("long"));
		ex.mems.add("why");
		ex.memType.add(basic("string"));
		List v = new Vector(Arrays.asList(new Object[] { new Integer(5), "bad" }));
		Any a = TypeBase.orb.create_any();
		ex.insert(a, v);
		assertEquals(TCKind.tk_except, a.type().kind());
		assertEquals("Err{code=5, why=bad}", CorbaFacility.toString(a, true));
		assertEquals(v, ex.extract(a));

		CTExceptList el = new CTExceptList();
		el.memType.add(ex);
		// select picks an exception by name, and "None" clears the choice.
		el.select("Err");
		assertEquals(ex, el.selectedExcept);
		el.select("None");
		assertEquals(null, el.selectedExcept);

		// valuetype V { public long n; }; read back through ValueFactoryImpl and StreamValImpl
		CTRegValue rv = new CTRegValue();
		rv.rdn = "V";
		rv.dn = "::M::V";
		rv.id = "IDL:M/V:1.0";
		rv.inherit = new Vector();
		rv.mems.add("n");
		rv.memType.add(basic("long"));
		// TRUE marks n as a public member.
		rv.memPubPri.add(Boolean.TRUE);
		rv.instance = new ValueFactoryImpl(rv);
		rv.streamVal = new StreamValImpl(rv.id, rv);
		((org.omg.CORBA_2_3.ORB) TypeBase.orb).register_value_factory(rv.id, rv.instance);
		List n = new Vector(Arrays.asList(new Object[] { new Integer(7) }));
		org.omg.CORBA.portable.OutputStream os = TypeBase.orb.create_output_stream();
		rv.write(os, n);
		assertEquals(n, rv.read(os.create_input_stream()));
	}

	/**
	 * An any with no chosen type fails on every input, "0" included: the retry must end.
	 */
	@Test(timeout = 10000)
	public void anyWithoutTypeEnds() {
		CTBasic any = basic("any");
		any.dmtn = new MNQMutableTreeNode(any);
		ArgsTable table = new ArgsTable("a", any.getMutiValue());
		Warehouse.node2table.put(any.dmtn, table);
		// With no type chosen, the table shows "void".
		assertEquals("void", table.getInputValue());
		any.getValueFromTree();
		any.setStrValue("5");
		// "5" cannot go into an any with no type, so val stays null.
		assertEquals(null, any.val);
	}

	private static IdlRegValtype valueType(String cName, String idl) {
		IdlFile f = new IdlFile();
		f.cName = cName + ".idl";
		f.content = idl;
		f.fn = f;
		f.recurContent();
		return (IdlRegValtype) Warehouse.cname2node.get(cName);
	}

	private static Object streamTrip(TypeBase t, Object v) {
		OutputStream os = TypeBase.orb.create_output_stream();
		t.write(os, v);
		return t.read(os.create_input_stream());
	}

	/**
	 * A value of D has one entry per member, the inherited n first and the null of its own-typed
	 * next among them, from the tree, in console mode and from the stream; a console array has
	 * its length; the value-type list selects the type the value names.
	 */
	@Test
	public void valuesHaveAnEntryPerMemberAndElement() {
		IdlRegValtype dt = valueType("::C::D", "module C { valuetype B { public long n; };"
				+ " valuetype D : B { public D next; public long k; }; };");
		CTRegValue d = (CTRegValue) dt.toType__();
		// Entries of D: the inherited n = 1, its own-typed next = null, k = 2.
		List v = new Vector(Arrays.asList(new Object[] { 1, null, 2 }));
		OutputStream os = TypeBase.orb.create_output_stream();
		d.write_(os, v);
		assertEquals(v, d.read_(os.create_input_stream()));

		d.dmtn = new MNQMutableTreeNode(d);
		MNQmainFrame.buildParaSibling(d.dmtn, d, new JTree());
		// Only n and k get nodes. next, of D's own type, gets none, which ends the recursion.
		assertEquals(2, d.dmtn.getChildCount());
		((ArgsTable) Warehouse.node2table.get(d.dmtn.getChildAt(0))).setInputValue("1");
		((ArgsTable) Warehouse.node2table.get(d.dmtn.getChildAt(1))).setInputValue("2");
		d.getValueFromTree();
		assertEquals(v, streamTrip(d, d.val));

		CTArray a = new CTArray();
		a.rdn = "A";
		a.id = "IDL:C/A:1.0";
		a.len = 2;
		a.t_in = basic("long");
		ConfigMan.setConsole(true);
		try {
			d.getValueFromTree();
			a.getValueFromTree();
		} finally {
			ConfigMan.setConsole(false);
		}
		// Console mode fills longs with 0 and next with null, and the array gets 2 entries, its
		// len.
		assertEquals(Arrays.asList(new Object[] { 0, null, 0 }), streamTrip(d, d.val));
		assertArrayEquals(new Object[] { 0, 0 }, (Object[]) streamTrip(a, a.val));

		// a new list has no name selected; a copy selects the name equal to its own
		CTRegValueList l = new CTRegValueList();
		l.rvList.add("::C::D");
		// new String makes the copy select by equal text, not by the same object.
		List named = new Vector(Arrays.asList(new Object[] { new String("::C::D"), v }));
		os = TypeBase.orb.create_output_stream();
		l.write(os, named);
		assertEquals(v, ((List) l.cloneType().read(os.create_input_stream())).get(1));
	}

	/**
	 * Two value types that hold each other: the type, its TypeCode and its tree end (B's a, the A
	 * above it, has no node), and the tree's value goes through an any.
	 */
	@Test
	public void valueTypesHoldingEachOther() {
		TypeBase t = valueType("::E::A", "module E { valuetype A { public long x; public B b; };"
				+ " valuetype B { public A a; public long y; }; };").toType();
		CTRegValue a = (CTRegValue) ((CTRegValueList) t).selectedRV;
		a.dmtn = new MNQMutableTreeNode(a);
		MNQmainFrame.buildParaSibling(a.dmtn, a, new JTree());
		// the leaves: A's x and B's y
		((ArgsTable) Warehouse.node2table.get(a.dmtn.getFirstLeaf())).setInputValue("7");
		((ArgsTable) Warehouse.node2table.get(a.dmtn.getLastLeaf())).setInputValue("8");
		a.getValueFromTree();
		// A's value is [x, b], where b is [type name, [a, y]]. B's a is null because it has no
		// node.
		assertEquals("[7, [::E::B, [null, 8]]]", a.val.toString());
		Any any = TypeBase.orb.create_any();
		a.insert(any, a.val);
		// get(1) of A's value is b. Its get(1) holds B's members, whose get(1) is y.
		List b = (List) ((List) ((List) a.extract(any)).get(1)).get(1);
		assertEquals(8, b.get(1));
		ConfigMan.setConsole(true);
		try {
			a.getValueFromTree();
		} finally {
			ConfigMan.setConsole(false);
		}
		// In console mode the longs become 0 and the null stays.
		assertEquals("[0, [::E::B, [null, 0]]]", a.val.toString());
	}
}

