/*
 * Holds an interface's scoped name and its method descriptors, and turns that name into a Java
 * class name or a variable name through IdlGenUtil when asked.
 */
package com.brisanix.mnq.codegen;

public class GenInterface
{
    private String mycname;
    private GenModule[] myModules;
    private GenMethod[] myMethods;

    /**
     * With this constructor the methods stay null, so getMethods returns null.
     */
    public GenInterface(String aName)
    {
        mycname = aName;
    }

    public GenInterface(String aName, GenMethod[] methods)
    {
        mycname = aName;
        myMethods = methods;
    }

    public String getJavaName ()
    {
        return IdlGenUtil.cName2JavaClassName(mycname);
    } 
    
    public String getVar ()
    {
        return IdlGenUtil.cName2Var(mycname);
    }

    public GenModule[] getModules ()
    {
        return myModules;
    }
    
    public GenMethod[] getMethods()
    {
        return myMethods;
    }


}
