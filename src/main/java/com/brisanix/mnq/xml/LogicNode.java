/*
 * Parses a bracketed condition such as "(>5)&(<10)" into a tree of nodes and tests numeric strings
 * against it. Leaves hold a one-character operator and a number in expr, while inner nodes hold
 * children joined by the & or | stored in relation. verify checks bracket counts, builds the tree
 * through init and analyse, then reports the first invalid leaf. getResult evaluates a tree
 * already built, so init or verify must run first on the same node.
 */
package com.brisanix.mnq.xml;

import java.util.List;
import java.util.Vector;

public class LogicNode
{
	public static final String OP_EQ = "=";
	public static final String OP_NE = "!";
	public static final String OP_GT = ">";
	public static final String OP_LT = "<";
	public static final String OP_AND = "&";
	public static final String OP_OR = "|";
	public String expr = "";
	public String condition;
	public List children = new Vector();
	/**
	 * relation.get(i) joins child i to child i+1.
	 */
	public List relation = new Vector();

	public void print(int level, int order)
	{
		System.out.println("level=" + level + ",order=" + order + ",expr=" + this.expr);
		for (int i = 0; i < this.children.size(); i++) {
			LogicNode logicNode1 = (LogicNode)this.children.get(i);
			logicNode1.print(level + 1, i);
			if (i < this.relation.size()) {
				String str = (String)this.relation.get(i);

				System.out.println("relation=" + str);
			}
		}
	}

	/**
	 * Pre-order search returning the first non-null getCondition message; valid leaves and empty
	 * inner nodes give null, so null means every leaf passed.
	 */
	private String loopGetCondition() {
		String str = getCondition();
		if (str != null)
			return str;
		for (int i = 0; i < this.children.size(); i++) {
			LogicNode logicNode = (LogicNode)this.children.get(i);
			str = logicNode.loopGetCondition();
			if (str != null)
				return str;
		}

		return null;
	}

	public String verify(String expr)
	{
		String errMsg = checkBracket(expr);
		if (errMsg != null)
			return errMsg;
		errMsg = init(expr);
		if (errMsg != null)
			return errMsg;
		return loopGetCondition();
	}

	private String checkBracket(String expr) {
		int leftBracket = 0;
		int rightBracket = 0;
		// Only the counts are compared, so ")(" passes here.
		for (int i = 0; i < expr.length(); i++)
			if (expr.charAt(i) == '(')
				leftBracket++;
			else if (expr.charAt(i) == ')') {
				rightBracket++;
			}

		if (leftBracket != rightBracket) {
			return "unmached bracket! '('=" + leftBracket + ",')'=" + rightBracket;
		}
		return null;
	}

