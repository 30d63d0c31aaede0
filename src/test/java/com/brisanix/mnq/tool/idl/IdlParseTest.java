/*
 * Parses the test IDL file and short inline IDL texts, then checks the node objects, scoped names,
 * repository ids and TypeCodes they produce. Every parsed node is registered by scoped name in the
 * static Warehouse.cname2node map, which node reads, and a later parse of the same name replaces
 * the earlier entry. TypeBase.orb must be set before toType builds any TypeCode, which is why the
 * class setup sets it before any test runs. Inline texts go through parse, which needs no file on
 * disk.
 */
package com.brisanix.mnq.tool.idl;

import static org.junit.Assert.*;

import com.brisanix.mnq.tool.BNFTool;
import com.brisanix.mnq.tool.Calculator;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.type.CTExceptList;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * Parses src/test/resources/test.idl and small IDL texts, and checks the nodes and TypeCodes.
 */
public class IdlParseTest {

	@BeforeClass
	public static void orb() {
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		p.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		// JacORB is named explicitly, and the ORB is kept in the static TypeBase.orb that TypeCode
		// building uses.
		TypeBase.orb = ORB.init(new String[0], p);
	}

	private static IdlBase node(String cName) {
		return (IdlBase) Warehouse.cname2node.get(cName);
	}

	private static IdlFile parse(String name, String text) {
		// f.fn = f makes the file node its own file, and recurContent parses content into child
		// nodes and registers them.
		IdlFile f = new IdlFile();
		f.cName = name;
		f.content = text;
		f.fn = f;
		f.recurContent();
		return f;
	}

	@Test
	public void parsesTheTestFile() throws Exception {
		IdlFile f = IdlFile.open("src/test/resources/test.idl");
		// open adds the file to the root's list and registers it under its path.
		assertTrue(IdlRoot.sibling.contains(f));
		assertSame(f, node("src/test/resources/test.idl"));
		IdlModule bank = (IdlModule) f.sibling.get(0);
		assertEquals("::Bank", bank.cName);

		IdlInterface acc = (IdlInterface) node("::Bank::Account");
		assertEquals("IDL:brisanix.com/Bank/Account:1.0", acc.id());
		assertEquals(TCKind.tk_objref, acc.toType().type().kind());
		List ops = acc.getOperations();
		String names = "";
		for (int i = 0; i < ops.size(); i++) {
			names += ((IdlOperation) ops.get(i)).sName + " ";
		}
		// The two attributes become accessor operations ahead of move and ping; owner is readonly,
		// so it gets only _get_owner.
		assertEquals("_get_balance _set_balance _get_owner move ping ", names);

		IdlOperation move = (IdlOperation) node("::Bank::Account::move");
		List all = move.getAllNodes();
		// The nodes are in, out, inout, return and the exception list, in that order.
		assertEquals(5, all.size());
		assertTrue(all.get(0) instanceof InArgs);
		assertTrue(all.get(1) instanceof OutArgs);
		assertTrue(all.get(2) instanceof InoutArgs);
		assertEquals("out", ((Args) all.get(1)).pt.argModes);
		assertEquals(TCKind.tk_alias, ((Args) all.get(0)).pt.type().kind());
		assertEquals(TCKind.tk_enum, ((Args) all.get(1)).pt.type().kind());
		TypeCode shape = ((Args) all.get(2)).pt.type();
		assertEquals(TCKind.tk_union, shape.kind());
		assertEquals(3, shape.member_count());
		ReturnArgs r = (ReturnArgs) all.get(3);
		assertEquals("Points", r.sName);
		assertEquals("::Bank::Points", r.cName);
		assertEquals(4, r.pt.type().content_type().length());
		CTExceptList el = (CTExceptList) ((ExceptSequence) all.get(4)).pt;
		assertEquals("IDL:brisanix.com/Bank/Refused:1.0", ((TypeBase) el.memType.get(0)).type().id());
		// getAllNodes builds new nodes on each call, so two calls never share an object.
		assertNotSame(all.get(0), move.getAllNodes().get(0));
		assertTrue(((IdlOperation) node("::Bank::Account::ping")).oneway);

		TypeCode point = ((IdlType) node("::Bank::Point")).toType().type();
		assertEquals(3, point.member_count());
		// The third member's TypeCode carries a bound of 8.
		assertEquals(8, point.member_type(2).length());
		// an array typedef of a sequence keeps the sequence
		TypeCode rows = ((IdlType) node("::Bank::Rows")).toType().type().content_type();
		assertEquals(TCKind.tk_array, rows.kind());
		assertEquals(TCKind.tk_sequence, rows.content_type().kind());
		assertEquals(5, rows.content_type().length());
		assertEquals(3, ((IdlType) node("::Bank::Grid")).len);
		// The constant's value is kept as source text, not evaluated to 10; the string keeps its
		// quotes, and the ';' inside it does not end the declaration.
		assertEquals("2 * 5", ((IdlConstant) node("::Bank::MAX")).val);
		assertEquals("\"a;b\"", ((IdlConstant) node("::Bank::NAME")).val);
		assertEquals(TCKind.tk_value_box, ((IdlBoxValtype) node("::Bank::Amount")).toType().type().kind());
		// Registered value types are also collected in Warehouse.regVals.
		assertTrue(Warehouse.regVals.contains(node("::Bank::Money")));
		assertTrue(((IdlAttribute) node("::Bank::Account::owner")).readonly);
	}

