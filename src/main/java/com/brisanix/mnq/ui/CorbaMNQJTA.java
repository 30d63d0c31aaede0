/*
 * Acts as an output console: each output method builds one line of text, appends it through
 * myAppend, moves the caret to the end, and mirrors the same text to the operation log through
 * logToFile. myAppend keeps the on-screen text bounded by cutting the oldest characters once the
 * document passes maxLen. logToFile writes only while the frame reports the operation log as
 * enabled, and hands each write to CorbaMNQReqLogger, whose failures are silently dropped. The
 * doTimeStamp flag only changes the file copy, putting a date header above an indented message;
 * the screen text is never timestamped.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.MNQmainFrame;

import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class CorbaMNQJTA extends JTextArea {
    private MNQmainFrame client;
    private CorbaMNQReqLogger fileLogger;
    /**
     * Field initializers run after the JTextArea constructor, so this holds the document that
     * constructor created; myAppend trims this cached reference, so a document swapped in later
     * with setDocument would not be trimmed.
     */
    private Document document = getDocument();
    /**
     * Character threshold shared by every instance because it is static.
     */
    private static int maxLen = 2000000;

    public CorbaMNQJTA(MNQmainFrame c) {
        super();
        client = c;
        fileLogger = new CorbaMNQReqLogger(c);
    }

    public CorbaMNQJTA(int rows, int cols, MNQmainFrame c) {
        super(rows, cols);
        client = c;
        fileLogger = new CorbaMNQReqLogger(c);
    }

    public void outSeparatorLine() {
        String text = "-------------------------------------------------\n";
        myAppend(text);
        // Moving the caret to the end after each append keeps the newest output in view when the
        // area sits in a scroll pane.
        setCaretPosition(getText().length());
        logToFile(text, false);
    }

    public void outLn(String text, boolean doTimeStamp) {
        String textLn = text + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    public void outLn(String text1, String text2, boolean doTimeStamp) {
        String textLn = text1 + text2 + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    /**
     * Also serves the short[] overload of forEachOutLn, since each short widens to int here.
     */
    public void outLn(String text, int value, boolean doTimeStamp) {
        String textLn = text + value + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    public void outLn(String text1, String text2, String text3, boolean doTimeStamp) {
        String textLn = text1 + text2 + text3 + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    public void outLn(String text1, String text2, String text3, String text4,
                      boolean doTimeStamp) {
        String textLn = text1 + text2 + text3 + text4 + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    public void outLn(String text1, String text2, String text3, String text4, String text5,
                      boolean doTimeStamp) {
        String textLn = text1 + text2 + text3 + text4 + text5 + '\n';
        myAppend(textLn);
        setCaretPosition(getText().length());
        logToFile(textLn, doTimeStamp);
    }

    /**
     * Writes one line per element, each as header followed by the element; an empty array writes
     * nothing and a null array throws NullPointerException.
     */
    public void forEachOutLn(String header, String[] arr, boolean doTimeStamp) {
        for (int i = 0; i < arr.length; i++) {
            outLn(header, arr[i], doTimeStamp);
        }
    }

    public void forEachOutLn(String header, int[] arr, boolean doTimeStamp) {
        for (int i = 0; i < arr.length; i++) {
            outLn(header, arr[i], doTimeStamp);
        }
    }

    public void forEachOutLn(String header, short[] arr, boolean doTimeStamp) {
        for (int i = 0; i < arr.length; i++) {
            outLn(header, arr[i], doTimeStamp);
        }
    }

    public void outCallTookLn(long time, boolean doTimeStamp) {
        String text = "CALL TOOK " + time + " ms\n";
        myAppend(text);
        setCaretPosition(getText().length());
        logToFile(text, doTimeStamp);
    }

    /**
     * The caret is moved once, after either branch has appended its line.
     */
    public void outFailureSuccessLn(boolean status, boolean doTimeStamp) {
        if (status) {
            String text = "CALL RETURNED SUCCESS\n";
            myAppend(text);
            logToFile(text, doTimeStamp);
        } else {
            String text = "CALL RETURNED FAILURE\n";
            myAppend(text);
            logToFile(text, doTimeStamp);
        }
        setCaretPosition(getText().length());
    }

    public void outFailureOkLn(boolean status, boolean doTimeStamp) {
        if (status) {
            String text = "CALL RETURNED OK\n";
            myAppend(text);
            logToFile(text, doTimeStamp);
        } else {
            String text = "CALL RETURNED FAILURE\n";
            myAppend(text);
            logToFile(text, doTimeStamp);
        }
        setCaretPosition(getText().length());
    }

    /**
     * With doTimeStamp true the file gets "<date> -->" on one line and then "  " + message + "\n";
     * message already ends in a newline, so a blank line follows it. Without the flag only "  " +
     * message is written. Each writeToLogFile call opens and closes the file separately, and a
     * logging failure is ignored so screen output continues.
     */
    private void logToFile(String message, boolean doTimeStamp) {
        if (client.getIsOperationLogEnabledValue() == true) {
            try {
                if (doTimeStamp == true) {
                    fileLogger.writeToLogFile("" + new Date() + " -->\n");
                    fileLogger.writeToLogFile("  " + message + "\n");
                } else {
                    fileLogger.writeToLogFile("  " + message);
                }
            } catch (CorbaMNQReqLogger.OperationCannotBeLoggedException e) {
            }
        }
    }

    /**
     * Same enablement check and swallowed failure as logToFile; the banner is written straight to
     * the file and never shown in the text area.
     */
    public void writeStartupMessageToFile() {
        if (client.getIsOperationLogEnabledValue() == true) {
            try {
                fileLogger.
                        writeToLogFile("\n\n" + new Date() +
                                "    -------------------- Ultra Corba Simulator Is Started --------------------\n\n");
            } catch (CorbaMNQReqLogger.OperationCannotBeLoggedException e) {
            }
        }
    }

    /**
     * The length is checked before appending: once it exceeds 2000000 characters the first 100000
     * are removed, so the document settles just under the limit plus the new line. Any exception
     * from remove is ignored and the append still happens.
     */
    private void myAppend(String s) {
        try {
            if (document.getLength() > maxLen) {
                document.remove(0, 100000);
            }
        } catch (Exception bll) {
        }
        append(s);
    }
}
