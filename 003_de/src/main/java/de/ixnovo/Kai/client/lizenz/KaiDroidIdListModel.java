/*
 * String list model backed by a TreeSet, so entries are sorted and unique.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.client.gui.model.KaiListModel;

import java.util.TreeSet;

public class KaiDroidIdListModel extends KaiListModel<String>
{
  protected KaiDroidIdListModel()
  {
    super(new TreeSet<>());
  }
}
