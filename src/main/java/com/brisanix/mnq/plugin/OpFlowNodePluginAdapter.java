package com.brisanix.mnq.plugin;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.skelstub.dsiext.ServantExtension;
import com.brisanix.mnq.tool.LoggerTool;

import java.util.List;
import java.util.logging.Logger;

/**
 * Serves ::UCS::IOpFlowNodePlugin::action for DsiImpl: the first in value names a plug-in class,
 * which gets the other values and fills the results as a ServantExtension.
 */
public class OpFlowNodePluginAdapter implements ServantExtension {

	private static final Logger LOG = Logger.getLogger(OpFlowNodePluginAdapter.class.getName());

	public OpFlowNodePluginAdapter() {
	}

	/**
	 * An instance of the class, loaded through MNQmainFrame.dsiCL; null when it cannot be made.
	 */
	public static Object loadPlugin(String className) {
		try {
			// A new instance on each call; the class needs a public no-argument constructor, and
			// any failure, a missing class included, gives null.
			return MNQmainFrame.dsiCL.loadClass(className).newInstance();
		} catch (Exception e) {
			LoggerTool.logStackTrace(e, LOG);
			return null;
		}
	}

	/**
	 * Without a plug-in, resultList stays empty and the values of the tree answer.
	 */
	public void servantImpl(List paraList, List resultList) {
		if (paraList.size() == 0)
			return;
		// String.valueOf, so any first value names a class by its text.
		Object plugin = loadPlugin(String.valueOf(paraList.get(0)));
		// A null or non-ServantExtension instance is skipped, leaving resultList empty.
		if (plugin instanceof ServantExtension)
			((ServantExtension) plugin).servantImpl(paraList.subList(1, paraList.size()), resultList);
	}
}
