/*
 * Keeps a static map from each operation node of the case tree to a list of PatternNode rules,
 * each tying a regular expression to one parameter's path id, and checks received values against
 * those rules. A path id's first dot-separated segment is the operation number, so
 * updateOp2patternList and exchangeOp2patternList rewrite that segment when operations move.
 * matchOp resolves each rule's id back to a tree node, reads the node's value from its ArgsTable
 * and requires a full DOTALL match, falling back to a LogicNode evaluation when the regex fails.
 * matchOpXXX applies the same test to rule strings, taking values from plain objects via the
 * numbered depth-first walk in getValueFromObjectXXX, which unpacks CORBA Any values through
 * anyToObject.
 */
package com.brisanix.mnq.xml;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.IdlBoxValtype;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlType;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;

/**
 * 1.用正则进行正确性验证；2.正则绑定到操作下的参数节点上 3.在使用时，查看节点所在操作是否绑定有正则
 * 4.如果没有，则无需匹配 5.如果有，用正则匹配读到的值，匹配失败时再按逻辑式评判是否符合规则
 * 
 */
public class MatchUtil {

	// 正则操作表
	// 操作节点作为key，对应的Vector<PatternNode>作为value
	private static Map op2patternList = new Hashtable<MNQMutableTreeNode, List<PatternNode>>();
	private static final Logger LOG = Logger.getLogger(MatchUtil.class
			.getName());

	// 更新op2patternList的路径
	// 把操作编号大于给定位置的路径编号+1
	public static void updateOp2patternList(int remIndex) {
		// The walk covers every operation's list, because the operation number is stored only
		// inside each nodeid string.
		Object[] patternLists = op2patternList.values().toArray();
		for (int i = 0; i < patternLists.length; i++) {
			List pathList = (List) patternLists[i];
			for (int j = 0; j < pathList.size(); j++) {
				PatternNode pathNode = (PatternNode) pathList.get(j);
				// The limit of 2 splits only at the first dot, so "3.1.2" gives "3" and "1.2", and
				// the tail is kept unchanged.
				String[] path = pathNode.nodeid.split("\\.", 2);
				int opNum = new Integer(path[0]);
				// With remIndex 2, "3.1" becomes "4.1" and "2.0" stays as it is; a nodeid with no
				// dot, such as "5", becomes "6".
				if (opNum > remIndex) {
					opNum++;
					pathNode.nodeid = path.length > 1 ? (opNum + "." + path[1])
							: (opNum + "");
				}
			}
		}
	}

	// 更新op2patternList的路径，互换操作对应的路径
	public static void exchangeOp2patternList(int index1, int index2) {
		Object[] patternLists = op2patternList.values().toArray();
		for (int i = 0; i < patternLists.length; i++) {
			List pathList = (List) patternLists[i];
			for (int j = 0; j < pathList.size(); j++) {
				PatternNode pathNode = (PatternNode) pathList.get(j);
				String[] path = pathNode.nodeid.split("\\.", 2);
				int opNum = new Integer(path[0]);
				// With index1 1 and index2 4, "1.2" becomes "4.2" and "4" becomes "1"; the else
				// keeps an id that was just rewritten from being swapped back in the same pass.
				if (opNum == index1) {
					pathNode.nodeid = path.length > 1 ? (index2 + "." + path[1])
							: (index2 + "");
				} else if (opNum == index2) {
					pathNode.nodeid = path.length > 1 ? (index1 + "." + path[1])
							: (index1 + "");
				}
			}
		}
	}

	// 删除整个op2patternList
	public static void clearAll() {
		op2patternList.clear();
	}

	/**
	 * Returns null when the node's operation has no rule list or no rule for this node's path id.
	 */
	public static String displayPatternInfo(MNQMutableTreeNode treeNode) {
		PatternNode pNode = getPattern(treeNode);

		if (pNode == null) {
			return null;
		}
		return "Pattern=" + pNode.pattern;
	}

