/*
 * Runs LogHelper in release mode, where lines go to today's log file through a separate log
 * thread, and checks that a failing file does not stop logging. The file is replaced by a
 * directory or by a link to /dev/full, a later line is logged, and the file is put back. Each test
 * then waits, using FileLoggerTest's awaitLog and todayLog, until a following line reaches the
 * file.
 */
package com.lanrato.riversdk.common.log.printer;

import static com.lanrato.riversdk.common.log.printer.FileLoggerTest.awaitLog;
import static com.lanrato.riversdk.common.log.printer.FileLoggerTest.todayLog;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerRecoveryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Debug set to false sends lines to the log file instead of logcat.
        LogHelper.init(context, "RiverTest", false);
    }

    @Test
    public void xmlLineIsWrittenAsVerboseAndLoggingGoesOn() throws Exception {
        LogHelper.xml("Feed", "<item id=\"1\"/>");
        LogHelper.i("Feed", "after xml");
        String content = awaitLog("after xml");
        // A file line holds the time, then the level letter, the init tag and the head; xml is
        // written at V.
        assertTrue(content.contains(" V/RiverTest:[" + Thread.currentThread().getName() + ":Feed] <item id=\"1\"/>"));
    }

    @Test
    public void resumePrintWritesAgainAfterTheFileCouldNotBeOpened() throws Exception {
        LogHelper.i("Feed", "first line");
        awaitLog("first line");
        File log = todayLog();
        File saved = new File(log.getPath() + ".bak");
        // The first line is already in the file; putting a directory at its path means the next
        // open of the writer fails.
        assertTrue(log.renameTo(saved) && log.mkdir());

        LogHelper.i("Feed", "lost line");
        Runnable nothing = new Runnable() {
            @Override public void run() {
            }
        };
        // Keeps posting an empty task until postCallback2 reports false, which the test takes as
        // the sign the log thread has stopped after the failed open; at most 500 tries 10 ms
        // apart.
        for (int i = 0; i < 500 && FileLogger.postCallback2(nothing); i++) {
            Thread.sleep(10);
        }
        // The real file goes back before resumePrint, so the resumed writer opens an ordinary
        // file.
        assertTrue(log.delete() && saved.renameTo(log));

        // The test relies on resumePrint to start writing again; the line logged next must then
        // reach the file.
        LogHelper.resumePrint(context);
        LogHelper.i("Feed", "resumed line");
        awaitLog("resumed line");
    }

    @Test
    public void linesThatCannotBeWrittenAreDroppedAndLoggingGoesOn() throws Exception {
        LogHelper.i("Feed", "before full");
        awaitLog("before full");
        File log = todayLog();
        File saved = new File(log.getPath() + ".bak");
        assertTrue(log.renameTo(saved));
        // /dev/full can be opened, but every write to it fails for lack of space.
        Files.createSymbolicLink(log.toPath(), new File("/dev/full").toPath());

        // More than the writer's buffers hold, so writing and then closing fail. The task marks
        // when the log thread has handled the line; the main looper then closes the writer.
        char[] text = new char[20000];
        Arrays.fill(text, 'x');
        LogHelper.i("Feed", new String(text));
        final CountDownLatch ran = new CountDownLatch(1);
        FileLogger.postCallback2(new Runnable() {
            @Override public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Idling the main looper runs the queued close, which fails too, before the file is
        // restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertTrue(log.delete() && saved.renameTo(log));
        LogHelper.i("Feed", "after full");
        // This line reaching the file shows that dropping the oversized line left the logger
        // working.
        awaitLog("after full");
    }
}
