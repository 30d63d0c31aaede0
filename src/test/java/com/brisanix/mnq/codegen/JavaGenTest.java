package com.brisanix.mnq.codegen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JavaGenTest {

	/**
	 * One Impl per interface; the inout parameter k is printed through its holder; a sequence of
	 * long long is returned as long[], a boolean as an initialised local; Top at global scope has
	 * no package.
	 */
	@Test
	public void printsAnImplPerInterface() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// JavaGen prints the sources on System.out; the old stream is restored in finally, even
		// when main throws.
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
		assertTrue(code, code.contains("public long[] sizes(Mode how)"));
		assertTrue(code, code.contains("boolean r = true;"));
		// The file name is followed directly by the imports, with no package line between them.
		assertTrue(code, code.contains("TopImpl.java\nimport "));
	}
}
