/*
 * Public-field state for the permission dialog, built as an internal frame from berechtigung.xml
 * through the DialogController singleton. It holds the Permission being edited, the selected
 * Mandant and Buchungskreis with their lookup maps, and an Integer-keyed map of string attribute
 * maps.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;
import java.util.Map;

public class ContextBerechtigung extends B2XmlInternalFrameContext {
    public Mandant mandant;
    public Permission editValue;
    public Mandant selectedMandant;
    public Buchungskreis selectedBuckr;
    public Map<String, Mandant> manMap;
    public Map<String, Map<String, Buchungskreis>> bucKrMap;
    public Map<Integer, Map<String, String>> berechtigungsAttribute;
    public List<Permission> permList;
    public boolean isGlobal;
    public boolean isCbxBuckrEnabled;

    public ContextBerechtigung() {
        super(DialogController.getInstance(), "berechtigung.xml");
    }
}
