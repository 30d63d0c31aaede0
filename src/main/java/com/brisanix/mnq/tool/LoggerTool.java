package com.brisanix.mnq.tool;

import com.brisanix.mnq.tool.idl.IdlBase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Helpers for logging stack traces and leftover configuration content.
 */

public class LoggerTool {

    /**
     *  Constructor for the LoggerTool object
     */
    private LoggerTool() { }

    /**
     *  Logs the stack trace of a throwable at SEVERE level.
     *
     *@param  e  the throwable
     *@param  l  the logger
     */
    public static void logStackTrace(Throwable e, Logger l)
    {
        // Output is e.toString() followed by one "\tat frame" line per stack element, each ending
        // in a newline.
        StackTraceElement[] stl = e.getStackTrace();
        String message = e.toString() + "\n";

        for(int i = 0 ; i < stl.length ; ++i )
        {
            message += ( "\tat " + stl[i] + "\n" );
        }

        l.severe(message);
    }
   
    /**
     *  Logs the stack trace of a throwable at the given level.
     *
     *@param  e      the throwable
     *@param  l      the logger
     *@param  level  the log level
     */
    public static void logStackTrace(Throwable e, Logger l, Level level)
    {
        StackTraceElement[] stl = e.getStackTrace();
        String message = e.toString() + "\n";

        for(int i = 0 ; i < stl.length ; ++i )
        {
            message += ( "\tat " + stl[i] + "\n" );
        }
       
        l.log(level, message);
    }

    public static String stackToStr(Throwable e)
    {
        StackTraceElement[] stl = e.getStackTrace();
        String message = e.toString() + "\n";

        for(int i = 0 ; i < stl.length ; ++i )
        {
            message += ( "\tat " + stl[i] + "\n" );
        }
       
        return message;
    }
   
    /**
     *  Logs every line of configString that is neither empty nor a comment.
     */
    public static void checkRemainedContent(Logger l, String configString, IdlBase idl)
    {
        String remained = "";
        // configString must be non-null; the reader is built outside the try, so a failure there
        // is not caught below.
        StringReader sr = new StringReader(configString);
        BufferedReader br = new BufferedReader(sr);
        String temp;
        try
        {
            // ready() stays true while a StringReader is open, so the null from readLine is what
            // ends the loop.
            while(br.ready())
            {
                temp = br.readLine();
                if(temp==null)
                {
                    break;
                }
                // Semicolons and whitespace are removed anywhere in the line, so "  ;# x" counts
                // as a comment and " ; ; " as blank.
                String stripped = temp.replaceAll("[;\\s]*","");
                if(stripped.startsWith("#")||stripped.equalsIgnoreCase(""))
                {
                    continue;
                }
                remained += (temp+"\n");
            }
            // Nothing is logged when every line was blank or a comment.
            if(!remained.equalsIgnoreCase(""))
            {
                l.severe("There is something wrong in "+idl.fn.cName+" :\n"+remained);
            }
        }
        catch(Exception e)
        {
            logStackTrace(e, l);
        }
    }
}
