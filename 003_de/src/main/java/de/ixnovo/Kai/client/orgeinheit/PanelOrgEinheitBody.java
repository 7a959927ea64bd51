/*
 * Fills the scroll area with one row per DtaOrgEinheit key of context.tableValues, in the map's
 * iteration order. Beneath each entry found in context.openLines, it adds one row per DtaBereich
 * in that entry's list. Every row gets action ";GO" and is registered under a key built from
 * trimmed key fields in braces.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

class PanelOrgEinheitBody extends B2CustScrollPanel
{
   static int[] myColumns = {1};
   static int[] myRows = {1};

   public PanelOrgEinheitBody(int x, int y, int width, int height, ContextOrgEinheit context)
   {
      super(x, y, width, height, myRows, myColumns, 12, 1, context);
      // shaded is flipped before each row is built, so the first row gets false and all following
      // rows alternate, child rows included.
      boolean shaded = true;
      int lineCount = 0;
      for (DtaOrgEinheit dtaOrgEinheit : context.tableValues.keySet())
      {
         String key = "{" + dtaOrgEinheit.getBucKr().trim() + "-" + 
                            dtaOrgEinheit.pKey.orgeinheit.getContent().trim() + 
                            "}";
         registerItem("pnlOrgEinheitZeile"+key, 
                      new PanelOrgEinheitZeile(0, lineCount, 1, 1, dtaOrgEinheit, key, shaded = !shaded, context)).defineAction(";GO");
         lineCount++;
         if (context.openLines.contains(dtaOrgEinheit))
            {
            for (DtaBereich dtaBereich : context.tableValues.get(dtaOrgEinheit))
               {
               key = "{" + dtaBereich.getBucKr().trim() + "-" + 
                                  dtaBereich.pKey.orgEinheitKey.orgeinheit.getContent().trim() + "-" +
                                  dtaBereich.pKey.bereich.getContent().trim() + 
                                  "}";
               registerItem("pnlBereichZeile"+key, 
                            new PanelBereichZeile(0, lineCount, 1, 1, dtaBereich, key, shaded = !shaded, context)).defineAction(";GO");
               lineCount++;
               }
            }
         }
      // Keeps at least 12 rows: three entries with one open entry holding two children give
      // lineCount 5, which still yields 12 rows.
      setRows(Math.max(lineCount, 12));
      setBorder(new LineBorder(Color.darkGray));
      setContextID("PanelOrgEinQry_SCROL_singleMark");
   } // konstruktor
}
