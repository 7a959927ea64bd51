package com.elverel.utils.logging;

//If the exception is within com.vallalor for the stack frames, they will be kept
public class TableauPackageOnlyStrategy implements IStackTraceLoggingStrategy {
    /**
     * Matched with contains, so a frame mentioning "com.vallalor" anywhere on the line is kept,
     * including "com.elverel".
     */
    private static final String TABLEAU_PACKAGE_PREFIX = "com.vallalor";

    @Override
    public String formatExceptionStackTrace(final Throwable ex) {
        return StackTraceFilter.filterStackTraceByPackagePrefix(ex, TABLEAU_PACKAGE_PREFIX);
    }
}
