/*
 * Pattern that accepts any non-blank input. Its validation skips the superclass length and range
 * checks, so the key item and range set in the constructor only affect formatting and size.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

/**
 * Allgemeine Inventarnummer mit bis zu 10 Zeichen ohne Prüfung der Gültigkeit.
 *
 */
public class GenericPattern10 extends AlphaNumericPattern10 {
    
    protected GenericPattern10() {
        
        item=new B2DataElementKeyItem(10,'X',' ',2,true);
        name="1 - 10 Zeichen, keine Prüfziffer";
        invNumRange[0]="0000000001";
        invNumRange[1]="ZZZZZZZZZZ";

    }

    @Override
    public boolean isValidInvNr(String invNr) {
        
        lastError=null;

        if (invNr.trim().length()==0) {
            lastError="Inventarnummer erforderlich.";
        }
        
        return lastError==null;
    }
    
    
}
