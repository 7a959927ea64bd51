/*
 * Extends ContextAnlDlg with a caption and its own xmlFileName, which hides the inherited field of
 * that name.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;

public class ContextAnlInfoDlg extends ContextAnlDlg {

	public String caption = null;
	public String xmlFileName = null;

	public ContextAnlInfoDlg(DialogController controller) {
		super(controller);
	}

}
