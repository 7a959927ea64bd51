/*
 * Root of the line tree: ABAA-1 or ABCA-1 starts a new IeVorgang, later ABAA or ABCA lines go to
 * it, and all other lines are kept here.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Vector;

public class IeBeleg extends Ie {
    private IeVorgang currentIeVorgang;
    public Vector<IeVorgang> vorgangs = new Vector();

    @Override
    void addLine(B2LineNDS lin) {
        // The -1 opener must come before its follow-up lines, which are sent to currentIeVorgang.
        if (lin.getID().equals("ABAA-1") || lin.getID().equals("ABCA-1")) {
            currentIeVorgang = new IeVorgang(this);
            vorgangs.add(currentIeVorgang);
            currentIeVorgang.addLine(lin);
        } else if (lin.getID().startsWith("ABAA") || lin.getID().startsWith("ABCA")) {
            currentIeVorgang.addLine(lin);
        } else {
            lines.put(lin.getID(), lin);
        }
    }

    /**
     * Joins three ABA-1 fields with underscores; a missing field leaves its part empty.
     */
    String getBelegString() throws Exception {
        return content("ABA-1","GK09-BELKRE") + "_" +
                content("ABA-1", "GK09-NUMKRE") + "_" +
                content("ABA-1", "GK09-BELNUM");
    }
}
