/*
 * Sets up the app process: installs MultiDex, overrides the default monospace font with a bundled
 * Roboto Medium file and, when external storage is mounted writable, sends logcat output to a new
 * per-launch file. The file sits in a nested folder tree on external storage named after the
 * launch date and time. If storage is read-only or missing, the reason is only logged and nothing
 * else is done.
 */
package com.tordafen.odisia.android.util;

import static com.tordafen.odisia.android.util.ApplicationConstants.TAG_ODISIA;

import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class Application extends android.app.Application {

    public static final String TAG = "Application: ";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_ODISIA, TAG + "Start logs to file config.");
        MultiDex.install(this);
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Medium" +
                ".ttf");

        // ##### Write logs to file

        if ( isExternalStorageWritable() ) {
            Log.d(TAG_ODISIA, TAG + "Logs to file config. isExternalStorageWritable = true.");
            File appDir = new File(Environment.getExternalStorageDirectory() + "/Acme");
            File odisiaDir = new File(appDir + "/OdisiaAndroid");
            File logDir = new File(odisiaDir + "/Logs");
            // One clock reading feeds both names, so they agree. The folder is day-month-year, two
            // underscores, then hour-minute-second joined by dashes, in the default time zone; the
            // file is "logcat" plus the raw millisecond value.
            long ticks = System.currentTimeMillis();
            Timestamp timestamp = new Timestamp(ticks);
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
            String date = dateFormat.format(timestamp);
            String time = timeFormat.format(timestamp);
            String folderName = date + "__" + time;
            File logSubDir = new File(logDir + "/" + folderName);
            File logFile = new File(logSubDir, "logcat" + ticks + ".txt");

            // mkdir makes only one level, so the parents are created first, in this order; the
            // results of mkdir are not checked.
            if ( !appDir.exists() ) {
                appDir.mkdir();
            }
            if ( !odisiaDir.exists() ) {
                odisiaDir.mkdir();
            }
            if ( !logDir.exists() ) {
                logDir.mkdir();
            }
            if ( !logSubDir.exists() ) {
                logSubDir.mkdir();
            }
            try {
                // exec starts each logcat process and returns without waiting: the first clears
                // the existing buffer, and the second keeps writing the log to logFile in the
                // background.
                Runtime.getRuntime().exec( "logcat -c" );
                Runtime.getRuntime().exec( "logcat -f " + logFile );
                Log.d(TAG_ODISIA, TAG + "Logs to file config. logcat command executed " +
                        "successfully.");
            } catch ( IOException e ) {
                Log.e(TAG_ODISIA, TAG +
                        "Error while trying to write logcat to file: Error while executing Logcat commands!", e);
            }

        } else if ( isExternalStorageOnlyReadable() ) {
            Log.e(TAG_ODISIA, TAG +
                    "Error while trying to write logcat to file: External storage is only readable!");
        } else {
            Log.e(TAG_ODISIA, TAG +
                    "Error while trying to write logcat to file: External storage is neither " +
                            "writable nor readable!");
        }
    }

    // Checks if external storage is available for read and write
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(state) ) {
            return true;
        }
        return false;
    }

    // Checks if external storage is mounted read-only
    public boolean isExternalStorageOnlyReadable() {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
            return true;
        }
        return false;
    }

}
