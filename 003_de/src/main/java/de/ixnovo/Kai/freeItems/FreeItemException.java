/*
 * Checked exception that keeps the FreeItem it concerns. getMessage builds its text from that
 * field's key parts and name.
 */
package de.ixnovo.Kai.freeItems;

public class FreeItemException extends Exception {
    private FreeItem fi;

    public FreeItemException(FreeItem fi, Throwable t) {
        // Keeps only the cause's message, not the cause itself.
        super(t.getMessage());
        this.fi = fi;
    }
    public FreeItemException(FreeItem fi, String message) {
        super(message);
        this.fi = fi;
    }

    public FreeItem getFreeItem() {
        return fi;
    }
    @Override
    public String getMessage() {
        // Adds each non-blank key part with "-", and leaves out a bucKr of "?". For example, "01",
        // "K", "A", name "F1" and message "x" give "01-K-A-F1: x". With a blank name, only the
        // message follows.
        StringBuffer sb = new StringBuffer();
        if (fi.getBucKr()!=null && fi.getBucKr().trim().length()>0 && !fi.getBucKr().trim().equals("?"))
        {
            sb.append(fi.getBucKr().trim()).append("-");
        }
        if (fi.getHaupttyp()!=null && fi.getHaupttyp().trim().length()>0)
        {
            sb.append(fi.getHaupttyp().trim()).append("-");
        }
        if (fi.getUntertyp()!=null && fi.getUntertyp().trim().length()>0)
        {
            sb.append(fi.getUntertyp().trim()).append("-");
        }
        if (fi.getName().trim().length()==0)
        {
            sb.append(super.getMessage());
        }
        else
        {
            sb.append(fi.getName()).append(": ").append(super.getMessage());
        }
        return sb.toString();
    }
}
