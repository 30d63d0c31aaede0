package com.brisanix.mnq.tool.idl.type;

/**
 * Marks the default label of a union: the val of the discriminator of the default case.
 */
public class CTDefaultValue implements java.io.Serializable {

	public CTDefaultValue() {
	}

	/**
	 * This text is the label that CTEnum.toCaseLabel, and so CTUnion.getMutiValue, shows for the
	 * default case.
	 */
	public String toString() {
		return "default";
	}
}
