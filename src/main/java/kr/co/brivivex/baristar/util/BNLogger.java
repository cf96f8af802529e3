package kr.co.brivivex.baristar.util;

import android.util.Log;

/**
 * Log front end. Each level can be switched off; a message is formatted only when arguments are
 * given, so a message holding '%' with no arguments is logged as it is.
 */
public class BNLogger {
	private static boolean useErrorLog = true;
	private static boolean useInfoLog = true;
	private static boolean useTraceLog = true;
	private static boolean useWarnLog = true;

	public static void setUseErrorLog(boolean use) { useErrorLog = use; }
	public static void setUseInfoLog(boolean use) { useInfoLog = use; }
	public static void setUseTraceLog(boolean use) { useTraceLog = use; }
	public static void setUseWarnLog(boolean use) { useWarnLog = use; }

	private static String compose(String fmt, Object... args) {
		if (fmt == null) return "";
		if (args == null || args.length == 0) return fmt;
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			return fmt;
		}
	}

	public static void i(String tag, String fmt, Object... args) {
		if (useInfoLog) Log.i(tag, compose(fmt, args));
	}

	public static void e(String tag, String fmt, Object... args) {
		if (useErrorLog) Log.e(tag, compose(fmt, args));
	}

	public static void w(String tag, String fmt, Object... args) {
		if (useWarnLog) Log.w(tag, compose(fmt, args));
	}

	public static void v(String tag, String fmt, Object... args) {
		if (useTraceLog) Log.v(tag, compose(fmt, args));
	}

	/** Logs the calling method's name with the given values, on entry, return or call. */
	public static void FUNCTION_START(String tag, Object... args) { trace(tag, "START", args); }
	public static void FUNCTION_RETURN(String tag, Object... args) { trace(tag, "RETURN", args); }
	public static void FUNCTION_CALL(String tag, Object... args) { trace(tag, "CALL", args); }

	private static void trace(String tag, String what, Object... args) {
		if (!useTraceLog) return;
		StackTraceElement[] stack = new Throwable().getStackTrace();
		String method = stack.length > 2 ? stack[2].getMethodName() : "";
		StringBuilder sb = new StringBuilder("[").append(method).append("] ").append(what);
		for (Object arg : args) sb.append(' ').append(arg);
		Log.v(tag, sb.toString());
	}
}
