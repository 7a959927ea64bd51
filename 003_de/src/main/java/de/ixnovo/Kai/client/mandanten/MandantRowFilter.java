/*
 * Decides which table rows are shown: a Buchungskreis only while its Mandant is expanded, and with
 * a filter text only rows whose codes or names contain it, ignoring case.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import javax.swing.RowFilter;

public class MandantRowFilter extends RowFilter<XmlTableModel<Object>, Integer> {

    /**
     * Read on every include call for its openMandantLines, filter and model.
     */
    private final ContextMandantenQry context;

    public MandantRowFilter(ContextMandantenQry context) {
        this.context = context;
    }

    @Override
    public boolean include(Entry<? extends XmlTableModel<Object>, ? extends Integer> entry) {
        return matchesFilter(context, entry.getModel().getRowValue(entry.getIdentifier()));
    }

    public boolean matchesFilter(ContextMandantenQry context, Object value) {
        // buckr not visible if mandant is not opened
        if (value instanceof Buchungskreis && !context.openMandantLines.contains(((Buchungskreis) value).getMandant()))
            return false;
        // A blank filter keeps every Mandant and expanded Buchungskreis; a non-blank one is
        // compared untrimmed.
        if (context.filter == null || context.filter.trim().isEmpty())
            return true;
        else {
            StringBuilder sb = new StringBuilder(100);
            if(value instanceof Mandant) {
                Mandant mandant = (Mandant) value;
                sb.append(mandant.getMandant()).append("|").append(mandant.getBezeichnung());
                int idx = context.model.getRowIndexFrom(mandant);
                Object o;
                // Appends the Buchungskreis rows directly after the Mandant, so e.g. filter 0001
                // keeps a Mandant whose following Buchungskreis is 0001.
                while(idx < context.model.getRowCount() - 1  && (o = context.model.getRowValue(++idx)) instanceof Buchungskreis) {
                    Buchungskreis buckr = (Buchungskreis)o;
                    sb.append("|").append(buckr.getBuckr()).append("|").append(buckr.getBezeichnung());
                }
            } else {
                Buchungskreis buckr = (Buchungskreis) value;
                sb.append(buckr.getBuckr()).append("|").append(buckr.getBezeichnung());
            }
            return sb.toString().toUpperCase().contains(context.filter.toUpperCase());
        }
    }
}
