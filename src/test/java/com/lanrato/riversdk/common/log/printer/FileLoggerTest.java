/*
 * Checks the release-mode daily log file and holds helpers that the other log test classes share.
 * logName and todayLog build today's file path as the logger names it. awaitLog polls that file
 * while running the main looper, because the writer is flushed only when the main looper closes
 * it. The single test plants older files, starts file logging, then checks the head, the line
 * format, which old logs are kept and which thread runs posted tasks.
 */
package com.lanrato.riversdk.common.log.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The log thread starts once per JVM, and surefire gives each test class its own: this class is
 * the first start, so the log folder can be laid out before it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    static String logName(long time) {
        // Year, month and day joined by underscores in the default locale, so there is one file
        // per calendar day.
        return "RiverLog_" + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date(time)) + ".log";
    }

    static File todayLog() {
        // Uses the logger's own directory, so the path matches where FileLogger writes.
        return new File(FileLogger.getLogDir(), logName(System.currentTimeMillis()));
    }

    /**
     * Lets the main looper close (and so flush) the log writer until the file holds the text.
     */
    static String awaitLog(String text) throws Exception {
        String content = "";
        // Up to 500 rounds, each sleeping 10 ms and advancing the main looper by 20 ms, before
        // giving up.
        for (int i = 0; i < 500 && !content.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            File log = todayLog();
            // isFile makes a directory at the path, as a recovery test leaves it, read as empty
            // instead of failing.
            content = log.isFile() ? new String(FileUtils.readFileBytes(log.getPath()), "UTF-8") : "";
        }
        assertTrue(content, content.contains(text));
        return content;
    }

    @Test
    public void releaseModeWritesHeadedDailyFileAndDropsOldLogs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logDir = FileUtils.getCacheDirectory(context, "log");
        long now = System.currentTimeMillis();
        // Files dated three days and two days back; after init the three-day one must be gone and
        // the two-day one kept, so the cutoff falls between them.
        File expired = new File(logDir, logName(now - 3 * DAY));
        File recent = new File(logDir, logName(now - 2 * DAY));
        assertTrue(expired.createNewFile() && recent.createNewFile());

        LogHelper.init(context, "RiverTest", false);
        LogHelper.i("Screen", "saved");
        // The awaited text ties together the level letter I, the init tag and the head with the
        // thread and "Screen".
        String content = awaitLog("I/RiverTest:[" + Thread.currentThread().getName() + ":Screen] saved");

        // The log directory is "log" under FileUtils' cache directory, returned with a trailing
        // separator.
        assertEquals(logDir.getAbsolutePath() + File.separator, FileLogger.getLogDir());
        assertTrue(content.startsWith("************* RiverSDKLog Head ****************"));
        // The head is expected to carry the app's version name, here 1.0.
        assertTrue(content.contains("App VersionName    : 1.0"));
        // Lines that the log thread logs itself, such as getCacheDirectory's, may come first.
        assertTrue(content, content.matches(
                "(?s).*\\*\\n\\n(\\d\\d:\\d\\d:\\d\\d [VDIWE]/RiverTest:[^\\n]*\\n)*\\d\\d:\\d\\d:\\d\\d I/RiverTest:.*"));
        assertFalse(expired.exists());
        assertTrue(recent.exists());

        final CountDownLatch ran = new CountDownLatch(1);
        final String[] thread = new String[1];
        assertTrue(FileLogger.postCallback2(new Runnable() {
            @Override public void run() {
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        }));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Posted tasks run on the thread named RiverSDKLogThread, not on the test thread.
        assertEquals("RiverSDKLogThread", thread[0]);
    }
}
