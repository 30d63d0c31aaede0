/*
 * Evaluation result whose reset and setter overrides all throw UnsupportedOperationException, so
 * its value cannot be changed through these methods.
 */
package com.brisanix.mnq.etclfilter.etcl;

import org.jacorb.notification.filter.EvaluationResult;

/**
 * ETCL Evaluation Result
 */
public class ImmutableEvaluationResult extends EvaluationResult {
	/**
	 * The message is the method name, plus the rejected argument for setters. For example,
	 * setInt(5) throws with the message "setInt(5)".
	 */
	static void unsupported(String methodname) {
		throw new UnsupportedOperationException(methodname);
	}
	public void reset() {
		unsupported("reset");
	}

	public void setString(String opArg) {
		unsupported("setString("+opArg+")");
	}

	public void setFloat(float opArg) {
		unsupported("setFloat("+opArg+")");
	}

	/**
	 * The boxed Double overloads are rejected too. A null argument appears as "null" in the
	 * message.
	 */
	public void setFloat(Double opArg) {
		unsupported("setFloat("+opArg+")");
	}

	public void setInt(int opArg) {
		unsupported("setInt("+opArg+")");
	}

	public void setInt(Double opArg) {
		unsupported("setInt("+opArg+")");
	}

	public void setBool(boolean opArg) {
		unsupported("setBool("+opArg+")");
	}
}
