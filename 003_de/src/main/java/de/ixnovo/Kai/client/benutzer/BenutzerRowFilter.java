/*
 * Filters rows of the user table: each row's User is fetched from the model by its row index and
 * tested against the free-text filter held in the shared query context.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import javax.swing.RowFilter;

public class BenutzerRowFilter extends RowFilter<XmlTableModel<User>, Integer> {
    //===== Instanz-Variablen der Klasse =====
    private final ContextBenutzerQry context;

    //====== Konstruktoren/Destruktoren  ======
    public BenutzerRowFilter(ContextBenutzerQry context) {
        this.context = context;
    }

    //===== Ereignis-Behandlungsroutinen der Klasse =====
    @Override
    public boolean include(Entry<? extends XmlTableModel<User>, ? extends Integer> entry) {
        return matchesFilter(context, entry.getModel().getRowValue(entry.getIdentifier()));
    }

    //==== eigene Methoden der Klasse =====
    public boolean matchesFilter(ContextBenutzerQry context, User value) {
        // A null or blank filter lets every row through.
        if (context.filter == null || context.filter.trim().isEmpty()) {
            return true;
        }
        StringBuilder sb = new StringBuilder(200);
        sb.append(value.getUserid());
        sb.append("|");
        sb.append(value.getName());
        sb.append("|");
        sb.append(value.getPermissionparent());
        // Case-insensitive substring test over userid, name and permission parent joined by "|".
        // The filter itself is not trimmed here, and a filter such as "A|B" can match across two
        // fields.
        return sb.toString().toUpperCase().contains(context.filter.toUpperCase());
    }

}
