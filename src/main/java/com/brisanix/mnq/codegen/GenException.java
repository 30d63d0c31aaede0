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
        // A name scoped in the interface, e.g. "::Foo::Bad" for "::Foo", becomes
        // "::FooPackage::Bad" before conversion.
        String cName = mycName;
        if ( cName.startsWith(myinterfaceCname + "::") )
            cName = cName.replaceFirst(myinterfaceCname, myinterfaceCname+"Package");
        return IdlGenUtil.cName2JavaClassName(cName);
    }

}
