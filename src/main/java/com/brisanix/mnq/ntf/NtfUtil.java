package com.brisanix.mnq.ntf;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.CorbaFacility;

import javax.swing.JOptionPane;

/**
 * Connects the notification tree to a Notification Service.
 */
public class NtfUtil
{
	/** The creator of the tree on the window; set by NtfTree. */
	static NtfTreeCreator creator = null;

	/** The last reference typed in. */
	private static String factoryRef = "";

	/**
	 * An IOR, corbaloc or corbaname string; an empty one is the NotificationService initial
	 * reference (-DORBInitRef.NotificationService=...).
	 */
	public static org.omg.CORBA.Object resolve(String ref) throws Exception
	{
		// Without a configured NotificationService reference this throws InvalidName, which reset
		// reports.
		if (ref.equals(""))
			return CorbaFacility.orb.resolve_initial_references("NotificationService");
		return CorbaFacility.orb.string_to_object(ref);
	}

	/**
	 * Asks for the channel factory to show and rebuilds the tree from it.
	 */
	public static void reset()
	{
		String ref = JOptionPane.showInputDialog(MNQmainFrame.frame,
			"Notification channel factory (IOR, corbaloc or corbaname; empty: the NotificationService initial reference)", factoryRef);
		// Cancel gives null: the saved reference and the tree stay as they were.
		if (ref == null)
			return;
		// Trimmed so a blank entry means the initial reference; kept as the dialog's next default.
		factoryRef = ref.trim();
		reset(factoryRef);
	}

	/**
	 * Puts the factory at the root of the tree and rebuilds the tree.
	 */
	public static void reset(String ref)
	{
		try
		{
			// Whatever form was typed, the root stores the resolved object's IOR.
			String ior = CorbaFacility.orb.object_to_string(resolve(ref));
			NtfTree.rootNode.setUserObject(new NtfNode("EventChannelFactory", NtfNode.TYPE_CHANNEL_FACTORY, ior));
			creator.buildTree();
		}
		catch (Exception ex)
		{
			// Failures are reported in commonPane, not thrown.
			MNQmainFrame.commonPane.appendln("Notification factory " + ref + ": " + ex, "Exception");
		}
	}
}
