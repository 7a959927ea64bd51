package run.halo.appstore.license;

import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * Reads from an installed app's annotations whether the app is paid and so needs a license.
 */
public final class InstalledPaymentModelPolicy {

    /**
     * Annotation key; a value other than "free" (ignoring case and surrounding whitespace) means
     * the app is paid. A missing or blank value means free.
     */
    public static final String PAYMENT_MODEL = "store.halo.run/payment-model";

    private InstalledPaymentModelPolicy() {
    }

    public static boolean requiresLicense(@Nullable Map<String, String> annotations) {
        var model = annotations == null ? null : annotations.get(PAYMENT_MODEL);
        return model != null && !model.isBlank() && !"free".equalsIgnoreCase(model.trim());
    }
}
