package com.brisanix.mnq.ui.text;

import java.util.List;
import java.util.Vector;

import javax.swing.text.Segment;

/**
 * Keeps the segments the painting views borrow, so each paint does not make a new one.
 */
public class SegmentCache {

	private static List segments = new Vector();

	/**
	 * A released segment, or a new one when none is free.
	 */
	public static synchronized SegmentExt getSharedSegment() {
		// The last free segment is handed out, so the pool works as a stack.
		if (segments.size() > 0)
			return (SegmentExt) segments.remove(segments.size() - 1);
		return new SegmentExt();
	}

	/**
	 * Takes a segment back; it drops the text it pointed at.
	 */
	public static synchronized void releaseSharedSegment(Segment segment) {
		// Only SegmentExt instances are pooled, since getSharedSegment casts what it takes out.
		if (segment instanceof SegmentExt) {
			// Dropping the array keeps a pooled segment from holding the text alive.
			segment.array = null;
			segment.count = 0;
			segments.add(segment);
		}
	}
}
