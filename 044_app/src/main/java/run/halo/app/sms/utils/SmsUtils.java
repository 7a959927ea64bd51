package run.halo.app.sms.utils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

import org.springframework.web.server.ServerWebExchange;

/**
 * Phone number checks, code generation and the request locale of the SMS endpoints.
 */
public final class SmsUtils {

    /**
     * Mainland mobile numbers, optionally with +86 / 0086, or international numbers in E.164
     * form.
     */
    private static final Pattern PHONE =
        Pattern.compile("^(?:(?:\\+|00)86)?1[3-9]\\d{9}$|^\\+[1-9]\\d{6,14}$");

    private static final SecureRandom RANDOM = new SecureRandom();

    private SmsUtils() {
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * A numeric code of the given length (6 when unset).
     */
    public static String generateTokenCode(Integer length) {
        int size = length == null || length < 1 ? 6 : length;
        var code = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    public static Locale getLocale(ServerWebExchange exchange) {
        var locale = exchange.getLocaleContext().getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }
}
