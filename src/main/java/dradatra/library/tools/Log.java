package dradatra.library.tools;

import kotlin.jvm.functions.Function0;

/**
 * Logs through {@link android.util.Log} under the tag given at construction. Each call joins its
 * parts with spaces; a {@link Throwable} among them is logged with its stack trace. The lambda
 * forms log what the lambda returns.
 */
public final class Log {

    private final String tag;

    public Log(String tag) {
        this.tag = tag;
    }

    public Log() {
        this("dradatra");
    }

    public void v(Object... parts) { print(android.util.Log.VERBOSE, parts); }
    public void d(Object... parts) { print(android.util.Log.DEBUG, parts); }
    public void i(Object... parts) { print(android.util.Log.INFO, parts); }
    public void w(Object... parts) { print(android.util.Log.WARN, parts); }
    public void e(Object... parts) { print(android.util.Log.ERROR, parts); }
    public void func(Object... parts) { print(android.util.Log.DEBUG, parts); }
    public void m(Object... parts) { print(android.util.Log.INFO, parts); }
    public void info(Object... parts) { print(android.util.Log.INFO, parts); }
    public void error(Object... parts) { print(android.util.Log.ERROR, parts); }

    public void v(Function0<?> message) { lazy(android.util.Log.VERBOSE, message); }
    public void d(Function0<?> message) { lazy(android.util.Log.DEBUG, message); }
    public void i(Function0<?> message) { lazy(android.util.Log.INFO, message); }
    public void w(Function0<?> message) { lazy(android.util.Log.WARN, message); }
    public void e(Function0<?> message) { lazy(android.util.Log.ERROR, message); }
    public void m(Function0<?> message) { lazy(android.util.Log.INFO, message); }

    /**
     * Logs the message with the time since {@code startTimeNano} (from {@link System#nanoTime()})
     * and the memory the runtime has in use.
     */
    public static void timeAndMemory(Log log, long startTimeNano, String message) {
        Runtime runtime = Runtime.getRuntime();
        long elapsedMs = (System.nanoTime() - startTimeNano) / 1_000_000L;
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
        log.d(message, "(" + elapsedMs + "ms, " + usedKb + "KB used)");
    }

    private void lazy(int priority, Function0<?> message) {
        print(priority, message.invoke());
    }

    private void print(int priority, Object... parts) {
        StringBuilder text = new StringBuilder();
        Throwable throwable = null;
        for (Object part : parts) {
            if (part instanceof Throwable && throwable == null) {
                throwable = (Throwable) part;
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
        if (throwable != null) {
            text.append('\n').append(android.util.Log.getStackTraceString(throwable));
        }
        android.util.Log.println(priority, tag, text.toString());
    }
}
