/*
 * ABAAA-1 opens an IePerson, deeper ABAAA lines go to the current person, and other lines stay
 * here. The owning IeBeleg only decides how content looks lines up.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Vector;

public class IeVorgang extends Ie {
    private IePerson currentIePerson;
    public Vector<IePerson> persons = new Vector();
    private IeBeleg ieBeleg;

    IeVorgang(IeBeleg ieBeleg) {
        this.ieBeleg = ieBeleg;
    }

    @Override
    void addLine(B2LineNDS lin) {
        if (lin.getID().equals("ABAAA-1")) {
            currentIePerson = new IePerson();
            persons.add(currentIePerson);
            currentIePerson.addLine(lin);
        } else if (lin.getID().startsWith("ABAAA")) {
            currentIePerson.addLine(lin);
        } else {
            lines.put(lin.getID(), lin);
        }
    }

    @Override
    public String content(String linID, String fieldName) throws Exception {
        // Under an IeSammel, IDs are mapped as there, e.g. ABAA-1 to ABCA-1, which fits the ABCA
        // lines routed here. SA- is always added, even to fields already starting with SA.
        if (ieBeleg instanceof IeSammel) {
            return super.content(
                    linID.startsWith("ABA") ? "ABC" + linID.substring(3) :
                            linID.startsWith("ABB") ? "ABD" + linID.substring(3) :
                                    linID,
                    "SA-" + fieldName);
        } else {
            return super.content(linID,fieldName);
        }
    }
}
