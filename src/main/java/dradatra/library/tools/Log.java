package dradatra.library.tools;

public final class Log {
    /**
     * Body is empty, so the tag is not kept anywhere.
     */
    public Log(String tag) {

    }
}
