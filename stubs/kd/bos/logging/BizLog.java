// Stand-in of the host platform: the business log, written to java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class BizLog {
    private static final Logger LOGGER = Logger.getLogger("BizLog");

    public static void log(String message) {
        LOGGER.fine(message);
    }
}
