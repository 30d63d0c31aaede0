package com.brisanix.mnq.plugin;

import org.omg.CosNotification.StructuredEvent;

/**
 * The action plug-in named in CorbaMNQ.notification.action.plugin: a push consumer calls it for
 * each event it receives, before the event is queued for the table and the log.
 */
public interface IStructureEventActionPlugin {
	/**
	 * Called once per received event; log is where the plug-in writes.
	 */
	public void action(StructuredEvent event, ILog log);
}
