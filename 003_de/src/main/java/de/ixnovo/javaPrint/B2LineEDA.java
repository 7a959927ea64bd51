/*
 * Splits one fixed-width data line into named fields. The character at index 6 picks a block of
 * RSL formulas. The payload after index 14 is padded with spaces and, if a block is chosen,
 * rearranged into a blank buffer by those formulas. Every field definition of the line definition
 * then builds a B2FieldEDA from the resulting line, and these are stored by field number for
 * getFieldContent, existField and dump. In test mode the raw line, all formulas and the rearranged
 * line are logged.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class B2LineEDA {
    /**
     * Filled with 1200 spaces once by the static block and shared by all instances as padding, so
     * substrings taken past the end of the payload stay in range up to that length.
     */
    private static char[] leerChar = new char[1200];
    private static String leerZeile;     //Statischer String mit 1200 Leerzeichen

    public Hashtable fields = new Hashtable();  //Container für Felder (B2FieldEDA) dieser Zeile
    public B2LineDefEDA linedef;             //Satzstruktur dieser Zeile
    public String zeile;                   //Exakte Zeile mit Nutzdaten
    public B2LayoutDef layoutDef; //Zugehörige Layoutdefinition

    static{        //Statische Initialisierung (nur einmal beim Laden der Klasse)
        int ix1;
        for (ix1=0;ix1<leerChar.length;ix1++){
            leerChar[ix1]=' ';
        }
        leerZeile=new String(leerChar);
    }

  public B2LineEDA(String zeile, B2LineDefEDA def, B2RSLGroupEDA rslGroup, B2LayoutDef layoutDef) throws Exception{
        int vindex;       //Index des RSL-Blocks
        int ix1, ix2;
        StringBuffer vBuffer, rslBuffer;  //Zieldatenzeile
        B2FieldDefEDA fieldDef;   //Aktuelle Felddefinition aus B2LineDefEDA (Datenzeilen-Satzstruktur)
        B2RSLFormelEDA formel;


        if(def==null){  //Falls keine Definition für diesen Zeilentyp existiert,...
            throw new Exception("undefinierte Datenzeile: "+zeile);
        }
        linedef=def;    //Satzstruktur zuweisen
        this.zeile=zeile;
        this.layoutDef=layoutDef;
        // A blank means no block (-1), '0' means index 9 and '1' to '9' map to 0 to 8, so '3'
        // selects index 2. Any other character makes parseInt throw, and a line shorter than 7
        // characters fails in substring.
        if(zeile.substring(6,7).equals(" ")){  //Index für RSL-Block bestimmen (0-9 möglich)
            vindex=-1;
        }else if(zeile.substring(6,7).equals("0")){
            vindex=9;
        }else{
            vindex=Integer.parseInt(zeile.substring(6,7))-1;
        }
        
        if(layoutDef.testMode){
            B2Protocol.protocol("Zeile   : >"+zeile+"<");
            rslBuffer=new StringBuffer();
            // Each non-empty block is logged as "(posReal,posVirt,length;...);". A null rslGroup
            // is skipped here.
            for(ix1=0;rslGroup!=null && ix1<rslGroup.formel.length;ix1++){
                if(rslGroup.formel[ix1].length>0){
                    rslBuffer.append("(");
                    for(ix2=0;ix2<rslGroup.formel[ix1].length;ix2++){
                        formel=rslGroup.formel[ix1][ix2];
                        rslBuffer.append(formel.posReal+","+
                                        formel.posVirt+","+formel.length);
                        if(ix2!=rslGroup.formel[ix1].length-1){
                            rslBuffer.append(";");
                        }
                    }
                    rslBuffer.append(")");
                    rslBuffer.append(";");
                }
            }
            B2Protocol.protocol("RSL     : "+rslBuffer);
        }
                
        //Zeilen-Puffer erzeugen und alle Daten entsprechend einbetten
        String xZeile 	= zeile.substring(14) + leerZeile;
        String vZeile;    //Datenzeile für die Auswertung mit RSL
        // Without a block the padded payload is used unchanged. Otherwise rslGroup must not be
        // null.
        if(vindex==-1){   //Kein RSL-Block definiert --> Ergebniszeile
            vZeile=xZeile;
        }else{
            vBuffer=new StringBuffer(leerZeile);    //Zeilenpuffer erstellen
            // Positions are 1-based. For example posReal 5, posVirt 1 and length 3 copy xZeile
            // characters 4 to 6 into buffer positions 0 to 2. Unset positions stay blank, and a
            // later formula overwrites an earlier one where they overlap.
            for(ix1=0;ix1<rslGroup.formel[vindex].length;ix1++){    //Alle Formelposition über alle Zeichen durchgehen
                formel=rslGroup.formel[vindex][ix1];
                vBuffer.replace(formel.posVirt-1,formel.posVirt-1+formel.length,
                    xZeile.substring(formel.posReal-1,formel.posReal-1+
                                     formel.length));
            }
            vZeile=new String(vBuffer);
        }
        if(layoutDef.testMode){
            B2Protocol.protocol("VZeile  : >"+vZeile+"<");
        }
        
        for(Enumeration e=def.fieldDefs.elements(); e.hasMoreElements();){     //Alle Felder der Definition abarbeiten
            fieldDef=(B2FieldDefEDA)e.nextElement();
            // put returns the earlier entry for the same number, so a duplicate throws after the
            // preceding fields have already been stored.
            if(fields.put(fieldDef.fieldNumber,new B2FieldEDA(vZeile,fieldDef,layoutDef))!=null){          //Mit Feld bekannt machen
                throw new Exception("Doppelte Feldnummer in Zeile "+zeile);
            }
        }
    }

    public String getFieldContent(String fieldNumber) throws Exception{   //Datenfeld fieldNumber auf dieser Datenzeile veredeln
        B2FieldEDA field;

        // An unknown field number is reported together with the raw line.
        field=(B2FieldEDA)fields.get(fieldNumber);
        if(field==null){
            throw new Exception("falsche Feldnummer \""+fieldNumber+"\" in Zeile >"+zeile+"<");
        }else{
            return field.content;
        }
    }

    public boolean existField(String fieldNumber){
        if(fields.get(fieldNumber)!=null){
            return true;
        }else{
            return false;
        }
    }
    public void dump(){
        String key, data;
        B2Protocol.protocol(0,"--------------------------");
        // Hashtable keys come in no defined order, so field lines may appear in any sequence.
        for(Iterator i=fields.keySet().iterator();i.hasNext();){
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
