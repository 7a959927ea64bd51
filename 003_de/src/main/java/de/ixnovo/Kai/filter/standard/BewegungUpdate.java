/*
 * Runs the movement import unchanged but marks each row with the update code "IUPD" and reports
 * update mode.
 */
package de.ixnovo.Kai.filter.standard;

public class BewegungUpdate extends Bewegung
{
    @Override
    public Object[] processImportRecord(final Object record) throws Exception
    {
        final Object[] result = super.processImportRecord(record);
        result[2] = "IUPD";
        return result;
    }

    @Override
    public String getImportName()
    {
        return "Bewegungen Veränderung";
    }

    @Override
    public int getImportMode()
    {
        return UPDATE;
    }
}
