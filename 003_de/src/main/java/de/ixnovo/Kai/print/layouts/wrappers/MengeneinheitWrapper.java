/*
 * Immutable row for the units-of-measure listing: Buckr (left empty by Mengeneinheiten when it
 * equals the current one), unit, description and a bold flag.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

public class MengeneinheitWrapper {
    private final String buckr;
    private final String me;
    private final String bez;
    private final Boolean isFett;

    public MengeneinheitWrapper(String buckr, String me, String bez, Boolean isFett) {
        this.buckr = buckr;
        this.me = me;
        this.bez = bez;
        this.isFett = isFett;
    }

    public String getBuckr() {
        return buckr;
    }

    public String getMe() {
        return me;
    }

    public String getBez() {
        return bez;
    }

    public Boolean getFett() {
        return isFett;
    }
}
