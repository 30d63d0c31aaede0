package com.brisanix.mnq.codegen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JavaGenTest {

	/** One Impl per interface; the inout parameter k is printed through its holder. */
	@Test
	public void printsAnImplPerInterface() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			JavaGen.main(new String[] { GenerateTest.idl() });
		} finally {
			System.setOut(out);
		}
		String code = log.toString();
		assertTrue(code, code.contains("public class EchoImpl extends EchoPOA"));
		assertTrue(code, code.contains("public class OtherImpl extends OtherPOA"));
		assertTrue(code, code.contains("System.out.println(\"k=\"+k.value);"));
	}
}
