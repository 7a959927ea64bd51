package de.ixnovo.Kai.utils.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts the journal transaction codes (code to text) by their text, then by code.
 */
public class TacListComparator implements Comparator<Map.Entry<String, String>> {
  private static TacListComparator instance = null;

  private TacListComparator() {
  }

  public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
    int result = String.valueOf(o1.getValue()).compareTo(String.valueOf(o2.getValue()));
    return result != 0 ? result : o1.getKey().compareTo(o2.getKey());
  }

  public static synchronized TacListComparator getInstance() {
    if (instance == null) {
      instance = new TacListComparator();
    }
    return instance;
  }
}
