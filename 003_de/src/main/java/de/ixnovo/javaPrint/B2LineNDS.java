/*
 * Pairs a raw data line with its B2LineDefNDS and parses nothing up front. Every getDataItem or
 * getFieldContent call asks the field definition to build a fresh data element from the whole raw
 * line. Number, source ID, identifier and name are all read from the definition.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;

import java.util.Iterator;

public class B2LineNDS {
  private B2LineDefNDS lineDef; //Satzstruktur dieser Zeile
  private String zeile;         //Exakte Zeile mit Nutzdaten

  public B2LineNDS(String zeile, B2LineDefNDS lineDef) throws Exception{
    super();
    this.zeile=zeile;
    this.lineDef=lineDef;
    if(lineDef==null){  //Falls keine Definition für diesen Zeilentyp existiert,...
        // The fields are assigned before this check, but a null definition still aborts
        // construction.
        throw new Exception("lineDef=null: "+zeile);
    }
  }
  public String getNr(){
    return lineDef.getLineNr();
  }
  public String getSourceID(){
    return lineDef.getSourceID();
  }
  public String getID(){
    return lineDef.getIdentifier();
  }
  public String getName(){
    return lineDef.getBezeichnung();
  }
  public String toString(){
    return zeile;
  }
  public Iterator getFieldNames(){
    return lineDef.fieldDefs.keySet().iterator();
  }
  public B2FieldDefNDS getFieldDef(String fieldName){
    return (B2FieldDefNDS)lineDef.fieldDefs.get(fieldName);
  }
  /**
   * An unknown field name makes getFieldDef return null, so the call below throws
   * NullPointerException; use existField first.
   */
  public B2DataElementItem getDataItem(String fieldName) throws Exception{
    return getFieldDef(fieldName).createDataElement(zeile);
  }
  public B2DataElementItem getDataItem(String fieldName, boolean internalDateFormat) throws Exception{
    return getFieldDef(fieldName).createDataElement(zeile,internalDateFormat);
  }
  public String getFieldContent(String fieldName) throws Exception{   //Datenfeld fieldName auf dieser Datenzeile veredeln
    return getFieldContent(fieldName,false);
  }
  /**
   * A null data item yields an empty string. The one-argument variant passes false for
   * internalDateFormat.
   */
  public String getFieldContent(String fieldName, boolean internalDateFormat) throws Exception{   //Datenfeld fieldName auf dieser Datenzeile veredeln
    B2DataItem dataItem=getDataItem(fieldName,internalDateFormat);
    if(dataItem!=null){
      return dataItem.toString();
    }else{
      return "";
    }
  }
    public boolean existField(String fieldName){
        return lineDef.fieldDefs.containsKey(fieldName);
    }
  public void dump(){
    String key, data;
    B2Protocol.protocol(0,"--------------------------");
    // Iterates the definition's field names, so each field is parsed again. Failures are logged as
    // ERROR!!! and do not stop the loop.
    for(Iterator i=getFieldNames();i.hasNext();){
     key=i.next().toString();
     try{
        data=getFieldContent(key);
     }catch(Exception e){
        data="ERROR!!!";
     }
     B2Protocol.protocol(0,key+" = >"+data+"<");
   }
  }
}
