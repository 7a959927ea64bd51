package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Klasse für den Anwendungs Context des Druckauswahldialogs
 *
 */
public class ContextInvDruckauswahl extends B2XmlInternalFrameContext 
{
	public ContextInvDruckauswahl()
	{
		// Always uses the shared DialogController instance and a fixed XML file.
		super(de.ixnovo.Kai.client.DialogController.getInstance(), "inventarStammblattDruckauswahl.xml");
	}
     
	/**
	 * Static, so the saved selection is shared by every dialog instance and outlives each one.
	 */
	public static TreeSet<DtaRubrik> savedSelectedRubriken = null;
	 
	/** Auswahl der Rubriken, die gedruckt werden sollen */
	public TreeSet<DtaRubrik> selectedRubriken = null;
	
	/**
	 * Static rubrics shared by all instances; null until assigned.
	 */
	public static DtaRubrik anlagegutRubrik = null;
	public static DtaRubrik historyRubrik = null;
	  public static DtaRubrik fotoRubrik = null;
	
	/**
	 * Two separate sets of selectable rubrics, both null until filled.
	 */
	public TreeSet<DtaRubrik> availableRubriken1 = null;
	public TreeSet<DtaRubrik> availableRubriken2 = null;
	 
	/** Liste von Inventar-Sätzen, für die das Stammblatt gedruckt werden soll */
	public List<DtaInv> inventarList = new ArrayList<DtaInv>();
}
