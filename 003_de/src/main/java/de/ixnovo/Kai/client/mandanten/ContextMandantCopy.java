/*
 * Holds the state of the dialog that copies one Mandant into another, bound to mandantCopy.xml. It
 * keeps the source and target, the selected ManCopyFlags, and whether to delete the Anlbu
 * connection. It also has an enabled and a visible flag for each copy checkbox (history,
 * inventories, inventory items, master data, users, photos, event log) and one for the copy
 * button.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ManCopyFlags;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.EnumSet;

public class ContextMandantCopy extends B2XmlInternalFrameContext
{
  public User user;

  public Mandant sourceMandant;
  public Mandant targetMandant;

  public boolean darfEreignisprotokollAnzeigen;

  /**
   * Holds one ManCopyFlags value for each part selected for copying.
   */
  public EnumSet<ManCopyFlags> copyFlags;
  public boolean deleteAnlbuVerbindung;

  public boolean isChkHistorieEnabled;
  public boolean isChkInventurenEnabled;
  public boolean isChkInventareEnabled;
  public boolean isChkStammdatenEnabled;
  public boolean isChkBenutzerEnabled;
  public boolean isChkFotosEnabled;
  public boolean isChkEreignisprotokollEnabled;
  public boolean isChkHistorieVisible;
  public boolean isChkInventurenVisible;
  public boolean isChkInventareVisible;
  public boolean isChkStammdatenVisible;
  public boolean isChkBenutzerVisible;
  public boolean isChkFotosVisible;
  public boolean isChkEreignisprotokollVisible;
  public boolean isBtnCopyEnabled;

  public ContextMandantCopy()
  {
    super(DialogController.getInstance(), "mandantCopy.xml");
  }

}
