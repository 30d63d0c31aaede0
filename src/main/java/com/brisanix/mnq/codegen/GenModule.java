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
        String result = new String();
        StringBuffer resultF = new StringBuffer();
        return  new String();
    }
}
