/*
 * Wraps a module string given at construction, with an accessor that yields a Java import string.
 */
package com.brisanix.mnq.codegen;

public class GenModule
{
    private String myJavaImport;
    private String myModuleStr;
    public GenModule(String aModuleStr)
    {
        myModuleStr = aModuleStr;
    }

    public String getJavaImport ()
    {
        return  new String();
    }
}
