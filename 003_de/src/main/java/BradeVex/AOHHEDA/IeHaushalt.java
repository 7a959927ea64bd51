/*
 * Groups IeAnordnung records under the key items mandant, haushalt and hhJahr, which are read from
 * SK0903 and SK0911 lines. addMember attaches records and sets their parent back to this
 * household. setFirstElement and setNextElement walk them through the single element cursor, and
 * computeSummen totals them by delegating to each record.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

public class IeHaushalt extends B2InfoElement {

    public B2LayoutDef layoutDef;
    public Vector members;
    public int nextMemberIndex;
    /**
     * Current record of the walk. It is null when the list is empty or the walk has passed the
     * last member.
     */
    public IeAnordnung element;

    public B2DataElementKeyItem mandant;
    public B2DataElementKeyItem haushalt;
    public B2DataElementKeyItem hhJahr;

    public IeHaushalt(B2LayoutDef ld)
    {
        mandant = new B2DataElementKeyItem(3);
        haushalt = new B2DataElementKeyItem(3);
        hhJahr = new B2DataElementKeyItem(5);

        members = new Vector();

        layoutDef = ld;
    }

    public void analyseLineSK0903(B2LineEDA lin) throws Exception
    {
        hhJahr.fromExternalString(lin.getFieldContent("010"));
    }

    public void analyseLineSK0911(B2LineEDA lin) throws Exception
    {
        mandant.fromExternalString(lin.getFieldContent("060"));

        haushalt.fromExternalString(lin.getFieldContent("065"));
    }

    /**
     * Resets the cursor and loads the first record. Nested walks over the same household share
     * this cursor and disturb each other.
     */
    public void setFirstElement() {
        nextMemberIndex = 0;
        setNextElement();
    }

    public void setNextElement() {
        if (nextMemberIndex < members.size()) {
            element = (IeAnordnung) members.get(nextMemberIndex);
            nextMemberIndex++;
        } else {
            element = null;
        }
    }

    /**
     * The same record added twice is listed twice, and computeSummen then runs on it twice.
     */
    public void addMember(IeAnordnung ieAnordnung) {
        members.add(ieAnordnung);
        ieAnordnung.parent = this;
    }

    /**
     * Each record adds onto its own sumBetrag without resetting it, so this should run once per
     * household.
     */
    public void computeSummen() throws Exception
    {
        for(int i=0; i<members.size(); i++)
        {
            IeAnordnung ieAnordnung = (IeAnordnung)members.get(i);
            ieAnordnung.computeSummen();
        }
    }

}
