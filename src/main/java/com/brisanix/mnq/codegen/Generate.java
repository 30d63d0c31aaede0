/*
 * Command-line entry that reads the IDL file named by the first argument and writes generated Java
 * sources under ./UCSgen4Java. It writes one Impl file for each interface from the java_impl
 * template, then a single Server.java over all interfaces, a build.xml copied unchanged from a
 * template, and a single Client.java. All templates are read from ./template relative to the
 * working directory. Each write has its own catch that prints the stack trace, so one failed
 * output does not stop the later ones.
 */
package com.brisanix.mnq.codegen;

import com.brisanix.mnq.tool.FileUtil;
import com.brisanix.mnq.tool.idl.IdlInterface;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <p>Description: Main Entry Point to Generate Code</p>
 */
public class Generate {

    public static void main(String[] args) {
        String root_dir = "./UCSgen4Java";
        // With no argument this throws before any file is created.
        String idl = args[0];
        List AllInterfaces = IdlGenUtil.getAllInterfaces(idl);

        for (int i = 0; i < AllInterfaces.size(); i++) {
            IdlInterface idlInterface = (IdlInterface) AllInterfaces.get(i);
            String template = "./template/java_impl.stg";
            String javaImpl = IdlGenUtil.getImplCode(idlInterface, template);
            // The Impl file path mirrors the interface's scoped name, converted by cName2Path,
            // with "Impl.java" appended.
            String writeTo = root_dir + IdlGenUtil.cName2Path(idlInterface.cName) + "Impl.java";
            try {
                FileUtil.createFile(new File(writeTo), true);
                // All generated files are written as ISO-8859-1, so characters outside that set in
                // the templates or IDL names cannot be stored as is.
                FileUtil.writeFile(javaImpl, writeTo, "iso8859-1");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        //Generate  java Server
        String templatefile = "./template/java_server.stg";
        String javaServer = IdlGenUtil.getServerCode(AllInterfaces, templatefile);
        try {
            FileUtil.createFile(new File(root_dir + "/Server.java"), true);
            FileUtil.writeFile(javaServer,root_dir+"/Server.java","iso8859-1");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Generate  build.xml for server
        try {
            // The build file is copied as is rather than rendered, so it carries no
            // interface-specific content.
            FileUtil.copyFile("./template/build_xml.stg",root_dir+"/build.xml",true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Generate  java Client
        templatefile = "./template/java_client.stg";
        String javaClient = IdlGenUtil.getClientCode(AllInterfaces, templatefile);
        try {
            FileUtil.createFile(new File(root_dir + "/Client.java"), true);
            FileUtil.writeFile(javaClient,root_dir+"/Client.java","iso8859-1");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
