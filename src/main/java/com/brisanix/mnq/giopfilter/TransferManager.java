package com.brisanix.mnq.giopfilter;

import com.brisanix.mnq.giopfilter.handler.DataPassThrough;

import java.net.Socket;

/**
 * Pairs two agents over the same two sockets, one per direction, both with a DataPassThrough
 * handler.
 */
class TransferManager {

	private TransferAgent agentIn, agentOut;

	TransferManager(Socket sockin, Socket sockout)
			throws IllegalAccessException, InstantiationException {

		// creating the actual agents.

		agentOut = new TransferAgent(sockout, sockin, new DataPassThrough(),
				false);

		agentIn = new TransferAgent(sockin, sockout, new DataPassThrough(),
				true);

		agentOut.start();

		agentIn.start();

		// The constructor blocks for 300 ms, which also delays SocketProxy's next accept.
		try {
			// wait a bit after starting the agents
			Thread.sleep(300);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void shutdown() {
		// Turn the agents off and close the sockets.
		agentIn.shutdown();
		agentOut.shutdown();
	}

	boolean isClosed() {

		boolean ret = false;

		if (agentIn.isClosed() || agentOut.isClosed())

			ret = true;

		return ret;

	}
}
