package run.halo.app.sms.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer of the SMS endpoints: a status code and a message.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SmsSendResp {

    private Integer code;

    private String message;
}
