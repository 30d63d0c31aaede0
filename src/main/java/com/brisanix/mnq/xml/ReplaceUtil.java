package com.brisanix.mnq.xml;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

/**
 * Value replacements of a flow: a node of a later case takes the value of a node of an earlier
 * case. Rules are kept by tree node, so the path ids follow moved cases once rebuildXXX runs.
 * Path ids are the child indices from a root, "." after the first and ":" after the others, e.g.
 * "1.0:2"; both are read as separators.
 */
public class ReplaceUtil {

	private static final Logger LOG = Logger.getLogger(ReplaceUtil.class
			.getName());

	// 源路径id -> 运行时取得的值（无界面运行）
	public static Map replaceMap = new Hashtable();

	// 源所在操作节点 -> 后续操作使用的源路径id列表
	public static Map fromList = new Hashtable();

	// 目标所在操作节点 -> Vector<RepNode>
	private static Map op2repList = new Hashtable();

	// RepNode -> {目标节点, 源节点}
	private static Map rep2node = new Hashtable();

	/**
	 * Walks up from node, e.g. child 2 of child 0 of child 1 of root gives "1.0:2". A direct child
	 * gives "1", and root gives "".
	 */
	public static String getNodePathId(MNQMutableTreeNode node,
			MNQMutableTreeNode root) {
		String id = "";
		TreeNode iter = node;
		while (iter != null && iter != root) {
			TreeNode parent = iter.getParent();
			// Stops at a tree top, so a node outside root's tree gets a path from its own top,
			// with no '.'.
			if (parent == null) {
				break;
			}
			int index = parent.getIndex(iter);
			if (id.equals("")) {
				id = "" + index;
			} else if (parent == root) {
				id = index + "." + id;
			} else {
				id = index + ":" + id;
			}
			iter = parent;
		}
		return id;
	}

	public static MNQMutableTreeNode pathId2node(String id,
			MNQMutableTreeNode root) {
		if (id == null || root == null) {
			return null;
		}
		// "" names the root, as getNodePathId returns for the root.
		if (id.equals("")) {
			return root;
		}
		MNQMutableTreeNode node = root;
		// '.' and ':' are read alike, e.g. "1.0:2" gives the levels 1, 0, 2.
		String[] levels = id.replace('.', ':').split(":");
		try {
			for (int i = 0; i < levels.length; i++) {
				node = (MNQMutableTreeNode) node.getChildAt(Integer
						.parseInt(levels[i]));
			}
		} catch (Exception e) {
			return null;
		}
		return node;
	}

	// 向上找到用户对象为OpFlowNode的操作节点
	public static MNQMutableTreeNode getParaOpNode(MNQMutableTreeNode node) {
		// The node itself is checked first; null comes back when no ancestor holds an OpFlowNode.
		MNQMutableTreeNode iter = node;
		while (iter != null) {
			if (iter.getUserObject() instanceof OpFlowNode) {
				return iter;
			}
			iter = (MNQMutableTreeNode) iter.getParent();
		}
		return null;
	}

	public static String getNodePathName(MNQMutableTreeNode node,
			MNQMutableTreeNode root) {
		String name = "";
		MNQMutableTreeNode iter = node;
		while (iter != null && iter != root) {
			Object uo = iter.getUserObject();
			// Names are joined with '.' from the top down; root's own object is left out.
			name = name.equals("") ? String.valueOf(uo) : uo + "." + name;
			iter = (MNQMutableTreeNode) iter.getParent();
		}
		return name;
	}

	// 操作节点在流程中的序号
	public static int getNodeIndex(MNQMutableTreeNode node) {
		TreeNode parent = node.getParent();
		if (parent == null) {
			return -1;
		}
		return parent.getIndex(node);
	}

	public static List getRepList(MNQMutableTreeNode opNode) {
		return (List) op2repList.get(opNode);
	}

