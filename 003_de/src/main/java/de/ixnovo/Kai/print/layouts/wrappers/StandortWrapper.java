/*
 * Immutable row of a location listing: Buckr, three location levels, description, bold flag and
 * the info pairs for that location.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import java.util.List;

public class StandortWrapper {
    private final String buckr;
    private final String s1;
    private final String s2;
    private final String s3;
    private final String bez;
    private final Boolean isFett;
    private final List<InfoWrapper> info;

    public StandortWrapper(String buckr, String s1, String s2, String s3, String bez, Boolean isFett, List<InfoWrapper> info) {
        this.buckr = buckr;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.bez = bez;
        this.isFett = isFett;
        this.info = info;
    }

    public String getBuckr() {
        return buckr;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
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
