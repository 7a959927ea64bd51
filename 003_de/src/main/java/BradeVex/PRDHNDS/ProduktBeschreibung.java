/*
 * Holds description texts per key as B2DataElementStringItem values. put appends to a non-empty
 * entry instead of replacing it, and getUnwrapped returns the text with those joins turned into
 * spaces.
 */
package BradeVex.PRDHNDS;

import de.ixnovo.DataItems.B2DataElementStringItem;

import java.util.LinkedHashMap;

/**
 * Beschreibungszeilen je Schluessel; mehrere Zeilen zum selben Schluessel
 * werden mit ">-<" verbunden.
 */
class ProduktBeschreibung extends LinkedHashMap
{
   /**
    * A missing key yields a new empty item rather than null, and that item is not stored.
    */
   public B2DataElementStringItem get(String key)
   {
      return containsKey(key) ? 
         (B2DataElementStringItem) super.get(key) : new B2DataElementStringItem(0);
   }

   public B2DataElementStringItem getUnwrapped(String key)
   {
      B2DataElementStringItem item = get(key);
      if (item.toString().indexOf(">-<") == -1)
         return item;
      else 
      {
         String value = get(key).toString().replaceAll(">-<", " ");   
         B2DataElementStringItem result =
            new B2DataElementStringItem(value.length());
         result.fromExternalString(value);
         return result;
      }
   }

   /**
    * Example: put("A", "x ") and then put("A", "y") stores "x>-<y", and getUnwrapped("A") then
    * gives "x y". Each item is sized to the length of the trimmed text.
    */
   public void put(String key, String value)
   {
      value = value.trim();
      if (containsKey(key))
      {
         String oldValue = get(key).toString();
         if (oldValue.length() > 0)
            value = oldValue + ">-<" + value;
      }
      B2DataElementStringItem valueItem = new B2DataElementStringItem(value.length());
      valueItem.fromExternalString(value);
      super.put(key, valueItem);
   }
}
