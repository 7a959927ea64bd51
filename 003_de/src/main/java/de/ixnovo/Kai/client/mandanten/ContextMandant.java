/*
 * Holds the state of the Mandant edit dialog, bound to mandant.xml: user, edited and original
 * Mandant, and whether the allowed file paths field is enabled.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextMandant extends B2XmlInternalFrameContext
{
  public User user;
  public Mandant editValue;
  public Mandant origValue;
  public Boolean isAllowedfilepathsEnabled;

  public ContextMandant()
  {
    super(DialogController.getInstance(), "mandant.xml");
  }
}
