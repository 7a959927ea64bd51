/*
 * Public-field state for the user query dialog, created with the DialogController singleton and
 * benutzerQry.xml. The user table model is paired with a TableRowSorter and a BenutzerRowFilter.
 * That filter reads the filter string from this same object on every row test, so a changed filter
 * applies the next time the sorter filters.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.Map;

import javax.swing.table.TableRowSorter;

/**
 * Kontext für den Benutzer-Dialog 'benutzerQry.xml'.
 */
public class ContextBenutzerQry extends B2XmlContext {
    public User adminUser;
    public Mandant mandant;

    // Füllen des Benutzer-Dialogs
    public XmlTableModel<User> model;
    public TableRowSorter<XmlTableModel<User>> rowSorter;
    public BenutzerRowFilter rowFilter;
    /**
     * Null or blank shows all users; any other text is matched case-insensitively as a substring
     * by BenutzerRowFilter.
     */
    public String filter;
    public boolean isGlobalAdmin;
    public Mandant selectedMandant;
    public User selectedValue;
    public Map<String, Mandant> manMap;
    public Map<String, Map<String, Buchungskreis>> bucKrMap;
    public ServiceException exception;

    // Schaltflächen, Felder einblenden
    public boolean isLdapEnabled;
    /**
     * Seven buttons (show, insert, update, delete, import, export, print) each have one Visible
     * and one Enabled flag.
     */
    public boolean isBtnShowUserVisible;
    public boolean isBtnInsertUserVisible;
    public boolean isBtnUpdateUserVisible;
    public boolean isBtnDeleteUserVisible;
    public boolean isBtnImportUserVisible;
    public boolean isBtnExportUserVisible;
    public boolean isBtnPrintUserVisible;
    public boolean isBtnShowUserEnabled;
    public boolean isBtnInsertUserEnabled;
    public boolean isBtnUpdateUserEnabled;
    public boolean isBtnDeleteUserEnabled;
    public boolean isBtnImportUserEnabled;
    public boolean isBtnExportUserEnabled;
    public boolean isBtnPrintUserEnabled;

    public ContextBenutzerQry() {
        super(DialogController.getInstance(), "benutzerQry.xml");
    }
}
