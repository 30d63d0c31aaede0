package com.brisanix.mnq.xml;

/**
 * A value replacement: sid is the target node in this case (or the case itself for an IOR rule
 * "88_88"), tid the path id of the source in an earlier case.
 */
public class RepNode {
	/**
	 * Both ids are rewritten from the stored nodes by ReplaceUtil.rebuildXXX.
	 */
	public String sid;
	public String tid;
}
