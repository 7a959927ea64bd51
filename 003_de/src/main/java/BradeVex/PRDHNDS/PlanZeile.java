/*
 * Holds one finance-plan schema row as named string fields in insertion order. From them it
 * derives the row ID and the KAT_POS prefix, and AnalyseDef keys account nodes by that ID.
 */
package BradeVex.PRDHNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;


public class PlanZeile {
  private Map fields;
  
  /**
   * Needs at least seven entries, or an ArrayIndexOutOfBoundsException is thrown; a missing TEXT2
   * or TEXT3 becomes empty.
   */
  public PlanZeile(String[] fields) throws Exception {
    this.fields = new LinkedHashMap();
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
  
  public void dump() {
    String text = getID() + " ==> ";
    Iterator it = fields.keySet().iterator();
    while(it.hasNext()) {
      String key = it.next().toString();
      String value = fields.get(key).toString();
      text += value + ";";
    }
    B2Protocol.protocol(0, text);
  }
  
  /**
   * An unknown name makes get return null, and toString then throws NullPointerException.
   */
  public String getFieldContent(String fieldName) {
    return fields.get(fieldName).toString();
  }
  
  public String getFieldPrefix() {
    return getFieldContent("KAT") + "_" + getFieldContent("POS");
  }
  
  /**
   * VON_BIS_KAT_POS, e.g. VON "100", BIS "199", KAT "E" and POS "3" give "100_199_E_3".
   */
  public String getID() {
    return getFieldContent("VON") + "_"
        + getFieldContent("BIS") + "_"
        + getFieldPrefix();
  }

  public int getMaxFieldExtent(String fieldName, Font f) {
    return B2Utils.getStringExtent(getFieldContent(fieldName), f);
  }
}
