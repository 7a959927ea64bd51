/*
 * Holds one row of the ergebnisliste table as a mutable bean. The annotations give each field its
 * column length, JDBC type, an optional column name and an optional converter, and they group
 * mandant, buckr, abinummer, gangnr and nummer into nested named secondary keys. Callers fill the
 * object through the plain setters and read it through the getters, and no method here checks
 * lengths or nulls. Equality and hashing use only the five key fields and never id, so an unsaved
 * instance whose id is null equals a stored one with the same key values.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.TimestampConverter2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@Table(name = "ergebnisliste")
@AutoProperty
public class Ergebnisliste implements Serializable, Id, MaBu {
    /**
     * Each constant's value equals its own name, so a field annotation may cite either the
     * constant or the same quoted literal. mandant and buckr do the latter for SKEY_MANDANT and
     * SKEY_MANDANT_BUCKR, which have no constant here.
     */
    public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
    public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR";
    /**
     * Names the widest key: the four fields above plus nummer. These are the same five fields that
     * equals and hashCode compare.
     */
    public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR = "SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR";

    /**
     * Primary key flagged identity = true. It takes no part in equals or hashCode, so leaving it
     * null before a row is stored does not change equality.
     */
    @DB(jdbcType = java.sql.Types.BIGINT)
    @PKey(identity = true)
    private Long id;

    /** Mandant */
    @DB(len=3, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={"SKEY_MANDANT","SKEY_MANDANT_BUCKR",SKEY_MANDANT_BUCKR_ABINUMMER,SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR,SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR})    
    private String mandant;

    /** Haushaltsplan */
    @DB(len=4, jdbcType = java.sql.Types.VARCHAR, name = "haushalt")
    @SKey(namen={"SKEY_MANDANT_BUCKR",SKEY_MANDANT_BUCKR_ABINUMMER,SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR,SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR})    
    private String buckr;

    /** Abi-Nummer */
    @DB(len = 10, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={SKEY_MANDANT_BUCKR_ABINUMMER,SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR,SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR})
    private String abinummer;

    /** Inventarnummer */
    @DB(len = 30, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR})
    private String nummer;

    /** Gangnummer */
    @DB(len = 3, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR,SKEY_MANDANT_BUCKR_ABINUMMER_NUMMER_GANGNR})
    private String gangnr;

    /** Ursprünglicher Haushaltsplan */
    @DB(len=4, jdbcType = java.sql.Types.VARCHAR)
    private String origbuckr;

    /** Fremdschlüssel */
    @DB(len = 50, jdbcType = java.sql.Types.VARCHAR)
    private String fremdschluessel;

    /** Bezeichnung */
    @DB(len = 50, jdbcType = java.sql.Types.VARCHAR)
    private String bezeichnung;

    /** Standort 1 */
    @DB(len = 10, jdbcType = java.sql.Types.VARCHAR, name = "gebaeude")
    private String standort1;

    /** Standort 2 */
    @DB(len = 4, jdbcType = java.sql.Types.VARCHAR, name = "etage")
    private String standort2;
    
    /** Standort 3 */
    @DB(len = 6, jdbcType = java.sql.Types.VARCHAR, name = "raum")
    private String standort3;
    
    /** Menge */
    @DB(jdbcType = java.sql.Types.DECIMAL)
    private java.math.BigDecimal menge;
    
    /** Einheit */
    @DB(len = 3, jdbcType = java.sql.Types.VARCHAR)
    private String einheit;
    
    /** Benutzer */
    @DB(len = 50, jdbcType = java.sql.Types.VARCHAR)
    private String userid;
    
    /** Zeitstempel */
    @DB(len = 18, jdbcType = java.sql.Types.VARCHAR, converter = TimestampConverter2.class)
    @JsonSerialize(using=JSONTimestampConverter.class)
    private java.sql.Timestamp zeitstempel;
    
    /** Bemerkung 1 */
    @DB(len = 50, jdbcType = java.sql.Types.VARCHAR)
    private String zaehlbemerkung1;

    /** Bemerkung 2 */
    @DB(len = 100, jdbcType = java.sql.Types.VARCHAR)
    private String zaehlbemerkung2;

    /** Raumbemerkung */
    @DB(len = 100, jdbcType = java.sql.Types.VARCHAR)
    private String raumbemerkung;

    /** Nachbemerkung */
    @DB(len = 100, jdbcType = java.sql.Types.VARCHAR)
    private String nachbemerkung;

    /** Grundabgang */
    @DB(len = 100, jdbcType = java.sql.Types.VARCHAR)
    private String grundabgang;
    
    /** Neu hinzugekommen */
    @DB(jdbcType = java.sql.Types.VARCHAR, converter = BooleanConverter.class)
    private Boolean neu;

    /** Gezählt */
    @DB(jdbcType = java.sql.Types.VARCHAR, converter = BooleanConverter.class)
    private Boolean chkfertig;

    /** Abgangstyp */
    @DB(len = 1, jdbcType = java.sql.Types.VARCHAR)
    private String chkabgang;

    /** Ignorieren */
    @DB(jdbcType = java.sql.Types.VARCHAR, converter = BooleanConverter.class)
    private Boolean chkignore;
    
    /** Auswahl */
    @DB(jdbcType = java.sql.Types.VARCHAR, converter = BooleanConverter.class)
    private Boolean chkauswahl;
    
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getMandant() {
        return mandant;
    }

    @Override
    public void setMandant(String mandant) {
        // mandant is compared in equals and hashed in hashCode. Changing it while the object sits
        // in a hash-based set or map leaves the object filed under its old hash, where lookups no
        // longer find it.
        this.mandant = mandant;
    }

    @Override
    public String getBuckr() {
        // The field is buckr, but its @DB annotation names the column haushalt, so queries written
        // by hand must use that name.
        return buckr;
    }

    @Override
    public void setBuckr(String buckr) {
        this.buckr = buckr;
    }

    public String getAbinummer() {
        return abinummer;
    }

    /**
     * abinummer is a key field, so the same caution as for mandant applies when changing it.
     */
    public void setAbinummer(String abinummer) {
        this.abinummer = abinummer;
    }

    public String getNummer() {
        return nummer;
    }

    /**
     * nummer is a key field, so the same caution as for mandant applies when changing it.
     */
    public void setNummer(String nummer) {
        this.nummer = nummer;
    }

    public String getGangnr() {
        return gangnr;
    }

    /**
     * gangnr is a key field, so the same caution as for mandant applies when changing it.
     */
    public void setGangnr(String gangnr) {
        this.gangnr = gangnr;
    }

    public String getOrigbuckr() {
        return origbuckr;
    }

    public void setOrigbuckr(String origbuckr) {
        this.origbuckr = origbuckr;
    }

    public String getFremdschluessel() {
        return fremdschluessel;
    }

    public void setFremdschluessel(String fremdschluessel) {
        this.fremdschluessel = fremdschluessel;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    /**
     * The three location fields carry column names that differ from the field names: standort1
     * maps to gebaeude, standort2 to etage and standort3 to raum.
     */
    public String getStandort1() {
        return standort1;
    }

    public void setStandort1(String standort1) {
        this.standort1 = standort1;
    }

    public String getStandort2() {
        return standort2;
    }

    public void setStandort2(String standort2) {
        this.standort2 = standort2;
    }

    public String getStandort3() {
        return standort3;
    }

    public void setStandort3(String standort3) {
        this.standort3 = standort3;
    }

    public BigDecimal getMenge() {
        return menge;
    }

    public void setMenge(BigDecimal menge) {
        this.menge = menge;
    }

    public String getEinheit() {
        return einheit;
    }

    public void setEinheit(String einheit) {
        this.einheit = einheit;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns the stored Timestamp object itself, not a copy, so a caller that mutates it changes
     * this object. Its annotations declare it as an 18-character VARCHAR handled by
     * TimestampConverter2, and JSON output goes through JSONTimestampConverter.
     */
    public java.sql.Timestamp getZeitstempel() {
        return zeitstempel;
    }

    public void setZeitstempel(java.sql.Timestamp zeitstempel) {
        this.zeitstempel = zeitstempel;
    }

    public String getZaehlbemerkung1() {
        return zaehlbemerkung1;
    }

    public void setZaehlbemerkung1(String zaehlbemerkung1) {
        this.zaehlbemerkung1 = zaehlbemerkung1;
    }

    public String getZaehlbemerkung2() {
        return zaehlbemerkung2;
    }

    public void setZaehlbemerkung2(String zaehlbemerkung2) {
        this.zaehlbemerkung2 = zaehlbemerkung2;
    }

    public String getRaumbemerkung() {
        return raumbemerkung;
    }

    public void setRaumbemerkung(String raumbemerkung) {
        this.raumbemerkung = raumbemerkung;
    }

    public String getNachbemerkung() {
        return nachbemerkung;
    }

    public void setNachbemerkung(String nachbemerkung) {
        this.nachbemerkung = nachbemerkung;
    }

    public String getGrundabgang() {
        return grundabgang;
    }

    public void setGrundabgang(String grundabgang) {
        this.grundabgang = grundabgang;
    }

    /**
     * Like chkfertig, chkignore and chkauswahl, this flag is declared as VARCHAR with
     * BooleanConverter. The wrapper may be null, and unboxing an unset value in a condition throws
     * NullPointerException.
     */
    public Boolean getNeu() {
        return neu;
    }

    public void setNeu(Boolean neu) {
        this.neu = neu;
    }

    public Boolean getChkfertig() {
        return chkfertig;
    }

    public void setChkfertig(Boolean chkfertig) {
        this.chkfertig = chkfertig;
    }

    /**
     * Unlike the neighbouring chk flags, chkabgang is a one-character String with no converter.
     */
    public String getChkabgang() {
        return chkabgang;
    }

    public void setChkabgang(String chkabgang) {
        this.chkabgang = chkabgang;
    }

    public Boolean getChkignore() {
        return chkignore;
    }

    public void setChkignore(Boolean chkignore) {
        this.chkignore = chkignore;
    }

    public Boolean getChkauswahl() {
        return chkauswahl;
    }

    public void setChkauswahl(Boolean chkauswahl) {
        this.chkauswahl = chkauswahl;
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects always get equal hashes.
     * Objects.hash accepts null elements.
     */
    @Override
    public int hashCode() {
        return Objects.hash(abinummer, buckr, gangnr, mandant, nummer);
    }

    /**
     * Two results are equal when mandant, buckr, abinummer, nummer and gangnr all match, and two
     * nulls count as a match. The id and every descriptive field, such as menge or zeitstempel,
     * are ignored. These hand-written methods, not Pojomatic, decide equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes instead of using instanceof, so a subclass instance never equals
        // an Ergebnisliste even when the keys are identical.
        if (getClass() != obj.getClass())
            return false;
        Ergebnisliste other = (Ergebnisliste) obj;
        return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
                && Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
                && Objects.equals(nummer, other.nummer);
    }

    /**
     * Prints every instance field in declaration order under its Java name, so standort1 appears
     * rather than its column name gebaeude.
     */
    @Override
    public String toString() {
        return "Ergebnisliste [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
                + ", nummer=" + nummer + ", gangnr=" + gangnr + ", origbuckr=" + origbuckr + ", fremdschluessel="
                + fremdschluessel + ", bezeichnung=" + bezeichnung + ", standort1=" + standort1 + ", standort2="
                + standort2 + ", standort3=" + standort3 + ", menge=" + menge + ", einheit=" + einheit + ", userid="
                + userid + ", zeitstempel=" + zeitstempel + ", zaehlbemerkung1=" + zaehlbemerkung1
                + ", zaehlbemerkung2=" + zaehlbemerkung2 + ", raumbemerkung=" + raumbemerkung + ", nachbemerkung="
                + nachbemerkung + ", grundabgang=" + grundabgang + ", neu=" + neu + ", chkfertig=" + chkfertig
                + ", chkabgang=" + chkabgang + ", chkignore=" + chkignore + ", chkauswahl=" + chkauswahl + "]";
    }
}
