package com.brisanix.mnq.giopfilter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Accepts connections on myport, opens one outgoing socket per connection to myhostport, and hands
 * the pair to a TransferManager.
 */
class SocketProxy extends Thread {

	private ServerSocket serverSocket;

	/**
	 * shutdown clears this flag from another thread, then closes serverSocket. That close is what
	 * makes a blocked accept throw, so the loop can see the flag.
	 */
	private boolean alive = true; // alive and working

	// shutdown walks it from another thread while the accept loop adds and prunes managers, so it
	// is a concurrent queue, whose iterators (remove included) stay valid under that.
	private Collection managers; // holds transfer manager array

	private int myport; // listening port

	private HostPort myhostport; // the host and port to forward to

	SocketProxy(int port, HostPort hostport) {
		myport = port;
		myhostport = hostport;
		managers = new ConcurrentLinkedQueue();
	}

	public void run() {

		serverSocket = null;

		Socket sockIn = null;

		Socket sockOut = null;

		// try and set up the server socket

		try {

			serverSocket = new ServerSocket(myport);

		} catch (IOException e) {

			System.err.println(new StringBuffer().append(
					"IOException setting up ServerSocket: ").append(e)
					.toString());

			e.printStackTrace();

			return;

		}

		// begin listening for and accepting connections. For each incoming

		// connection, set up a new manager and open a socket to
		// the destination.

		while (alive) {

			try {

				sockIn = serverSocket.accept(); // the incomming socket

				// Prunes dead managers before adding a new one, so the list does not grow with
				// finished connections.
				agentCleanup();

				try {

					sockOut = new Socket(myhostport.getHost(), myhostport
							.getPort()); // the outgoing socket

					try {

						TransferManager transManager = new TransferManager(
								sockIn, sockOut); // for communicating data
						// between sockets

						managers.add(transManager);

					} catch (IllegalAccessException e) {
						System.err
								.println(new StringBuffer()
										.append("IllegalAccessException: ")
										.append(e).toString());
						sockIn.close();
						sockOut.close();
						System.err.println("Incoming and outgoing sockets closed.");
					} catch (InstantiationException e) {
						System.err
								.println(new StringBuffer()
										.append("InstantiationException: ")
										.append(e).toString());
						sockIn.close();
						sockOut.close();
						System.err.println("Incoming and outgoing sockets closed.");
					}

				} catch (IOException e) {

					System.err.println(new StringBuffer().append(
							"IO Exception - unable to connect to dest: ")
							.append(e).toString());

					// Only the incoming socket exists at this point, so it is the only one closed.
					sockIn.close();

					System.err.println("Incoming socket closed.");

				}

			} catch (IOException e) {
				// if were not serving, the user probably closed
				// serverSocket and this is ok
				if (alive)
					System.err.println(new StringBuffer().append(
							"IOException accepting incoming socket: ").append(
							e).toString());
			}

			agentCleanup();

			// close any closed managers

			for (Iterator it = managers.iterator(); it.hasNext();) {

				TransferManager tm = (TransferManager) it.next();

				if (tm.isClosed()) {

					tm.shutdown();

				}

			}
		}

	}

	/**
	 * alive is cleared first so that the accept failure caused by closing serverSocket is not
	 * reported as an error. The sleep gives the agents time to see their sockets close.
	 */
	public void shutdown() {
		alive = false;
		agentCleanup();

		// and clean up managers
		for (Iterator it = managers.iterator(); it.hasNext();) {
			TransferManager tm = (TransferManager) it.next();
			tm.shutdown();
		}

		// shutdown the serverSocket
		try {
			serverSocket.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			// give the agents a moment to stop
			Thread.sleep(250);
		} catch (Exception e) {
		}
	}

	private void agentCleanup() {

		TransferManager tempManager = null;

		// remove managers whose agents have stopped working

		for (Iterator it = managers.iterator(); it.hasNext();) {

			tempManager = (TransferManager) it.next();

			if (tempManager.isClosed()) {

				it.remove();

			}

		}

	}

}
