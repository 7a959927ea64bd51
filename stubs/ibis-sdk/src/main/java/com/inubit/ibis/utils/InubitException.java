// Stand-in for the BPM server's plugin SDK: the error a plugin reports.
package com.inubit.ibis.utils;

public class InubitException extends Exception {

    public InubitException(String message) {
        super(message);
    }

    public InubitException(String message, Throwable cause) {
        super(message, cause);
    }
}
