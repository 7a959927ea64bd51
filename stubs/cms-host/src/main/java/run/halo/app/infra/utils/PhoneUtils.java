// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra.utils;

public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** Keeps the first three and last four digits: 13812345678 becomes 138****5678. */
    public static String maskMobilePhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "*".repeat(phone.length() - 7)
            + phone.substring(phone.length() - 4);
    }
}
