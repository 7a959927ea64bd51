/*
 * Holds the state of the layout dialog bound to etiLay.xml: the label type and layout being
 * edited, the position table model with its selected row, a changed flag, a mode, and visibility
 * or enabled flags for the dialog's buttons. The constructor loads the XML through the shared
 * DialogController instance and passes on any exception from that.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

public class ContextEtiLay extends B2XmlContext {
	public DtaEtiTyp dtaEtiTyp;
	public DtaEtiLay dtaEtiLay;
	public IXmlTableModel<DtaEtiPos> model;
	public DtaEtiPos selectedValue;
	public boolean valueChanged = false;
	public int modus;

	// Kommt von einer Datei
	public boolean isDatei;
	public boolean isEtiLaySpeichernSichtbar;
	public boolean isEtiLayBearbeitenSichtbar;
	public boolean isEtiLayTypEnabled;
	public boolean isPosNeuSichtbar;
	public boolean isPosAenSichtbar;
	public boolean isPosAnzSichtbar;
	public boolean isPosDelSichtbar;
	public boolean isEtiLayTestenSichtbar;

	public ContextEtiLay() throws Exception {
		super(DialogController.getInstance(), "etiLay.xml");
	}

}
