/*
 * Holds thirty 255-character search fields as named items suchfeld1 to suchfeld30, and also as the
 * array suchfeld for access by index. The initializer first registers the items, then fills the
 * array with the same objects. Reading or writing suchfeld[i] therefore touches the same item as
 * the named field. Any code that indexes the array must stay within 0 to 29.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSuchFelderData extends B3DataGroupItem {
    /**
     * Index i holds suchfeld(i+1): suchfeld[0] is suchfeld1 and suchfeld[29] is suchfeld30. The
     * slots are null until the initializer below has run.
     */
    public B2DataElementStringItem[] suchfeld = new B2DataElementStringItem[30];

    public B2DataElementStringItem suchfeld1 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld2 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld3 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld4 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld5 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld6 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld7 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld8 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld9 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld10 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld11 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld12 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld13 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld14 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld15 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld16 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld17 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld18 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld19 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld20 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld21 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld22 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld23 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld24 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld25 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld26 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld27 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld28 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld29 = new B2DataElementStringItem(255);
    public B2DataElementStringItem suchfeld30 = new B2DataElementStringItem(255);
    {
        // The array is filled only after this call, so its slots are still null during
        // registration.
        this.registerItems(true);

        // Each slot points to the same object as its named field, not a copy. For example, setting
        // suchfeld[2] changes suchfeld3. Adding a 31st field needs both a larger array and a new
        // assignment here.
        this.suchfeld[0]=this.suchfeld1;
        this.suchfeld[1]=this.suchfeld2;
        this.suchfeld[2]=this.suchfeld3;
        this.suchfeld[3]=this.suchfeld4;
        this.suchfeld[4]=this.suchfeld5;
        this.suchfeld[5]=this.suchfeld6;
        this.suchfeld[6]=this.suchfeld7;
        this.suchfeld[7]=this.suchfeld8;
        this.suchfeld[8]=this.suchfeld9;
        this.suchfeld[9]=this.suchfeld10;
        this.suchfeld[10]=this.suchfeld11;
        this.suchfeld[11]=this.suchfeld12;
        this.suchfeld[12]=this.suchfeld13;
        this.suchfeld[13]=this.suchfeld14;
        this.suchfeld[14]=this.suchfeld15;
        this.suchfeld[15]=this.suchfeld16;
        this.suchfeld[16]=this.suchfeld17;
        this.suchfeld[17]=this.suchfeld18;
        this.suchfeld[18]=this.suchfeld19;
        this.suchfeld[19]=this.suchfeld20;
        this.suchfeld[20]=this.suchfeld21;
        this.suchfeld[21]=this.suchfeld22;
        this.suchfeld[22]=this.suchfeld23;
        this.suchfeld[23]=this.suchfeld24;
        this.suchfeld[24]=this.suchfeld25;
        this.suchfeld[25]=this.suchfeld26;
        this.suchfeld[26]=this.suchfeld27;
        this.suchfeld[27]=this.suchfeld28;
        this.suchfeld[28]=this.suchfeld29;
        this.suchfeld[29]=this.suchfeld30;
    }
}
