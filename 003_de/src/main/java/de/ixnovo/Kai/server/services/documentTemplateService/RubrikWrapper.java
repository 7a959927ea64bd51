/*
 * Holds the fields of one rubrik for a template, keyed by field name in insertion order, and
 * records whether any field has a value.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Kai.pojo.Rubrik;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RubrikWrapper {
    private final String name;
    private final String bez;
    private final Map<String, FeldWrapper> fwMap;
    private boolean hasValues;

    public RubrikWrapper(Rubrik rubrik) {
        this.name = rubrik.getRubrik();
        this.bez = rubrik.getBezeichnung();
        this.fwMap = new LinkedHashMap<>();
        this.hasValues = false;
    }

    public void add(FeldWrapper fw) {
        fwMap.put(fw.getName(), fw);
        // Once a non-empty field is added the flag stays true, even if a later field with the same
        // name replaces it.
        hasValues |= !fw.getLeer();
    }

    public boolean hasValues() {
        return hasValues;
    }

    public String getName() {
        return name;
    }

    public String getBez() {
        return bez;
    }

    public FeldWrapper getF(String name) {
        return fwMap.get(name);
    }

    public Object getFw(String name) {
        // A missing name yields null, because instanceof is false for null.
        Object result = fwMap.get(name);
        if (result instanceof FeldWrapper) {
            return ((FeldWrapper) result).getWert();
        }
        return null;
    }

    public Collection<FeldWrapper> getFelder() {
        return fwMap.values();
    }

    public Collection<FeldWrapper> getFelder(boolean onlyFilled) {
        // With onlyFilled false every field is returned. toList() gives an unmodifiable list,
        // while getFelder() returns the map's live values view.
        return fwMap.values().stream().filter(f -> !onlyFilled || ! f.getLeer()).toList();
    }
}
