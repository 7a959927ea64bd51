package BradeVex.RGBTF_Statistik;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders customer names alphabetically by the German rules (case and umlauts as in a register).
 */
public class KdComparator implements Comparator {
  private final Collator collator = Collator.getInstance(Locale.GERMAN);

  public int compare(Object o1, Object o2) {
    int c = collator.compare(o1.toString(), o2.toString());
    return c != 0 ? c : o1.toString().compareTo(o2.toString());
  }
}
