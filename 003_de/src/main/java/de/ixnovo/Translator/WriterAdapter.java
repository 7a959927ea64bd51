/*
 * Keeps the open flag and the overload chain shared by the writers. The two short open forms pass
 * down to the four-argument form with overwrite false and no record descriptors, and that form
 * only sets the flag. A write without a sheet name uses getName() as the sheet name.
 */
package de.ixnovo.Translator;

import java.awt.Component;
import java.util.Map;

/** Base of the writers: open without columns, write without a sheet, a default file name. */
public abstract class WriterAdapter implements IWriter {

    protected String defaultFileName;
    /**
     * Set by the four-argument open and cleared by close, and isOpen reports it. A subclass that
     * overrides open without calling super has to set it itself, as XLSWriter does.
     */
    protected boolean open;

    @Override
    public boolean open(Component parent, Object destination) throws Exception {
        return open(parent, destination, false);
    }

    @Override
    public boolean open(Component parent, Object destination, boolean overwrite) throws Exception {
        return open(parent, destination, null, overwrite);
    }

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        open = true;
        return true;
    }

    @Override
    public void write(Object record) throws Exception {
        // For XLSWriter, such records land on a sheet named after getName(), made safe for Excel.
        write(getName(), record);
    }

    @Override
    public void write(String sheetName, Object record, String... additionalColumns) throws Exception {
    }

    @Override
    public void close() throws Exception {
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void setDefaultFileName(String fileName) {
        defaultFileName = fileName;
    }
}
