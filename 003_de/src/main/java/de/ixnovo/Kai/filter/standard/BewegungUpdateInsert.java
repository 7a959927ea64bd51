/*
 * Runs the movement import, then asks the server with a BEWGET request whether a movement with the
 * built key exists, choosing per row between update and insert.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;

public class BewegungUpdateInsert extends Bewegung
{
    @Override
    public Object[] processImportRecord(final Object record) throws Exception
    {
        final Object[] result = super.processImportRecord(record);
        final DialogController dc = DialogController.getInstance();
        final B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getBewKReq);
        final B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getBewKResp);
        final DtaBewegungen dtaBewegungen = (DtaBewegungen) result[0];
        req.pKey.copyFrom(dtaBewegungen.pKey);
        // Return code 0 makes the row an update ("IUPD") and 1 an insert ("IWRT"). Any other code
        // rejects it with the inventory number, rubric-lfdnr and the server message.
        final int rc = dc.con.anfragen3("BEWGET", "IANZ", req, resp);
        if (rc == 0)
        {
            result[2] = "IUPD";
        }
        else if (rc == 1) {result[2] = "IWRT";}
        else
        {
            throw new ImportException(dtaBewegungen.pKey.invPKey.nummer.getContent(), dtaBewegungen.pKey.rubrik.getContent().trim() + "-" + dtaBewegungen.pKey.lfdnr.getContent() + " " + dc.con.getMessage());
        }
        return result;
    }

    @Override
    public String getImportName()
    {
        return "Bewegungen Neuanlage & Veränderung";
    }

    @Override
    public int getImportMode()
    {
        return INSERT | UPDATE;
    }
}