	// 获得IdlBase对应的Pattern
	public static PatternNode getPattern(MNQMutableTreeNode treeNode) {
		List pathList = getPatternList(treeNode);

		if (pathList == null) {
			return null;
		}

		// The id is computed against the whole case tree, so it is in the same form that the
		// update and exchange methods rewrite; the first rule with an equal id is returned.
		String pathId = ReplaceUtil.getNodePathId(treeNode,
				MNQmainFrame.top_CaseTree);
		for (int i = 0; i < pathList.size(); i++) {
			PatternNode pNode = (PatternNode) pathList.get(i);
			if (pNode.nodeid.equals(pathId))
				return pNode;
		}

		return null;
	}

	// 获得节点所在操作对应的PatternNode列表
	public static List getPatternList(MNQMutableTreeNode treeNode) {
		// Rules are keyed by the enclosing operation node, so every parameter under one operation
		// shares one list.
		MNQMutableTreeNode op = ReplaceUtil.getParaOpNode(treeNode);
		return (List) op2patternList.get(op);
	}

	// 把对应IdlBase的Pattern改变
	public static void setPattern(MNQMutableTreeNode treeNode, String strPattern) {
		List pathList = getPatternList(treeNode);
		String pathId = ReplaceUtil.getNodePathId(treeNode,
				MNQmainFrame.top_CaseTree);
		// The first rule for an operation creates its list and registers it under the operation
		// node.
		if (pathList == null) {
			// 新建节点
			pathList = new Vector();
			PatternNode pNode = new PatternNode();
			pNode.nodeid = pathId;
			pNode.pattern = strPattern;

			pathList.add(pNode);
			// 确定所在操作节点
			MNQMutableTreeNode op = ReplaceUtil.getParaOpNode(treeNode);
			op2patternList.put(op, pathList);
		} else {
			// 尝试取出pathId对应的pattern
			PatternNode pNode = getPattern(treeNode);
			// 若不存在，创建pathId对应的pattern
			if (pNode == null) {
				// An existing rule for the same path id is reused, so each path id keeps at most
				// one pattern per list; otherwise the new rule is appended.
				pNode = new PatternNode();
				pathList.add(pNode);
				pNode.nodeid = pathId;
			}
			pNode.pattern = strPattern;
		}
	}

	// 删除对应IdlBase的Pattern
	public static void removePattern(MNQMutableTreeNode treeNode) {
		List pathList = getPatternList(treeNode);

		if (pathList == null) {
			return;
		}

		String pathId = ReplaceUtil.getNodePathId(treeNode,
				MNQmainFrame.top_CaseTree);
		// Compares ids in the same form that getPattern and setPattern build.
		for (int i = 0; i < pathList.size(); i++) {
			PatternNode pNode = (PatternNode) pathList.get(i);
			if (pNode.nodeid.equals(pathId)) {
				pathList.remove(pNode);
			}
		}

	}

	// 删除节点所在操作的整个Pattern列表
	public static void removePatternList(MNQMutableTreeNode treeNode) {
		List pathList = getPatternList(treeNode);

		if (pathList == null) {
			return;
		}

		// The whole list for the node's operation is dropped, along with every rule in it.
		op2patternList.remove(ReplaceUtil.getParaOpNode(treeNode));
	}

