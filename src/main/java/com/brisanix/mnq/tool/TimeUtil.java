package com.brisanix.mnq.tool;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.omg.TimeBase.UtcT;

/**
 *  Static utility class to assist in converting between CORBA times and java times.
 *  All java times are returned as the standard java number of milliseconds since
 * 12:00 AM January 1, 1970 GMT. CORBA times are 100 nanosecond ticks since
 * October 15, 1582. The string form of a CORBA time is:
 *  <p>
 *  time/0/0/tdf
 *  <p>
 *  Where:
 *  <ul>
 *    <li> time is the number of ticks since the 15th of October, 1582
 *    <li> the two zeros are the inaccuracy fields
 *    <li> tdf is the offset from UTC in minutes
 *  </ul>
 */
public class TimeUtil {
        
        private static Calendar corbaEpoch = new GregorianCalendar(1582, 9, 15)/*October*/;
        private static Calendar javaEpoch = new GregorianCalendar(1970, 0, 1)/*January*/;
        /**
         * Milliseconds between 15 October 1582 and 1 January 1970: 141427 days times 86400000.
         */
        private static long addedOffsetToConvertFromJavaToCorba = 12219292800000L;
        /**
         * One millisecond is 10000 ticks of 100 ns.
         */
        private static long timeResolutionFactorFromJavaToCorba = 10000;
        
        /**
         * Captured once at class load; later changes to the default zone are not seen.
         */
        private static final TimeZone TZ = TimeZone.getDefault();

        /**
         *
         * @param time corba time to be converted to java milliseconds
         * @return the java time in milliseconds
         */
        public static long makeJavaTimeMilliseconds(UtcT time) 
        {
                // Divides before subtracting, so sub-millisecond ticks are truncated.
                return (time.time/timeResolutionFactorFromJavaToCorba -
                        addedOffsetToConvertFromJavaToCorba);
        }

        /**
         *
         * @param time the corba time to be converted to a java Date
         * @return Date javaDate
         */
        public static Date makeJavaDate(UtcT time) 
        {
                return new Date(makeJavaTimeMilliseconds(time));
        }

        /**
         * @param millis java time from which the string is constructed
         * @return the String
         */
        public static String makeUtcTStr(long millis)
        {
                // Example: millis 0 gives 122192928000000000. The product fits in a long only up
                // to about 9.2e14 ms after the 1582 epoch.
                long lTime =  ((millis +
                                addedOffsetToConvertFromJavaToCorba)*
                                timeResolutionFactorFromJavaToCorba);
                // Offset at that instant with daylight saving included, in whole minutes; 3600000
                // ms gives 60.
                short ltdf = (short) (TZ.getOffset(millis)/60/1000);
                String inaccuracy = "0"; //ResolutionOfTimeSource, Inaccuracy
                
                return String.valueOf(lTime) + "/"  + 
                                inaccuracy + "/" + 
                                inaccuracy + "/" + 
                                String.valueOf(ltdf);
        }
        
        public static UtcT makeUtcT(long millis) {
                UtcT ret = new UtcT();
                ret.time = ((millis +
                                addedOffsetToConvertFromJavaToCorba)*
                                timeResolutionFactorFromJavaToCorba);
                ret.tdf = (short) (TZ.getOffset(millis)/60/1000);//Typically Greenwich +/-60*n
                return ret;
        }
}
