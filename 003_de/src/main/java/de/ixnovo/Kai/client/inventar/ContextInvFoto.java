/*
 * Keeps the photo state of one inventory record: the bytes as loaded and the bytes being edited,
 * with focus changes passed on to the owning inventory context.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.jGoodies.B2XmlContext;

public class ContextInvFoto extends B2XmlContext {
	
	public ContextInv contextInv;

	public ContextInvFoto(B2DialogController dialogController) {
		super(dialogController,"inventarFoto.xml");
	}
	
        /**
         * contextInv is dereferenced without a null check, so it must be assigned before the first
         * focus change.
         */
        @Override
	public void setFocusCandidateName(String focusCandidateName) {
		contextInv.setFocusCandidateName(focusCandidateName);
		super.setFocusCandidateName(focusCandidateName);
	}
	
	/** Foto aus Datenbank, ursprünglicher Datenstand */
	public byte[] origInvFotoFileData = null;
	
	/** Bearbeitungsdaten Speicherbereich */
	public byte[] invFotoFileData = null;
}
