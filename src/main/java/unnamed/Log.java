/*
 * Sends all logging through one java.util.logging logger, with info, warn, error and debug mapped
 * to INFO, WARNING, SEVERE and FINE. A Throwable argument is logged with its stack trace; any
 * other value is logged as its string form.
 */
package unnamed;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thin static front on java.util.logging; each call takes a String or a Throwable.
 */
public final class Log {

    private static final Logger LOGGER = Logger.getLogger("com.alsara.msn");

    /**
     * Shows every level, debug too.
     */
    public static void configure() {
        // The empty name gives the root logger. Its handlers also filter by level, so both the
        // logger and each handler must be set to ALL before FINE records appear.
        final Logger root = Logger.getLogger("");
        root.setLevel(Level.ALL);
        final Handler[] handlers = root.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].setLevel(Level.ALL);
        }
    }

    public static void info(final Object o) {
        log(Level.INFO, o);
    }

    public static void warn(final Object o) {
        log(Level.WARNING, o);
    }

    public static void error(final Object o) {
        log(Level.SEVERE, o);
    }

    public static void debug(final Object o) {
        log(Level.FINE, o);
    }

    private static void log(final Level level, final Object o) {
        if (o instanceof Throwable) {
            LOGGER.log(level, o.toString(), (Throwable) o);
        } else {
            // String.valueOf turns a null argument into the text "null" instead of throwing.
            LOGGER.log(level, String.valueOf(o));
        }
    }
}
