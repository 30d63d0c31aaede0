/*
 * Runs CMTreeMain.main with no arguments while System.out goes to an in-memory stream, and checks
 * the two demo lines it prints.
 */
package com.brisanix.mnq.cmtree;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CMTreeMainTest
{
	@Test
	public void printsDemoLines()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			CMTreeMain.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		// The expected text uses the platform's line separator because println ends each line with
		// it.
		String nl = System.lineSeparator();
		assertEquals("[1= kind" + nl + "[1= kind,2= mn" + nl, out.toString());
	}
}
