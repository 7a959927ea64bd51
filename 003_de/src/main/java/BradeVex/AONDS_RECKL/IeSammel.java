/*
 * Lookups map ABA and ABB IDs to ABC and ABD and add SA- to fields not starting with SA. E.g.
 * ABA-1 with GK09-BELNUM becomes ABC-1 with SA-GK09-BELNUM.
 */
package BradeVex.AONDS_RECKL;

public class IeSammel extends IeBeleg {
    @Override
    public String content(String linID, String fieldName) throws Exception {
        return super.content(
                linID.startsWith("ABA") ? "ABC" + linID.substring(3) :
                        linID.startsWith("ABB") ? "ABD" + linID.substring(3) :
                        linID,
                        fieldName.startsWith("SA") ? fieldName : "SA-" + fieldName);
    }
}
