// Stand-in for the engine's JNI wrapper: the error the engine reports.
package com.syveno.generic.poker.jni;

public class InternalPokerException extends Exception {

    public InternalPokerException(String message) {
        super(message);
    }
}
