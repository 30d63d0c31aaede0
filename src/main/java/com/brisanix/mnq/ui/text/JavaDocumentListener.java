/*
 * Keeps Java highlighting current during edits. After each insertion or removal it finds the line
 * span around the edit and decides whether a block comment marker may be involved. It then posts a
 * call to the pane's updateJava with that span. The span is computed from the document as it
 * stands after the edit.
 */
package com.brisanix.mnq.ui.text;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class JavaDocumentListener implements DocumentListener {

     private HighlightTextPane textpane = null;
     /**
      * These fields are shared between callbacks; each posted runnable gets a copy of the values
      * of its own event, since a later event overwrites them before the runnable runs.
      */
     private int start = 0;
     private int size = 0;
     private boolean isComm = false;
     private static final Logger LOG = Logger.getLogger(JavaDocumentListener.class.getName());
     public JavaDocumentListener(HighlightTextPane textpane){
        this.textpane = textpane;
     }
    /**
     * Attribute changes, including the ones updateJava makes, fire this callback; doing nothing
     * here keeps them from starting another pass.
     */
    public void changedUpdate(DocumentEvent e) {


    }

    public void insertUpdate(DocumentEvent e) {
        int p = e.getOffset();
        int l = e.getLength();
        Document doc = e.getDocument();

        start = 0;
        size = 0;
        try {
           // The range starts at the newline before the edit, or at 0, so that newline is
           // included.
           start = doc.getText(0,p).lastIndexOf("\n");
           if(start<0)start=0;
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
            start=0;
        }
        try {
            // For example, with "ab\ncdX\nef" and X inserted at p=5, start is 2, the next newline
            // sits 0 characters past 6, and size is 5+1+0-2=4, which covers the newline plus cdX.
            size = doc.getText(p+l,doc.getLength()-p-l).indexOf("\n");
            if(size<0)size=doc.getLength()-start;
            else {
                size = p+l+size-start;
            }
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
            size=0;
        }

        try {
           String str = doc.getText(start,size);
           // A marker on the touched line means a comment may open or close there, so updateJava
           // widens to the enclosing block comment.
           if(str.indexOf("/*")>=0 || str.indexOf("*/")>=0 ){
               isComm = true;
           }
           else isComm = false;
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
           isComm = false;
        }

        final int s = start, n = size;
        final boolean c = isComm;
        // The document refuses attribute changes while it is notifying listeners, so the
        // recolouring is posted to run after this callback returns.
        SwingUtilities.invokeLater(
        new Runnable() {

                public void run(){
                        textpane.updateJava(s,n,c);
                }
        });
     }

    public void removeUpdate(DocumentEvent e) {
        int p = e.getOffset();
        int l = e.getLength();
        Document doc = e.getDocument();

        start = 0;
        size = 0;
        try {
           start = doc.getText(0,p).lastIndexOf("\n");
           if(start<0)start=0;
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
            start = 0;
        }

        try {
            // The removed text is already gone, so the span runs from the newline before p to the
            // next newline at or after p.
            size = doc.getText(p,doc.getLength()-p).indexOf("\n");
            if(size<0)size=doc.getLength()-start ;
            else {
                size = p+size-start;
            }
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
            size=0;
        }

        try {
            String str = doc.getText(start,size);

           // Any removal of two or more characters is treated as possibly touching a comment
           // marker.
           if(l>1) {
              isComm = true;
           }
           else {
               // characters around the removal point
               int u=p-1<0?p:p-1;
               // For example, deleting x from slash-x-star at p=1 gives u=0 and v=2, which reads
               // slash-star, so isComm is set.
               int v=doc.getLength()>p?p+1:p;
               String around = doc.getText(u,v-u);
               if(around.indexOf("*")>=0 || around.indexOf("/")>=0 ){
                    isComm = true;
               }
               else {

                    if(str.indexOf("/*")>=0 || str.indexOf("*/")>=0 ){
                        isComm = true;
                    }
                    else isComm = false;
               }
           }
        }catch(Exception ex) {
            LOG.severe(ex.getMessage());
            isComm = false;
        }

        final int s = start, n = size;
        final boolean c = isComm;
        SwingUtilities.invokeLater(
        new Runnable() {

                public void run(){
                    textpane.updateJava(s,n,c);
                }
        });


    }

}
