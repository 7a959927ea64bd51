/*
 * ABAAAA-1 opens an IeKassenzeichen, and every deeper ABAAAA line down to the Raten- and
 * Nebenbuchung lines goes to the current one. The rest stay with the person.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Vector;

public class IePerson extends Ie {
    private IeKassenzeichen currentIeKassenzeichen;
    public Vector<IeKassenzeichen> kassenzeichens = new Vector();

    @Override
    void addLine(B2LineNDS lin) {
        if(lin.getID().equals("ABAAAA-1")) {
            currentIeKassenzeichen = new IeKassenzeichen();
            kassenzeichens.add(currentIeKassenzeichen);
            currentIeKassenzeichen.addLine(lin);
        } else if(lin.getID().startsWith("ABAAAA")) {
            currentIeKassenzeichen.addLine(lin);
        } else {
            lines.put(lin.getID(),lin);
        }
    }
}
