package com.brisanix.mnq.skelstub;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.CorbaMNQJTA;
import com.brisanix.mnq.ui.MNQMutableTreeNode;
import com.brisanix.mnq.xml.XmlUtil;

import java.io.PrintStream;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JTree;

import org.omg.CORBA.Any;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;

/**
 * The client side of an operation call through the DII, the twin of DsiImpl: the request is built
 * from the operation's types and values and sent to the IOR of its interface.
 *
 * Both invoke methods return true when the call should be made again: when iter is not empty and
 * the printed return value matches it (a regular expression, or equal text), e.g. iter "true"
 * calls an iterator's boolean next_one until it gives false. A system exception, such as a bad
 * IOR or an unreachable server, is reported and thrown on to the caller.
 */
public class DiiImpl {

	/**
	 * A logger for logging purposes.
	 */
	private static final Logger LOG = Logger.getLogger(DiiImpl.class.getName());

	/**
	 * Builds the request: an argument per entry of iargs in its order, by its argModes; in and
	 * inout arguments carry their val, out arguments only their type.
	 */
	private static Request createRequest(IdlOperation op, List iargs, List excepts) {
		// A bad IOR makes string_to_object throw a system exception, which the invoke methods
		// report and rethrow.
		org.omg.CORBA.Object obj = CorbaFacility.orb.string_to_object(op.getIor());
		Request request = obj._request(op.sName);
		for (int i = 0; i < iargs.size(); i++) {
			TypeBase arg = (TypeBase) iargs.get(i);
			Any any;
			// Only "out" and "inout" are special; any other argModes, null included, makes an in
			// argument.
			if ("out".equals(arg.argModes)) {
				any = request.add_out_arg();
				// The server fills the out value; the request needs only its TypeCode.
				any.type(arg.type());
			}
			else if ("inout".equals(arg.argModes)) {
				any = request.add_inout_arg();
				arg.insert(any, arg.val);
			}
			else {
				any = request.add_in_arg();
				arg.insert(any, arg.val);
			}
		}
		request.set_return_type(op.getReturnType().type());
		for (int i = 0; i < excepts.size(); i++) {
			// The TypeCodes of the declared user exceptions, by which the reply's exception is
			// recognized.
			request.exceptions().add(((TypeBase) excepts.get(i)).type());
		}
		return request;
	}

	/**
	 * Sends the request and gives the user exception of the reply, or null. A system exception,
	 * thrown by the ORB or left in the environment, is thrown.
	 */
	private static UnknownUserException send(IdlOperation op, Request request) {
		if (op.oneway) {
			// A oneway call has no reply: out and return values are not filled.
			request.send_oneway();
		}
		else {
			request.invoke();
		}
		// The DII may leave an exception in env instead of throwing; both ways end here as a throw
		// or a return.
		Exception ex = request.env().exception();
		if (ex instanceof SystemException) {
			throw (SystemException) ex;
		}
		return (UnknownUserException) ex;
	}

	/**
	 * One Any per entry of iargs, as they are after the reply, then the return value.
	 */
	private static List getValues(Request request) {
		List values = new Vector();
		try {
			for (int i = 0; i < request.arguments().count(); i++) {
				values.add(request.arguments().item(i).value());
			}
		}
		catch (org.omg.CORBA.Bounds e) {
			// count() is the bound
		}
		// Last, after the arguments, so values has iargs.size() + 1 entries and the return value
		// is the final one.
		values.add(request.return_value());
		return values;
	}

	/**
	 * The lines printed for the call: the in and inout values before it, the out and inout values
	 * and the return value (or the user exception) after it.
	 */
	private static List inputLines(IdlOperation op, List iargs, List values) {
		List lines = new Vector();
		lines.add("Invoke " + op.cName);
		// Read before the call, these are the values as inserted; out arguments have none yet and
		// are skipped.
		for (int i = 0; i < iargs.size(); i++) {
			TypeBase arg = (TypeBase) iargs.get(i);
			if (!"out".equals(arg.argModes)) {
				lines.add("  " + name(arg) + ": "
						+ CorbaFacility.toString((Any) values.get(i), true));
			}
		}
		return lines;
	}

	/**
	 * The out, inout and return values print through their types (CTRegValue records CM values
	 * as they print); a value type prints through the received value's own type, which may be
	 * derived from the declared one.
	 */
	private static List outputLines(IdlOperation op, List iargs, List values, UnknownUserException uue) {
		List lines = new Vector();
		// After a user exception the out and return values are not set, so only the exception
		// prints.
		if (uue != null) {
			lines.add("  Exception: " + CorbaFacility.toString(uue.except, true));
			return lines;
		}
		for (int i = 0; i < iargs.size(); i++) {
			TypeBase arg = (TypeBase) iargs.get(i);
			if (!"in".equals(arg.argModes)) {
				lines.add("  " + name(arg) + ": " + print(arg, (Any) values.get(i)));
			}
		}
		TypeBase ret = op.getReturnType();
		lines.add("  return: " + print(ret, (Any) values.get(values.size() - 1)));
		return lines;
	}

	private static String print(TypeBase type, Any any) {
		// The declared TypeBase may not extract a derived value, so the Any's own TypeCode prints
		// it.
		if (any.type().kind() == TCKind.tk_value)
			return CorbaFacility.toString(any, true);
		return type.printValueWithName(type.extract(any));
	}

