package de.ixnovo.Kai.utils.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders combo entries by the text each key maps to in origMap, not by the key itself.
 */
public class AnlComboComparator implements Comparator<String> {
  private Map<String,String> origMap;

  public AnlComboComparator( Map<String,String> origMap ) {
    this.origMap = origMap;
  }

  public int compare(String arg0, String arg1) {

    String bez1 = origMap.get(arg0);
    String bez2 = origMap.get(arg1);

    // Keys with no entry in the map sort before keys that have one; two such keys compare equal.
    if( bez1 != null && bez2 != null ) return bez1.compareTo(bez2);

    if( bez1 == null && bez2 == null ) return 0;
    return bez1 == null ? -1 : 1;
  }
}
