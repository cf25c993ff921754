/*
 * Checks that posting a task starts the log thread before LogHelper has any context, and that once
 * init supplies a context, lines are written to a file that begins with the head block.
 */
package com.lanrato.riversdk.common.log.printer;

import static com.lanrato.riversdk.common.log.printer.FileLoggerTest.awaitLog;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.common.log.LogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Its own JVM (surefire does not reuse forks), so the log thread is started here before any
 * context is known.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerStartTest {
    @Test
    public void taskAndLinesBeforeAnyContextWaitForTheLogThread() throws Exception {
        // Release mode with no init yet, so this line is logged while no context is known; the
        // test only requires that later lines still arrive.
        LogHelper.setDebugable(false);
        final CountDownLatch ran = new CountDownLatch(1);
        assertTrue(FileLogger.postCallback2(new Runnable() {
            @Override public void run() {
                ran.countDown();
            }
        }));
        // The latch proves the task ran on the log thread within five seconds, before any context
        // existed.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        LogHelper.i("Feed", "no context yet");

        LogHelper.init(RuntimeEnvironment.getApplication(), "RiverTest", false);
        LogHelper.i("Feed", "context known");
        String content = awaitLog("context known");
        // The head must open the file even though a line was logged before the context was known;
        // the content is the failure message.
        assertTrue(content, content.startsWith("************* RiverSDKLog Head ****************"));
    }
}
