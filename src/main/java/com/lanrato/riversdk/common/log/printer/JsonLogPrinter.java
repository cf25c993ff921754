/*
 * Writes a JSON string to logcat at debug level. formatJson indents it by four spaces when it
 * parses, the head goes on the first line, and each line gets the same prefix between drawBorder
 * calls with true and then false.
 */
package com.lanrato.riversdk.common.log.printer;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：打印Json
 */
public class JsonLogPrinter {
    /**
     * json美化，缩进长度
     */
    private static final int JSON_INDENT = 4;

    /**
     * 打印Json
     *
     * @param tag    tag
     * @param msg    输出内容
     * @param header 输出的头
     */
    public static void printJson(String tag, String msg, String header) {
        String message = formatJson(msg);
        LogBorder.drawBorder(tag, true);
        String[] lines = (header + LogHelper.LINE_SEPARATOR + message).split(LogHelper.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "\u2551 " + line);
        }
        LogBorder.drawBorder(tag, false);
    }

    /**
     * json格式化
     *
     * @param jsonStr json格式的文本
     * @return json格式化后的文本
     */
    private static String formatJson(String jsonStr) {
        // Only text that starts with { or [ is parsed, so leading whitespace leaves the text
        // unchanged, and so does invalid JSON. jsonStr must be non-null.
        String result = null;
        try {
            if (jsonStr.startsWith("{"))
                result = new JSONObject(jsonStr).toString(JSON_INDENT);
            else if (jsonStr.startsWith("["))
                result = new JSONArray(jsonStr).toString(JSON_INDENT);
            else {
                result = jsonStr;
            }
        } catch (JSONException e) {
            result = jsonStr;
        }
        return result;
    }
}
