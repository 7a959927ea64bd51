/*
 * Lays out a scrolling form from an XML layout document. The constructor loads the document named
 * by context.xmlFileName, and createDisplayLine then walks it depth-first, registering sub-panels
 * or controls at a running row position and returning the next free position. Field elements
 * become PanelAnlFieldZeile rows. In the format dialog, heading, line, text and button elements
 * add their own panels and spacing; in any other dialog they are only descended into. The final
 * position sizes the scroll area, which never shrinks below visibleLines * 10.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

public class PanelAnlFields extends B2CustScrollPanel {
    
    static int[] myColumns = {1,98,4};
    static int[] myRows = {1};
    
    /**
     * Returns the position after everything generated for e and its descendants. Callers must
     * chain this result into the next call, because each element is placed at the position it
     * receives. Starting at 2, one visible field is placed at 2 and the method returns 14.
     */
    public int createDisplayLine(Element e,
                                 int line,
                                 int origin,
                                 ContextAnlDlg context) {

        int result = line;
        String atName = e.getName();
        if (atName.equals("feld")) {
            String atFeld = e.getAttributeValue("name");
            // Only field names beginning with "A" are considered. Other names, and names missing
            // from context.mAtf, add nothing and leave the position unchanged.
            if (atFeld.startsWith("A")) {
                AnlTabField atf = context.mAtf.get(atFeld);
                if (atf != null) {
                    String mode;
                    if (context.formatDlg)
                        mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atf,origin,context.mAtf);
                    else
                        mode = atf.getMode(origin);
                    // When context.mode is not 1, a field whose data item has no database field
                    // name is forced to mode "A" and skipped.
                    if ((atf.getDataItem().getDbFieldName() == null ||
                            atf.getDataItem().getDbFieldName().length() == 0) &&
                            context.mode != 1)
                            mode = "A";
                    if (! mode.equals("A")) {
                        registerItem(new PanelAnlFieldZeile(1, result, 1, 10,
                                atf, origin, context));
                        result += 12;
                    }
                }
            }
        }
        else {
            if (context.formatDlg) {
                if (atName.equals("head1")) {
                    registerItem(new PanelAnlH1Zeile(1, result, 1, 15,
                            e.getAttributeValue("text",""), e, origin, context));
                    result += 17;
                }
                else if (atName.equals("head2")) {
                    // A head2 caption adds 15 rows before the field row. Starting at 2, the label
                    // goes at 5, the rule at 12 and the field row at 17. If that row has fields,
                    // the position ends at 32.
                    String caption = e.getAttributeValue("text");
                    if (caption != null) {
                        result += 3;
                        registerItem("lblAnlTabFieldHead2{"+caption.trim()+"}",
                                new B2CustPlainText2(1, result, 1, 10,
                                caption, 1, context));
                        result += 7;
                        registerItem(new B2CustHorizontalLine(1, result, 1, context));
                        result += 5;
                    }
                    // PanelAnlH2Zeile reports through this one-element array whether it drew any
                    // field. A row without drawn fields is built but never registered and takes no
                    // space.
                    boolean[] hasFields = {false};
                    B2ScreenItem p;
                    p = new PanelAnlH2Zeile(1, result, 1, 15, e, null, origin, context, hasFields);
                    if (hasFields[0]) {
                        registerItem(p);
                        result += 15;
                    }
                }
                else if (atName.equals("head3")) {
                    // Unlike head2, head3 passes its text to the row as its label instead of
                    // drawing a separate caption and rule.
                    boolean[] hasFields = {false};
                    B2ScreenItem p = new PanelAnlH2Zeile(1, result, 1, 15, e,
                            e.getAttributeValue("text"), origin, context, hasFields);
                    if (hasFields[0]) {
                        registerItem(p);
                        result += 15;
                    }
                 }
                else if (atName.equals("line")) {
                    String caption = e.getAttributeValue("text");
                    if (caption != null) {
                        result += 3;
                        registerItem("lblAnlTabFielText{"+caption.trim()+"}",
                                new B2CustPlainText3(1, result, 1, 10,
                                caption, 1, context));
                        result += 7;
                    }
                    registerItem(new B2CustHorizontalLine(1, result, 1, context));
                    result += 5;
                }
                else if (atName.equals("text1")) {
                    result += 5;
                    registerItem("lblAnlTabFieldText1{"+e.getAttributeValue("text","")+"}",
                            new B2CustPlainText2(1, result, 1, 10,
                            e.getAttributeValue("text",""), 1, context));
                    result += 10;
                }
                else if (atName.equals("text2")) {
                    result += 5;
                    registerItem(new PanelAnlT2Zeile(1, result, 1, 10,
                            e.getAttributeValue("text",""), context));
                    result += 10;
                }
                else if (atName.equals("button")) {
                    registerItem("lblAnlTabFieldButton{"+e.getAttributeValue("caption")+"}",
                        new B2CustButton(1, result, 1, 10,
                                e.getAttributeValue("caption"),3,3,context)
                            )
                        .defineAction(e.getAttributeValue("action"));
                    result += 12;
                }
                else {
                    // Unrecognised elements in the format dialog act as containers, and their
                    // children are laid out in document order at successive positions.
                    List<Element> l = e.getChildren();
                    Iterator<Element> it = l.iterator();
                    while (it.hasNext()) {
                        result = createDisplayLine(it.next(),result,origin,context);
                    }
                }
            }
            else {
                // Outside the format dialog, every non-field element, headings included, is only
                // descended into, so its fields still appear as ordinary full rows.
                List<Element> l = e.getChildren();
                Iterator<Element> it = l.iterator();
                while (it.hasNext()) {
                    result = createDisplayLine(it.next(),result,origin,context);
                }
            }
        }
        return result;
    }

    public PanelAnlFields(int x,
                          int y,
                          int width,
                          int height,
                          int visibleLines,
                          int origin,
                          ContextAnlDlg context) {
        super(x,y,width,height,myRows,myColumns,visibleLines*10, 3, context);
        Document doc = XML.getAnlTabDocument(AnlBuProxy.getInstance().getApplID(),context.xmlFileName);
        Element rootElement = doc.getRootElement();
        int result = 2;
        result = createDisplayLine(rootElement,result,origin,context);
        // The row count is at least visibleLines * 10: 20 visible lines give 200 rows even if the
        // content ends at 150.
        setRows(Math.max(result,visibleLines*10));
        setUnitIncrement(18);
        setContextID("PanelAnlFields_SCROLA");
    }

}
