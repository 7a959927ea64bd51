package de.ixnovo.DataItems;

/**
 * The usual record group: key groups, data groups and whole records derive from it, and a bare
 * instance serves as a group whose items are registered at run time.
 */
public class B3DataGroupItem extends B3AbstractDataGroupItem {

    private static final long serialVersionUID = 1L;

    public B3DataGroupItem() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (B2DataElementItem e : elements(this)) sb.append(e.toInternalString());
        return sb.toString();
    }
}