	// 判别当前的请求/响应是否满足正则请求/响应
	public static boolean matchOp(MNQMutableTreeNode treeNode) {
		boolean matchSucc = true;
		String info = "";

		try {
			// 找出正则
			List pathList = getPatternList(treeNode);

			// An operation with no list or an empty list counts as a match.
			if (pathList == null || pathList.size() <= 0) {
				MNQmainFrame.commonPane
						.appendln("Result:" + "no rule needs to be matched");
				return matchSucc;
			}
			for (int i = 0; i < pathList.size(); i++) {
				PatternNode pNode = (PatternNode) pathList.get(i);
				MNQMutableTreeNode base = ReplaceUtil.pathId2node(pNode.nodeid,
						MNQmainFrame.top_CaseTree);
				// 已经不存在该结点了
				if (base == null) {
					// A rule whose path no longer resolves to a node fails the match, and the loop
					// goes on so that every rule is still reported.
					info = printMatchInfo(info, pNode, base, "null");
					matchSucc = false;
					continue;
				}
				// DOTALL lets "." cross line breaks, and checkPattern compiles with the same flag,
				// so a pattern it accepts compiles the same way here.
				Pattern pattern = Pattern.compile(pNode.pattern,
						Pattern.DOTALL);
				// The value checked is the input text of the node's ArgsTable; a node without a
				// table entry throws, and the outer catch records the failure.
				String content = ((ArgsTable) Warehouse.node2table.get(base))
						.getInputValue();
				// 输出验证的正则信息
				info = printMatchInfo(info, pNode, base, content);

				Matcher m = pattern.matcher(content);
				// 如果验证失败，判断验证是的逻辑形式，再次判断是否失败
				if (!m.matches()) {
					// matches() needs the whole value to fit the regex; on a miss the same pattern
					// text is read as a logic expression for a second chance.
					LogicNode aNode = new LogicNode();

					// 初始化逻辑式
					String message = aNode.init(pNode.pattern);
					// A non-null message from init means the text is not a usable logic
					// expression, so the rule fails.
					if (message != null) {
						matchSucc = false;
						continue;
					}
					try {
						// Once set, matchSucc stays false, but later rules are still checked and
						// added to the info text.
						if (!aNode.getResult(content))
							matchSucc = false;
					} catch (Exception e) {
						LOG.fine(e.getMessage());
						matchSucc = false;
					}
				}
			}
		} catch (Exception e) {
			// Any unexpected exception replaces the gathered info with its message and fails the
			// whole operation.
			info = e.getMessage();
			matchSucc = false;
		}
		// Writes the combined report to the common pane once, after all rules have been checked.
		MNQmainFrame.commonPane.appendln("Result:" + info);
		return matchSucc;
	}

	// 拼接验证的正则信息
	private static String printMatchInfo(String info, PatternNode base,
			MNQMutableTreeNode node, String input) {
		String idlBaseStr = "null";
		if (node != null)
			idlBaseStr = ReplaceUtil.getNodePathName(node,
					MNQmainFrame.top_CaseTree);
		info += "\n IdlBase=" + idlBaseStr;
		info += "\n Pattern=" + base.pattern;
		info += "\n Received Value=" + input;
		return info;
	}

	// 判断正则表达式是否合法
	public static String checkPattern(String paraPattern) {
		try {
			// Returns null when the pattern compiles and the exception message when it does not,
			// so callers can show the reason.
			Pattern.compile(paraPattern, Pattern.DOTALL);
		} catch (Exception e) {
			return e.getMessage();
		}

		return null;
	}

	public static boolean matchOpXXX(List objectTab, List overall, String result) {
		boolean matchSucc = true;
		String info = "";

		try {
			// Like matchOp, no rules means success, and the report goes to standard output instead
			// of the pane.
			if (overall.size() == 0) {
				System.out.println("Result:" + "no rule needs to be matched");
				return matchSucc;
			}
			for (int i = 0; i < overall.size(); i++) {
				// 规则格式：对象下标;_;值编号;_;正则
				String toBeMatch = (String) overall.get(i);
				// The limit of 3 keeps any ";_;" inside the regex; for example "0;_;7;_;a.*"
				// checks value number 7 of object 0.
				String[] splited = toBeMatch.split(";_;", 3);
				int objectIndex = new Integer(splited[0]);
				int valueNumber = new Integer(splited[1]);
				String regex = splited[2];
				Pattern pattern = Pattern.compile(regex,
						Pattern.DOTALL);
				String content = null;
				try {
					// Value number -1 selects the plain result string instead of a value inside
					// the object.
					if (valueNumber == -1)
						content = result;
					else
						content = getValueFromObject(valueNumber, objectTab.get(objectIndex));
				} catch (Exception e) {
					e.printStackTrace();
				}
				info += "\n Pattern=" + regex;
				info += "\n Received Value=" + content;
				// A value that cannot be found, or whose lookup threw, fails the rule.
				if (content == null)
					matchSucc = false;
				else {
					Matcher m = pattern.matcher(content);
					// The same full-match-then-logic-expression test as matchOp is used.
					if (!m.matches()) {
						LogicNode aNode = new LogicNode();
						String returnMessage = aNode.init(regex);
						if (returnMessage != null) {
							matchSucc = false;
							continue;
						}
						try {
							if (!aNode.getResult(content))
								matchSucc = false;
						} catch (Exception e) {
							LOG.fine(e.getMessage());
							matchSucc = false;
						}
					}
				}
			}
		} catch (Exception e) {
			info = e.getMessage();
			matchSucc = false;
		}
		System.out.println("Result:" + info);

		return matchSucc;
	}

