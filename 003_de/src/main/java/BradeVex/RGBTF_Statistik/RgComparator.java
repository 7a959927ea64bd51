package BradeVex.RGBTF_Statistik;

import BradeVex.RGBTF.IeRg;

import java.util.Comparator;

/**
 * Orders invoices by their number, so an invoice that is read a second time counts as the same.
 */
public class RgComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    return ((IeRg) o1).nummer.toString().trim().compareTo(((IeRg) o2).nummer.toString().trim());
  }
}
