package com.brisanix.mnq.giopfilter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Copies one direction of a connection: reads from sockIn, logs, passes the bytes through the
 * listener and writes the result to sockOut.
 */
class TransferAgent extends Thread {

	private Socket sockIn = null; // inbound side

	private Socket sockOut = null; // outbound side

	private IDataHandler listener = null; // object for callback

	private boolean alive = true; // tells whether agent should keep working

	private boolean inbound = false; // tells whether agent is taking data

	// that is incoming or outgoing

	// Constructor

	TransferAgent(Socket in, Socket out, IDataHandler l, boolean inbound)
			throws IllegalArgumentException, NullPointerException {

		if (in == null)

			throw new NullPointerException("null input socket");

		if (out == null)

			throw new NullPointerException("null output socket");

		if (l == null)

			throw new NullPointerException("null IDataListener");

		// Both sockets must already be open and connected when the agent is built.
		if (in.isClosed() || !in.isBound() || !in.isConnected())

			throw new IllegalArgumentException("broken input socket");

		if (out.isClosed() || !out.isBound() || !out.isConnected())
			throw new IllegalArgumentException("broken output socket");
		sockIn = in;

		sockOut = out;

		listener = l;

	}

	// Main thread method

	public void run() {

		try {

			// set up the input and outputstreams

			InputStream sin = sockIn.getInputStream(); // where data comes from

			OutputStream sout = sockOut.getOutputStream(); // where data goes

			DataInputStream sinData = new DataInputStream(sin);
			DataOutputStream soutData = new DataOutputStream(sout);

			byte[] toWrite = null;

			// keep reading and writing until either agent is killed
			// We will consider EOF from sin worth the whole thing's death

			while (alive) {
				// A single read may hold part of a GIOP message or several messages. Each chunk is
				// still logged as if it were one message.
				byte[] recBuf = new byte[sockIn.getReceiveBufferSize()];
				int len = sinData.read(recBuf);
				// read returns 0 only for an empty buffer; -1 means end of stream.
				if (len > 0) {

					toWrite = Utility.compressByteArray(recBuf, len);
				} else if (len < 0) {
					break;
				} else {
					continue;
				}
				try {

					// From the command line no pane is set: the console gets the message.
					if (GIOPFilter.m_output == null)
						Utility.outPut2System(toWrite, this.sockIn);
					else
						Utility.outPut2HighlightTextPane(toWrite,
								GIOPFilter.m_output, this.sockIn);

					toWrite = listener.pushBytes(toWrite);

				} catch (Exception e) {

					System.err
							.println(new StringBuffer()
									.append(
											"Exception in plugin code caught: ")
									.append(e).toString());

					// A handler exception ends this agent, and the finally block closes both
					// sockets.
					break;

				}

				soutData.write(toWrite, 0, toWrite.length);
			}

		} catch (IOException e) {
		} finally {

			// The partner agent uses the same two sockets in reverse. Closing them here ends its
			// blocked read and makes both agents report isClosed.
			try {

				sockIn.close();

			} catch (IOException e) {

				e.printStackTrace();

			}

			try {

				sockOut.close();

			} catch (IOException e) {

				e.printStackTrace();

			}
		}

	}

	/**
	 * Closing the sockets, not the flag, is what unblocks a read in run.
	 */
	void shutdown() {

		alive = false;

		try {

			sockIn.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		try {

			sockOut.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * True once either socket is closed, from either end.
	 */
	boolean isClosed() {

		boolean ret = false;

		if (sockIn.isClosed() || sockOut.isClosed())

			ret = true;

		return ret;

	}

}
