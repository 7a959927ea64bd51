package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse fuer Anlage complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlage", propOrder = {
        "key",
        "anlagennr",
        "beschreibung",
        "beschreibung2",
        "hauptanlNr",
        "anlagenart",
        "seriennr",
        "kreditorennr",
        "verantwMitarbeiter",
        "anlagenklassencode",
        "anlagensachgruppencode",
        "anlagenstandortcode",
        "suchbegriff",
        "inaktiv",
        "gesperrt",
        "mehrfachanlage",
        "gwg",
        "kostenstelle",
        "kostenträger",
        "investitionsnr",
        "berechtCodeBewStelle",
        "anlagencode1",
        "anlagencode2",
        "anlagencode3",
        "anlagencode4",
        "anlagetext1",
        "anlagetext2",
        "anlagetext3",
        "anlagetext4",
        "anlagebeschreibung1",
        "anlagebeschreibung2",
        "anlagebeschreibung3",
        "anlagebeschreibung4",
        "gemeindenr",
        "afABuchcode",
        "afAMethode",
        "startdatumNormalAfA",
        "lineareAfAPercent",
        "nutzungsdauerInJahren",
        "nutzungsdauerInMonaten",
        "anlagenbuchungsgruppe",
        "enddatumDerNutzungsdauer",
        "keineAbschreibung",
        "verkauft",
        "verschrottet",
        "afAStartmethode",
        "betrag",
        "menge",
        "anlagedatum",
        "buchungsdatum"
})
public class Anlage {

