/*
 * ABAAAAA-1 starts a new IeBelegPosition, later ABAAAAA and ABAAAAB lines go to the current one,
 * and the rest stay here.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Vector;

public class IeKassenzeichen extends Ie {
    private IeBelegPosition currentIeBelegPosition;
    public Vector<IeBelegPosition> belegPositions = new Vector();

    @Override
    void addLine(B2LineNDS lin) {
        if(lin.getID().equals("ABAAAAA-1")) {
            currentIeBelegPosition = new IeBelegPosition();
            belegPositions.add(currentIeBelegPosition);
            currentIeBelegPosition.addLine(lin);
        } else if(lin.getID().startsWith("ABAAAAA") || lin.getID().startsWith("ABAAAAB")) {
            currentIeBelegPosition.addLine(lin);
        } else {
            lines.put(lin.getID(),lin);
        }
    }
}
