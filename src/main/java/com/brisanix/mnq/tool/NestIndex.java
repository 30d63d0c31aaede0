package com.brisanix.mnq.tool;

/**
 *  Contains the start and end locations of the data between two matching
 * delimiters in nested data.
 */
public class NestIndex {

    /**
     *  the location of the first 'starting' delimeter
     */
    public int start=-1;

    /**
     *  the location of the matching 'ending' delimeter
     */
    public int end=-1;
}
