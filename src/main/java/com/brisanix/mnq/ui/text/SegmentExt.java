/*
 * Extends Swing's Segment with charAt and length that read the count characters starting at offset
 * in array.
 */
package com.brisanix.mnq.ui.text;

import javax.swing.text.Segment;

public class SegmentExt extends Segment{
    /**
     * Creates a new <code>Segment</code>.
     */
    public SegmentExt(){
       super();
    }

    public char charAt(int l) {
        return array[offset+l];
    }

    public int length() {
        return count;
    }
}
