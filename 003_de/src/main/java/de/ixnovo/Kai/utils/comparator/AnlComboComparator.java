/*
 * Orders string keys by the strings they map to in the map passed to the constructor, comparing
 * those looked-up values in natural string order.
 */
package de.ixnovo.Kai.utils.comparator;

import java.util.Comparator;
import java.util.Map;

public class AnlComboComparator implements Comparator<String> {
  private Map<String,String> origMap;

  public AnlComboComparator( Map<String,String> origMap ) {
    this.origMap = origMap;
  }

  public int compare(String arg0, String arg1) {

    String bez1 = origMap.get(arg0);
    String bez2 = origMap.get(arg1);

    if( bez1 != null && bez2 != null ) return bez1.compareTo(bez2);

    return -1;
  }
}
