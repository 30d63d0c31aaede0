/*
 * Holds one step of an operation flow, the operation with its xml file, reference and repeat
 * count, and renders it as a list label.
 */
package com.brisanix.mnq.xml;

import com.brisanix.mnq.tool.idl.IdlOperation;

import java.io.File;

public class OpFlowNode {

	public IdlOperation op; // 指向的操作节点
	public String file; // 文件路径
	public String ior; // ior
	public String iter = "";

	public String comments = ""; // 注释
	public int num = 1; // 次数

	public String toString() {
		int index = file.lastIndexOf(File.separator);
		// 获得操作流程对应的xml文件，去掉路径
		index = (++index < 0 || index >= file.length()) ? 0 : index;
		String str = file.substring(index) + "[" + op.sName + "](" + num + ")";
		if (comments.equals("")) {
			return str;
		} else {
			return str + "--" + comments;
		}
	}

}
