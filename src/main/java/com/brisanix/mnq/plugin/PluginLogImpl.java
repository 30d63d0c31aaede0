package com.brisanix.mnq.plugin;

/**
 * The ILog of console mode: each message becomes one line on standard output.
 */
public class PluginLogImpl implements ILog {

	/**
	 * The one shared console instance that getILog hands out.
	 */
	private static ILog log = new PluginLogImpl();

	public static ILog getILog() {
		return log;
	}

	public void output(String text) {
		System.out.println(text);
	}
}
