package com.brisanix.mnq.tool;

import static org.junit.Assert.*;

import org.junit.Test;

public class EtcPropertiesTest {

	/** An empty value, with no default properties behind it, gives the default passed in. */
	@Test
	public void emptyValueGivesTheDefault() {
		EtcProperties p = new EtcProperties();
		p.setDefaultProperties(null);
		// An empty string counts as unset, so "d" comes back.
		p.setProperty("k", "");
		assertEquals("d", p.getProperty("k", "d"));
	}
}
