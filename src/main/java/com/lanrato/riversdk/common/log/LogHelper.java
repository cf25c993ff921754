/*
 * Static logging front end shared by the whole process. Each level method goes through printLog,
 * where wrapperContent picks the tag, renders the arguments and builds a "[thread:tag] " head.
 * print then cuts the text into pieces of at most MAX_LENGTH characters, and printMsg sends each
 * piece to logcat through AndroidLogPrinter while DEBUG is true, or to FileLogger's background
 * file writer otherwise. JSON is handed whole to JsonLogPrinter instead. LOG_TAG and DEBUG are
 * static and read on every call, so init or setDebugable changes all later output.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.printer.AndroidLogPrinter;
import com.lanrato.riversdk.common.log.printer.FileLogger;
import com.lanrato.riversdk.common.log.printer.JsonLogPrinter;
import com.lanrato.riversdk.common.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public final class LogHelper {
    //Log前缀
    public static String LOG_TAG = "RiverSDKLog";
    //日志是否在DEBUG模式下
    private static boolean DEBUG = true;
    //输出单元最大长度。
    private static final int MAX_LENGTH = 4000;
    //Verbose的简写
    public static final int V = 0x01;
    //Debug的简写
    public static final int D = 0x02;
    //Info的简写
    public static final int I = 0x03;
    //Warning的简写
    public static final int W = 0x04;
    //Error的简写
    public static final int E = 0x05;
    //Json的简写
    private static final int JSON = 0x06;
    //Xml的简写
    private static final int XML = 0x07;

    /**
     * context must be non-null when isDebug is false, because FileLogger is then started with its
     * application context. With isDebug true the context is not used and no file logger is
     * started.
     */
    public static void init(Context context, String tag, boolean isDebug) {
        LOG_TAG = tag;
        if (isDebug) {
            DEBUG = true;
        } else {
            DEBUG = false;
            FileLogger.start(context.getApplicationContext());
        }
    }

    /**
     * Only switches the target; FileLogger is not started here, but it starts itself when the
     * first line reaches it through queuePending.
     */
    public static void setDebugable(boolean debugable) {
        DEBUG = debugable;
    }

    //log等级
    public static final char[] LOGLEVEL = {'V', 'D', 'I', 'W', 'E'};
    //换行
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    //文件化分割
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    //输出为空的原因
    private static final String NULL_TIPS = "Log with null object";
    //执行API
    private static final String DEFAULT_MESSAGE = "execute";
    private static final String PARAM = "Param";
    //空对象
    private static final String NULL = "null";
    //java文件扩展名
    private static final String SUFFIX = ".java";
    //往上调5层
    private static final int STACK_TRACE_INDEX_5 = 5;
    /**
     * Stack depths used by wrapperContent. They differ by one because printStackTrace calls
     * wrapperContent directly, while the level methods reach it through printLog.
     */
    private static final int STACK_TRACE_INDEX_4 = 4;

    public static void v() {
        printLog(V, null, DEFAULT_MESSAGE);
    }

    public static void v(String msg) {
        printLog(V, null, msg);
    }

    public static void v(String tag, String msg) {
        printLog(V, tag, msg);
    }

    public static void v(String tag, Object... objects) {
        printLog(V, tag, objects);
    }

    public static void d() {
        printLog(D, null, DEFAULT_MESSAGE);
    }

    public static void d(String msg) {
        printLog(D, null, msg);
    }

    public static void d(String tag, String msg) {
        printLog(D, tag, msg);
    }

    public static void d(String tag, Object... objects) {
        printLog(D, tag, objects);
    }

    public static void i() {
        printLog(I, null, DEFAULT_MESSAGE);
    }

    public static void i(String msg) {
        printLog(I, null, msg);
    }

    public static void i(String tag, String msg) {
        printLog(I, tag, msg);
    }

    public static void i(String tag, Object... objects) {
        printLog(I, tag, objects);
    }

    public static void w() {
        printLog(W, null, DEFAULT_MESSAGE);
    }

    public static void w(String msg) {
        printLog(W, null, msg);
    }

    public static void w(String tag, String msg) {
        printLog(W, tag, msg);
    }

    public static void w(String tag, Object... objects) {
        printLog(W, tag, objects);
    }

    public static void e() {
        printLog(E, null, DEFAULT_MESSAGE);
    }

    public static void e(String msg) {
        printLog(E, null, msg);
    }

    public static void e(String tag, String msg) {
        printLog(E, tag, msg);
    }

    public static void e(String tag, Object... objects) {
        printLog(E, tag, objects);
    }

    /**
     * JSON is not chunked and never reaches the file: JsonLogPrinter writes it to logcat whatever
     * DEBUG is.
     */
    public static void json(String tag, String jsonFormat) {
        printLog(JSON, tag, jsonFormat);
    }

    public static void xml(String tag, String xml) {
        printLog(XML, tag, xml);
    }

    /**
     * No head and no LOG_TAG substitution: tag and msg reach print unchanged, and type may be any
     * code.
     */
    public static void net(int type, String tag, String msg) {
        print(type, tag, msg);
    }

    public static void router(int type, String tag, String msg) {
        print(type, tag, msg);
    }


    public static void printStackTrace() {
        if (!DEBUG) {
            return;
        }
        Throwable throwable = new Throwable();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        // Splitting on a newline followed by a tab leaves each frame as "at ...", so the filter
        // below can drop this class's own frames.
        String[] stackArray = stringWriter.toString().split("\\n\\t");
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (String aStackArray : stackArray) {
            if (!aStackArray.contains("at com.lanrato.riversdk.common.log.LogHelper")) {
                sb.append(aStackArray).append("\n");
            }
        }
        // Depth 4, as no printLog frame lies between. The head built here becomes part of the
        // message, and printLog adds its own head for the returned tag, e.g. "[main:RiverSDKLog]
        // [main:Foo.java] " followed by the frames.
        String[] contents = wrapperContent(STACK_TRACE_INDEX_4, null, sb.toString());
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        printLog(D, tag, headString + msg);
    }

    /**
     * Every level method calls this directly, which keeps the caller at one fixed depth for
     * wrapperContent. JSON keeps head and body apart for JsonLogPrinter; every other type joins
     * them and goes through print.
     */
    private static void printLog(int type, String tagStr, Object... objects) {
        String[] contents = wrapperContent(STACK_TRACE_INDEX_5, tagStr, objects);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        switch (type) {
            case JSON:
                JsonLogPrinter.printJson(tag, msg, headString);
                break;
            default:
                print(type, tag, headString + msg);
                break;
        }
    }

    /**
     * Returns {output tag, message text, head}. An empty tagStr is replaced by the simple name of
     * the class at the given depth: com.a.Foo$Inner gives Foo$Inner.java and then Foo.java, so
     * inner and anonymous classes report their outer class.
     */
    private static String[] wrapperContent(int stackTraceIndex, String tagStr, Object... objects) {
        String inTag = tagStr;
        if (StringUtil.isEmpty(inTag)) {
            StackTraceElement targetElement = Thread.currentThread().getStackTrace()[stackTraceIndex];
            // 输出类名，但是由于此文件也封装了内部类，所以直接输出时这个类名不一定是真实调用的类名
            String className = targetElement.getClassName();
            String[] classNameInfo = className.split("\\.");
            if (classNameInfo.length > 0) {
                inTag = classNameInfo[classNameInfo.length - 1] + SUFFIX;
            }

            if (inTag.contains("$")) {
                inTag = inTag.split("\\$")[0] + SUFFIX;
            }
        }
        String outTag = inTag;
        // A non-empty LOG_TAG always becomes the output tag, and the caller's tag then survives
        // only in the head: with LOG_TAG "RiverSDKLog", d("Net", "x") on thread main logs
        // "[main:Net] x" under RiverSDKLog.
        if (StringUtil.isNotEmpty(LOG_TAG)) {
            outTag = LOG_TAG;
        }
        // objects is null only when a null array is passed to a varargs method; a single null
        // argument arrives as a one-element array and renders as "null".
        String msg = (objects == null) ? NULL_TIPS : getObjectsString(objects);

        String headString = "[" + Thread.currentThread().getName() + ":" + inTag + "] ";
        return new String[]{outTag, msg, headString};
    }

    /**
     * Two or more values give one line each after a leading newline, e.g. ("a", 7) gives
     * "\nParam[0] = a\nParam[1] = 7\n". One value gives its own text, and an empty array gives
     * "null".
     */
    private static String getObjectsString(Object... objects) {
        if (objects.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");

            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                sb.append(PARAM).append("[").append(i).append("]").append(" = ").append(object2String(object)).append("\n");
            }
            return sb.toString();
        } else if (objects.length == 1) {
            return object2String(objects[0]);
        }
        return NULL;
    }

    private static String object2String(Object object) {
        if (object == null) {
            return NULL;
        }
        if (object.getClass().isArray()) {
            return array2String(object);
        }
        return object.toString();
    }

    private static String array2String(Object object) {
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        } else if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        } else if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        } else if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        } else if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        } else if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        } else if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        } else if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        } else if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        return object + "can't convert to array string!";
    }

    /**
     * msg must be non-null. Example: 9000 characters give countOfSub 2, so the loop prints 0–4000
     * and 4000–8000, and the tail 8000–9000 follows. An exact multiple such as 8000 ends with an
     * empty tail piece.
     */
    private static void print(int type, String tagStr, String msg) {
        int index = 0;
        int length = msg.length();
        int countOfSub = length / MAX_LENGTH;

        if (countOfSub > 0) {
            for (int i = 0; i < countOfSub; i++) {
                String sub = msg.substring(index, index + MAX_LENGTH);
                printMsg(type, tagStr, sub);
                index += MAX_LENGTH;
            }
            printMsg(type, tagStr, msg.substring(index, length));
        } else {
            printMsg(type, tagStr, msg);
        }
    }

    private static void printMsg(int type, String tag, String msg) {
        if (DEBUG) {
            AndroidLogPrinter.print(type, tag, msg);
        } else {
            FileLogger.printOrQueue(type, tag, msg);
        }
    }

    /**
     * Resumes file logging when not in debug mode.
     */
    public static void resumePrint(Context context) {
        // Has an effect only after the file queue was quit, which openWriter does when the log
        // file cannot be opened.
        if (!DEBUG) {
            FileLogger.resumeLogging(context.getApplicationContext());
        }
    }
}
