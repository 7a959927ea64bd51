/*
 * Immutable row of the organisational units listing, either a unit (oe set, be empty, bold) or a
 * Bereich (oe empty, be set, not bold) as OrgEinheiten fills it, with its list of info pairs.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import java.util.List;

public class OrgEinheitWrapper {
    private final String buckr;
    private final String oe;
    private final String be;
    private final String bez;
    private final Boolean isFett;
    private final List<InfoWrapper> info;

    public OrgEinheitWrapper(String buckr, String oe, String be, String bez, Boolean isFett, List<InfoWrapper> info) {
        this.buckr = buckr;
        this.oe = oe;
        this.be = be;
        this.bez = bez;
        this.isFett = isFett;
        this.info = info;
    }

    public String getBuckr() {
        return buckr;
    }

    public String getOe() {
        return oe;
    }

    public String getBe() {
        return be;
    }

    public String getBez() {
        return bez;
    }

    public Boolean getFett() {
        return isFett;
    }

    /**
     * True when at least one info pair exists; info must not be null here.
     */
    public Boolean getMitinfo() {
        return !info.isEmpty();
    }

    public List<InfoWrapper> getInfo() {
        return info;
    }
}
