/*
 * Formats log text for a class and method name, optionally with an object value and the first
 * frames of a Throwable's stack trace. Intents are expanded into their action and each extra
 * together with its runtime class. The public log and error entry points have empty bodies, so
 * calls to them write nothing, although callers still evaluate their arguments.
 */
package com.branobex.util;

import android.content.Intent;
import android.os.Bundle;

import com.branobex.Skin10Constants;

import retrofit2.Call;
import retrofit2.Response;

public class LogUtil {

    private static final String TAG = "SKIN10";

    /**
     * With a Throwable, this writes a class header, then the value with "(Class.method)" if obj is
     * non-null, then the stack frames. Without one, it writes a single line. For example,
     * HomeActivity, "onCreate", 3 and a null Throwable give "HomeActivity.onCreate, 3" followed by
     * NEW_LINE.
     */
    private static String print(final Class cls, final String method, final Object obj, final Throwable tr) {
        StringBuilder sb = new StringBuilder();
        if (tr != null) {
            sb.append(cls.getSimpleName()).append(" -------------------- ").append(Skin10Constants.NEW_LINE);
            if(obj != null) {
                sb.append(convertValue(obj)).append(" (").append(cls.getSimpleName()).append(".").append(method)
                        .append(")").append(Skin10Constants.NEW_LINE);
            }
            int frameCount = 0;
            StackTraceElement[] traces = tr.getStackTrace();
            for (StackTraceElement trace : traces) {
                sb.append(trace.getClassName()).append(".").append(trace.getMethodName()).append(" (")
                        .append(trace.getFileName()).append(":").append(trace.getLineNumber()).append(") ")
                        .append(Skin10Constants.NEW_LINE);
                frameCount += 1;
                // frameCount counts frames already written; breaking once it exceeds 7 keeps at most 8
                // stack frames.
                if(frameCount > 7) {
                    break;
                }
            }
        } else {
            sb.append(cls.getSimpleName()).append(".").append(method).append(", ")
                    .append(convertValue(obj)).append(Skin10Constants.NEW_LINE);
        }
        return sb.toString();
    }

    private static String convertValue(final Object obj) {
        // An Intent becomes an "action : …" line plus one "key : value (class …)" line per extra.
        // Any other object goes through String.valueOf, so null becomes "null".
        if(obj instanceof Intent) {
            StringBuilder sb = new StringBuilder();
            Intent intent = (Intent)obj;
            sb.append("action : ").append(intent.getAction()).append(Skin10Constants.NEW_LINE);
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                Object value = null;
                for(String key : bundle.keySet()) {
                    value = bundle.get(key);
                    sb.append(key).append(" : ").append(value).append(" (").append(value.getClass()).append(") ")
                            .append(Skin10Constants.NEW_LINE);
                }
            }
            return sb.toString();
        } else {
            return String.valueOf(obj);
        }
    }

    /**
     * Empty body. Callers still pay for building their arguments, such as string concatenation,
     * but nothing is output.
     */
    public static void log(final Class cls, final String method, final Object obj) {
        // 로그 출력 비활성화
    }

    public static void log(final Class cls, final String method, final Object obj, final Throwable tr) {
        // 로그 출력 비활성화
    }

    public static void error(final Class cls, final String method, final Object message, final Throwable tr) {
        // 로그 출력 비활성화
    }

    /**
     * The Retrofit call and response overload is empty as well.
     */
    public static void log(final Class cls, final Call<?> call, final Response response) {
        // 로그 출력 비활성화
    }

}
