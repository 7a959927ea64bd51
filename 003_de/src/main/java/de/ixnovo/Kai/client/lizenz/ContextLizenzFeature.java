/*
 * Carries the values and enabled or visible flags for the dialog described by lizenzFeature.xml,
 * including a feature list, gueltigBis and maxInventarAnzahl, four code strings and a Droid ID
 * list model with its selection.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;

public class ContextLizenzFeature extends B2XmlInternalFrameContext {
   public User user;
	public LizenzFeature feature;
	public List<LizenzFeature> featureList;
	public Long gueltigBis;
	public boolean isLicensed;
	public boolean isLicensedEnabled;
	public boolean darfLizenzErstellen;

	public String includeFile;
	
   public boolean isMaxInventarAnzahl;
   public boolean isMaxInventarAnzahlEnabled;
   public Integer maxInventarAnzahl;

	/**
	 * Unlike the primitive flags, isAdminConsole, gueltigBis and maxInventarAnzahl are boxed
	 * types, so each may be null.
	 */
	public Boolean isAdminConsole;
	public boolean isAdminConsoleEnabled;
	
	public String code1;
	public String code2;
	public String code3;
	public String code4;

   public boolean isEdtCodeEnabled;
	
	public boolean isLstDroidIdsEnabled;
	
	/**
	 * Enabled and visible states are kept in separate flag sets for the same four Droid ID
	 * buttons.
	 */
	public boolean isBtnSaveDroidIDEnabled;
	public boolean isBtnDelDroidIDEnabled;
	public boolean isBtnImpDroidIDEnabled;
	public boolean isBtnExpDroidIDEnabled;

	public boolean isBtnSaveDroidIDVisible;
	public boolean isBtnDelDroidIDVisible;
	public boolean isBtnImpDroidIDVisible;
	public boolean isBtnExpDroidIDVisible;
	
	// Übergabewerte
	public KaiDroidIdListModel droidIdListModel;
	public String selectedDroidId;
	
	public ContextLizenzFeature() {
		super(DialogController.getInstance(), "lizenzFeature.xml");
	}
}
