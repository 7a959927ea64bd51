/*
 * Holds the state of the dialog that locks or unlocks a Mandant, bound to mandantSperre.xml: user,
 * target Mandant, a text and the sperren direction flag.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextMandantSperre extends B2XmlInternalFrameContext
{
  public User user;
  public Mandant mandant;
  public String text;
  public boolean sperren;

  public ContextMandantSperre()
  {
    super(DialogController.getInstance(), "mandantSperre.xml");
  }
}
