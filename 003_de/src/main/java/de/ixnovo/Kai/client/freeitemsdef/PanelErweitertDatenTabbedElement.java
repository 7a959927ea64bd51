/*
 * Tab content that wraps PanelErweitertDatenBody, so the same note editor serves both the
 * free-field dialog and an asset tableau field.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

public class PanelErweitertDatenTabbedElement extends B2CustTabbedElement
{

    static int[] myColumns = {100};
    static int[] myRows = {100};

    public PanelErweitertDatenTabbedElement(ContextFid context)
    {
        super(myRows, myColumns, context);

        registerItem(new PanelErweitertDatenBody(0, 0, 1, 1, context));

    }

    /** The note of an asset tableau field (client.anl). */
    public PanelErweitertDatenTabbedElement(de.ixnovo.Kai.client.anl.ContextAnlTabField context)
    {
        super(myRows, myColumns, context);

        // Reads the note and mode from this context's editItem and mode fields, which must be set
        // before construction.
        registerItem(new PanelErweitertDatenBody(0, 0, 1, 1, context.editItem.data.bemerkung, context.mode, context));
    }

}
