package com.brisanix.mnq.tool.idl;

import java.util.List;
import java.util.Vector;

/**
 *
 * In order to reserve the whole IDL file to the tree and support multiple file parse, 
 * edit it to be a root node, extend it to IdlBase class. 
 *
 */
public class IdlRoot extends IdlBase {
    /**
     * A static list shared by every root, so nodes from several parsed files live in one tree.
     */
    public static List sibling = new Vector();
    
    public IdlRoot() {
        
    }
    
    /**
     * The root has no text of its own to expand.
     */
    public void recurContent() {
    }
    
    public String getIconName() {
    	return "root.gif";
    }
    
    public static void main_( String[] args ) {
        
    } 
}
