/*
 * Holds one row of the type printout: buckr, type and subtype codes, text, bold flag, info lines
 * and free-field definitions, with the search field numbers derived from those definitions in the
 * constructor.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import de.ixnovo.Kai.pojo.FreifeldDef;

import java.util.List;

public class TypWrapper {

    private final String buckr;
    private final String ht;
    private final String ut;
    private final String bez;
    private final Boolean isFett;
    private final List<InfoWrapper> info;
    private final List<Integer> suchfeldNrList;
    private final List<FreifeldDef> freifeldDefList;

    public TypWrapper(String buckr, String ht, String ut, String bez, Boolean isFett, List<InfoWrapper> info, List<FreifeldDef> freifeldDefList) {
        this.buckr = buckr;
        this.ht = ht;
        this.ut = ut;
        this.bez = bez;
        this.isFett = isFett;
        this.info = info;
        this.freifeldDefList = freifeldDefList;
        // Keeps, in definition order, each non-null suchfeldnr above zero, duplicates included;
        // numbers 2, null, 0, 5 give [2, 5]. freifeldDefList must not be null.
        this.suchfeldNrList = freifeldDefList
                .stream()
                .filter(fid -> fid.getSuchfeldnr() != null && fid.getSuchfeldnr() > 0)
                .map(f -> f.getSuchfeldnr())
                .toList();
    }

    public String getBuckr() {
        return buckr;
    }

    public String getHt() {
        return ht;
    }

    public String getUt() {
        return ut;
    }

    public String getBez() {
        return bez;
    }

    public Boolean getFett() {
        return isFett;
    }

    /**
     * True when at least one info line exists; a null info list would throw NullPointerException
     * here.
     */
    public Boolean getMitinfo() {
        return !info.isEmpty();
    }

    public List<InfoWrapper> getInfo() {
        return info;
    }

    public List<Integer> getSuchfeldnrlist() {
        return suchfeldNrList;
    }

    public List<FreifeldDef> getFreifelddeflist() {
        return freifeldDefList;
    }
}
