/*
 * Orders String[] records by their first six entries, compared in turn.
 */
package BradeVex.PRHH;

import java.util.Comparator;

class RecordComparator implements Comparator
{
   @Override
   public int compare(Object arg0, Object arg1)
   {
      int result = 0;
      String[] s0 = (String[]) arg0;
      String[] s1 = (String[]) arg1;
      for (int i=0; i<6; i++)
      {
         result = s0[i].compareTo(s1[i]);
         if (result != 0)
            break;
      }
      // Equal keys return 1, never 0, so a sorted collection using this comparator keeps each such
      // record separately.
      if (result == 0)
         result = 1;
      return result;
   }
}
