/*
 * Describes one method for code generation: its return descriptor, its name, its parameters, and
 * either a throws list or the owning interface's scoped name, depending on which constructor built
 * it.
 */
package com.brisanix.mnq.codegen;

public class GenMethod {
    private GenReturn mygenReturn;
    private String myname;
    private Object[] myparams;
    private Object[] myexceptions;
    private String myinterfaceCName;

    public GenMethod(GenReturn aGenReturn, String name, Object[] params, Object[] Throws) {
        mygenReturn=aGenReturn;
        myname=name;
        myparams=params;
        myexceptions=Throws;
    }

    /**
     * Only this constructor sets the interface name, and it leaves the exceptions null; after the
     * other constructor, getInterfaceJavaName passes null to the converter.
     */
    public GenMethod(GenReturn aGenReturn, String name, Object[] params, String interfaceCName) {
        mygenReturn=aGenReturn;
        myname=name;
        myparams=params;
        myinterfaceCName=interfaceCName;
    }

    public String getName () {
        return myname;
    }

    public GenReturn getReturn () {
        return mygenReturn;
    }

    public Object[] getParams () {
        return myparams;
    }

    public Object[] getExceptions () {
        return myexceptions;
    }

    public String getInterfaceJavaName() {
        return IdlGenUtil.cName2JavaClassName(myinterfaceCName);
    }

}
