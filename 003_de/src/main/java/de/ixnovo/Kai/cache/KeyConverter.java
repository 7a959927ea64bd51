/*
 * Builds primary and search key objects for cached data types, either from loose string parts or
 * from the key and data fields of existing records. Each record-based overload picks the tenant
 * key and the needed fields out of the record and hands them to the matching string-based builder.
 * That builder fills a fresh key by calling copyFrom for the tenant part and fromExternalString
 * for each text part. Keys nest, so a room key holds a floor key, which holds a building key,
 * which holds the tenant key, and a builder fills every level of that chain. All methods are
 * static and share no state.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAnlTabFieldPKey;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaRaumListeSKey;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.data.DtaZaehlListeSKey;

public class KeyConverter {
    /**
     * Sets both fields through setters; the result is the tenant key that the other builders take
     * as their manHH argument.
     */
    static public DtaMandantPKey getMandantKey(String mandant, String bucKr) {
        DtaMandantPKey result = new DtaMandantPKey();
        result.setMandant(mandant);
        result.setBucKr(bucKr);
        return result;
    }

    /**
     * Fills the key's own nested tenant part from manHH with copyFrom and parses the building text
     * into the gebaeude field.
     */
    static public DtaGebaeudePKey getGebaudeKey(DtaMandantPKey manHH, String geabaeude) {
        DtaGebaeudePKey result = new DtaGebaeudePKey();
        result.manHH.copyFrom(manHH);
        result.gebaeude.fromExternalString(geabaeude);
        return result;
    }

    /**
     * The tenant comes from the area record's primary key, but the building comes from its data
     * part, so the key points at the building the record names.
     */
    static public DtaGebaeudePKey getGebaudeKey(DtaAbiBereich dtaAbiBereich) {
        return getGebaudeKey(dtaAbiBereich.pKey.abistammPKey.manHH
                ,dtaAbiBereich.data.gebaeude.toString());
    }

    /**
     * The tenant is reached through the gang and abi keys nested in the room list key, while the
     * building comes from the room list key itself.
     */
    static public DtaGebaeudePKey getGebaudeKey(DtaRaumListe dtaRaumListe){
        return getGebaudeKey(dtaRaumListe.pKey.gangkey.abikey.manHH
                ,dtaRaumListe.pKey.gebaeude.toString());
    }

    /**
     * Tenant from the inventory key, building from the inventory data.
     */
    static public DtaGebaeudePKey getGebaudeKey(DtaInv dtaInv) {
        return getGebaudeKey(dtaInv.pKey.manHH, dtaInv.data.gebaeude.toString());
    }

    /**
     * A floor key nests a building key, so both the building and the floor text must be set for
     * the key to identify a floor.
     */
    static public DtaEtagePKey getEtageKey(DtaMandantPKey manHH, String geabaeude, String etage) {
        DtaEtagePKey result = new DtaEtagePKey();
        result.gebaeudeKey.manHH.copyFrom(manHH);
        result.gebaeudeKey.gebaeude.fromExternalString(geabaeude);
        result.etage.fromExternalString(etage);
        return result;
    }

    /**
     * Building and floor both come from the area record's data part.
     */
    static public DtaEtagePKey getEtageKey(DtaAbiBereich dtaAbiBereich) {
        return getEtageKey(dtaAbiBereich.pKey.abistammPKey.manHH, dtaAbiBereich.data.gebaeude.toString(), dtaAbiBereich.data.etage.toString());
    }

    static public DtaEtagePKey getEtageKey(DtaRaumListe dtaRaumListe){
        return getEtageKey(dtaRaumListe.pKey.gangkey.abikey.manHH, dtaRaumListe.pKey.gebaeude.toString(), dtaRaumListe.pKey.etage.toString());
    }

    static public DtaEtagePKey getEtageKey(DtaInv dtaInv) {
        return getEtageKey(dtaInv.pKey.manHH, dtaInv.data.gebaeude.toString(), dtaInv.data.etage.toString());
    }

    /**
     * Fills all four levels of the chain: for example, getRaumKey(m, "G1", "E2", "R3") gives raum
     * "R3" under etage "E2" under gebaeude "G1" under tenant m.
     */
    static public DtaRaumPKey getRaumKey(DtaMandantPKey manHH, String geabaeude, String etage, String raum) {
        DtaRaumPKey result = new DtaRaumPKey();
        result.etageKey.gebaeudeKey.manHH.copyFrom(manHH);
        result.etageKey.gebaeudeKey.gebaeude.fromExternalString(geabaeude);
        result.etageKey.etage.fromExternalString(etage);
        result.raum.fromExternalString(raum);
        return result;
    }

    /**
     * Building, floor and room come from the room list's primary key rather than from a data part.
     */
    static public DtaRaumPKey getRaumKey(DtaRaumListe dtaRaumListe){
        return getRaumKey(dtaRaumListe.pKey.gangkey.abikey.manHH
        ,dtaRaumListe.pKey.gebaeude.toString(),dtaRaumListe.pKey.etage.toString()
        ,dtaRaumListe.pKey.raum.toString());
    }

    /**
     * Location parts come from the inventory's data part, the tenant from its key.
     */
    static public DtaRaumPKey getRaumKey(DtaInv dtaInv) {
        return getRaumKey(dtaInv.pKey.manHH, dtaInv.data.gebaeude.toString(), dtaInv.data.etage.toString(), dtaInv.data.raum.toString());
    }

    static public DtaRubrikPKey getRubrikKey(DtaMandantPKey manHH, String rubrik) {
        DtaRubrikPKey result = new DtaRubrikPKey();
        result.manHH.copyFrom(manHH);
        result.rubrik.fromExternalString(rubrik);
        return result;
    }

    /**
     * The tenant is reached through the free item's type key chain; the rubrik comes from the
     * item's data.
     */
    static public DtaRubrikPKey getRubrikKey(DtaFreeItem dtaFreeItem) {
        return getRubrikKey(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH, dtaFreeItem.data.rubrik.toString());
    }

    static public DtaOrgEinheitPKey getOrgeinheitKey(DtaMandantPKey manHH, String orgeinheit) {
        DtaOrgEinheitPKey result = new DtaOrgEinheitPKey();
        result.manHH.copyFrom(manHH);
        result.orgeinheit.fromExternalString(orgeinheit);
        return result;
    }

    /**
     * Passes the org unit's getContent value, not toString as the building builders do.
     */
    static public DtaOrgEinheitPKey getOrgeinheitKey(DtaInv inv) {
        return getOrgeinheitKey(inv.pKey.manHH, inv.data.orgEinheit.getContent());
    }

    static public DtaOrgEinheitPKey getOrgeinheitKey(DtaAbiBereich dtaAbiBereich) {
        return getOrgeinheitKey(dtaAbiBereich.pKey.abistammPKey.manHH, dtaAbiBereich.data.orgeinheit.getContent());
    }

    /**
     * A bereich key nests an org unit key, so a bereich is only identified together with its org
     * unit.
     */
    static public DtaBereichPKey getBereichKey(DtaMandantPKey manHH, String orgeinheit, String bereich) {
        DtaBereichPKey dtaBereichPKey = new DtaBereichPKey();
        dtaBereichPKey.orgEinheitKey.manHH.copyFrom(manHH);
        dtaBereichPKey.orgEinheitKey.orgeinheit.fromExternalString(orgeinheit);
        dtaBereichPKey.bereich.fromExternalString(bereich);
        return dtaBereichPKey;
    }

    /**
     * Org unit and bereich both come from the inventory data.
     */
    static public DtaBereichPKey getBereichKey(DtaInv inv) {
        return getBereichKey(inv.pKey.manHH, inv.data.orgEinheit.getContent(), inv.data.bereich.getContent());
    }

    static public DtaHTypePKey getHTypeKey(DtaMandantPKey manHH, String hType) {
        DtaHTypePKey dtaHTypePKey = new DtaHTypePKey();
        dtaHTypePKey.manHH.copyFrom(manHH);
        dtaHTypePKey.haupttyp.fromExternalString(hType);
        return dtaHTypePKey;
    }

    /**
     * Tenant and main type both come from the free item's own primary key.
     */
    static public DtaHTypePKey getHTypeKey(DtaFreeItem dtaFreeItem) {
        return getHTypeKey(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH, dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent());
    }

    static public DtaHTypePKey getHTypeKey(DtaInv inv) {
        return getHTypeKey(inv.pKey.manHH, inv.data.hauptTyp.getContent());
    }

    static public DtaHTypePKey getHTypeKey(DtaAbiBereich dtaAbiBereich){
        return getHTypeKey(dtaAbiBereich.pKey.abistammPKey.manHH, dtaAbiBereich.data.hauptTyp.getContent());
    }

    /**
     * A sub-type key nests the main-type key, so both type strings are required.
     */
    static public DtaUTypePKey getUTypeKey(DtaMandantPKey manHH, String hType, String uType) {
        DtaUTypePKey dtaUTypePKey = new DtaUTypePKey();
        dtaUTypePKey.hauptTypeKey.manHH.copyFrom(manHH);
        dtaUTypePKey.hauptTypeKey.haupttyp.fromExternalString(hType);
        dtaUTypePKey.untertyp.fromExternalString(uType);
        return dtaUTypePKey;
    }

    /**
     * All three parts come from the free item's primary key.
     */
    static public DtaUTypePKey getUTypeKey(DtaFreeItem dtaFreeItem) {
        return getUTypeKey(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH
                ,dtaFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent()
                ,dtaFreeItem.pKey.typeKey.untertyp.getContent());
    }

    static public DtaUTypePKey getUTypeKey(DtaInv inv) {
        return getUTypeKey(inv.pKey.manHH, inv.data.hauptTyp.getContent(), inv.data.unterTyp.getContent());
    }

    static public DtaMengenEinheitPKey getMengeneinheitKey(DtaMandantPKey manHH, String mengeneinheit) {
        DtaMengenEinheitPKey dtaMengenEinheitPKey = new DtaMengenEinheitPKey();
        dtaMengenEinheitPKey.manHH.copyFrom(manHH);
        dtaMengenEinheitPKey.einheit.fromExternalString(mengeneinheit);
        return dtaMengenEinheitPKey;
    }

    /**
     * Null parts become empty strings before parsing, so callers may leave unused parts null; for
     * example key1 "A" with key2 to key6 null sets key1 from "A" and the others from "". The
     * filter mode is stored as given.
     */
    static public DtaTabellenSKey getTabelleSKey(DtaMandantPKey manHH, String key1, String key2, String key3, String key4, String key5, String key6, int filtermodus) {
        DtaTabellenSKey sKey = new DtaTabellenSKey();
        sKey.manHH.copyFrom(manHH);
        sKey.key1.fromExternalString(key1 == null ? "" : key1);
        sKey.key2.fromExternalString(key2 == null ? "" : key2);
        sKey.key3.fromExternalString(key3 == null ? "" : key3);
        sKey.key4.fromExternalString(key4 == null ? "" : key4);
        sKey.key5.fromExternalString(key5 == null ? "" : key5);
        sKey.key6.fromExternalString(key6 == null ? "" : key6);
        sKey.filtermodus = filtermodus;
        return sKey;
    }

    /**
     * Same null handling as the search key, but with no filter mode.
     */
    static public DtaTabellenPKey getTabelleKey(DtaMandantPKey manHH, String key1, String key2, String key3, String key4, String key5, String key6) {
        DtaTabellenPKey pKey = new DtaTabellenPKey();
        pKey.manHH.copyFrom(manHH);
        pKey.key1.fromExternalString(key1 == null ? "" : key1);
        pKey.key2.fromExternalString(key2 == null ? "" : key2);
        pKey.key3.fromExternalString(key3 == null ? "" : key3);
        pKey.key4.fromExternalString(key4 == null ? "" : key4);
        pKey.key5.fromExternalString(key5 == null ? "" : key5);
        pKey.key6.fromExternalString(key6 == null ? "" : key6);
        return pKey;
    }

    static public DtaAnlTabPKey getAnlTableauKey(DtaMandantPKey manHH, String tabname) {
        DtaAnlTabPKey pKey = new DtaAnlTabPKey();
        pKey.manHH.copyFrom(manHH);
        pKey.tabname.fromExternalString(tabname);
        return pKey;
    }

    /**
     * A field key nests the table key, so the table name and field name are both required.
     */
    static public DtaAnlTabFieldPKey getAnlTableauFieldKey(DtaMandantPKey manHH, String tabname, String fieldName) {
        DtaAnlTabFieldPKey pKey = new DtaAnlTabFieldPKey();
        pKey.tabKey.manHH.copyFrom(manHH);
        pKey.tabKey.tabname.fromExternalString(tabname);
        pKey.fieldName.fromExternalString(fieldName);
        return pKey;
    }

    /**
     * A gang key nests an abi key holding the tenant and abinummer.
     */
    static public DtaGangPKey getGangKey(DtaMandantPKey manHH, String abinummer, String gangnr) {
        DtaGangPKey pKey = new DtaGangPKey();
        pKey.abikey.manHH.copyFrom(manHH);
        pKey.abikey.abinummer.fromExternalString(abinummer);
        pKey.gangnr.fromExternalString(gangnr);
        return pKey;
    }

    /**
     * Turns the result list key's abi and gang parts back into external strings and rebuilds a
     * gang key from them, dropping every other part of the result list key.
     */
    static public DtaGangPKey getGangKey(DtaErgListePKey key) {
        return getGangKey(key.abikey.manHH, key.abikey.abinummer.toExternalString(), key.gangnr.toExternalString());
    }

    /**
     * Fills the gang chain and then the building, floor and room of the room list key.
     */
    static public DtaRaumListePKey getRaumListeKey(DtaMandantPKey manHH, String abinummer, String gangnr, String gebaeude, String etage, String raum) {
        DtaRaumListePKey pKey = new DtaRaumListePKey();
        pKey.gangkey.abikey.manHH.copyFrom(manHH);
        pKey.gangkey.abikey.abinummer.fromExternalString(abinummer);
        pKey.gangkey.gangnr.fromExternalString(gangnr);
        pKey.gebaeude.fromExternalString(gebaeude);
        pKey.etage.fromExternalString(etage);
        pKey.raum.fromExternalString(raum);
        return pKey;
    }

    /**
     * istWerte picks which location of the count list entry is used: true takes the istgebaeude,
     * istetage and istraum fields, false the soll fields. The gang and abi parts always come from
     * the entry's primary key.
     */
    static public DtaRaumListePKey getRaumListeKey(DtaZaehlListe dtaZaehlListe, boolean istWerte) {
        if (istWerte) {
            return getRaumListeKey(
                    dtaZaehlListe.pKey.gangkey.abikey.manHH
                    , dtaZaehlListe.pKey.gangkey.abikey.abinummer.toExternalString()
                    , dtaZaehlListe.pKey.gangkey.gangnr.toExternalString()
                    , dtaZaehlListe.data.istgebaeude.toExternalString()
                    , dtaZaehlListe.data.istetage.toExternalString()
                    , dtaZaehlListe.data.istraum.toExternalString()
            );
        }
        // Reached only when istWerte is false.
        return getRaumListeKey(
                dtaZaehlListe.pKey.gangkey.abikey.manHH
                , dtaZaehlListe.pKey.gangkey.abikey.abinummer.toExternalString()
                , dtaZaehlListe.pKey.gangkey.gangnr.toExternalString()
                , dtaZaehlListe.data.sollgebaeude.toExternalString()
                , dtaZaehlListe.data.solletage.toExternalString()
                , dtaZaehlListe.data.sollraum.toExternalString()
        );

    }

    /**
     * Gang parts from the result list key, location from its data.
     */
    static public DtaRaumListePKey getRaumListeKey(DtaErgListe dta) {
        return getRaumListeKey(dta.pKey.abikey.manHH, dta.pKey.abikey.abinummer.toExternalString(), dta.pKey.gangnr.toExternalString(),
                dta.data.gebaeude.toExternalString(), dta.data.etage.toExternalString(), dta.data.raum.toExternalString());
    }

    /**
     * The type of standort decides how much of the location is filled: DtaGebaeude sets only the
     * building, DtaEtage sets building and floor, and DtaRaum sets all three. Any other type, or
     * null, leaves only the gang part set.
     */
    static public DtaRaumListePKey getRaumListeKey(DtaGangPKey gangPKey, CacheableData standort) {
        DtaRaumListePKey pKey = new DtaRaumListePKey();
        pKey.gangkey.copyFrom(gangPKey);
        if (standort instanceof DtaGebaeude) {
            pKey.gebaeude.copyFrom(((DtaGebaeude) standort).pKey.gebaeude);
        } else if (standort instanceof DtaEtage) {
            pKey.gebaeude.copyFrom(((DtaEtage) standort).pKey.gebaeudeKey.gebaeude);
            pKey.etage.copyFrom(((DtaEtage) standort).pKey.etage);
        } else if (standort instanceof DtaRaum) {
            pKey.gebaeude.copyFrom(((DtaRaum) standort).pKey.etageKey.gebaeudeKey.gebaeude);
            pKey.etage.copyFrom(((DtaRaum) standort).pKey.etageKey.etage);
            pKey.raum.copyFrom(((DtaRaum) standort).pKey.raum);
        }
        return pKey;
    }

    /**
     * filterStati is the varargs array itself, stored without a copy. With no statuses given, Java
     * passes an empty array; an explicit null is stored as null.
     */
    static public DtaRaumListeSKey getRaumListeSKey(DtaGangPKey key, int suchmodusGangkey, Integer... filterStati) {
        DtaRaumListeSKey dtaRaumListeSKey = new DtaRaumListeSKey();
        dtaRaumListeSKey.gangkey.copyFrom(key);
        dtaRaumListeSKey.suchModus = suchmodusGangkey;
        dtaRaumListeSKey.filterStati = filterStati;
        return dtaRaumListeSKey;
    }

    /**
     * The whole room list key is copied in; suchModus is parsed from its text form.
     */
    static public DtaZaehlListeSKey getZaehlListeSKey(DtaRaumListePKey key, String suchModus) {
        DtaZaehlListeSKey sKey = new DtaZaehlListeSKey();
        sKey.raumListeKey.copyFrom(key);
        sKey.suchModus.fromExternalString(suchModus);
        return sKey;
    }

    /**
     * Only the gang part of the room list key is used, so building, floor and room are dropped and
     * the count list key is the gang plus a number.
     */
    static public DtaZaehlListePKey getZaehlListePKey(DtaRaumListePKey key, String nummer) {
        DtaZaehlListePKey pKey = new DtaZaehlListePKey();
        pKey.gangkey.copyFrom(key.gangkey);
        pKey.nummer.fromExternalString(nummer);
        return pKey;
    }

    /**
     * Connection key: tenant plus a name.
     */
    static public DtaConnectionPKey getConnectionPkey(DtaMandantPKey manHH, String name) {
        DtaConnectionPKey pKey = new DtaConnectionPKey();
        pKey.manHH.copyFrom(manHH);
        pKey.name.fromExternalString(name);
        return pKey;
    }

}
