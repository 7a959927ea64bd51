/*
 * Loads a semicolon-separated plan definition file into a list of PlanZeile objects and answers
 * lookups on them. The constructor reads the file line by line and checks and normalises each line
 * before storing it, and it records each distinct category/position key in zeilenIDs in file
 * order. Later queries scan the stored lines in file order: by category and position, by an id
 * falling inside a line's VON..BIS range, or recursively for the lines that hang below a given
 * line. They can also find the widest rendering of a field across all lines.
 */
package BradeVex.PRDHNDS;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

public class PlanZeilenListe
{
   /**
    * Kept in file order; every query scans it from the start, so the first match wins.
    */
   private LinkedList planZeilen = new LinkedList();
   /**
    * Distinct category_position keys, each added once, in the order they first appear in the file.
    */
   public ArrayList zeilenIDs = new ArrayList();
   //---------------------------------------------------------------------------

   public PlanZeilenListe(String fileName) throws Exception
   {
      BufferedReader in = new BufferedReader(
         new InputStreamReader(new FileInputStream(fileName)));
      // The reader is closed even when a line fails validation and the exception leaves the
      // constructor.
      try
      {
      String line = in.readLine();
      while (line != null)
      {
         // Blank lines and lines beginning with '#' are skipped and never validated.
         if (line.trim().length() > 0 && !line.startsWith("#"))
         {
            String[] fields = getSchemaFields(line);
            planZeilen.add(new PlanZeile(fields));
         }
         line = in.readLine();
      }
      }
      finally
      {
         in.close();
      }
   }

   public void dump()
   {
      for (int i = 0; i < planZeilen.size(); i++)
      {
         PlanZeile pz = (PlanZeile) planZeilen.get(i);
         pz.dump();
      }
   }

   /**
    * Returns a depth-first list: each direct dependent is followed at once by its own dependents.
    * A line counts as dependent on the owner when it has the same KAT and the owner's POS lies in
    * its VON..BIS range, with both bounds inclusive. A line reachable along several paths appears
    * once per path.
    */
   public PlanZeile[] getDependendPlanZeilen(PlanZeile owner) 
   {
      String kat = owner.getFieldContent("KAT");
      String id = owner.getFieldContent("POS");
      ArrayList result = new ArrayList();
      for (int i = 0; i < planZeilen.size(); i++)
      {
         PlanZeile pz = (PlanZeile) planZeilen.get(i);
         if (owner != pz)
         {
            if (kat.equals(pz.getFieldContent("KAT")))
            {
               // The range check compares strings, not numbers, so it relies on the two-character
               // padding applied during parsing.
               if (id.compareTo(pz.getFieldContent("VON")) >= 0 &&
                  id.compareTo(pz.getFieldContent("BIS")) <= 0)
               {
                  result.add(pz);
                  PlanZeile[] depPz = getDependendPlanZeilen(pz);
                  for (int j = 0; j < depPz.length; j++)
                  {
                     result.add(depPz[j]);
                  }
               }
            }
         }
      }
      return (PlanZeile[]) result.toArray(new PlanZeile[0]);
   }

   /**
    * Returns 0 when the list is empty.
    */
   public int getMaxFieldExtent(String fieldName, Font f)
   {
      int result = 0;
      for (int i = 0; i < planZeilen.size(); i++)
      {
         PlanZeile pz = (PlanZeile) planZeilen.get(i);
         int len = pz.getMaxFieldExtent(fieldName, f);
         if (result < len)
            result = len;
      }
      return result;
   }

   public PlanZeile getPlanZeile(String kat, String pos)
   {
      // The key must match getFieldPrefix exactly, so a one-digit position has to be passed
      // already padded, e.g. "05" rather than "5".
      String fieldPrefix = kat + "_" + pos;
      for (int i = 0; i < planZeilen.size(); i++)
      {
         PlanZeile pz = (PlanZeile) planZeilen.get(i);
         if (pz.getFieldPrefix().equals(fieldPrefix))
            return pz;
      }
      return null;
   }

   /**
    * Unlike getDependendPlanZeilen, this ignores the category and matches every line whose
    * VON..BIS range contains the id.
    */
   public PlanZeile[] getPlanZeilen(String id)
   {
      ArrayList result = new ArrayList();
      for (int i = 0; i < planZeilen.size(); i++)
      {
         PlanZeile pz = (PlanZeile) planZeilen.get(i);
         if (id.compareTo(pz.getFieldContent("VON")) >= 0 &&
            id.compareTo(pz.getFieldContent("BIS")) <= 0)
         {
            result.add(pz);
         }
      }
      return (PlanZeile[]) result.toArray(new PlanZeile[0]);
   }
   
   //---------------------------------------------------------------------------
   
   private String[] getSchemaFields(String line) throws Exception
   {
      String errText = "";
      // The limit -1 keeps trailing empty fields, so "a;b;c;d;" yields five fields rather than
      // four.
      String[] fields = line.split(";", -1);
      // Felder werden in einem Array gespeichert
      if (fields.length < 5)
         throw new Exception("Fehler in der Sachkonten-Definitionsdatei: Ungültige Konto-Definition ==> " + line);
      for (int i=0; i<fields.length; i++)
      {
         fields[i] = fields[i].trim();
      }
      // Padding one-character values to two keeps string order in line with numeric order: "5"
      // sorts after "10", but "05" sorts before it.
      fields[0] = fields[0].length() == 1 ? "0" + fields[0] : fields[0];
      fields[1] = fields[1].length() == 1 ? "0" + fields[1] : fields[1];
      fields[3] = fields[3].length() == 1 ? "0" + fields[3] : fields[3];
      // Problems found from here on are collected into errText, so one exception reports all of a
      // line's faults together.
      if (fields[0].length() != fields[1].length())
         errText = errText + "Ungültige Sachkontoangabe | ";
      if (!fields[2].equals("NKW") && !fields[2].equals("EAZ") && !fields[2].equals("NZG"))
         errText = errText + "Ungültige Kategorie | ";
      if (!fields[4].equals("+") && !fields[4].equals("-"))
         errText = errText + "Ungültiges Rechenzeichen | ";
      if (errText.length() > 0)
         throw new Exception("Fehler in der Sachkonten-Definitionsdatei: "
            + errText + " ==> " + line);
      // The key uses the padded position, matching the form that getPlanZeile builds.
      String id = fields[2] + "_" + fields[3];
      if (!zeilenIDs.contains(id))
         zeilenIDs.add(id);
      return fields;
   }
}
