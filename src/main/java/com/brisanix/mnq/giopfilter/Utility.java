/*
 * Static helpers for the transfer threads. They trim a read buffer to its filled length and log
 * each forwarded chunk, either raw to the console or to a text pane with its GIOP header decoded
 * by JacORB's parsers. A further helper checks that a string resolves to a CORBA object. Both
 * logging methods are synchronized on the class, so each chunk is written whole even when both
 * directions log at once. Decoding and the IOR check need TypeBase.orb to exist already.
 */
package com.brisanix.mnq.giopfilter;

import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.text.HighlightTextPane;

import java.net.Socket;
import java.util.Date;

import org.jacorb.orb.giop.Messages;
import org.jacorb.orb.giop.ReplyInputStream;
import org.jacorb.orb.giop.RequestInputStream;
import org.omg.GIOP.MsgType_1_1;

public class Utility {

	private Utility() {
	}

	/**
	 * len must be at most ret.length; e.g. a 65536-byte receive buffer on which read returned 12
	 * yields a 12-byte copy.
	 */
	static synchronized byte[] compressByteArray(byte[] ret, int len) {

		byte[] toReturn = new byte[len];

		for (int i = 0; i < len; ++i)

			toReturn[i] = ret[i];

		return toReturn;

	}

	static synchronized void outPut2HighlightTextPane(byte[] msg,
			HighlightTextPane outPane, Socket sock) {
		Date now = new Date();
		// append, not appendln, so the timestamp and the sender line share one line.
		outPane.append(now.toString());
		outPane.appendln("------Message from "
				+ sock.getInetAddress().getHostAddress() + ":" + sock.getPort());
		outPane.appendln("Data is");
		outPane.appendln(Bytes2HexString(msg));
		// GIOP message types 0..7
		switch (Messages.getMsgType(msg)) {
		// The chunk is taken to start with a GIOP header; a type value matching no case prints no
		// type line, though the header fields below still print.
		case MsgType_1_1._Request: {
			outPane.appendln("Message type is 0, it means Request Client");
			RequestInputStream request = new RequestInputStream(TypeBase.orb, null,
					msg);

			outPane.appendln("The operation is " + request.req_hdr.operation);
			break;
		}
		case MsgType_1_1._Reply: {
			outPane.appendln("Message type is 1, it means Reply Server");
			ReplyInputStream reply = new ReplyInputStream(TypeBase.orb, msg);
			outPane.appendln("The reply status is "
					+ reply.rep_hdr.reply_status.toString());
			break;
		}
		case MsgType_1_1._CancelRequest: {
			outPane.appendln("Message type is 2, it means CancelRequest Client");
			break;
		}
		case MsgType_1_1._LocateRequest: {
			outPane.appendln("Message type is 3, it means LocateRequest Client");
			RequestInputStream request = new RequestInputStream(TypeBase.orb, null,
					msg);
			outPane.appendln("The operation is " + request.req_hdr.operation);
			break;
		}
		case MsgType_1_1._LocateReply: {
			outPane.appendln("Message type is 4, it means LocateReply Server ");
			break;
		}
		case MsgType_1_1._CloseConnection: {
			outPane.appendln("Message type is 5, it means CloseConnection Server ");
			break;
		}
		case MsgType_1_1._MessageError: {
			outPane.appendln("Message type is 6, it means MessageError ");
			break;
		}
		case MsgType_1_1._Fragment: {
			outPane.appendln("Message type is 7, it means Fragment Both ");
			break;
		}
		}
		// These fields are read straight from the header bytes for every message type.
		String giopversion = Messages.getGIOPMajor(msg) + "."
				+ Messages.getGIOPMinor(msg);
		outPane.append("The GIOP version is " + giopversion + "\n");
		outPane.append("Message size is " + Messages.getMsgSize(msg) + "\n");
		outPane.append("isLittleEndian=" + Messages.isLittleEndian(msg) + "\n");
		outPane.append("Request ID is " + Messages.getRequestId(msg) + "\n");
		outPane.append("******************************************\n");
	}

	static synchronized void outPut2System(byte[] msg, Socket sock) {

		Date now = new Date();
		System.out.print(now.toString());
		System.out.println("------Message from "
				+ sock.getInetAddress().getHostAddress() + ":" + sock.getPort());
		// Prints the raw bytes in the platform default charset, with no GIOP decoding.
		System.out.println(new String(msg));
	}

	/**
	 * 验证IOR
	 * 
	 * @param url
	 */
	public static boolean isValidIORUrl(String url) {
		org.omg.CORBA.Object obj = null;
		// Strings with one of these schemes go to string_to_object unchanged; anything else is
		// taken as a file path and turned into a file URI, e.g. /tmp/a.ior becomes
		// file:/tmp/a.ior. Either way, a parse exception or a null object gives false.
		if (url.startsWith("IOR:") || url.startsWith("corbaloc:")
				|| url.startsWith("corbaname:") || url.startsWith("file:")) {
			try {
				obj = TypeBase.orb.string_to_object(url);
			} catch (Exception e) {
				return false;
			}
			if (obj == null) {
				return false;
			} else {
				String id = TypeBase.orb.object_to_string(obj);
			}
			return true;
		} else {
			try {
				obj = TypeBase.orb.string_to_object(new java.io.File(url).toURI().toString());
			} catch (Exception e) {
				return false;
			}

			if (obj == null) {
				return false;
			} else {
				String id = TypeBase.orb.object_to_string(obj);
			}
			return true;
		}

	}

	/**
	 * Each byte is masked to 0..255 and shown as two uppercase hex digits in brackets: -1 becomes
	 * [FF] and 10 becomes [0A].
	 */
	private static String Bytes2HexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result = result + "[" + hex.toUpperCase() + "]";
		}
		return result;
	}
}
