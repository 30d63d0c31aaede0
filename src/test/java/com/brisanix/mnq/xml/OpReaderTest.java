/*
 * Writes one operation with a null IOR and some parameter values to a temporary XML file through
 * OpWriter, then reads it back with OpReader. Line breaks, tabs and XML special characters must
 * survive, and the missing IOR must read back as the string "null".
 */
package com.brisanix.mnq.xml;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * An operation file written by OpWriter reads back the same through OpReader.
 */
public class OpReaderTest {

	@Test
	public void valuesKeepLineBreaksAndMissingIorReadsNull() throws Exception {
		File f = File.createTempFile("opcase", ".xml");
		try {
			OpWriter w = new OpWriter();
			assertTrue(w.open(f.getPath()));
			assertTrue(w.writeOp("op", "::M::I::op", "long op(in string s)", null));
			w.writeNextPar("0", "two\r\nlines\tand <&\"'>");
			w.writeNextPar("1:2", "x");
			w.writeNextParXXX(0, 2, "in s");
			assertTrue(w.close());

			OpReader r = new OpReader();
			assertTrue(r.open(f.getPath()));
			assertEquals("::M::I::op", r.getOp().cname);
			assertEquals("null", r.getOp().ior);
			assertEquals("two\r\nlines\tand <&\"'>", r.getNextPar().value);
			assertEquals("1:2", r.getNextPar().id);
			assertTrue(r.eof());
			assertEquals("in s", r.getNextParXXX(0, 2));
			assertNull(r.getNextParXXX(0, 3));
			r.close();
		} finally {
			f.delete();
		}
	}
}
