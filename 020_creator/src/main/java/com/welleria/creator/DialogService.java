package com.welleria.creator;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.stereotype.Component;

/**
 * Dialogs shown from the prompt panel.
 */
@Component
public class DialogService {
    private final ObjectFactory<AlertBuilder> alerts;
    private final LicenseDialog licenseDialog;

    public DialogService(ObjectFactory<AlertBuilder> alerts, LicenseDialog licenseDialog) {
        this.alerts = alerts;
        this.licenseDialog = licenseDialog;
    }

    /**
     * Asks an unlicensed user to buy a licence, then opens the licence dialog.
     */
    public void showUpgradeDialog() {
        alerts.getObject().create("message.upgrade").show();
        licenseDialog.show();
    }
}