    // Field access binds JAXB to the fields directly, so each field name must appear exactly once
    // in propOrder above, and elements are written in that order. Renaming a field without
    // updating propOrder makes the JAXB context fail to build.
    @XmlElement(name = "Key")
    protected String key;
    // The Java name drops the separators and the XML name is given explicitly; keep the two in
    // step when the schema changes.
    @XmlElement(name = "Anlagennr")
    protected String anlagennr;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    // The XML name carries an underscore ("Beschreibung_2") that the Java field drops. Lookups by
    // XML name must use the annotation value, not the field name.
    @XmlElement(name = "Beschreibung_2")
    protected String beschreibung2;
    // XML name "Hauptanl_Nr" differs from the field name; the matching AnlageFields constant is
    // HAUPTANL_NR.
    @XmlElement(name = "Hauptanl_Nr")
    protected String hauptanlNr;
    // Bound as a schema string, so the element text must match one of the Anlagenart enum values
    // when unmarshalled. An unmatched value does not become a string here; the field simply stays
    // without a usable value.
    @XmlElement(name = "Anlagenart")
    @XmlSchemaType(name = "string")
    protected Anlagenart anlagenart;
    @XmlElement(name = "Seriennr")
    protected String seriennr;
    @XmlElement(name = "Kreditorennr")
    protected String kreditorennr;
    // XML name "Verantw_Mitarbeiter" differs from the field name by its underscore.
    @XmlElement(name = "Verantw_Mitarbeiter")
    protected String verantwMitarbeiter;
    @XmlElement(name = "Anlagenklassencode")
    protected String anlagenklassencode;
    @XmlElement(name = "Anlagensachgruppencode")
    protected String anlagensachgruppencode;
    @XmlElement(name = "Anlagenstandortcode")
    protected String anlagenstandortcode;
    @XmlElement(name = "Suchbegriff")
    protected String suchbegriff;
    // Boolean wrapper rather than boolean: null means the element was absent, which is distinct
    // from false. Callers that unbox must check for null first.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    // Boolean wrapper; null when the element is absent, so unboxing without a check can throw.
    @XmlElement(name = "Gesperrt")
    protected Boolean gesperrt;
    // Boolean wrapper; null is a third state besides true and false.
    @XmlElement(name = "Mehrfachanlage")
    protected Boolean mehrfachanlage;
    // XML name is "GWG" in capitals while the field is lower case, and the accessors are isGWG and
    // setGWG.
    @XmlElement(name = "GWG")
    protected Boolean gwg;
    @XmlElement(name = "Kostenstelle")
    protected String kostenstelle;
    // The field, the XML name and the accessors contain a non-ASCII letter, so source files must
    // be compiled and XML read with a matching encoding, such as UTF-8.
    @XmlElement(name = "Kostenträger")
    protected String kostenträger;
    @XmlElement(name = "Investitionsnr")
    protected String investitionsnr;
    // XML name "Berecht_code_Bew_stelle" mixes case and underscores; it must match the schema
    // exactly, since element matching is case-sensitive.
    @XmlElement(name = "Berecht_code_Bew_stelle")
    protected String berechtCodeBewStelle;
    // The four numbered code, text and description groups are independent elements; no rule in
    // this class ties them together.
    @XmlElement(name = "Anlagencode1")
    protected String anlagencode1;
    @XmlElement(name = "Anlagencode2")
    protected String anlagencode2;
    @XmlElement(name = "Anlagencode3")
    protected String anlagencode3;
    @XmlElement(name = "Anlagencode4")
    protected String anlagencode4;
    @XmlElement(name = "Anlagetext1")
    protected String anlagetext1;
    @XmlElement(name = "Anlagetext2")
    protected String anlagetext2;
    @XmlElement(name = "Anlagetext3")
    protected String anlagetext3;
    @XmlElement(name = "Anlagetext4")
    protected String anlagetext4;
    @XmlElement(name = "Anlagebeschreibung1")
    protected String anlagebeschreibung1;
    @XmlElement(name = "Anlagebeschreibung2")
    protected String anlagebeschreibung2;
    @XmlElement(name = "Anlagebeschreibung3")
    protected String anlagebeschreibung3;
    @XmlElement(name = "Anlagebeschreibung4")
    protected String anlagebeschreibung4;
    @XmlElement(name = "Gemeindenr")
    protected String gemeindenr;
    // The "AfA" prefix keeps its mixed case in the XML name, giving Java names such as
    // afABuchcode.
    @XmlElement(name = "AfA_Buchcode")
    protected String afABuchcode;
    @XmlElement(name = "AfA_Methode")
    protected String afAMethode;
    // Mapped as xs:date, so only the date part is written; any time fields set on the calendar are
    // not meant to be carried.
    @XmlElement(name = "Startdatum_Normal_AfA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar startdatumNormalAfA;
    // BigDecimal keeps the decimal value exactly as sent, with no binary rounding. Scale is
    // preserved, so 10.0 and 10.00 are not equal under equals(); use compareTo for value
    // comparison.
    @XmlElement(name = "Lineare_AfA_Percent")
    protected BigDecimal lineareAfAPercent;
    // Both duration fields are kept side by side. This class does not derive one from the other,
    // so they may disagree unless the caller keeps them consistent, for example 5 years and 60
    // months.
    @XmlElement(name = "Nutzungsdauer_in_Jahren")
    protected BigDecimal nutzungsdauerInJahren;
    @XmlElement(name = "Nutzungsdauer_in_Monaten")
    protected BigDecimal nutzungsdauerInMonaten;
    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected String anlagenbuchungsgruppe;
    // Mapped as xs:date like the other date fields; null when the element is absent.
    @XmlElement(name = "Enddatum_der_Nutzungsdauer")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar enddatumDerNutzungsdauer;
    // Boolean wrapper; null is distinct from false.
    @XmlElement(name = "Keine_Abschreibung")
    protected Boolean keineAbschreibung;
    // Boolean wrapper; null when the element is absent.
    @XmlElement(name = "Verkauft")
    protected Boolean verkauft;
    // Boolean wrapper; null when the element is absent.
    @XmlElement(name = "Verschrottet")
    protected Boolean verschrottet;
    @XmlElement(name = "AfA_Startmethode")
    protected String afAStartmethode;
    // BigDecimal, so amounts keep exact decimal digits; null when the element is absent.
    @XmlElement(name = "Betrag")
    protected BigDecimal betrag;
    // Quantity as BigDecimal, which allows fractional values; null when the element is absent.
    @XmlElement(name = "Menge")
    protected BigDecimal menge;
    // Mapped as xs:date; null when the element is absent.
    @XmlElement(name = "Anlagedatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar anlagedatum;
    // Mapped as xs:date and placed last in propOrder, so it is the final element written.
    @XmlElement(name = "Buchungsdatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar buchungsdatum;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKey() {
        // Returns null when the element was not present in the unmarshalled XML.
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der anlagennr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagennr() {
        return anlagennr;
    }

    /**
     * Legt den Wert der anlagennr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagennr(String value) {
        this.anlagennr = value;
    }

    /**
     * Ruft den Wert der beschreibung-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBeschreibung() {
        return beschreibung;
    }

    /**
     * Legt den Wert der beschreibung-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBeschreibung(String value) {
        this.beschreibung = value;
    }

    /**
     * Ruft den Wert der beschreibung2-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBeschreibung2() {
        return beschreibung2;
    }

    /**
     * Legt den Wert der beschreibung2-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBeschreibung2(String value) {
        this.beschreibung2 = value;
    }

    /**
     * Ruft den Wert der hauptanlNr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHauptanlNr() {
        return hauptanlNr;
    }

    /**
     * Legt den Wert der hauptanlNr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHauptanlNr(String value) {
        this.hauptanlNr = value;
    }

    /**
     * Ruft den Wert der anlagenart-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Anlagenart }
     */
    public Anlagenart getAnlagenart() {
        return anlagenart;
    }

    /**
     * Legt den Wert der anlagenart-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Anlagenart }
     */
    public void setAnlagenart(Anlagenart value) {
        this.anlagenart = value;
    }

    /**
     * Ruft den Wert der seriennr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSeriennr() {
        return seriennr;
    }

    /**
     * Legt den Wert der seriennr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSeriennr(String value) {
        this.seriennr = value;
    }

    /**
     * Ruft den Wert der kreditorennr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKreditorennr() {
        return kreditorennr;
    }

    /**
     * Legt den Wert der kreditorennr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKreditorennr(String value) {
        this.kreditorennr = value;
    }

    /**
     * Ruft den Wert der verantwMitarbeiter-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVerantwMitarbeiter() {
        return verantwMitarbeiter;
    }

    /**
     * Legt den Wert der verantwMitarbeiter-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVerantwMitarbeiter(String value) {
        this.verantwMitarbeiter = value;
    }

    /**
     * Ruft den Wert der anlagenklassencode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagenklassencode() {
        return anlagenklassencode;
    }

    /**
     * Legt den Wert der anlagenklassencode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagenklassencode(String value) {
        this.anlagenklassencode = value;
    }

    /**
     * Ruft den Wert der anlagensachgruppencode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagensachgruppencode() {
        return anlagensachgruppencode;
    }

    /**
     * Legt den Wert der anlagensachgruppencode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagensachgruppencode(String value) {
        this.anlagensachgruppencode = value;
    }

    /**
     * Ruft den Wert der anlagenstandortcode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagenstandortcode() {
        return anlagenstandortcode;
    }

    /**
     * Legt den Wert der anlagenstandortcode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagenstandortcode(String value) {
        this.anlagenstandortcode = value;
    }

    /**
     * Ruft den Wert der suchbegriff-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSuchbegriff() {
        return suchbegriff;
    }

    /**
     * Legt den Wert der suchbegriff-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSuchbegriff(String value) {
        this.suchbegriff = value;
    }

    /**
     * Ruft den Wert der inaktiv-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isInaktiv() {
        // Boolean getters use the "is" prefix but return the wrapper, so the result may be null.
        return inaktiv;
    }

    /**
     * Legt den Wert der inaktiv-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    /**
     * Ruft den Wert der gesperrt-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isGesperrt() {
        // May return null; unboxing it straight into a boolean would throw.
        return gesperrt;
    }

    /**
     * Legt den Wert der gesperrt-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setGesperrt(Boolean value) {
        this.gesperrt = value;
    }

    /**
     * Ruft den Wert der mehrfachanlage-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isMehrfachanlage() {
        return mehrfachanlage;
    }

    /**
     * Legt den Wert der mehrfachanlage-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setMehrfachanlage(Boolean value) {
        this.mehrfachanlage = value;
    }

    /**
     * Ruft den Wert der gwg-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isGWG() {
        // May return null when the GWG element was absent.
        return gwg;
    }

    /**
     * Legt den Wert der gwg-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setGWG(Boolean value) {
        this.gwg = value;
    }

    /**
     * Ruft den Wert der kostenstelle-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKostenstelle() {
        return kostenstelle;
    }

    /**
     * Legt den Wert der kostenstelle-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKostenstelle(String value) {
        this.kostenstelle = value;
    }

    /**
     * Ruft den Wert der kostenträger-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKostenträger() {
        // Accessor names contain a non-ASCII letter, matching the field name.
        return kostenträger;
    }

    /**
     * Legt den Wert der kostenträger-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKostenträger(String value) {
        this.kostenträger = value;
    }

    /**
     * Ruft den Wert der investitionsnr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInvestitionsnr() {
        return investitionsnr;
    }

    /**
     * Legt den Wert der investitionsnr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInvestitionsnr(String value) {
        this.investitionsnr = value;
    }

    /**
     * Ruft den Wert der berechtCodeBewStelle-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBerechtCodeBewStelle() {
        return berechtCodeBewStelle;
    }

    /**
     * Legt den Wert der berechtCodeBewStelle-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBerechtCodeBewStelle(String value) {
        this.berechtCodeBewStelle = value;
    }

    /**
     * Ruft den Wert der anlagencode1-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagencode1() {
        return anlagencode1;
    }

    /**
     * Legt den Wert der anlagencode1-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagencode1(String value) {
        this.anlagencode1 = value;
    }

    /**
     * Ruft den Wert der anlagencode2-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagencode2() {
        return anlagencode2;
    }

    /**
     * Legt den Wert der anlagencode2-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagencode2(String value) {
        this.anlagencode2 = value;
    }

    /**
     * Ruft den Wert der anlagencode3-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagencode3() {
        return anlagencode3;
    }

    /**
     * Legt den Wert der anlagencode3-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagencode3(String value) {
        this.anlagencode3 = value;
    }

    /**
     * Ruft den Wert der anlagencode4-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagencode4() {
        return anlagencode4;
    }

    /**
     * Legt den Wert der anlagencode4-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagencode4(String value) {
        this.anlagencode4 = value;
    }

    /**
     * Ruft den Wert der anlagetext1-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagetext1() {
        return anlagetext1;
    }

    /**
     * Legt den Wert der anlagetext1-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagetext1(String value) {
        this.anlagetext1 = value;
    }

    /**
     * Ruft den Wert der anlagetext2-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagetext2() {
        return anlagetext2;
    }

    /**
     * Legt den Wert der anlagetext2-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagetext2(String value) {
        this.anlagetext2 = value;
    }

    /**
     * Ruft den Wert der anlagetext3-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagetext3() {
        return anlagetext3;
    }

    /**
     * Legt den Wert der anlagetext3-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagetext3(String value) {
        this.anlagetext3 = value;
    }

    /**
     * Ruft den Wert der anlagetext4-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagetext4() {
        return anlagetext4;
    }

    /**
     * Legt den Wert der anlagetext4-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagetext4(String value) {
        this.anlagetext4 = value;
    }

    /**
     * Ruft den Wert der anlagebeschreibung1-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagebeschreibung1() {
        return anlagebeschreibung1;
    }

    /**
     * Legt den Wert der anlagebeschreibung1-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagebeschreibung1(String value) {
        this.anlagebeschreibung1 = value;
    }

    /**
     * Ruft den Wert der anlagebeschreibung2-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagebeschreibung2() {
        return anlagebeschreibung2;
    }

    /**
     * Legt den Wert der anlagebeschreibung2-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagebeschreibung2(String value) {
        this.anlagebeschreibung2 = value;
    }

    /**
     * Ruft den Wert der anlagebeschreibung3-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagebeschreibung3() {
        return anlagebeschreibung3;
    }

    /**
     * Legt den Wert der anlagebeschreibung3-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagebeschreibung3(String value) {
        this.anlagebeschreibung3 = value;
    }

    /**
     * Ruft den Wert der anlagebeschreibung4-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagebeschreibung4() {
        return anlagebeschreibung4;
    }

    /**
     * Legt den Wert der anlagebeschreibung4-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagebeschreibung4(String value) {
        this.anlagebeschreibung4 = value;
    }

    /**
     * Ruft den Wert der gemeindenr-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGemeindenr() {
        return gemeindenr;
    }

    /**
     * Legt den Wert der gemeindenr-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGemeindenr(String value) {
        this.gemeindenr = value;
    }

    /**
     * Ruft den Wert der afABuchcode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAfABuchcode() {
        return afABuchcode;
    }

    /**
     * Legt den Wert der afABuchcode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAfABuchcode(String value) {
        this.afABuchcode = value;
    }

    /**
     * Ruft den Wert der afAMethode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAfAMethode() {
        return afAMethode;
    }

    /**
     * Legt den Wert der afAMethode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAfAMethode(String value) {
        this.afAMethode = value;
    }

    /**
     * Ruft den Wert der startdatumNormalAfA-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStartdatumNormalAfA() {
        // Returns the stored calendar object itself. XMLGregorianCalendar is mutable, so changes
        // made by the caller show up in this object.
        return startdatumNormalAfA;
    }

    /**
     * Legt den Wert der startdatumNormalAfA-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */

    public void setStartdatumNormalAfA(XMLGregorianCalendar value) {
        // Stores the reference as given; a later change to the caller's calendar changes this
        // value too.
        this.startdatumNormalAfA = value;
    }

    /**
     * Ruft den Wert der lineareAfAPercent-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getLineareAfAPercent() {
        return lineareAfAPercent;
    }

    /**
     * Legt den Wert der lineareAfAPercent-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setLineareAfAPercent(BigDecimal value) {
        this.lineareAfAPercent = value;
    }

    /**
     * Ruft den Wert der nutzungsdauerInJahren-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getNutzungsdauerInJahren() {
        return nutzungsdauerInJahren;
    }

    /**
     * Legt den Wert der nutzungsdauerInJahren-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setNutzungsdauerInJahren(BigDecimal value) {
        this.nutzungsdauerInJahren = value;
    }

    /**
     * Ruft den Wert der nutzungsdauerInMonaten-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getNutzungsdauerInMonaten() {
        return nutzungsdauerInMonaten;
    }

    /**
     * Legt den Wert der nutzungsdauerInMonaten-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setNutzungsdauerInMonaten(BigDecimal value) {
        this.nutzungsdauerInMonaten = value;
    }

    /**
     * Ruft den Wert der anlagenbuchungsgruppe-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnlagenbuchungsgruppe() {
        return anlagenbuchungsgruppe;
    }

    /**
     * Legt den Wert der anlagenbuchungsgruppe-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnlagenbuchungsgruppe(String value) {
        this.anlagenbuchungsgruppe = value;
    }

    /**
     * Ruft den Wert der enddatumDerNutzungsdauer-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getEnddatumDerNutzungsdauer() {
        // Returns the stored mutable calendar, not a copy.
        return enddatumDerNutzungsdauer;
    }

    /**
     * Legt den Wert der enddatumDerNutzungsdauer-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setEnddatumDerNutzungsdauer(XMLGregorianCalendar value) {
        this.enddatumDerNutzungsdauer = value;
    }

    /**
     * Ruft den Wert der keineAbschreibung-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isKeineAbschreibung() {
        // May return null; null and false are different states here.
        return keineAbschreibung;
    }

    /**
     * Legt den Wert der keineAbschreibung-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setKeineAbschreibung(Boolean value) {
        this.keineAbschreibung = value;
    }

    /**
     * Ruft den Wert der verkauft-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isVerkauft() {
        return verkauft;
    }

    /**
     * Legt den Wert der verkauft-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setVerkauft(Boolean value) {
        this.verkauft = value;
    }

    /**
     * Ruft den Wert der verschrottet-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isVerschrottet() {
        return verschrottet;
    }

    /**
     * Legt den Wert der verschrottet-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setVerschrottet(Boolean value) {
        this.verschrottet = value;
    }

    /**
     * Ruft den Wert der afAStartmethode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAfAStartmethode() {
        return afAStartmethode;
    }

    /**
     * Legt den Wert der afAStartmethode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAfAStartmethode(String value) {
        this.afAStartmethode = value;
    }

    /**
     * Ruft den Wert der betrag-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getBetrag() {
        // May return null; callers doing arithmetic must check for it first.
        return betrag;
    }

    /**
     * Legt den Wert der betrag-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setBetrag(BigDecimal value) {
        this.betrag = value;
    }

    /**
     * Ruft den Wert der menge-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getMenge() {
        // May return null when the Menge element was absent.
        return menge;
    }

    /**
     * Legt den Wert der menge-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setMenge(BigDecimal value) {
        this.menge = value;
    }

    /**
     * Ruft den Wert der anlagedatum-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getAnlagedatum() {
        // Returns the stored mutable calendar, not a copy.
        return anlagedatum;
    }

    /**
     * Legt den Wert der anlagedatum-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */

    public void setAnlagedatum(XMLGregorianCalendar value) {
        this.anlagedatum = value;
    }

    /**
     * Ruft den Wert der buchungsdatum-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getBuchungsdatum() {
        // Returns the stored mutable calendar, not a copy.
        return buchungsdatum;
    }

    /**
     * Legt den Wert der buchungsdatum-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */

    public void setBuchungsdatum(XMLGregorianCalendar value) {
        // Stores the caller's reference as given.
        this.buchungsdatum = value;
    }

}
