package com.brisanix.mnq.plugin;

/**
 * Where a plug-in or a tool writes its messages: a pane in the window, or standard output.
 */
public interface ILog {
	/**
	 * The text has no line end; each implementation decides how messages are separated.
	 */
	public void output(String text);
}