	/**
	 * The parameter as the tree shows it, e.g. "in a"; the mode and type when it has no tree node.
	 * A value type's node is the chosen type below its parameter's node.
	 */
	private static String name(TypeBase arg) {
		MNQMutableTreeNode node = arg.dmtn;
		// A value type's dmtn is its chosen type; one step up reaches the parameter's Args node.
		if (node != null && !(node.getUserObject() instanceof Args))
			node = (MNQMutableTreeNode) node.getParent();
		if (node != null && node.getUserObject() instanceof Args) {
			return node.getUserObject().toString();
		}
		return arg.argModes + " " + arg;
	}

	private static boolean again(String iter, Any ret, TypeBase type) {
		// Without iter the call is never repeated.
		if (iter == null || iter.equals("")) {
			return false;
		}
		// Compared with the printed form, e.g. a boolean return prints "true" and matches iter
		// "true".
		return type.match(iter, CorbaFacility.toString(ret, true));
	}

	/**
	 * Invokes op from the window: the call goes to commonPane when outputInClient, and to the
	 * operation log of the window; the results go into the tree below opNode when
	 * ConfigMan.isDiiDisplayInTree(). oargs, the out and inout entries of iargs, are not needed
	 * here, since the reply is read in the order of iargs.
	 */
	public static boolean invokeWithoutCompare(IdlOperation op, List iargs, List excepts,
			List oargs, JTree tree, MNQMutableTreeNode opNode, boolean outputInClient, String iter) {
		// No window in console mode, so there is no operation log.
		CorbaMNQJTA log = MNQmainFrame.frame == null ? null : MNQmainFrame.frame.operationLog;
		if (log != null) {
			log.outSeparatorLine();
			log.outLn("Operation: ", op.cName, true);
		}
		// The timing includes building the request and printing the inputs, not only the call.
		long start = System.currentTimeMillis();
		try {
			Request request = createRequest(op, iargs, excepts);
			List lines = inputLines(op, iargs, getValues(request));
			for (int i = 0; i < lines.size(); i++) {
				if (outputInClient) {
					MNQmainFrame.commonPane.appendln((String) lines.get(i), "Input");
				}
				if (log != null) {
					log.outLn((String) lines.get(i), false);
				}
			}

			UnknownUserException uue = send(op, request);
			long took = System.currentTimeMillis() - start;
			// Read again after the reply, now holding the out and inout values.
			List values = getValues(request);
			Any ret = (Any) values.get(values.size() - 1);

			lines = outputLines(op, iargs, values, uue);
			for (int i = 0; i < lines.size(); i++) {
				if (outputInClient) {
					MNQmainFrame.commonPane.appendln((String) lines.get(i), "Output");
				}
				if (log != null) {
					log.outLn((String) lines.get(i), false);
				}
			}
			if (outputInClient) {
				MNQmainFrame.commonPane.appendln("  took " + took + " ms", "Output");
			}
			if (log != null) {
				log.outCallTookLn(took, false);
				// A user exception is logged as a failure.
				log.outFailureSuccessLn(uue == null, false);
			}

			if (ConfigMan.isDiiDisplayInTree()) {
				XmlUtil.saveResult(op, values, ret, uue, tree, opNode);
			}
			// A user exception ends any repetition.
			return uue == null && again(iter, ret, op.getReturnType());
		}
		catch (RuntimeException e) {
			LOG.warning(op.cName + ": " + e);
			if (log != null) {
				log.outLn("  Exception: ", e.toString(), false);
				log.outCallTookLn(System.currentTimeMillis() - start, false);
				log.outFailureSuccessLn(false, false);
			}
			throw e;
		}
	}

	/**
	 * Invokes op without the window: the call is printed to out when outputInClient; outputs gets
	 * one Any per entry of iargs and then the return value, or, on a user exception, throwable
	 * gets the exception's Any. expectedRet, the return value recorded in the case, is printed with
	 * the call.
	 */
	public static boolean invokeWithoutGui(IdlOperation op, List iargs, List excepts, List oargs,
			boolean outputInClient, String iter, PrintStream out, List outputs, List throwable,
			Object expectedRet) {
		long start = System.currentTimeMillis();
		try {
			Request request = createRequest(op, iargs, excepts);
			if (outputInClient) {
				// Unlike the window path, the request values are read only when printing.
				List lines = inputLines(op, iargs, getValues(request));
				for (int i = 0; i < lines.size(); i++) {
					out.println(lines.get(i));
				}
			}

			UnknownUserException uue = send(op, request);
			long took = System.currentTimeMillis() - start;
			List values = getValues(request);
			Any ret = (Any) values.get(values.size() - 1);
			if (uue == null) {
				// All arguments, in ones too, then the return value, in iargs order.
				outputs.addAll(values);
			}
			else {
				// On a user exception outputs stays untouched.
				throwable.add(uue.except);
			}

			if (outputInClient) {
				List lines = outputLines(op, iargs, values, uue);
				for (int i = 0; i < lines.size(); i++) {
					out.println(lines.get(i));
				}
				if (expectedRet != null) {
					out.println("  expected return: " + expectedRet);
				}
				out.println("  took " + took + " ms");
			}
			return uue == null && again(iter, ret, op.getReturnType());
		}
		catch (RuntimeException e) {
			LOG.warning(op.cName + ": " + e);
			if (outputInClient) {
				out.println("  Exception: " + e);
			}
			throw e;
		}
	}
}
