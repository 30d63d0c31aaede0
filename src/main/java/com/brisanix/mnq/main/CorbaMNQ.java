package com.brisanix.mnq.main;

import com.brisanix.mnq.conf.Attrs;
import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.ns.NSConsoleUtil;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.idl.IdlFile;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.xml.RunOpFlow;

import java.io.File;

import javax.swing.SwingUtilities;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.DynamicAny.DynAnyFactoryHelper;

/**
 * Starts the program: the folders and settings under projectDir, the ORB, then the main window.
 */
public class CorbaMNQ {

	/** The program's folder (-DCorbaMNQ.dir, default the current one): etc/, template/. */
	public static String ossDir = System.getProperty("CorbaMNQ.dir", ".");

	/** Where settings, logs and saved IORs are written. */
	public static String projectDir = new File(ossDir).getAbsolutePath();

	/** Console mode (CorbaMNQ.consoleOnly=true in the properties or as -D): no window. */
	public static boolean consoleOnly = false;

	public static void main(String[] args) {
		new File(projectDir, "log").mkdirs();
		new File(projectDir, "etc").mkdirs();
		initOrb(args);
		ConfigMan.reloadSettingFromFile();
		consoleOnly = Boolean.getBoolean(Attrs.CONSOLE_ONLY)
				|| ConfigMan.props.getProperty(Attrs.CONSOLE_ONLY, "false").equalsIgnoreCase("true");
		if (consoleOnly) {
			ConfigMan.setConsole(true);
			System.exit(runConsole(args));
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MNQmainFrame().setVisible(true);
			}
		});
	}

	/**
	 * Console mode: "[-ignore] file.idl... -flow flow.xml" runs a saved flow (results appended to
	 * flow.out), "-op case.xml" one saved case. The IDL files are loaded first. Gives the exit
	 * status: 1 once a case fails (RunOpFlow exits), unless -ignore, or when the flow cannot be run;
	 * 2 for wrong arguments.
	 */
	public static int runConsole(String[] args) {
		String flow = null;
		String op = null;
		RunOpFlow.ignoreFailureCase = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-ignore"))
				RunOpFlow.ignoreFailureCase = true;
			else if (args[i].equals("-flow") && i + 1 < args.length)
				flow = args[++i];
			else if (args[i].equals("-op") && i + 1 < args.length)
				op = args[++i];
			// the Naming Service
			else if (args[i].equals("-ns") && i + 1 < args.length)
				return runNs(args[i + 1], i + 2 < args.length ? args[i + 2] : null);
			else if (args[i].startsWith("-ORB") && i + 1 < args.length)
				i++;
			else if (IdlFile.open(args[i]) == null) {
				System.out.println("Cannot read IDL file " + args[i]);
				return 2;
			}
		}
		String file = flow != null ? flow : op;
		if (file == null || !new File(file).isFile()) {
			System.out.println("usage: java -DCorbaMNQ.consoleOnly=true " + CorbaMNQ.class.getName()
					+ " [-ignore] file.idl... (-flow flow.xml | -op case.xml) | -ns (root | list /id.kind... | listAll /id.kind...)");
			return 2;
		}
		if (flow != null)
			RunOpFlow.runWithoutGui(flow);
		else
			RunOpFlow.runOpWithoutGui(op);
		return 0;
	}

	/**
	 * Console mode, Naming Service of ossDir/namingService.ior (through CorbaFacility.orb): "root"
	 * lists it all, "list path" the first level of a context, "listAll path" all below it; a path
	 * is "/id.kind" per name component. Gives 2 for wrong arguments.
	 */
	public static int runNs(String cmd, String path) {
		if (cmd.equals("root")) {
			NSConsoleUtil.connectNS();
			NSConsoleUtil.listRoot();
		} else if (cmd.equals("list") && path != null) {
			NSConsoleUtil.connectNS();
			NSConsoleUtil.list(path);
		} else if (cmd.equals("listAll") && path != null) {
			NSConsoleUtil.connectNS();
			NSConsoleUtil.listAll(path);
		} else {
			System.out.println("usage: -ns root | -ns list /id.kind... | -ns listAll /id.kind...");
			return 2;
		}
		return 0;
	}

	/**
	 * Makes the one ORB of the program (JacORB unless the properties name another).
	 */
	public static ORB initOrb(String[] args) {
		if (System.getProperty("org.omg.CORBA.ORBClass") == null) {
			System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
			System.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		}
		CorbaFacility.orb = ORB.init(args, System.getProperties());
		TypeBase.orb = CorbaFacility.orb;
		try {
			CorbaFacility.factory = DynAnyFactoryHelper.narrow(CorbaFacility.orb.resolve_initial_references("DynAnyFactory"));
		} catch (InvalidName e) {
			throw new RuntimeException(e);
		}
		return CorbaFacility.orb;
	}
}
