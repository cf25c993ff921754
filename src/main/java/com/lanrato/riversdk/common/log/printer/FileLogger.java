/*
 * Writes log lines to a daily file on one background thread. start runs a task on a single-thread
 * executor that prepares a thread-local LogLooper, creates the LogHandler, sets ready and then
 * stays in loop(). loop() takes LogMessages from LogMessageQueue and either runs their callback or
 * appends them to RiverLog_<day>.log. Lines that arrive before ready wait in pendingMessages and
 * are moved to the queue, in order, by whichever thread next sees ready. Writes share a static
 * BufferedWriter that the main thread closes shortly after each open, and messages come from a
 * small pool that loop() refills after each one.
 */
package com.lanrato.riversdk.common.log.printer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：输出Log
 */
public class FileLogger {

    /**
     * Guards only the lazy creation in getHandler.
     */
    private static final Object lock = new Object();
    /**
     * Set on the log thread before ready becomes true, so any thread that reads ready as true also
     * sees it.
     */
    private static volatile LogHandler handler;
    private static final String logDirName = "log";
    /**
     * Filled once by getLogDir after appContext is known, then reused.
     */
    private static String logDir = "";
    private static Context appContext;
    /**
     * One thread, so start tasks run one after another. The first task stays inside loop(), so
     * tasks from later start calls wait behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            return new Thread(r, "RiverSDKLogThread");
        }
    });
    /**
     * Becomes true once, after the handler exists; nothing resets it.
     */
    private static volatile boolean ready;
    /**
     * Holds lines and callbacks until the log thread is ready; it is unbounded.
     */
    private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<LogMessage>();

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Can be called many times, since queuePending calls it for every early message. Each call
     * only updates appContext and submits another task.
     */
    public static void start(Context context) {
        // With no context yet, getLogDir stays empty until setAppContext or a later start.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        executor.execute(new Runnable() {
            public void run() {
                // prepare also creates today's file. With an empty log directory the path is a
                // bare file name without a parent, and createLogFile does not create it.
                LogLooper.prepare();
                // The no-argument constructor takes the thread-local looper that prepare has just
                // set.
                FileLogger.handler = new LogHandler();
                ready = true;
                // Moves early messages to the queue before loop() starts taking from it. Other
                // threads may drain at the same time; see queuePending.
                while (!pendingMessages.isEmpty()) {
                    FileLogger.handler.sendMessage(pendingMessages.poll());
                }
                LogLooper.loop();
            }
        });
    }

    /**
     * Acts only once start has finished and the log thread's queue is marked quit. resume clears
     * that flag so offers are accepted again.
     */
    public static void resumeLogging(Context context) {
        if (context != null) {
            if (ready) {
                if (handler.looper.isQuit()) {
                    appContext = context.getApplicationContext();
                    handler.looper.resume();
                }
            }
        }
    }


    // 输出log到文件；消息入队列
    public static void printOrQueue(int type, String tagStr, String msg) {
        // Early lines are built with new rather than taken from the pool. Once queued, they are
        // recycled into the pool like any other message.
        if (!ready) {
            LogMessage logMessage = new LogMessage();
            logMessage.level = type;
            logMessage.tag = tagStr;
            logMessage.msg = msg;
            queuePending(logMessage);
        } else {
            // Sends the queued early lines before this one.
            while (!pendingMessages.isEmpty()) {
                handler.sendMessage(pendingMessages.poll());
            }
            getHandler().sendMessage(type, tagStr, msg);
        }
    }

    // sync submit to queue
    public static boolean postCallback2(Runnable task) {
        // Before the log thread is ready, the task waits in pendingMessages as a line does.
        if (!ready) {
            if (task == null) {
                return false;
            }
            LogMessage message = LogMessage.obtain();
            message.callback = task;
            queuePending(message);
            // true here only means the task was parked in pendingMessages, not yet accepted by the
            // queue.
            return true;
        }
        return getHandler().postCallback(task);
    }

    /**
     * Requests start again and stores the message in pendingMessages. The log thread may have set
     * ready and drained pendingMessages before this offer, so anything still pending is then sent
     * here.
     */
    private static void queuePending(LogMessage message) {
        start(appContext);
        pendingMessages.offer(message);
        while (ready && !pendingMessages.isEmpty()) {
            handler.sendMessage(pendingMessages.poll());
        }
    }

    /**
     * Callers in this class reach it only after ready is true, when handler is already set, so the
     * locked branch is not taken on those paths.
     */
    private static LogHandler getHandler() {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    handler = new LogHandler(LogLooper.mainLogLooper());
                }
            }
        }
        return handler;
    }

    /**
     * 获取日志目录
     */
    public static String getLogDir() {
        // Stays empty while appContext is null, and writeMessage drops lines in that state. The
        // first non-empty result is kept for the life of the process, so a later context does not
        // change the directory.
        if (StringUtil.isEmpty(logDir)) {
            if (appContext != null) {
                logDir = FileUtils.getCacheDirectory(appContext, logDirName).getAbsolutePath()
                        + File.separator;
            }
        }
        return logDir;
    }

    /**
     * Thin front for a looper's queue: every send goes through offerSync, which may refuse it.
     */
    private static class LogHandler {
        final LogLooper looper;
        final LogMessageQueue queue;

        public LogHandler() {
            looper = LogLooper.mainLogLooper();
            queue = looper.queue;
        }

        public LogHandler(LogLooper looper) {
            this.looper = looper;
            queue = looper.queue;
        }

        /**
         * For a freshly obtained message the only refusal is a quit queue. syncQueue is unbounded,
         * so the offer otherwise succeeds.
         */
        public final boolean sendMessage(int type, String tagStr, String msg) {
            LogMessage message = LogMessage.obtain();
            message.level = type;
            message.tag = tagStr;
            message.msg = msg;
            return queue.offerSync(message);
        }

        /**
         * A message that is already in use, such as one sent twice, is refused and left as it is.
         */
        public final boolean sendMessage(LogMessage message) {
            if (message == null) return false;
            return queue.offerSync(message);
        }

        public final boolean postCallback(Runnable task) {
            if (task == null) {
                return false;
            }
            LogMessage message = LogMessage.obtain();
            message.callback = task;
            return queue.offerSync(message);
        }
    }

    /**
     * syncQueue takes lines from any thread. asyncQueue holds retries queued by writeToFile on the
     * log thread and is read first by next(). Once quit, both queues are emptied and every offer
     * is refused until resume.
     */
    private static class LogMessageQueue {
        private static final String TAG = "LogMessageQueue";
        // sync  queue
        final LinkedBlockingQueue<LogMessage> syncQueue = new LinkedBlockingQueue<LogMessage>();

        public final boolean isEmpty() {
            return syncQueue.size() == 0;
        }

        public final int count() {
            return syncQueue.size();
        }

        // re-enqueued messages, polled before syncQueue
        final LinkedList<LogMessage> asyncQueue = new LinkedList<LogMessage>();
        private boolean quit;

        /**
         * Pending lines and callbacks are dropped, not written; their objects go back to the pool.
         */
        private void drainMessages() {
            while (!asyncQueue.isEmpty()) {
                LogMessage asyncMsg = asyncQueue.poll();
                asyncMsg.recycle();
            }
            while (!syncQueue.isEmpty()) {
                LogMessage syncMsg = syncQueue.poll();
                syncMsg.recycle();
            }
        }

        public boolean isQuit() {
            return quit;
        }

        public void resume() {
            quit = false;
        }

        /**
         * Reached through LogLooper.quit(), which openWriter calls when the file cannot be opened;
         * a repeated call does nothing.
         */
        void markQuit() {
            synchronized (this) {
                if (quit) {
                    return;
                }
                quit = true;
                drainMessages();
            }
        }

        /**
         * Same rules as offerSync, but into asyncQueue. After quit a refused message is recycled;
         * one already in use is left untouched and false is returned.
         */
        boolean offerAsync(LogMessage message) {
            if (quit) {
                IllegalStateException e = new IllegalStateException("sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                message.recycle();
                return false;
            }
            if (message.isInUse()) {
                Log.e(TAG, message + " This message is already in use.");
                return false;
            }
            message.markInUse();
            return asyncQueue.offer(message);
        }

        boolean offerSync(LogMessage message) {
            if (quit) {
                IllegalStateException e = new IllegalStateException("sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                message.recycle();
                return false;
            }
            if (message.isInUse()) {
                Log.e(TAG, message + " This message is already in use.");
                return false;
            }
            message.markInUse();
            return syncQueue.offer(message);
        }

        /**
         * Retries come first; otherwise it blocks on syncQueue until a line arrives. If the wait
         * fails, for example on interrupt, an empty pooled message is returned, and loop() handles
         * it like any other.
         */
        LogMessage next() {
            try {
                if (!asyncQueue.isEmpty()) {
                    return asyncQueue.poll();
                }
                return syncQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return LogMessage.obtain();
        }
    }

    /**
     * The writer and the time caches are static and mostly used on the log thread. The delayed
     * closeWriter and resetCache, however, run on the main thread through mainHandler, so they
     * lock the class as writeMessage and writeToFile do.
     */
    public static class LogLooper {
        private static final String TAG = "LogLooper";
        private static final int RETRY_COUNT = 3;
        private static final String LOG_PREFIX = "RiverLog";
        public static final String LOG_SUFFIX = ".log";
        //用于存储每个线程自己的Looper对象。
        static final ThreadLocal<LogLooper> looperHolder = new ThreadLocal<LogLooper>();
        // message queue
        final LogMessageQueue queue = new LogMessageQueue();
        /**
         * Milliseconds between opening the writer and its timed close; lines written in that
         * window are buffered together.
         */
        private static int flushDelay = 10;
        /**
         * Runs the timed close and the cache reset on the main thread, so they happen only while
         * the main looper is processing messages.
         */
        private static Handler mainHandler = new Handler(Looper.getMainLooper());
        private static BufferedWriter writer = null;
        private static SimpleDateFormat timeFormat;
        /**
         * These caches are filled on first use and cleared together by resetCache about a second
         * after a clock value is first taken. All lines written in that window therefore share one
         * time stamp.
         */
        private static String cachedTime;
        private static String cachedFilePath;
        private static Date cachedDate;
        private static String cachedDay;
        private static String cachedClock;
        private static boolean fileReady = false;
        /**
         * Reused for each line; only touched inside the synchronized writeMessage.
         */
        private static StringBuilder lineBuffer;

        /**
         * Must run on the thread that will call loop(), because the looper is stored in a
         * ThreadLocal. A second call on the same thread logs an error and returns without touching
         * the file.
         */
        public static void prepare() {
            if (looperHolder.get() != null) {
                Log.e(TAG, "Only one LogLooper may be created per log thread");
                return;
            }
            looperHolder.set(new LogLooper());
            // The path is the log directory, then RiverLog_ plus the yyyy_MM_dd day, then .log.
            String logFilePath = FileLogger.getLogDir() + LOG_PREFIX + "_" + currentDay() + LOG_SUFFIX;
            fileReady = createLogFile(logFilePath, currentDay());
            if (!fileReady) {
                Log.e(LogHelper.LOG_TAG, "LogHelper create " + logFilePath + " failed!");
            }
        }

        private LogLooper() {
        }

        /**
         * Returns the calling thread's looper, or null on any thread where prepare has not run.
         */
        public static LogLooper mainLogLooper() {
            return looperHolder.get();
        }

        /**
         * Has no exit condition: each message either runs its callback on this thread or is
         * written as a line, and is recycled afterwards in both cases.
         */
        public static void loop() {
            LogLooper me = mainLogLooper();
            if (me == null) {
                Log.e(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                return;
            }
            LogMessageQueue queue = me.queue;
            while (true) {
                LogMessage message = queue.next();
                if (message.callback != null) {
                    message.callback.run();
                } else {
                    writeMessage(message);
                }
                message.recycle();
            }
        }

        /**
         * Builds one line as clock, level letter, "/", tag, ":", message and line separator, e.g.
         * "HH:mm:ss D/RiverSDKLog:[main:Foo.java] hi". Lines are dropped while the log directory
         * is unknown.
         */
        private static synchronized void writeMessage(LogMessage message) {
            if (StringUtil.isEmpty(FileLogger.getLogDir())) {
                return;
            }
            if (lineBuffer == null) {
                lineBuffer = new StringBuilder(256);
            } else {
                lineBuffer.delete(0, lineBuffer.length());
            }
            lineBuffer.append(currentClock());
            // Levels 1 to 5 (V to E) index LOGLEVEL. Any other code, such as XML, is written as V,
            // the letter that logcat gives it.
            lineBuffer.append(message.level >= LogHelper.V && message.level <= LogHelper.E
                    ? LogHelper.LOGLEVEL[message.level - 1] : LogHelper.LOGLEVEL[0]);
            lineBuffer.append("/");
            lineBuffer.append(message.tag);
            lineBuffer.append(":");
            lineBuffer.append(message.msg);
            lineBuffer.append(LogHelper.LINE_SEPARATOR);
            final String content = lineBuffer.toString();
            final String filePath = currentFilePath();
            writeToFile(message, filePath, content);
        }

        /**
         * resetCache clears cachedFilePath with the other caches, so after midnight lines go to
         * the new day's file.
         */
        private static String currentFilePath() {
            if (StringUtil.isEmpty(cachedFilePath)) {
                cachedFilePath = FileLogger.getLogDir() + LOG_PREFIX + "_" + currentDay() + LOG_SUFFIX;
            }
            return cachedFilePath;
        }

        private static String currentDay() {
            if (StringUtil.isEmpty(cachedDay)) {
                // The time stamp has the pattern "yyyy_MM_dd HH:mm:ss ", so its first ten
                // characters are the day, in the same form that file names use and
                // deleteExpiredLogs parses.
                cachedDay = currentTimestamp().substring(0, 10);
            }
            return cachedDay;

        }

        private static String currentClock() {
            if (StringUtil.isEmpty(cachedClock)) {
                // Everything from index 11 is the clock, including the trailing space that
                // separates it from the level letter. Only this cache schedules resetCache, so the
                // day and time values cached by prepare remain until the first line is written and
                // its reset runs.
                cachedClock = currentTimestamp().substring(11);
                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        resetCache();
                    }
                }, 1000);
            }
            return cachedClock;
        }

        private static Date currentDate() {
            if (cachedDate == null) {
                cachedDate = new Date();
            }
            return cachedDate;
        }

        /**
         * Synchronized on the class together with closeWriter and writeMessage. If no writer could
         * be opened, the content is skipped without a retry; only an IOException while writing
         * leads to one.
         */
        private static synchronized void writeToFile(LogMessage message, String logFilePath,
                String content) {
            try {
                BufferedWriter bufferedWriter = openWriter(logFilePath);
                if (bufferedWriter != null) {
                    bufferedWriter.write(content);
                }
            } catch (IOException e) {
                Log.e(TAG, "write to file failed!!!" + "msg=" + e.toString());
                Log.d(TAG, "write to file failed!!!" + "content=" + content);

                Log.d(TAG, "start recover enqueue msg!!!!");
                if (message != null && message.retries < RETRY_COUNT) {
                    LogLooper myLooper = mainLogLooper();
                    if (myLooper == null) {
                        Log.e(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                        return;
                    }
                    LogMessageQueue queue = myLooper.queue;
                    // A copy is queued because loop() recycles the original after this returns.
                    // The copy goes to asyncQueue, which next() polls first, so the failed line is
                    // retried before newer ones, at most RETRY_COUNT times. The header passes no
                    // message and is not retried.
                    LogMessage retry = LogMessage.obtain(message);
                    retry.retries = message.retries + 1;
                    queue.offerAsync(retry);
                    Log.d(TAG, "recover enqueue msg success!!!!");
                }
            }
        }

        public void quit() {
            queue.markQuit();
        }

        public boolean isQuit() {
            return queue.isQuit();
        }

        public void resume() {
            queue.resume();
        }

        /**
         * Opens in append mode and schedules closeWriter flushDelay ms later, so writes within
         * that window share one writer and later ones reopen it. A missing file, such as a new
         * day's, is created first. If the file cannot be opened, the queue is quit, which drops
         * everything pending and refuses later messages.
         */
        private static BufferedWriter openWriter(String logFilePath) {
            if (writer == null) {
                try {
                    if (!new File(logFilePath).exists()) {
                        // Reached when the day changed or the file was removed. The new file is
                        // then pruned around and given a header before this writer opens it in
                        // append mode.
                        createLogFile(logFilePath, currentDay());
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true),
                            "UTF-8"));
                    // 定时关闭
                    mainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            closeWriter();
                        }
                    }, flushDelay);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    closeWriter();
                    // This is the log thread's looper, since openWriter runs there. Quitting drops
                    // the queued lines and lets resumeLogging reopen the queue later.
                    mainLogLooper().quit();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return writer;
        }

        /**
         * Locked with writeToFile, so the timed close on the main thread waits for a write in
         * progress. writer is cleared even if close fails, so the next write opens a new one.
         */
        private static synchronized void closeWriter() {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                    writer = null;
                }
            }
        }

        /**
         * Returns true when a regular file is at the path or was just created. Old logs are pruned
         * only when a new file is made, and only a new file gets the header.
         */
        private static boolean createLogFile(String filePath, String today) {
            boolean result;
            File logFile = new File(filePath);
            if (logFile.exists()) {
                result = logFile.isFile();
            } else {
                if (!ensureDirectory(logFile.getParentFile())) {
                    return false;
                }
                try {
                    deleteExpiredLogs(filePath, today);
                    result = logFile.createNewFile();
                    if (result) {
                        writeHeader(filePath, today);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            return result;
        }

        /**
         * Default values are used when app or time zone details cannot be read. The header goes
         * through writeToFile and its writer is closed at once, so a writer that openWriter opens
         * next appends after it.
         */
        private static void writeHeader(String logFilePath, String today) {
            String versionName = "0.0";
            String versionCode = "0";
            String timeZoneName = "None";
            try {
                if (FileLogger.appContext != null) {
                    versionCode = AppInfoUtils.getVersionCode(FileLogger.appContext);
                    versionName = AppInfoUtils.getVersionName(FileLogger.appContext);
                }
                timeZoneName = DeviceInfoUtils.getTimeZoneName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String logHeader = "************* RiverSDKLog Head ****************" + "\n"
                    + "Date of Log        : " + today + " " + timeZoneName + "\n"
                    + "Device Manufacturer: " + Build.MANUFACTURER + "\n"
                    + "Device Model       : " + Build.MODEL + "\n"
                    + "Android Version    : " + Build.VERSION.RELEASE + "\n"
                    + "Android SDK        : " + Build.VERSION.SDK_INT + "\n"
                    + "App VersionName    : " + versionName + "\n"
                    + "App VersionCode    : " + versionCode + "\n"
                    + "************* RiverSDKLog Head ****************" + "\n" + "\n";
            writeToFile(null, logFilePath, logHeader);
            closeWriter();
        }

        /**
         * null, meaning a path with no parent, fails; an existing non-directory fails; otherwise
         * mkdirs must succeed.
         */
        private static boolean ensureDirectory(File dir) {
            return dir != null
                    && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
        }

        /**
         * 删除指定日志文件创建日期前N天的文件，为了避免因系统时钟修改导致的问题，不会删除今天以后的文件
         */
        private static void deleteExpiredLogs(String filePath, String today) {
            // Only names starting with RiverLog_ and a date are considered. listFiles returns null
            // when the directory cannot be read.
            File[] expiredFiles = new File(filePath)
                    .getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return isLogFileName(name);
                        }
                    });
            if (expiredFiles == null || expiredFiles.length <= 0) {
                return;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            // The cutoff is midnight of today minus 3 × 86,400,000 = 259,200,000 ms, which still
            // fits in int arithmetic. Without a daylight-saving change in between, a file dated
            // three days before today is deleted, while one dated two days before, today or later
            // is kept.
            try {
                // 删除几天前的文件
                long expiredDays = dateFormat.parse(today).getTime()
                        - 3 * 24 * 60 * 60 * 1000;
                for (File expiredFile : expiredFiles) {
                    String fileName = expiredFile.getName();
                    String logDate = extractDate(fileName);
                    long fileDays = dateFormat.parse(logDate).getTime();
                    if (fileDays <= expiredDays && !expiredFile.delete()) {
                        Log.e(LogHelper.LOG_TAG, "LogHelper delete " + expiredFile + " failed!");
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Anything may follow the date, so names with other suffixes also count as log files and
         * can be deleted.
         */
        private static boolean isLogFileName(String fileName) {
            return fileName.matches("^" + LOG_PREFIX + "_" + "[0-9]{4}_[0-9]{2}_[0-9]{2}" + ".*$");
        }

        /**
         * Returns the first date-shaped part of the name, or an empty string when there is none.
         */
        private static String extractDate(String fileName) {
            String result = "";
            Pattern pattern = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}");
            Matcher matcher = pattern.matcher(fileName);
            if (matcher.find()) {
                result = matcher.group();
            }
            return result;
        }

        /**
         * Runs on the main thread one second after a clock value was cached. The class lock keeps
         * it from clearing values in the middle of writeMessage. timeFormat is kept.
         */
        private static synchronized void resetCache() {
            cachedFilePath = null;
            cachedTime = null;
            cachedDate = null;
            cachedDay = null;
            cachedClock = null;
        }

        private static SimpleDateFormat dateFormatter() {
            if (timeFormat == null) {
                timeFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss ", Locale.getDefault());
            }
            return timeFormat;
        }

        private static String currentTimestamp() {
            if (StringUtil.isEmpty(cachedTime)) {
                cachedTime = dateFormatter().format(currentDate());
            }
            return cachedTime;
        }
    }

    /**
     * Pooled message: obtain takes one from a linked free list of at most 50 under POOL_LOCK, and
     * recycle clears the content and returns it. FLAG_IN_USE is set when a queue accepts the
     * message and cleared only by obtain, so a recycled message still reads as in use until it is
     * handed out again.
     */
    private static final class LogMessage {
        public int level;
        public String tag;
        public String msg;
        public Object obj;
        public Runnable callback;
        int flags;
        /**
         * writeToFile sets a copy's count to the original's plus one. Example: 0 fails and gives a
         * copy with 1, then 2, then 3; when the copy with 3 fails, no further copy is made, so a
         * line is tried at most four times.
         */
        int retries;
        // 消息池链表
        LogMessage next;
        private static final Object POOL_LOCK = new Object();
        private static LogMessage pool;
        private static int poolSize = 0;
        /**
         * Messages recycled beyond this count are left to the garbage collector.
         */
        private static final int MAX_POOL_SIZE = 50;
        static final int FLAG_IN_USE = 1 << 0;

        public static LogMessage obtain() {
            synchronized (POOL_LOCK) {
                if (pool != null) {
                    LogMessage message = pool;
                    pool = message.next;
                    message.next = null;
                    message.flags = 0; // clear in-use flag
                    poolSize--;
                    return message;
                }
            }
            // The pool is empty here, so a fresh message is made; its flags are already zero.
            return new LogMessage();
        }

        /**
         * Copies the content but not callback, flags or retries, so the copy can be queued while
         * the original is still marked in use.
         */
        public static LogMessage obtain(LogMessage log) {
            LogMessage message = obtain();
            message.level = log.level;
            message.tag = log.tag;
            message.msg = log.msg;
            message.obj = log.obj;
            return message;
        }

        /**
         * Return a Message instance to the global pool.
         * <p>
         * You MUST NOT touch the Message after calling this function because it has
         * effectively been freed.  It is an error to recycle a message that is currently
         * enqueued or that is in the process of being delivered to a Handler.
         * </p>
         */
        void recycle() {
            // Called by loop() after each message, and by the queues when they refuse a message
            // after quit or drop it in drainMessages.
            obj = null;
            level = 0;
            tag = null;
            msg = null;
            callback = null;
            retries = 0;
            synchronized (POOL_LOCK) {
                if (poolSize < MAX_POOL_SIZE) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }

        boolean isInUse() {
            return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
        }

        void markInUse() {
            flags |= FLAG_IN_USE;
        }

        @Override
        public String toString() {
            return "LogMessage{" +
                    "level=" + level +
                    ", tag='" + tag + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
