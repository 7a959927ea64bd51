/*
 * Turns an exception into stack-trace text; TableauPackageOnlyStrategy keeps only frames that
 * mention a fixed package prefix.
 */
package com.elverel.utils.logging;

public interface IStackTraceLoggingStrategy {
    String formatExceptionStackTrace(Throwable exception);
}
