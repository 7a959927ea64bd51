/*
 * Hides rows of the license tree table by what is expanded. Mandant rows always show. Version rows
 * show only when their mandant is in context.openMandantenLines. Feature rows show only when their
 * mandant is open and their version is in openVersionenLines. Every other row is hidden.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

public class LizenzRowFilter<T extends TableModel> extends RowFilter<T, Integer>
{
  private final ContextLizenz context;

  public LizenzRowFilter(ContextLizenz context)
  {
    this.context = context;
  }

  @Override
  public boolean include(Entry<? extends T, ? extends Integer> entry)
  {
    // The entry identifier is the model row index; the model is assumed to be an XmlTableModel.
    int idx = entry.getIdentifier();
    XmlTableModel<T> model = (XmlTableModel<T>) entry.getModel();
    Object value = model.getRowValue(idx);

    if (value instanceof LizenzMandant) return true;

    if (value instanceof LizenzVersion &&
        context.openMandantenLines.contains(((LizenzVersion) value).getParent()))
    {
      return true;
    }

    // A feature's parent is its version, and that version's parent is the mandant.
    if (value instanceof LizenzFeature &&
        context.openMandantenLines.contains(((LizenzFeature) value).getParent().getParent()) &&
        context.openVersionenLines.contains(((LizenzFeature) value).getParent()))
    {
      return true;
    }

    return false;
  }
}
