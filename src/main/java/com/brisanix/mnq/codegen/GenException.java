package com.brisanix.mnq.codegen;

public class GenException
{	
    private String mycName ;
    private String myinterfaceCname ;

    public GenException (String cInterfaceName,String cName) 
    {
        myinterfaceCname=cInterfaceName;
        mycName = cName;
    }

    public String getJavaException ()
    {
        // A name that starts with the interface name, e.g. "FooBad" for "Foo", becomes
        // "FooPackageBad" before conversion.
        if ( mycName.indexOf(myinterfaceCname) == 0 )
            mycName = mycName.replaceFirst(myinterfaceCname, myinterfaceCname+"Package");
        return IdlGenUtil.cName2JavaClassName(mycName);
    }

}
