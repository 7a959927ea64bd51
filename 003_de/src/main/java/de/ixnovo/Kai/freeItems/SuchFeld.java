/*
 * Pairs two separately built FreeItems from one field record, one for the lower bound and one for
 * the upper bound, each with its own 3-character comparator text named "von" or "bis". Name, key
 * parts and bezeichnung are always read from the lower-bound copy.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.data.DtaFreeItem;

/**
 * SuchFeld definiert ein Feld (und optionale Vergleichsoperatoren), das in der Suche
 * für Geschäftsobjekte verwendet werden kann.
 */
public class SuchFeld
{
  private FreeItem fiVon;
  private FreeItem fiBis;
  public B2DataElementStringItem comparatorVon;
  public B2DataElementStringItem comparatorBis;

  public SuchFeld(DtaFreeItem dta) throws FreeItemException
  {
    // Builds two separate objects, so each bound has its own data elements and setting one never
    // changes the other.
    fiVon = new FreeItem(dta);
    fiBis = new FreeItem(dta);

    comparatorVon = new B2DataElementStringItem(3);
    comparatorVon.setFieldName("von");
    comparatorBis = new B2DataElementStringItem(3);
    comparatorBis.setFieldName("bis");
  }

  public String getName()
  {
    return fiVon.getName();
  }

  public String getBucKr()
  {
    return fiVon.getBucKr();
  }

  public String getHaupttyp()
  {
    return fiVon.getHaupttyp();
  }

  public String getUntertyp()
  {
    return fiVon.getUntertyp();
  }

  public String getBezeichnung()
  {
    // Strips one leading and one trailing asterisk, so "*Name*" becomes "Name".
    String feldBez = fiVon.getBezeichnung().trim();
    if(feldBez.startsWith("*"))
      feldBez = feldBez.substring(1);
    if(feldBez.endsWith("*"))
      feldBez = feldBez.substring(0, feldBez.length()-1);
    return feldBez;
  }

  public FreeItem getVonFi()
  {
    return fiVon;
  }

  public FreeItem getBisFi()
  {
    return fiBis;
  }

  public B2DataElementStringItem getVonComp()
  {
    return comparatorVon;
  }

  public B2DataElementStringItem getBisComp()
  {
    return comparatorBis;
  }
}
