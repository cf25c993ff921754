/*
 * Checks LogHelper in debug mode, where each call goes to logcat under the tag given to init,
 * captured here through Robolectric's ShadowLog. Most messages are expected to start with a head
 * naming the calling thread and the per-call tag. The tests pin down how levels map, how several
 * objects are formatted, how long text is split, how JSON is framed by borders, and that xml, net
 * and router print plain text. They also check that stack traces appear only while debugging is
 * on.
 */
package com.lanrato.riversdk.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
    /**
     * Expected prefix for the "Screen" tag; it takes the name of the thread that initialises the
     * class and so assumes that thread is also the one that logs.
     */
    private static final String HEAD = "[" + Thread.currentThread().getName() + ":Screen] ";

    @Before
    public void setUp() {
        // Clearing after init drops anything init itself logged, so each test counts only its own
        // lines.
        LogHelper.init(RuntimeEnvironment.getApplication(), "RiverTest", true);
        ShadowLog.clear();
    }

    /**
     * Only entries under the init tag are returned; the per-call "Screen" tag ends up inside the
     * head, not as the logcat tag.
     */
    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("RiverTest");
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : logs()) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void levelsGoToLogcatUnderLogTagWithHead() {
        LogHelper.v("Screen", "v");
        LogHelper.d("Screen", "d");
        LogHelper.i("Screen", "i");
        LogHelper.w("Screen", "w");
        LogHelper.e("Screen", "e");
        int[] types = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        String[] texts = {"v", "d", "i", "w", "e"};
        assertEquals(5, logs().size());
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], logs().get(i).type);
            assertEquals(HEAD + texts[i], logs().get(i).msg);
        }
    }

    @Test
    public void objectsPrintAsParamLinesAndArraysByElement() {
        // Several arguments give one message that starts with a newline and has one "Param[i] =
        // value" line per argument; the int array prints its elements and null prints as "null".
        LogHelper.i("Screen", "user", 7, new int[]{1, 2}, null);
        assertEquals(HEAD + "\nParam[0] = user\nParam[1] = 7\nParam[2] = [1, 2]\nParam[3] = null\n",
                logs().get(0).msg);
        // A lone 2-D array is cast to Object so it is one argument: no Param lines, and each
        // nested array prints element by element.
        LogHelper.i("Screen", (Object) new String[][]{{"a"}, {"b"}});
        assertEquals(HEAD + "[[a], [b]]", logs().get(1).msg);
        // With no arguments the message still arrives and ends in "] execute".
        LogHelper.d();
        assertTrue(logs().get(2).msg.endsWith("] execute"));
    }

    @Test
    public void textOver4000CharsIsSplit() {
        StringBuilder text = new StringBuilder();
        // The text is 9000 characters minus the head, so the full message is exactly 9000 and
        // splits into 4000 + 4000 + 1000.
        for (int i = 0; i < 9000 - HEAD.length(); i++) {
            text.append((char) ('a' + i % 26));
        }
        LogHelper.w("Screen", text.toString());
        assertEquals(3, logs().size());
        assertEquals(4000, logs().get(0).msg.length());
        assertEquals(1000, logs().get(2).msg.length());
        // Joining the three chunks gives the message back unchanged, so no character is lost or
        // repeated at the cut points.
        assertEquals(HEAD + text, logs().get(0).msg + logs().get(1).msg + logs().get(2).msg);
    }

    @Test
    public void jsonIsPrettyPrintedBetweenBorders() {
        LogHelper.json("Screen", "{\"a\":1}");
        List<String> lines = messages();
        // Six lines: top border, head, then "{", the field and "}" from pretty printing with a
        // four-space indent, then the bottom border, all at DEBUG.
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).startsWith("\u2554\u2550"));
        assertEquals("\u2551 " + HEAD, lines.get(1));
        assertEquals("\u2551 {", lines.get(2));
        assertEquals("\u2551     \"a\": 1", lines.get(3));
        assertEquals("\u2551 }", lines.get(4));
        assertTrue(lines.get(5).startsWith("\u255A\u2550"));
        for (ShadowLog.LogItem item : logs()) {
            assertEquals(Log.DEBUG, item.type);
        }
    }

    @Test
    public void textThatIsNotJsonPrintsUnchanged() {
        // Text that fails to parse appears unchanged on the third line, after the border and the
        // head; a JSON array is still pretty printed.
        LogHelper.json("Screen", "{not json");
        assertEquals("\u2551 {not json", messages().get(2));
        LogHelper.json("Screen", "[1,2]");
        assertTrue(messages().contains("\u2551     1,"));
    }

    @Test
    public void xmlNetAndRouterPrintPlainText() {
        LogHelper.xml("Screen", "<a/>");
        // net and router take the level and logcat tag directly and print no head, while xml
        // prints at VERBOSE with the head.
        LogHelper.net(LogHelper.I, "RiverTest", "GET /home 200");
        LogHelper.router(LogHelper.E, "RiverTest", "open /detail");
        assertEquals(Log.VERBOSE, logs().get(0).type);
        assertEquals(HEAD + "<a/>", logs().get(0).msg);
        assertEquals(Log.INFO, logs().get(1).type);
        assertEquals("GET /home 200", logs().get(1).msg);
        assertEquals(Log.ERROR, logs().get(2).type);
        assertEquals("open /detail", logs().get(2).msg);
    }

    @Test
    public void printStackTraceLeavesOutLogHelperAndOnlyInDebugMode() {
        // Frames are expected on lines beginning "\nat ", with the frames inside LogHelper left
        // out.
        LogHelper.printStackTrace();
        String trace = logs().get(0).msg;
        assertTrue(trace.contains("\nat org.junit.runners.model.FrameworkMethod"));
        assertFalse(trace.contains("LogHelper.printStackTrace("));

        // With debugging off the call adds nothing, so the count stays at one; the flag is
        // restored before the assertion runs.
        LogHelper.setDebugable(false);
        LogHelper.printStackTrace();
        LogHelper.setDebugable(true);
        assertEquals(1, logs().size());
    }
}
