/*
 * Node without children that keeps every line by its ID.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

public class IeGlobal extends Ie {
    @Override
    void addLine(B2LineNDS lin) {
        lines.put(lin.getID(),lin);
    }

}
