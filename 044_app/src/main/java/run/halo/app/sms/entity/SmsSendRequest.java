package run.halo.app.sms.entity;

import lombok.Data;

/**
 * A request to send a code to a phone number, for signing in, signing up or changing the phone.
 */
@Data
public class SmsSendRequest {

    private String phoneNum;

    private SendType sendType;

    public enum SendType {
        login,
        sign,
        modify
    }
}
