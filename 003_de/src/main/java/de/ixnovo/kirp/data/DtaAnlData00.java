/*
 * Declares the fields of one data subgroup as public element items, and the constructor registers
 * each one with the base group under an upper-case name. The registration order differs from the
 * declaration order, so the constructor, not the field list, sets the order in which the group
 * receives them.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class DtaAnlData00 extends B2DataGroupItem {
    /**
     * The four string items each take one constructor argument: 30 for the first item and 60 for
     * each of the three after it.
     */
    public B2DataElementStringItem anlbez = new B2DataElementStringItem(30),
            bemer1 = new B2DataElementStringItem(60),
            bemer2 = new B2DataElementStringItem(60),
            bemer3 = new B2DataElementStringItem(60);
    /**
     * Most key items here use the one-argument constructor. asl, aufnum and menein use the
     * seven-argument form, and asl and aufnum have the same argument lists as the fields that
     * DtaAnlData10 registers as ASL_W and AUFNUM_W.
     */
    public B2DataElementKeyItem objNum = new B2DataElementKeyItem(10),
            asl = new B2DataElementKeyItem(1, 'X', ' ', 0, false, false, true),
            aufnum = new B2DataElementKeyItem(8, '9', '0', 1, true, false, true),
            menein = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            standort = new B2DataElementKeyItem(18),
            anldim = new B2DataElementKeyItem(18),
            anlskz = new B2DataElementKeyItem(1),
            unipos = new B2DataElementKeyItem(8),
            beapos = new B2DataElementKeyItem(1),
            dezkz = new B2DataElementKeyItem(1),
            medArt = new B2DataElementKeyItem(2),
            matArt = new B2DataElementKeyItem(2),
            objNum2 = new B2DataElementKeyItem(10),
            objNum3 = new B2DataElementKeyItem(10),
            objNum4 = new B2DataElementKeyItem(10),
            objNum5 = new B2DataElementKeyItem(10),
            wirgut1 = new B2DataElementKeyItem(10),
            wirgut2 = new B2DataElementKeyItem(10),
            wirgut3 = new B2DataElementKeyItem(10),
            wirgut4 = new B2DataElementKeyItem(10),
            wirgut5 = new B2DataElementKeyItem(10);
    /** Dates */
    public B2DataElementDateItem ansdat = new B2DataElementDateItem(4),
            absdat = new B2DataElementDateItem(4),
            inbedat = new B2DataElementDateItem(4);
    public B2DataElementStringItem altid = new B2DataElementStringItem(20);

    public DtaAnlData00() {
        // Each of the 29 declared fields is registered exactly once, always with false as the
        // second argument, so a new field needs its own call here.
        registerItem(anlbez, false, "ANLBEZ");
        registerItem(bemer1, false, "BEMER1");
        registerItem(bemer2, false, "BEMER2");
        registerItem(bemer3, false, "BEMER3");
        registerItem(objNum, false, "OBJNUM");
        registerItem(asl, false, "ASL");
        registerItem(aufnum, false, "AUFNUM");
        registerItem(menein, false, "MENEIN");
        registerItem(ansdat, false, "ANSDAT");
        registerItem(absdat, false, "ABSDAT");
        // standort is registered as ANLORT, the only name here that is not the field name in upper
        // case.
        registerItem(standort, false, "ANLORT");
        registerItem(anldim, false, "ANLDIM");
        registerItem(inbedat, false, "INBEDAT");
        registerItem(altid, false, "ALTID");
        registerItem(anlskz, false, "ANLSKZ");
        registerItem(unipos, false, "UNIPOS");
        registerItem(beapos, false, "BEAPOS");
        registerItem(dezkz, false, "DEZKZ");
        registerItem(medArt, false, "MEDART");
        registerItem(matArt, false, "MATART");
        registerItem(objNum2, false, "OBJNUM2");
        registerItem(objNum3, false, "OBJNUM3");
        registerItem(objNum4, false, "OBJNUM4");
        registerItem(objNum5, false, "OBJNUM5");
        registerItem(wirgut1, false, "WIRGUT1");
        registerItem(wirgut2, false, "WIRGUT2");
        registerItem(wirgut3, false, "WIRGUT3");
        registerItem(wirgut4, false, "WIRGUT4");
        registerItem(wirgut5, false, "WIRGUT5");
    }
}