	public String init(String expr)
	{
		expr = expr.trim();
		try {
			analyse(expr, 0);
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Text with no ')' anywhere becomes a leaf as is. Otherwise each '(' adds a child that parses
	 * from the next index and returns the index of its closing ')', and the character after it
	 * must be &, | or ')'. Characters outside brackets are kept only when the scan did not start
	 * at '('. For "(>5)&(<10)": the first child keeps ">5" and returns 3, and '&' is stored. The
	 * second child keeps "<10" and returns 9, and the root's expr stays empty.
	 */
	private int analyse(String expr, int pos) throws Exception {
		if (expr.indexOf(")") < 0) {
			this.expr = expr;
			return 0;
		}
		int i = pos;
		boolean compress_flag = true;
		if (expr.charAt(i) == '(')
			compress_flag = false;
		while (i < expr.length()) {
			if (expr.charAt(i) == '(') {
				LogicNode logicNode1 = new LogicNode();
				this.children.add(logicNode1);
				i = logicNode1.analyse(expr, i + 1);
				if (i < expr.length() - 1)
				{
					if (expr.charAt(i + 1) == '&') {
						this.relation.add("&");
						i++;
					} else if (expr.charAt(i + 1) == '|') {
						this.relation.add("|");
						i++;
					}
					else if (expr.charAt(i + 1) == ')');
					else
						throw new Exception(new StringBuffer().append("Unexpected character at ").append(i + 1).toString());
				}

			}
			else if (expr.charAt(i) == ')') {
				// Returns the index of the ')' that closes this level; the caller continues
				// scanning from there.
				return i;
			}
			else {
				if (compress_flag)
					this.expr = new StringBuffer().append(this.expr).append(expr.charAt(i)).toString();
			}
			i++;
		}

		return 0;
	}

	private boolean isLeaf() {
		return this.children.size() == 0;
	}

	private boolean compareDouble(double d1, double d2) {
		// The operator is the first character of expr; any other character prints a message and
		// yields false.
		if (this.expr.startsWith("="))
			return d1 == d2;
		if (this.expr.startsWith("!"))
			return d1 != d2;
		if (this.expr.startsWith(">"))
			return d1 > d2;
		if (this.expr.startsWith("<")) {
			return d1 < d2;
		}
		System.out.println(new StringBuffer().append("Unsupported OP in expr:").append(this.expr).toString());
		return false;
	}

	private boolean compareLong(long long1, long long2)
	{
		if (this.expr.startsWith("=")) {
			return long1 == long2;
		}
		if (this.expr.startsWith("!"))
			return long1 != long2;
		if (this.expr.startsWith(">"))
			return long1 > long2;
		if (this.expr.startsWith("<")) {
			return long1 < long2;
		}
		System.out.println(new StringBuffer().append("Unsupported OP in expr:").append(this.expr).toString());
		return false;
	}

	private String getCondition() {
		if (this.expr.equals(""))
			return null;
		if (this.expr.startsWith("="))
		{
			// The operator sits at index 0, so the condition is everything after that one
			// character; ">=5" leaves "=5", which checkCondition rejects.
			this.condition = this.expr.substring(this.expr.indexOf("=") + "=".length(), this.expr.length());
		}
		else if (this.expr.startsWith("!"))
		{
			this.condition = this.expr.substring(this.expr.indexOf("!") + "!".length(), this.expr.length());
		}
		else if (this.expr.startsWith(">"))
		{
			this.condition = this.expr.substring(this.expr.indexOf(">") + ">".length(), this.expr.length());
		}
		else if (this.expr.startsWith("<"))
		{
			this.condition = this.expr.substring(this.expr.indexOf("<") + "<".length(), this.expr.length());
		}
		else {
			return new StringBuffer().append("'").append(this.expr).append("' is not supported").toString();
		}
		return checkCondition();
	}

	private String checkCondition() {
		try {
			// Only the format is checked: text containing '.' must parse as a double, other text
			// as a long. The parsed value is discarded.
			if (this.condition.indexOf(".") >= 0) {
				Double double1 = new Double(this.condition);
			}
			else {
				Long long1 = new Long(this.condition);
			}
		} catch (Exception e) {
			return new StringBuffer().append("Unsupported format ").append(e.getMessage()).toString();
		}
		return null;
	}

	/**
	 * A leaf compares as double if either side contains '.', so "3" against ">2.5" gives true.
	 * Otherwise both must parse as long, and a non-numeric str throws. An invalid or empty leaf,
	 * such as the one of "()", gives false.
	 */
	public boolean getResult(String str) {
		boolean flag = true;
		if (isLeaf()) {
			String errMsg = getCondition();
			if (errMsg != null || this.condition == null)
				return false;
			if ((this.condition.indexOf(".") >= 0) || (str.indexOf(".") >= 0)) {
				Double double1 = new Double(str);
				Double double2 = new Double(this.condition);
				return compareDouble(double1.doubleValue(), double2.doubleValue());
			}
			Long long1 = new Long(str);
			Long long2 = new Long(this.condition);
			return compareLong(long1.longValue(), long2.longValue());
		}

		// Children are folded left to right without precedence, so "(>1)|(>9)&(<5)" tested with
		// "7" is (true or false) and false, giving false. && and || skip a later child once the
		// result is fixed.
		int num = this.children.size();

		for (int i = 0; i < num; i++) {
			LogicNode logicNode1 = (LogicNode)this.children.get(i);

			if (i == 0)
				flag = logicNode1.getResult(str);
			else {
				String relation1 = (String)this.relation.get(i - 1);
				if (relation1.equals("&"))
					flag = (flag) && (logicNode1.getResult(str));
				else if (relation1.equals("|"))
					flag = (flag) || (logicNode1.getResult(str));
				else
					System.out.println(new StringBuffer().append("Unsupported OP:").append(relation1).toString());
			}
		}

		return flag;
	}
}
