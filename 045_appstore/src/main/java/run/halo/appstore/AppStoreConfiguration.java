package run.halo.appstore;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import run.halo.app.extension.ExtensionClient;
import run.halo.appstore.license.ActivationReconciler;
import run.halo.appstore.license.LicenseService;

/**
 * Registers the Activation reconciler; the host starts a controller for each Reconciler bean.
 */
@Configuration(proxyBeanMethods = false)
public class AppStoreConfiguration {

    @Bean
    ActivationReconciler activationReconciler(ExtensionClient client,
        LicenseService licenseService) {
        return new ActivationReconciler(client, licenseService);
    }
}
