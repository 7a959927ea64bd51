// Stand-in (not part of the project): one field of a record of the SAP JCo stand-in, at its current row.
package local.stubs.sap;

import java.math.BigDecimal;
import java.util.Date;

import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterField;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

final class Fld implements JCoParameterField {
    private final Rec rec;
    private final int i;

    Fld(Rec rec, int i) {
        this.rec = rec;
        this.i = i;
    }

    @Override
    public String getName() {
        return rec.def.getName(i);
    }

    @Override
    public int getType() {
        return rec.def.getType(i);
    }

    @Override
    public String getTypeAsString() {
        return rec.def.getTypeAsString(i);
    }

    @Override
    public int getLength() {
        return rec.def.getLength(i);
    }

    @Override
    public String getDescription() {
        return rec.def.getDescription(i);
    }

    @Override
    public Object getValue() {
        return rec.value(i);
    }

    @Override
    public String getString() {
        return rec.text(i);
    }

    @Override
    public int getInt() {
        // Text that is not a number throws NumberFormatException from BigDecimal here, where JCo
        // throws its ConversionException.
        return new BigDecimal(rec.text(i)).intValue();
    }

    @Override
    public boolean isStructure() {
        return getType() == JCoMetaData.TYPE_STRUCTURE;
    }

    @Override
    public boolean isTable() {
        return getType() == JCoMetaData.TYPE_TABLE;
    }

    @Override
    public JCoStructure getStructure() {
        return (JCoStructure) rec.current()[i];
    }

    @Override
    public void setValue(Object value) {
        rec.set(i, value);
    }

    @Override
    public void setValue(String value) {
        rec.set(i, value);
    }
}
