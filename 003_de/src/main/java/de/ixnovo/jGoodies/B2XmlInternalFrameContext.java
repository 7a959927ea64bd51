package de.ixnovo.jGoodies;

import de.ixnovo.ScreenItems2.B2DialogController;

/**
 * An XML-described context shown in an internal frame over the context below it, which stays
 * visible but inactive until the frame is closed.
 */
public class B2XmlInternalFrameContext extends B2XmlContext {

    public B2XmlInternalFrameContext(B2DialogController dialogController, String xmlName) {
        super(dialogController, xmlName);
    }
}
