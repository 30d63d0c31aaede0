package com.brisanix.mnq.cmtree;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMTreeMain
{
	/** Construct CM form of CM attribute */
	public static boolean isCmRec = false;
	
	/** IDL ID used in SAMessage */
	public static String id = "IDL:3gppsa5.org/BasicCmIRPSystem/Result:1.0";
		
	/** Retrieved MO name */
	public static String name = "mo";
	
	/** Separator between the components of a DN */
	public static String sepDN = ",";
	
	/** Separator for values used in MnQ */
    public static String sepVal = "=";	    
	    
	/** Map: {DN -> CM attribute text} */
    public static Map dnMap = new Hashtable();
	    
    /** Map: {DN -> TreeNode} */
    public static Map dnTreeNode = new Hashtable();

    /**
     * Clearing dnTreeNode also drops the cached root, so the next browser builds a fresh tree.
     */
    public static void toDefault()
    {
    	isCmRec = false;    	
    	
    	dnMap.clear();
    	dnTreeNode.clear();
    }
    
	public static void main(String[] args)
	{
		String tstr = "";
		Pattern p = Pattern.compile("\\[([^,]*),([^\\]]*)\\]",
                			         Pattern.DOTALL | Pattern.MULTILINE);
		// For this input the groups are "[1" and " kind", then "2" and " mn". The printed lines
		// are "[1= kind" and then "[1= kind,2= mn".
		Matcher m = p.matcher("[[1, kind], [2, mn]]"); 
		
		while (m.find())
		{
			String dn = m.group(1);
			String an = m.group(2);
			
			if (tstr.equals(""))
				tstr = dn + CMTreeMain.sepVal + an;
			else
				tstr += CMTreeMain.sepDN + dn + CMTreeMain.sepVal + an;
			
			System.out.println(tstr);
		}
	}	
}
