package smart.outlet.smartoutlet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Points the UrlConstants base URLs at the outlet API named by the settings outlet.base-url
 * (login, OTP, insurance) and outlet.base-url2 (balance, banks, reports); an empty setting keeps
 * the URL written in UrlConstants.
 */
@Component
public class OutletApiSettings {

    public OutletApiSettings(@Value("${outlet.base-url:}") String baseUrl,
                             @Value("${outlet.base-url2:}") String baseUrl2) {
        if (!baseUrl.isEmpty()) {
            UrlConstants.getInstance().BASEURL = baseUrl;
        }
        if (!baseUrl2.isEmpty()) {
            UrlConstants.getInstance().BASEURL2 = baseUrl2;
        }
    }
}
