package de.ixnovo.Kai.client.support;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

/**
 * Dialog für Support
 */
public class ContextSupport extends B2XmlContext
{
	
	/**
	 * Benutzer
	 */
	public User user;
	
	/**
	 * Das aktuell selektierte Element
	 */
	public DtaSupportPackage selectedItem;
	
	/**
	 * Tabellemodel
	 */
	public IXmlTableModel<DtaSupportPackage> model;
	
	/**
	 * Filtertext
	 */
	public B2DataElementStringItem filterText = new B2DataElementStringItem(50);

	/**
	 * Modus
	 */
	public String modus;
	/**
	 * Sind die Buttons Importieren,Loeschen,Download,Upload, Export und Inhalt sichtbar ?
	 * true - sichtbar
	 * false - nicht sichtbar
	 */
	public boolean isBtnImportVisible = false;
	public boolean isBtnLoeschenVisible = false;
	public boolean isBtnDownloadVisible = false;
	public boolean isBtnUploadVisible = false;
	public boolean isBtnExportVisible = false;
	public boolean isBtnInhaltVisible = false;
	
	/**
	 * Constructor
	 */
	public ContextSupport() 
	{
		// All six button flags start false, so every button stays hidden until the dialog code
		// sets the flag for it.
		super(DialogController.getInstance(), "support.xml");
	}
}