	@Test
	public void namesAreLookedUpFromTheInnermostScope() throws Exception {
		parse("scope.idl", "module A { typedef long T; struct S { T a; }; module B { typedef string T;"
				+ " interface I { T f(); ::A::T g(); S h(); }; }; };");
		// f's T is found first in the innermost scope, B, while g's fully scoped ::A::T and h's S,
		// which only A declares, resolve in A.
		assertEquals("::A::B::T", ((IdlOperation) node("::A::B::I::f")).getReturnType().dn);
		assertEquals("::A::T", ((IdlOperation) node("::A::B::I::g")).getReturnType().dn);
		assertEquals("::A::S", ((IdlOperation) node("::A::B::I::h")).getReturnNode().cName);
	}

	@Test
	public void boundsAndDeclarators() throws Exception {
		assertEquals(6, BNFTool.parsePositiveIntConst("2*3"));
		// An empty text, a bare name and a negative result all give 0.
		assertEquals(0, BNFTool.parsePositiveIntConst(""));
		assertEquals(0, BNFTool.parsePositiveIntConst("N"));
		assertEquals(0, BNFTool.parsePositiveIntConst("-1"));
		// a negative right operand, int overflow, operands beyond int, an exponent in double mode
		assertEquals(4, BNFTool.parsePositiveIntConst("(1-3)*(1-3)"));
		// 10^10 does not fit in an int, so the product must be carried wider for the result to be
		// 10^10 / 10^6 = 10000.
		assertEquals(10000, BNFTool.parsePositiveIntConst("100000*100000/1000000"));
		// 4294967296 is 2^32, beyond int; dividing by 2^16 gives 65536.
		assertEquals(65536, BNFTool.parsePositiveIntConst("4294967296/65536"));
		assertEquals(10, BNFTool.parsePositiveIntConst("3000000000-2999999990"));
		// 1/10000 must appear as 0.0001 within the sum, giving 1.0001 as plain digits.
		assertEquals("1.0001", Calculator.calc("1/10000+1", false));
		// The split is at the last top-level comma, so the inner bound 3 stays in the type and 5
		// becomes the outer bound.
		IdlBase.SeqBound sb = new IdlFile().getSequenceBound("sequence<long,3>,5");
		assertEquals("sequence<long,3>", sb.itype);
		assertEquals(5, sb.bound);
		// "> >" closes the nested sequence, and "A[2], B" declares an array of length 2 and a
		// plain alias with length 0.
		parse("bound.idl", "typedef sequence<sequence<long,3> > LL; typedef long A[2], B;");
		TypeCode ll = ((IdlType) node("::LL")).toType().type().content_type();
		// The outer sequence has no bound, so its length is 0, and the inner keeps 3.
		assertEquals(0, ll.length());
		assertEquals(3, ll.content_type().length());
		assertEquals(2, ((IdlType) node("::A")).len);
		assertEquals(0, ((IdlType) node("::B")).len);
	}

	@Test
	public void unsignedLabelsAndOwnTypeCopies() throws Exception {
		parse("label.idl", "union UL switch (unsigned short) { case 40000: long x; case 1: string s; };");
		IdlType ul = (IdlType) node("::UL");
		TypeBase t = ul.toType();
		// 40000 is above Short.MAX_VALUE, so extract_ushort returns it as a negative short, and
		// masking with 0xffff gives 40000 back.
		assertEquals(40000, t.type().member_label(0).extract_ushort() & 0xffff);
		// the first copy is the caller's own too
		t.val = "changed";
		// toType returns a new copy each time, so changing one copy's val does not reach the next.
		assertNull(ul.toType().val);
	}

	@Test
	public void prefixAndLeftovers() {
		final List logged = new Vector();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Collects IdlFile's log messages; the handler is removed in finally so that later parses
		// do not add to this list.
		Logger.getLogger(IdlFile.class.getName()).addHandler(h);
		try {
			parse("left.idl", "#pragma prefix \"p.org\"\n struct _X { long a; }; garbage here;\n");
		} finally {
			Logger.getLogger(IdlFile.class.getName()).removeHandler(h);
		}
		assertEquals("IDL:p.org/X:1.0", node("::X").id());
		// Exactly one message is expected, naming the text left over after the struct but not the
		// struct that was parsed.
		assertEquals(1, logged.size());
		assertTrue(((String) logged.get(0)).indexOf("garbage here;") > 0);
		assertTrue(((String) logged.get(0)).indexOf("struct") < 0);
	}
}
