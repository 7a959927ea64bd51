package io.arenadata.adcc.common.util;

public final class EurekaUtils {
    private EurekaUtils() {
    }

    /**
     * The name that messages are counted under: the simple class name, e.g. ProcessMetricSnapshot.
     */
    public static String getMessageName(final Object message) {
        return message.getClass().getSimpleName();
    }
}
