/*
 * Applies one imported Rubrik to the store according to the import mode. INSERT saves the item as
 * it was read. Every other mode first looks up the existing record with the same rubrik key in the
 * user's Buchungskreis and copies its id onto the item.
 */
package de.ixnovo.Kai.server.batch.rubriken;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

public class RubrikWriter extends PojoWriter<Rubrik> {

  public RubrikWriter(String name,
                     ServiceProvider serviceProvider,
                     User user,
                     Buchungskreis buckr,
                     ImportMode mode) {
    super(name, serviceProvider, user, buckr, mode);
  }

  @Override
  public void writeItem(Rubrik value) throws Exception {
    // INSERT skips the lookup, so the item is saved with whatever id it was read with.
    if (mode == ImportMode.INSERT)
      serviceProvider.getRubrikService().saveRubrik(user, value);
    else {
      // The lookup uses user, buckr and the rubrik key, so records are matched by key and not by
      // any id from the file.
      Rubrik origValue = serviceProvider.getRubrikService().getRubrik(user, buckr, value.getRubrik());

      // take over the id of the existing record with the same rubrik, if any
      value.setId(origValue != null ? origValue.getId() : null);

      if (mode == ImportMode.INSUPD)
        serviceProvider.getRubrikService().saveRubrik(user, value);
      else if (value.getId() == null)
        throw new ServiceException("Rubrik " + value.getRubrik() + " nicht vorhanden.");
      else if (mode == ImportMode.UPDATE)
        serviceProvider.getRubrikService().saveRubrik(user, value);
      else if (mode == ImportMode.DELETE)
        serviceProvider.getRubrikService().deleteRubrik(user, value);
    }
  }
}
