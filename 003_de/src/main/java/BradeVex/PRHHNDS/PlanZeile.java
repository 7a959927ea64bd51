/*
 * Holds one line of the plan schema as named string fields taken in fixed order from an array.
 * getID and getFieldPrefix join some of these fields with underscores, and dump logs all values in
 * insertion order.
 */
package BradeVex.PRHHNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlanZeile
{
    private Map fields = new LinkedHashMap();
    
    /**
     * Needs at least seven entries, and fewer throw; TEXT2 and TEXT3 become empty when the array
     * stops before them.
     */
    public PlanZeile(String[] fields) throws Exception
    {
        this.fields.put("VON", fields[0]);
        this.fields.put("BIS", fields[1]);
        this.fields.put("KAT", fields[2]);
        this.fields.put("POS", fields[3]);
        this.fields.put("SIGN", fields[4]);
        this.fields.put("DSIGN", fields[5]);
        this.fields.put("TEXT1", fields[6]);
        this.fields.put("TEXT2", fields.length > 7 ? fields[7] : "");
        this.fields.put("TEXT3", fields.length > 8 ? fields[8] : "");
    }
    
    public void dump()
    {
        String text = getID() + " ==> ";
        Iterator it = fields.keySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().toString();
            String value = fields.get(key).toString();
            text += value + ";";
        }
        B2Protocol.protocol(0, text);
    }
    
    public String getFieldContent(String fieldName)
    {
        // An unknown field name yields null from the map and throws here.
        return(fields.get(fieldName).toString());
    }
    
    public String getFieldPrefix()
    {
        return(getFieldContent("KAT") + "_" + getFieldContent("POS"));
    }
    
    public String getID()
    {
        // For example VON "a", BIS "b", KAT "c" and POS "d" give "a_b_c_d"; createProduct keys
        // Sachkonto nodes by this ID.
        return(getFieldContent("VON") + "_" + getFieldContent("BIS") + "_" + getFieldPrefix());   
    }
    
    public int getMaxFieldExtent(String fieldName, Font font)
    {
        return(B2Utils.getStringExtent(getFieldContent(fieldName), font));
    }
}
