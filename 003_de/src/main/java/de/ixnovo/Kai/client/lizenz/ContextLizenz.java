/*
 * Holds the public state shared with the dialog described by lizenz.xml: the current User, table
 * model, row filter and selection, open Mandant and Version lines, the edited Lizenz with two
 * further Lizenz references, two darf flags and a set of btn Visible flags.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.io.Serializable;
import java.util.List;

public class ContextLizenz extends B2XmlContext {
   public User user;
	public Serializable selectedValue;
	public XmlTableModel<Serializable> model;
	public List<LizenzMandant> openMandantenLines;
	public List<LizenzVersion> openVersionenLines;
	public LizenzRowFilter<XmlTableModel<Serializable>> rowFilter;
	public List<String> manList;
	public String version;
	public Lizenz lizenz;
	/**
	 * origLizenz and lastSavedLizenz are fields apart from lizenz; nothing here assigns or copies
	 * them.
	 */
	public Lizenz origLizenz;
	public Lizenz lastSavedLizenz;
	public boolean darfLizenzErstellen;
	public boolean darfLizenzVerwalten;
	
	public boolean isLicImported;
	/**
	 * As primitive booleans the btn Visible flags start false until other code sets them.
	 */
	public boolean btnImportLicReqVisible;
   public boolean btnExportLicReqVisible;
   public boolean btnImportLicVisible;
   public boolean btnExportLicVisible;
   public boolean btnExportExcelLicVisible;
   public boolean btnResetLicVisible;
   public boolean btnClearLicVisible;
   public boolean btnApplyLicVisible;
   
   public boolean btnAddMandantVisible;
   public boolean btnUpdMandantVisible;
   public boolean btnDelMandantVisible;
   
   public boolean btnUpdVersionVisible;
   public boolean btnDelVersionVisible;
   
   public boolean btnShowFeatureVisible;
   public boolean btnAddFeatureVisible;
   public boolean btnUpdFeatureVisible;
   public boolean btnDelFeatureVisible;
   public boolean btnUpdAlleVersionenVisible;
   
	/**
	 * The context is bound to the DialogController singleton.
	 */
	public ContextLizenz() {
		super(DialogController.getInstance(), "lizenz.xml");
	}
}
