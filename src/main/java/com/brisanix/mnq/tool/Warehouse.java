package com.brisanix.mnq.tool;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The registries shared by the whole tool.
 */
public class Warehouse {

	// scoped name ("::M::I::op"; the file path for a file) -> IdlBase node
	public static Map cname2node = new Hashtable();

	// parameter or case tree node -> its editor component
	public static Map node2table = new Hashtable();

	// IdlRegValtype and IdlBoxValtype nodes
	public static List regVals = new Vector();

	// scoped names of all types and value types
	public static List allType = new Vector();

	/**
	 * Only static registries; never instantiated. The Hashtables take no null keys or values.
	 */
	private Warehouse() {
	}
}
