/*
 * Service exception that keeps the Freifeld POJO it concerns. getMessage adds the POJO's key parts
 * and name to the message, as FreeItemException does for a FreeItem.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Freifeld;

public class FreifeldException extends ServiceException {
    private Freifeld ff;

    public FreifeldException(Freifeld ff, Throwable t) {
        // Keeps only the cause's message, not the cause itself.
        super(t.getMessage());
        this.ff = ff;
    }

    public FreifeldException(Freifeld ff, String message) {
        super(message);
        this.ff = ff;
    }

    public Freifeld getFreifeld() {
        return ff;
    }

    @Override
    public String getMessage() {
        // Adds each non-blank key part with "-", and leaves out a bucKr of "?". For example, "01",
        // "K", "A", name "F1" and message "x" give "01-K-A-F1: x".
        StringBuilder sb = new StringBuilder();
        if (ff.getBuckr()!=null && ff.getBuckr().trim().length()>0 && !ff.getBuckr().trim().equals("?"))
            sb.append(ff.getBuckr().trim()).append("-");
        if (ff.getHaupttyp()!=null && ff.getHaupttyp().trim().length()>0)
            sb.append(ff.getHaupttyp().trim()).append("-");
        if (ff.getUntertyp()!=null && ff.getUntertyp().trim().length()>0)
            sb.append(ff.getUntertyp().trim()).append("-");
        if (ff.getName().trim().length()==0)
            sb.append(super.getMessage());
        else
            sb.append(ff.getName()).append(": ").append(super.getMessage());
        return sb.toString();
    }
}
