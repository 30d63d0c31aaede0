package com.brisanix.mnq.main;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.io.File;

import javax.swing.SwingUtilities;

import org.omg.CORBA.ORB;

/**
 * Starts the program: the folders and settings under projectDir, the ORB, then the main window.
 */
public class CorbaMNQ {

	/** The program's folder (-DCorbaMNQ.dir, default the current one): etc/, template/. */
	public static String ossDir = System.getProperty("CorbaMNQ.dir", ".");

	/** Where settings, logs and saved IORs are written. */
	public static String projectDir = new File(ossDir).getAbsolutePath();

	public static void main(String[] args) {
		new File(projectDir, "log").mkdirs();
		new File(projectDir, "etc").mkdirs();
		initOrb(args);
		ConfigMan.reloadSettingFromFile();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MNQmainFrame().setVisible(true);
			}
		});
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
		return CorbaFacility.orb;
	}
}
