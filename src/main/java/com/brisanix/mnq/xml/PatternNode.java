package com.brisanix.mnq.xml;

/**
 * An expected-value rule (a regex or a logic rule) on the case-tree node with path id nodeid.
 */
public class PatternNode {
	public String nodeid;
	/**
	 * Kept as text; nothing here checks or compiles it.
	 */
	public String pattern;
}
