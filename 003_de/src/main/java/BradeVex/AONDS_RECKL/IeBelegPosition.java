/*
 * Keeps a position's own lines and splits ABAAAAAA groups into IeRatenbuchung and ABAAAABB groups
 * into IeNebenbuchung, each started by its -1 line.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Vector;

public class IeBelegPosition extends Ie {
    private IeRatenbuchung currentIeRatenbuchung;
    public Vector<IeRatenbuchung> ratenbuchungs = new Vector();
    private IeNebenbuchung currentIeNebenbuchung;
    public Vector<IeNebenbuchung> nebenbuchungs = new Vector();
    @Override
    void addLine(B2LineNDS lin) {
        // Each group needs its -1 line first. Other ABAAAAB lines passed on by IeKassenzeichen,
        // such as ABAAAABA, stay in this node.
        if(lin.getID().equals("ABAAAAAA-1")) {
            currentIeRatenbuchung = new IeRatenbuchung();
            ratenbuchungs.add(currentIeRatenbuchung);
            currentIeRatenbuchung.addLine(lin);
        } else if(lin.getID().startsWith("ABAAAAAA")) {
            currentIeRatenbuchung.addLine(lin);
        } else if(lin.getID().equals("ABAAAABB-1")) {
            currentIeNebenbuchung = new IeNebenbuchung();
            nebenbuchungs.add(currentIeNebenbuchung);
            currentIeNebenbuchung.addLine(lin);
        } else if(lin.getID().startsWith("ABAAAABB")) {
            currentIeNebenbuchung.addLine(lin);
        } else {
            lines.put(lin.getID(),lin);
        }
    }
}
