package com.brisanix.mnq.tool;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to sole mathematical computation and evaluation of string expresssions
 * 
 */
public class Calculator {

	/**
	 * Do the math operation
	 * 
	 * @param ss
	 *            expression to be evaluated
	 * @param intcalc
	 *            to compute the values as integer or double
	 * @return the evaluated value after computing all the values in the
	 *         expression
	 * @throws Exception
	 */

	public static synchronized String calc(String ss, boolean intcalc)
			throws Exception {
		// Whitespace is removed first so that every later pattern can assume operators and digits
		// are adjacent, e.g. "1 + 2" becomes "1+2".
		ss = ss.replaceAll("\\s", ""); // remove white space
		// find the innermost "(...)" strings
		Pattern pat_par_statement = Pattern.compile("\\([^\\(\\)]*\\)",
				Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_par_statement.matcher(ss);
		List<Integer> starts = new Vector<Integer>();
		List<Integer> ends = new Vector<Integer>();
		List<String> values = new Vector<String>();

		// One pass collects every innermost group, which never overlap, e.g. "(1+2)*(3+4)" yields
		// "3" and "7" and the string becomes "3*7".
		while (m.find()) {
			String value = handleParenthesis(m.group(), intcalc);
			starts.add(Integer.valueOf(m.start()));
			ends.add(Integer.valueOf(m.end()));
			values.add(value);
		}

		boolean bUpdated = false;
		String result = "";
		int last = 0;
		// Offsets refer to the original ss and are in ascending order, so splicing left to right
		// with last as cursor rebuilds the string correctly.
		for (int i = 0; i < starts.size(); i++) {
			result = result + ss.substring(last, starts.get(i).intValue())
					+ values.get(i);
			last = ends.get(i);
			bUpdated = true;
		}
		result += ss.substring(last);
		// Recursion repeats until no "(...)" is left, peeling one nesting level per call, e.g.
		// "((1+2)*3)" becomes "(3*3)", then "9".
		if (bUpdated == true)
			result = calc(result, intcalc);

		// evaluate what is left once no more "()" can be replaced
		return handleParenthesis(result, intcalc);

	}
	
	/**
	 * Evaluates an expression without nested "()"s, stripping one
	 * surrounding pair if present
	 * @param ss
	 * @param intcalc
	 * @return evaluated total for the expression
	 * @throws Exception
	 */
	private static String handleParenthesis(String ss, boolean intcalc)
			throws Exception {

		String ret;
		// "()" should be removed
		int first = ss.indexOf("(");
		int last = ss.indexOf(")");

		if ((first != -1) || (last != -1)) {
			// A ")" before the first "(", or only one of the two, is rejected before stripping.
			if ((last - first < 0) || (first == -1) || (last == -1)) {
				throw new Exception("Wrong format: " + ss);
			}
			// Only the first and last characters are dropped, so this relies on the caller passing
			// a whole "(...)" group.
			ss = ss.substring(1, ss.length() - 1);
		}

		// math operations should have the following orders:
		// 1. * / %
		// 2. + -
		// 3. << >>
		// 4. &
		// 5. ^
		// 6. |
		ret = handleMulDiv(ss, intcalc);
		// Each stage only sees the output of the previous one, which is what enforces the
		// precedence listed above.
		ret = handlePlusMinus(ret, intcalc);
		ret = handleLR(ret, intcalc);
		ret = handleAnd(ret, intcalc);
		ret = handleXor(ret, intcalc);
		ret = handleOr(ret, intcalc);

		// done!
		return ret;

	}

	/**
	 * handle the Multiplier deviator (e.g*4/2)
	 * @param s
	 * @param intcalc
	 */
	private static String handleMulDiv(String s, boolean intcalc) {
		// The left operand carries no sign, so in "-8/2" only "8/2" is replaced, leaving "-4"; the
		// right one may, as in "2*-3" from "2*(1-4)".
		String pat = "(\\d+)([*/%])(-?\\d+)"; // for integer
		if (!intcalc)
			pat = "(\\d+\\.?\\d*(?:E-?\\d+)?)([*/%])(-?\\d+\\.?\\d*(?:E-?\\d+)?)"; // double

		Pattern pat_muldiv = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_muldiv.matcher(s);
		boolean bUpdated = false;
		// find() takes the leftmost match, so operators of equal rank evaluate left to right, e.g.
		// "8/2*3" becomes "4*3", then "12".
		if (m.find() == true) {
			String operator = m.group(2);
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(3));
				} catch (Exception e) {
					throw e;
				}

				if (operator.equals("*"))
					result = Long.toString(left * right);
				else if (operator.equals("/"))
					result = Long.toString(left / right);
				else
					result = Long.toString(left % right);
			} else {
				double left = 0;
				double right = 0;
				try {
					left = Double.parseDouble(m.group(1));
					right = Double.parseDouble(m.group(3));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (operator.equals("*"))
					result = Double.toString(left * right);
				else if (operator.equals("/"))
					result = Double.toString(left / right);
				else
					result = Double.toString(left % right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handleMulDiv(s, intcalc); // recursive

		return s;
	}

	/**
	 * handle the "+","-" deviator, from left to right
	 * @param s
	 * @param intcalc
	 */
	private static String handlePlusMinus(String s, boolean intcalc) {
		// The first operand may carry a leading minus, so a negative intermediate result such as
		// "-4+2" is still matched.
		String pat = "(-?\\d+)([-\\+])(\\d+)";
		if (!intcalc)
			pat = "(-?\\d+\\.?\\d*(?:E-?\\d+)?)([-\\+])(\\d+\\.?\\d*(?:E-?\\d+)?)";
		// update all "--" > "+"
		String strBack;
		// Sign pairs are folded until the string stops changing, e.g. "5---3" becomes "5+-3", then
		// "5-3".
		do {
			strBack = s;
			s = s.replaceAll("--", "+");
			s = s.replaceAll("\\+\\+", "+");
			s = s.replaceAll("\\+-", "-");
			s = s.replaceAll("-\\+", "-");

		} while (!strBack.equals(s));

		Pattern pat_plusminus = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		// strBack equals s here because the loop only exits when nothing changed.
		Matcher m = pat_plusminus.matcher(strBack);
		boolean bUpdated = false;
		if (m.find() == true) {
			String operator = m.group(2);
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(3));
				} catch (Exception e) {
					throw e;
				}
				if (operator.equals("+"))
					result = Long.toString(left + right);
				else
					result = Long.toString(left - right);
			} else {
				double left = 0;
				double right = 0;
				try {
					left = Double.parseDouble(m.group(1));
					right = Double.parseDouble(m.group(3));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (operator.equals("+"))
					result = Double.toString(left + right);
				else
					result = Double.toString(left - right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handlePlusMinus(s, intcalc); // recursive
		return s;
	}

	/**
	 * ">>","<<"
	 * @param s
	 * @param intcalc
	 */
	private static String handleLR(String s, boolean intcalc) {
		// Shift and bitwise operators are applied only in integer mode; in double mode the string
		// passes through unchanged.
		if (!intcalc)
			return s;
		// Atomic groups match the two-character operators ">>" and "<<" as a unit, e.g. "1<<3"
		// becomes "8".
		String pat = "(-?\\d+)((?>\\>\\>)|(?>\\<\\<))(\\d+)";
		Pattern pat_lr = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_lr.matcher(s);
		boolean bUpdated = false;
		if (m.find() == true) {
			String operator = m.group(2);
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(3));
				} catch (Exception e) {
					throw e;
				}
				if (operator.equals(">>"))
					result = Long.toString(left >> right);
				else
					result = Long.toString(left << right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handleLR(s, intcalc); // recursive
		return s;
	}

	/**
	 * &
	 * @param s
	 * @param intcalc
	 */
	private static String handleAnd(String s, boolean intcalc) {
		if (!intcalc)
			return s;

		// Like the other bitwise stages, this folds leftmost first, e.g. "6&3&1" becomes "2&1",
		// then "0".
		String pat = "(-?\\d+)\\&(-?\\d+)";
		Pattern pat_and = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_and.matcher(s);
		boolean bUpdated = false;
		if (m.find() == true) {
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(2));
				} catch (Exception e) {
					throw e;
				}
				result = Long.toString(left & right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handleAnd(s, intcalc); // recursive
		return s;
	}

	/**
	 *  ^
	 * @param s
	 * @param intcalc
	 */
	private static String handleXor(String s, boolean intcalc) {
		if (!intcalc)
			return s;
		String pat = "(-?\\d+)\\^(-?\\d+)";
		Pattern pat_xor = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_xor.matcher(s);
		boolean bUpdated = false;
		if (m.find() == true) {
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(2));
				} catch (Exception e) {
					throw e;
				}
				result = Long.toString(left ^ right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handleXor(s, intcalc); // recursive
		return s;
	}

	/**
	 * | , used when handling OR in integer
	 * @param s
	 * @param intcalc
	 */
	private static String handleOr(String s, boolean intcalc) {
		if (!intcalc)
			return s;
		String pat = "(-?\\d+)\\|(-?\\d+)";
		Pattern pat_or = Pattern.compile(pat, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = pat_or.matcher(s);
		boolean bUpdated = false;
		if (m.find() == true) {
			String result = "";
			if (intcalc) {
				long left = 0;
				long right = 0;
				try {
					left = Long.parseLong(m.group(1));
					right = Long.parseLong(m.group(2));
				} catch (Exception e) {
					throw e;
				}
				result = Long.toString(left | right);
			}
			s = m.replaceFirst(result);
			bUpdated = true;
		}
		if (bUpdated == true)
			s = handleOr(s, intcalc); // recursive
		return s;
	}
}
