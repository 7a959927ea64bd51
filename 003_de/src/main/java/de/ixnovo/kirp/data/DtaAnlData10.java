/*
 * Declares a larger data subgroup of key, decimal and integer element items, and the constructor
 * registers all 64 of them under upper-case names. Registration mixes the types: verges1, abvewe1
 * and verpol1, for example, are registered together although they are declared in three separate
 * lists. Two fields get an _W suffix, which keeps their names apart from the ASL and AUFNUM names
 * used in DtaAnlData00.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class DtaAnlData10 extends B2DataGroupItem {
    /**
     * kosste and sparte are the only fields here built with the argument list 4, '9', '0', 2,
     * true, false, true.
     */
    public B2DataElementKeyItem kosste = new B2DataElementKeyItem(4, '9', '0', 2, true, false, true);
    /**
     * All 13 decimal items share the trailing arguments 1, true, false, false and differ only in
     * the first two: 12 and 2 for abkalwe, abteiwe, abvewe1 to abvewe4 and feswer, 5 and 2 for
     * bilpro, kalpro and stepro, and 10 and 3 for leimen, jahmen and kummen.
     */
    public B2DataElementDecimalItem
            abkalwe = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            abteiwe = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            abvewe1 = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            abvewe2 = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            abvewe3 = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            abvewe4 = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            bilpro = new B2DataElementDecimalItem(5, 2, 1, true, false, false),
            kalpro = new B2DataElementDecimalItem(5, 2, 1, true, false, false),
            leimen = new B2DataElementDecimalItem(10, 3, 1, true, false, false),
            jahmen = new B2DataElementDecimalItem(10, 3, 1, true, false, false),
            kummen = new B2DataElementDecimalItem(10, 3, 1, true, false, false),
            feswer = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            stepro = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
    /**
     * Of these 20 key items, 17 use the six-argument constructor, and bilbru, kalbru and kalzive
     * take a single argument. The bil and kal entries run in parallel, and verafa and verwbi
     * repeat for four numbered sets, which match the numbered verges, verpol and abvewe fields.
     */
    public B2DataElementKeyItem
            bilafa = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            bilrata = new B2DataElementKeyItem(1, '9', '0', 1, true, false),
            bilbru = new B2DataElementKeyItem(1),
            bilwbi = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            kalafa = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            kalrata = new B2DataElementKeyItem(1, '9', '0', 1, true, false),
            kalbru = new B2DataElementKeyItem(1),
            kalwbi = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            kalzisl = new B2DataElementKeyItem(1, '9', '0', 1, true, false),
            kalzive = new B2DataElementKeyItem(1),
            teiafa = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            teiwbi = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            verafa1 = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            verwbi1 = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            verafa2 = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            verwbi2 = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            verafa3 = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            verwbi3 = new B2DataElementKeyItem(3, '9', '0', 1, true, false),
            verafa4 = new B2DataElementKeyItem(2, '9', '0', 1, true, false),
            verwbi4 = new B2DataElementKeyItem(3, '9', '0', 1, true, false);
    /**
     * bilnd and kalnd take 3, and bilndm and kalndm take 2, the same pattern that stend and stendm
     * follow below.
     */
    public B2DataElementIntegerItem
            bilnd = new B2DataElementIntegerItem(3),
            kalnd = new B2DataElementIntegerItem(3),
            bilndm = new B2DataElementIntegerItem(2),
            kalndm = new B2DataElementIntegerItem(2);
    /**
     * asl and aufnum are built exactly like their counterparts in DtaAnlData00. prostu1 to prostu5
     * share the argument list of asl except for the first argument, which is 3 instead of 1.
     */
    public B2DataElementKeyItem teiwenu = new B2DataElementKeyItem(20),
            verges1 = new B2DataElementKeyItem(2),
            verges2 = new B2DataElementKeyItem(2),
            verges3 = new B2DataElementKeyItem(2),
            verges4 = new B2DataElementKeyItem(2),
            verpol1 = new B2DataElementKeyItem(10),
            verpol2 = new B2DataElementKeyItem(10),
            verpol3 = new B2DataElementKeyItem(10),
            verpol4 = new B2DataElementKeyItem(10),
            anspzei = new B2DataElementKeyItem(3),
            asl = new B2DataElementKeyItem(1, 'X', ' ', 0, false, false, true),
            aufnum = new B2DataElementKeyItem(8, '9', '0', 1, true, false, true),
            prostu1 = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            prostu2 = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            prostu3 = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            prostu4 = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            prostu5 = new B2DataElementKeyItem(3, 'X', ' ', 0, false, false, true),
            zusorg = new B2DataElementKeyItem(5),
            beworg = new B2DataElementKeyItem(5),
            betbuc = new B2DataElementKeyItem(5),
            steafa = new B2DataElementKeyItem(2),
            sterata = new B2DataElementKeyItem(1),
            stebru = new B2DataElementKeyItem(1);
    /**
     * steafa and sterata above use the one-argument constructor, as stebru does, unlike the
     * six-argument bilafa, bilrata and their kal counterparts.
     */
    public B2DataElementIntegerItem
            stend = new B2DataElementIntegerItem(3),
            stendm = new B2DataElementIntegerItem(2);
    public B2DataElementKeyItem sparte = new B2DataElementKeyItem(4, '9', '0', 2, true, false, true);

    public DtaAnlData10() {
        // All 64 fields are registered once each, always with false as the second argument, in an
        // order that differs from declaration, so a new field needs its own call here.
        registerItem(kosste, false, "KOSSTE");
        registerItem(bilafa, false, "BILAFA");
        registerItem(bilrata, false, "BILRATA");
        registerItem(bilnd, false, "BILND");
        registerItem(bilbru, false, "BILBRU");
        registerItem(bilwbi, false, "BILWBI");
        registerItem(kalafa, false, "KALAFA");
        registerItem(kalrata, false, "KALRATA");
        registerItem(kalnd, false, "KALND");
        registerItem(kalbru, false, "KALBRU");
        registerItem(kalwbi, false, "KALWBI");
        registerItem(kalzisl, false, "KALZISL");
        registerItem(kalzive, false, "KALZIVE");
        registerItem(teiafa, false, "TEIAFA");
        registerItem(teiwbi, false, "TEIWBI");
        registerItem(verafa1, false, "VERAFA1");
        registerItem(verwbi1, false, "VERWBI1");
        registerItem(verafa2, false, "VERAFA2");
        registerItem(verwbi2, false, "VERWBI2");
        registerItem(verafa3, false, "VERAFA3");
        registerItem(verwbi3, false, "VERWBI3");
        registerItem(verafa4, false, "VERAFA4");
        registerItem(verwbi4, false, "VERWBI4");
        // The first decimal items are registered here, after all bil, kal, tei and ver keys, and
        // abvewe1 to abvewe4 are then spread among the numbered ver sets.
        registerItem(abkalwe, false, "ABKALWE");
        registerItem(abteiwe, false, "ABTEIWE");
        registerItem(teiwenu, false, "TEIWENU");
        // Each numbered set is registered as verges, abvewe and verpol, repeated for 1 to 4.
        registerItem(verges1, false, "VERGES1");
        registerItem(abvewe1, false, "ABVEWE1");
        registerItem(verpol1, false, "VERPOL1");
        registerItem(verges2, false, "VERGES2");
        registerItem(abvewe2, false, "ABVEWE2");
        registerItem(verpol2, false, "VERPOL2");
        registerItem(verges3, false, "VERGES3");
        registerItem(abvewe3, false, "ABVEWE3");
        registerItem(verpol3, false, "VERPOL3");
        registerItem(verges4, false, "VERGES4");
        registerItem(abvewe4, false, "ABVEWE4");
        registerItem(verpol4, false, "VERPOL4");
        registerItem(bilpro, false, "BILPRO");
        registerItem(kalpro, false, "KALPRO");
        // sparte is declared last but registered here, after bilpro and kalpro.
        registerItem(sparte, false, "SPARTE");
        registerItem(anspzei, false, "ANSPZEI");
        registerItem(leimen, false, "LEIMEN");
        registerItem(jahmen, false, "JAHMEN");
        registerItem(kummen, false, "KUMMEN");
        // These two fields are registered as ASL_W and AUFNUM_W instead of their field names in
        // upper case, the only such exceptions in this subgroup.
        registerItem(asl, false, "ASL_W");
        registerItem(aufnum, false, "AUFNUM_W");
        registerItem(prostu1, false, "PROSTU1");
        registerItem(prostu2, false, "PROSTU2");
        registerItem(prostu3, false, "PROSTU3");
        registerItem(prostu4, false, "PROSTU4");
        registerItem(prostu5, false, "PROSTU5");
        registerItem(zusorg, false, "ZUSORG");
        registerItem(beworg, false, "BEWORG");
        // bilndm and kalndm are registered apart from bilnd and kalnd, near the end, followed by
        // the ste fields and feswer.
        registerItem(bilndm, false, "BILNDM");
        registerItem(kalndm, false, "KALNDM");
        registerItem(betbuc, false, "BETBUC");
        registerItem(steafa, false, "STEAFA");
        registerItem(sterata, false, "STERATA");
        registerItem(stend, false, "STEND");
        registerItem(stendm, false, "STENDM");
        registerItem(stebru, false, "STEBRU");
        registerItem(stepro, false, "STEPRO");
        registerItem(feswer, false, "FESWER");
    }
}
