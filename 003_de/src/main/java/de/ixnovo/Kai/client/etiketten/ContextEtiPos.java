/*
 * State of the position editor window, bound to etiPos.xml through the shared DialogController:
 * the layout and position being edited, a second position named original, the position table
 * model, the chosen alignment, the font list, a mode and a flag for the apply button.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

import java.util.Arrays;
import java.util.List;

public class ContextEtiPos extends B2XmlInternalFrameContext {
	public static final List<String> AUSRICHTUNGEN = Arrays.asList("links", "zentriert", "rechts");

	public DtaEtiLay dtaEtiLay;
	public DtaEtiPos dtaEtiPos;
	public DtaEtiPos original;
	public IXmlTableModel<DtaEtiPos> model;
	/**
	 * Defaults to the first alignment, "links".
	 */
	public String ausrichtung = AUSRICHTUNGEN.get(0);
	public List<String> schriften = Arrays.asList("Arial", "Barcode", "Courier New", "Dialog", "QR-Code", "SansSerif");
	public int modus;
	public boolean isBtnUebernehmenSichtbar;

	public boolean isDatei;

	public ContextEtiPos() throws Exception {
		super(DialogController.getInstance(), "etiPos.xml");
	}

}
