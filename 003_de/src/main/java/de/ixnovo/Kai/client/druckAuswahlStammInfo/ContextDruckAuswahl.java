/*
 * Holds the state of the print selection dialog, which is built from druckAuswahl.xml: the mitInfo
 * checkbox, the preview title and a function that builds the layout.
 */
package de.ixnovo.Kai.client.druckAuswahlStammInfo;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.javaPrint.B2LayoutDef;

import org.springframework.util.function.ThrowingFunction;

/**
 *  The context of the print selection dialog.
 */
public class ContextDruckAuswahl extends B2XmlInternalFrameContext {

    public B2DataElementBooleanItem mitInfo;
    public String preViewTitel;
    /**
     * Receives the mitInfo checkbox value and returns the layout to preview.
     */
    public ThrowingFunction<Boolean,B2LayoutDef> layoutDefFunc;

    /**
     * Instantiates a new  context class.
     */
    public ContextDruckAuswahl() throws Exception {
        super(DialogController.getInstance(), "druckAuswahl.xml");
    }

}
