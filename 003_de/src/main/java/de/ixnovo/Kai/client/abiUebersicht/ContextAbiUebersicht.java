/*
 * Holds the state of the overview dialog: the three location labels, each filter's selection,
 * choice list and enable flag, the room rows with the table model built from them, and the
 * alternating row colours. The controller fills and rereads these public fields. The constructor
 * binds the context to the dialog controller and its dialog definition file.
 */
package de.ixnovo.Kai.client.abiUebersicht;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.look.LookAndFeel;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.awt.Color;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ContextAbiUebersicht extends B2XmlContext {

	public String bezeichnungStandort1;
	public String bezeichnungStandort2;
	public String bezeichnungStandort3;
	public SortedSet<RaumDaten> raumDaten;
	public XmlTableModel<Object> model;
	public Object selectedValue;
	
	public String filterInventurStatus;
	public String filterGangStatus;
	public String filterRaumStatus;

	public String filterJahr;
	public String filterZyklus;
	public String filterInventurleiter;
	public boolean isJahrFilterEnabled = false;
	public boolean isZyklusFilterEnabled = false;
	public boolean isInventurStatusFilterEnabled = false;
	public boolean isGangStatusFilterEnabled = false;
	public boolean isRaumStatusFilterEnabled = false;
	public boolean isInventurLeiterFilterEnabled = false;
	public boolean isDruckenEnabled = false;
	
	public TreeSet<String> jahreValues;
	public TreeSet<String> zyklusValues;
	public TreeSet<String> inventurLeiterValues;
	public List<String> inventurStatusValues;
	public List<String> gangStatusValues;
	public List<String> raumStatusValues;
	
	/**
	 * lastStandort and lastColor carry state from one background-colour lookup to the next as rows
	 * are drawn, and both are reset whenever the table model is rebuilt.
	 */
	public String lastStandort;
	public Color lastColor;
	public Color bgWhite = LookAndFeel.getInstance().getDefaultTextBackground();
	public Color bgGray = LookAndFeel.getInstance().getDefaultDisabledTextBackground();
	
	public ContextAbiUebersicht() throws Exception {
		super(DialogController.getInstance(), "abiUebersicht.xml");
	}
}
