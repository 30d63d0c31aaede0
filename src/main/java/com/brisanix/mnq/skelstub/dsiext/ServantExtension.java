package com.brisanix.mnq.skelstub.dsiext;

import java.util.List;

/**
 * A servant extension of DSI: a class named after the operation (DsiImpl loads
 * op.getClassName(), e.g. "M.I.op", through MNQmainFrame.dsiCL) that answers in place of the
 * values of the parameter tree when ConfigMan.isDsiCustomized() is on.
 */
public interface ServantExtension {

	/**
	 * paraList holds the in and inout values, then the out values, in parameter order. The
	 * implementation fills resultList with the out and inout results in parameter order, then the
	 * return value, then null or a List of the exception index followed by its members; a null
	 * entry keeps the value of the tree.
	 */
	public void servantImpl(List paraList, List resultList);
}
