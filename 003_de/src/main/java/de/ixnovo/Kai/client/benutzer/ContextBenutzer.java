/*
 * Public-field state for the user-information dialog, created with the DialogController singleton
 * and benutzer.xml. It keeps editValue beside origValue, origPermList, and origManMap and
 * origBuckrMap beside manMap and bucKrMap. It also holds the Permission table model with its
 * selectedValue, and a set of Visible and Enabled flags for fields and buttons.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.List;
import java.util.Map;

/**
 * Kontext für den Dialog 'Benutzer-Information' ('benutzer.xml').
 */
public class ContextBenutzer extends B2XmlContext {
    public Mandant mandant;
    public User adminUser;

    // Benutzer sichern
    public User editValue;
    public User origValue;
    public List<Permission> origPermList;
    public String cryptedPassword;
    public Map<String, User> permissionParentMap;
    public XmlTableModel<Permission> model;
    public Permission selectedValue;

    // für Mandant und Buchungskreis (alt und neu für Änderungsfeststellung)
    public Map<String, Mandant> origManMap;
    /**
     * Nested by two string keys down to a Buchungskreis, the same shape as bucKrMap.
     */
    public Map<String, Map<String, Buchungskreis>> origBuckrMap;

    public Map<String, Mandant> manMap;
    public Map<String, Map<String, Buchungskreis>> bucKrMap;

    // Schaltflächen, Felder einblenden
    public boolean isGlobal;
    public boolean isLdapEnabled;
    public boolean isEdtNameEnabled;
    public boolean isEdtEMailEnabled;
    public boolean isBtnChangePwdVisible;
    public boolean isLastLoginVisible;
    public boolean isLoginResetVisible;
    public boolean isBtnLoginResetVisible;
    public boolean isPermissionParentVisible;
    public boolean isPermissionParentEnabled;
    public boolean isBtnShowPermVisible;
    public boolean isBtnShowPermEnabled;
    public boolean isBtnInsertPermVisible;
    public boolean isBtnInsertPermEnabled;
    public boolean isBtnUpdatePermVisible;
    public boolean isBtnUpdatePermEnabled;
    public boolean isBtnDeletePermVisible;
    public boolean isBtnDeletePermEnabled;

    public ContextBenutzer() {
        super(DialogController.getInstance(), "benutzer.xml");
    }
}