	/**
	 * Registers that the node sid of a case takes the value of tid, both path ids from
	 * top_CaseTree. A later rule for the same target replaces the earlier one.
	 */
	public static void setRepParameterById(String sid, String tid) {
		MNQMutableTreeNode target = pathId2node(sid, MNQmainFrame.top_CaseTree);
		MNQMutableTreeNode source = pathId2node(tid, MNQmainFrame.top_CaseTree);
		if (target == null || source == null) {
			LOG.warning("no node for replace rule " + sid + " <- " + tid);
			return;
		}
		MNQMutableTreeNode opNode = getParaOpNode(target);
		List repList = getRepList(opNode);
		if (repList == null) {
			repList = new Vector();
			op2repList.put(opNode, repList);
		}
		RepNode rn = null;
		// Rules match by sid, so a second rule for a target overwrites the first.
		for (int i = 0; i < repList.size(); i++) {
			if (((RepNode) repList.get(i)).sid.equals(sid)) {
				rn = (RepNode) repList.get(i);
			}
		}
		if (rn == null) {
			rn = new RepNode();
			repList.add(rn);
		}
		rn.sid = sid;
		rn.tid = tid;
		// The nodes are kept so rebuildXXX can derive the ids again after cases move.
		rep2node.put(rn, new MNQMutableTreeNode[] { target, source });
		rebuildXXX();
	}

	public static void clearAll() {
		replaceMap.clear();
		fromList.clear();
		op2repList.clear();
		rep2node.clear();
	}

	/**
	 * Re-derives sid and tid from the nodes, drops the rules whose nodes left the case tree, and
	 * builds fromList again.
	 */
	public static void rebuildXXX() {
		fromList.clear();
		MNQMutableTreeNode root = MNQmainFrame.top_CaseTree;
		// The keys are copied so that entries can be removed while looping.
		Object[] ops = op2repList.keySet().toArray();
		for (int i = 0; i < ops.length; i++) {
			List repList = (List) op2repList.get(ops[i]);
			// Runs backwards so that remove(j) skips no rule.
			for (int j = repList.size() - 1; j >= 0; j--) {
				RepNode rn = (RepNode) repList.get(j);
				MNQMutableTreeNode[] nodes = (MNQMutableTreeNode[]) rep2node
						.get(rn);
				// A rule is dropped once either node is no longer in top_CaseTree.
				if (nodes[0].getRoot() != root || nodes[1].getRoot() != root) {
					repList.remove(j);
					rep2node.remove(rn);
					continue;
				}
				rn.sid = getNodePathId(nodes[0], root);
				rn.tid = getNodePathId(nodes[1], root);
				MNQMutableTreeNode from = getParaOpNode(nodes[1]);
				List ids = (List) fromList.get(from);
				if (ids == null) {
					ids = new Vector();
					fromList.put(from, ids);
				}
				// A source used by several rules is listed once.
				if (!ids.contains(rn.tid)) {
					ids.add(rn.tid);
				}
			}
			// An operation left without rules is removed, so getRepList returns null for it.
			if (repList.size() == 0) {
				op2repList.remove(ops[i]);
			}
		}
	}

	/**
	 * Before a case runs: each target takes the current value of its source, and an "88_88" rule
	 * (the target is the case itself) sets the case's IOR from it.
	 */
	public static void replace(MNQMutableTreeNode opNode) {
		List repList = getRepList(opNode);
		if (repList == null) {
			return;
		}
		for (int i = 0; i < repList.size(); i++) {
			MNQMutableTreeNode[] nodes = (MNQMutableTreeNode[]) rep2node
					.get(repList.get(i));
			ArgsTable from = (ArgsTable) Warehouse.node2table.get(nodes[1]);
			// A source without a table is skipped, and its target keeps its value.
			if (from == null) {
				continue;
			}
			String value = from.getInputValue();
			// A target that is the case node itself receives the value as the case's IOR.
			if (nodes[0].getUserObject() instanceof OpFlowNode) {
				((OpFlowNode) nodes[0].getUserObject()).ior = value;
			} else {
				Object to = Warehouse.node2table.get(nodes[0]);
				if (to instanceof ArgsTable) {
					((ArgsTable) to).setInputValue(value);
				}
			}
		}
	}
}
