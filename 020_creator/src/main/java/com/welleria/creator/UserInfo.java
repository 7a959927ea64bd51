package com.welleria.creator;

import lombok.Value;

/**
 * The tokens a sign-in gives.
 */
@Value
public class UserInfo {
    String accessToken;
    String refreshToken;
    String idToken;
}
