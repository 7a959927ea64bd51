// Stand-in for the install4j runtime (not served): thrown when the user cancels a step.
package com.install4j.api.context;

public class UserCanceledException extends Exception {

    public UserCanceledException(String message) {
        super(message);
    }
}
