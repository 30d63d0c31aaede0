/*
 * Appends text to the log file whose name the frame supplies, opening the file in append mode for
 * every call and closing it in a finally block even when the write fails. Every failure, whether a
 * null frame, a null or empty file name or an IOException, becomes an
 * OperationCannotBeLoggedException.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.MNQmainFrame;

import java.io.FileWriter;
import java.io.IOException;

public class CorbaMNQReqLogger {
    private MNQmainFrame client;

    public CorbaMNQReqLogger(MNQmainFrame c) {
        client = c;
    }

    /**
     * The file name is read from the frame on each call, so a changed setting takes effect on the
     * next write.
     */
    protected void writeToLogFile(String logText) throws OperationCannotBeLoggedException {
        if (client == null) {
            throw new OperationCannotBeLoggedException("The client reference is null!");
        }

        String filename = client.getOperationLogFileName();
        if (filename == null || filename.equals("")) {
            throw new OperationCannotBeLoggedException("The operation log filename is null or empty!");
        }
        FileWriter fw;
        try {
            fw = new FileWriter(filename, true);
            if (fw == null) {
                throw new OperationCannotBeLoggedException("The provided file cannot be accessed!");
            }
            try {
                fw.write(logText);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            throw new OperationCannotBeLoggedException("The provided file cannot be accessed!");
        }
    }

    /**
     * Checked exception with package access, caught by callers in this package.
     */
    static class OperationCannotBeLoggedException extends Exception {
        public OperationCannotBeLoggedException(String s) {
            super(s);
        }
    }
}
