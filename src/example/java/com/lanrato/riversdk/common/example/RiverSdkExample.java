package com.lanrato.riversdk.common.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.log.printer.FileLogger;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.DeviceUuidHolder;
import com.lanrato.riversdk.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library as an app calls it, with Robolectric as the Android host. Run it with the command in
 * README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverSdkExample {

    /**
     * Runs the library in debug mode and then release mode in one process, so the second init has
     * to switch the output from logcat to the daily file.
     */
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // Debug mode: logcat.
        LogHelper.init(context, "RiverExample", true);
        LogHelper.i("MainActivity", "app started");
        LogHelper.json("MainActivity", "{\"user\":\"river\",\"level\":3}");
        // ShadowLog keeps what android.util.Log was given, so logcat lines can be read back by the
        // tag passed to init.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverExample")) {
            System.out.println("logcat: " + item.msg);
        }

        // Release mode: the daily log file.
        LogHelper.init(context, "RiverExample", false);
        LogHelper.i("MainActivity", "written to the log file");
        LogHelper.w("MainActivity", "userId", 42);
        // The log thread writes the lines; its writer is closed, and so flushed, on the main looper.
        File logFile = new File(FileLogger.getLogDir(), "RiverLog_"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".log");
        String content = "";
        // Polls at most 500 rounds of 10 ms sleep plus 20 ms of main-looper time. It stops early
        // once the last line ("userId") is in the file.
        for (int i = 0; i < 500 && !content.contains("userId"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A file that does not exist yet reads as empty, so the loop keeps waiting.
            content = logFile.exists() ? new String(FileUtils.readFileBytes(logFile.getPath()), "UTF-8") : "";
        }
        System.out.println("log file " + logFile + ":");
        System.out.println(content);

        // Preferences and the device UUID.
        ApplicationPrefUtils.putString(context, "settings", "city", "Hangzhou");
        System.out.println("preference city = " + ApplicationPrefUtils.getString(context, "settings", "city", ""));
        System.out.println("device UUID = " + new DeviceUuidHolder(context).getDeviceUuid());
    }
}
