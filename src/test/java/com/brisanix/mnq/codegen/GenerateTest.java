package com.brisanix.mnq.codegen;

import static org.junit.Assert.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class GenerateTest {

	/**
	 * Path of the test IDL on the classpath; going through the URI turns escapes such as %20 back
	 * into the file name.
	 */
	static String idl() throws Exception {
		return new File(GenerateTest.class.getResource("/codegen/echo.idl").toURI()).getPath();
	}

	/**
	 * Impl, Server and Client compile beside the stubs of JacORB's IDL compiler; EchoData and
	 * EchoError only begin with the name of interface Echo and stay in module m; the client passes
	 * an enum and gets a sequence of long long; a sequence of structs, of sequences, of a typedef'd
	 * long or of a struct of Echo maps to its element's Java type plus "[]".
	 */
	@Test
	public void generatedSourcesCompileBesideTheStubs() throws Exception {
		// Generate writes into this folder under the working directory; the finally block deletes
		// it even when an assertion fails.
		File root = new File("UCSgen4Java");
		try {
			Generate.main(new String[] { idl() });
			for (String f : new String[] { "m/EchoImpl.java", "m/OtherImpl.java", "TopImpl.java", "Server.java", "Client.java", "build.xml" })
				assertTrue(f, new File(root, f).isFile());
			// The IDL compiler writes its stubs into the same folder, so the Impl, Server and
			// Client sources compile against them.
			assertTrue(org.jacorb.idl.parser.compile(new String[] { "-d", root.getPath(), idl() }));

			// The test classpath lets the sources see the ORB classes; classes go to a temporary
			// folder, so the walk below finds only sources.
			List args = new ArrayList(Arrays.asList("-nowarn", "-cp", System.getProperty("java.class.path"), "-d",
					Files.createTempDirectory("gen").toString()));
			try (Stream<Path> s = Files.walk(root.toPath())) {
				args.addAll(s.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList()));
			}
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
		} finally {
			try (Stream<Path> s = Files.walk(root.toPath())) {
				// Reverse order deletes each file before the folder holding it, since a folder
				// must be empty to be deleted.
				s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void exceptionNamesKeepTheirScope() {
		assertEquals("m.EchoError", new GenException("::m::Echo", "::m::EchoError").getJavaException());
		GenException bad = new GenException("::m::Echo", "::m::Echo::Bad");
		assertEquals("m.EchoPackage.Bad", bad.getJavaException());
		// A second call gives the same name, so the result does not build on an earlier one.
		assertEquals("m.EchoPackage.Bad", bad.getJavaException());
		assertEquals("m.EchoData", IdlGenUtil.addPkg4JavaWhenNeed("m.Echo", "m.EchoData"));
	}

	/** A missing IDL file or template is reported by its name, not by a NullPointerException. */
	@Test
	public void missingFilesAreReported() {
		assertThrows(UncheckedIOException.class, () -> IdlGenUtil.getAllInterfaces("no/such.idl"));
		assertThrows(UncheckedIOException.class, () -> IdlGenUtil.getStringTemplateGroup("no/such.stg"));
	}
}
