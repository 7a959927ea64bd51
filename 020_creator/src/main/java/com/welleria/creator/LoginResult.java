/*
 * Holds either a success with its UserInfo and a null errorMessage, or a failure with its message
 * and a null userInfo. The private constructor leaves the two factories as the only way to build
 * one.
 */
package com.welleria.creator;

import lombok.Getter;

/**
 * The outcome of a browser sign-in: the user's tokens, or an error message.
 */
@Getter
public class LoginResult {
    private final boolean success;
    private final UserInfo userInfo;
    private final String errorMessage;

    private LoginResult(boolean success, UserInfo userInfo, String errorMessage) {
        this.success = success;
        this.userInfo = userInfo;
        this.errorMessage = errorMessage;
    }

    public static LoginResult success(UserInfo userInfo) {
        return new LoginResult(true, userInfo, null);
    }

    public static LoginResult failure(String errorMessage) {
        return new LoginResult(false, null, errorMessage);
    }
}