	// 提取对象中编号为num的值
	public static String getValueFromObject(int num, Object obj) {
		String returnVal = null;
		List returnContent = new Vector();
		// Numbering starts at 3, and a value is returned only when exactly one was collected;
		// otherwise the result is null.
		getValueFromObjectXXX(obj, 3, num, returnContent);
		if (returnContent.size() == 1)
			returnVal = returnContent.get(0).toString();
		return returnVal;
	}

	// 递归遍历对象，找到编号为target的值时放入returnval并返回-1，否则返回更新后的编号
	public static int getValueFromObjectXXX(Object TheObject, int num,
			int target, List returnval) {
		// Arrays and Lists can match their own number, then take two numbers before their elements
		// are walked in order. For Object[]{5, "x"} from 3, the array is 3, the Integer 5 and the
		// String 7.
		if (TheObject instanceof Object[]) {
			Object[] subarray = (Object[]) TheObject;
			if (num == target) {
				returnval.add(subarray);
				return -1;
			}
			num++;
			num++;
			for (int m = 0; m < subarray.length; m++) {
				num = getValueFromObjectXXX(subarray[m], num, target, returnval);
				// A child returns -1 once the target is found, which stops the walk at every
				// level.
				if (num == -1)
					return -1;
			}
			return num;
		} else if (TheObject instanceof List) {
			List subarray_s = (List) TheObject;
			if (num == target) {
				returnval.add(subarray_s);
				return -1;
			}
			num++;
			num++;
			for (int ss = 0; ss < subarray_s.size(); ss++) {
				num = getValueFromObjectXXX(subarray_s.get(ss), num, target,
						returnval);
				if (num == -1)
					return -1;
			}
			return num;
		} else if (TheObject instanceof org.omg.CORBA.Object) {
			org.omg.CORBA.Object com = (org.omg.CORBA.Object) TheObject;
			// The object matches on its starting number with its stringified reference, which
			// stays empty if conversion fails, and it takes two numbers in all.
			num++;

			String ior = "";
			try {
				ior = CorbaFacility.orb.object_to_string(com);
			} catch (Exception e) {
			}

			if (num - 1 == target) {
				returnval.add(ior);
				return -1;
			}
			num++;
			return num;
		} else if (TheObject instanceof Any) {
			Any any1 = (Any) TheObject;
			// The Any matches as a whole on its own number; otherwise anyToObject adds more
			// numbers and the unpacked value is walked on from there, so an Any holding a long at
			// 10 has its Integer at 12.
			if (num == target) {
				returnval.add(any1);
				return -1;
			}
			num++;
			List v = anyToObject(any1, num);
			return getValueFromObjectXXX(v.get(0), (Integer) v
					.get(1), target, returnval);
		} else if (TheObject instanceof Float) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Double) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Short) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Integer) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Long) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Character) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Boolean) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof Byte) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else if (TheObject instanceof String) {
			if (num == target) {
				returnval.add(TheObject);
				return -1;
			}
			num++;
			num++;
			return num;
		} else {
			// Other types, including null, take no number and cannot be matched.
			return num;
		}
	}

	// 从Any获得Object，列表最后一项为更新后的编号
	public static List anyToObject(Any any1, int num) {
		List returnContent = new Vector();
		TCKind kind2 = any1.type().kind();
		try {
			String id = any1.type().id();
			// Drops the first and last four characters of the repository id and turns "/" into
			// scope marks, so "IDL:M/T:1.0" becomes "::M::T".
			String cName = id.substring(4, id.length() - 4).replaceAll("/",
					"::");
			cName = "::" + cName;
			// Looks up the scoped name, dropping the outermost scope after each miss: "::A::B"
			// then "::B". When no "::" remains, substring(-1) throws and the catch below ends the
			// search.
			while (!cName.equalsIgnoreCase("")) {
				Object obj = Warehouse.cname2node.get(cName.replaceAll("::_",
						"::"));
				if (obj != null) {
					if (obj instanceof IdlType) {
						num++;
						returnContent.add(((IdlType) obj).toType()
								.extract(any1));
						returnContent.add(new Integer(num));
						return returnContent;
					} else if (obj instanceof IdlInterface) {
						num++;
						returnContent.add(((IdlInterface) obj).toType()
								.extract(any1));
						returnContent.add(new Integer(num));
						return returnContent;
					} else if (obj instanceof IdlBoxValtype) {
						num++;
						returnContent.add(((IdlBoxValtype) obj).toType()
								.extract(any1));
						returnContent.add(new Integer(num));
						return returnContent;
					} else if (obj instanceof IdlRegValtype) {
						num++;
						returnContent.add(((IdlRegValtype) obj).toType__()
								.extract(any1));
						returnContent.add(new Integer(num));
						return returnContent;
					} else {
						break;
					}
				}
				// 去掉最外层的作用域再查找
				cName = cName.substring(2);
				// The "::_" to "::" change above lets a leading underscore in a name still find
				// the type.
				int index = cName.indexOf("::");
				cName = cName.substring(index);
			}
		} catch (BadKind e) {
		} catch (Exception e) {
		}

		// Reached when no known IDL type matched; each basic TypeCode kind is read from the Any's
		// stream and takes one more number.
		if (kind2.value() == TCKind.tk_float.value()) {
			num++;
			returnContent.add(new Float(any1.create_input_stream().read_float()));
		}
		if (kind2.value() == TCKind.tk_double.value()) {
			num++;
			returnContent.add(new Double(any1.create_input_stream()
					.read_double()));
		}
		if (kind2.value() == TCKind.tk_longdouble.value()) {
			num++;
			returnContent.add(new Double(any1.create_input_stream()
					.read_double()));
		}
		if (kind2.value() == TCKind.tk_short.value()) {
			num++;
			returnContent.add(new Short(any1.create_input_stream().read_short()));
		}
		if (kind2.value() == TCKind.tk_long.value()) {
			num++;
			returnContent.add(new Integer(any1.create_input_stream().read_long()));
		}
		if (kind2.value() == TCKind.tk_longlong.value()) {
			num++;
			returnContent.add(new Long(any1.create_input_stream()
					.read_longlong()));
		}
		if (kind2.value() == TCKind.tk_ushort.value()) {
			num++;
			returnContent.add(new Short(any1.create_input_stream().read_ushort()));
		}
		if (kind2.value() == TCKind.tk_ulong.value()) {
			num++;
			returnContent.add(new Integer(any1.create_input_stream().read_ulong()));
		}
		if (kind2.value() == TCKind.tk_ulonglong.value()) {
			num++;
			returnContent
					.add(new Long(any1.create_input_stream().read_ulonglong()));
		}
		if (kind2.value() == TCKind.tk_char.value()) {
			num++;
			returnContent.add(new Character(any1.create_input_stream()
					.read_char()));
		}
		if (kind2.value() == TCKind.tk_wchar.value()) {
			num++;
			returnContent.add(new Character(any1.create_input_stream()
					.read_wchar()));
		}
		if (kind2.value() == TCKind.tk_boolean.value()) {
			num++;
			returnContent.add(new Boolean(any1.create_input_stream()
					.read_boolean()));
		}
		if (kind2.value() == TCKind.tk_octet.value()) {
			num++;
			returnContent.add(new Byte(any1.create_input_stream().read_octet()));
		}
		if (kind2.value() == TCKind.tk_any.value()) {
			num++;
			returnContent.add(any1.create_input_stream().read_any());
		}
		if (kind2.value() == TCKind.tk_void.value()) {
			num++;
			returnContent.add(null);
		}
		if (kind2.value() == TCKind.tk_string.value()) {
			num++;
			returnContent.add(any1.create_input_stream().read_string());
		}
		if (kind2.value() == TCKind.tk_wstring.value()) {
			num++;
			returnContent.add(any1.create_input_stream().read_wstring());
		}
		// The updated number is always the list's last entry, after the value if one was added.
		returnContent.add(new Integer(num));
		return returnContent;
	}
}
