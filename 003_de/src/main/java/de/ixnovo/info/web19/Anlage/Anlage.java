package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access with a fixed propOrder, so elements are marshalled in exactly the listed order,
 * which the schema sequence requires.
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

    // Key is the first element in propOrder; the mapping depends on element names, not field
    // names.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Anlagennr")
    protected String anlagennr;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    @XmlElement(name = "Beschreibung_2")
    protected String beschreibung2;
    // The Java name drops the underscore while the XML name keeps it; a mapping always goes by the
    // annotation name.
    @XmlElement(name = "Hauptanl_Nr")
    protected String hauptanlNr;
    // Written as its string value, so it must be one of the values declared for the Anlagenart
    // type.
    @XmlElement(name = "Anlagenart")
    @XmlSchemaType(name = "string")
    protected Anlagenart anlagenart;
    @XmlElement(name = "Seriennr")
    protected String seriennr;
    @XmlElement(name = "Kreditorennr")
    protected String kreditorennr;
    // Element names are case-sensitive and must match the server schema exactly, underscores
    // included.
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
    // Boolean fields are wrappers: null means the element is left out, which is not the same as
    // sending false.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    @XmlElement(name = "Gesperrt")
    protected Boolean gesperrt;
    @XmlElement(name = "Mehrfachanlage")
    protected Boolean mehrfachanlage;
    // The element name is upper case, which is why the accessors use isGWG and setGWG.
    @XmlElement(name = "GWG")
    protected Boolean gwg;
    @XmlElement(name = "Kostenstelle")
    protected String kostenstelle;
    // The umlaut must appear in the field name, the propOrder entry and the element name; the
    // source has to be compiled as UTF-8 or the mapping breaks.
    @XmlElement(name = "Kostenträger")
    protected String kostenträger;
    @XmlElement(name = "Investitionsnr")
    protected String investitionsnr;
    // This element name mixes lower and upper case, so renaming the annotation would change the
    // wire format.
    @XmlElement(name = "Berecht_code_Bew_stelle")
    protected String berechtCodeBewStelle;
    // Codes 1 to 4 are separate elements, not a list, so each keeps its own position in propOrder.
    @XmlElement(name = "Anlagencode1")
    protected String anlagencode1;
    @XmlElement(name = "Anlagencode2")
    protected String anlagencode2;
    @XmlElement(name = "Anlagencode3")
    protected String anlagencode3;
    @XmlElement(name = "Anlagencode4")
    protected String anlagencode4;
    // Texts 1 to 4 follow the same one element per number pattern as the codes above.
    @XmlElement(name = "Anlagetext1")
    protected String anlagetext1;
    @XmlElement(name = "Anlagetext2")
    protected String anlagetext2;
    @XmlElement(name = "Anlagetext3")
    protected String anlagetext3;
    @XmlElement(name = "Anlagetext4")
    protected String anlagetext4;
    // Descriptions 1 to 4 are likewise single elements, each optional because its value may be
    // null.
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
    @XmlElement(name = "AfA_Buchcode")
    protected String afABuchcode;
    @XmlElement(name = "AfA_Methode")
    protected String afAMethode;
    // The date schema type marshals only the date part; any time or time zone set on the calendar
    // is dropped.
    @XmlElement(name = "Startdatum_Normal_AfA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar startdatumNormalAfA;
    // BigDecimal keeps the server's decimal scale exactly, with none of the rounding a double
    // would bring.
    @XmlElement(name = "Lineare_AfA_Percent")
    protected BigDecimal lineareAfAPercent;
    // The two useful-life fields are separate elements; nothing here keeps years and months
    // consistent with each other.
    @XmlElement(name = "Nutzungsdauer_in_Jahren")
    protected BigDecimal nutzungsdauerInJahren;
    @XmlElement(name = "Nutzungsdauer_in_Monaten")
    protected BigDecimal nutzungsdauerInMonaten;
    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected String anlagenbuchungsgruppe;
    // Date-only like the other calendar fields; null means the element is left out.
    @XmlElement(name = "Enddatum_der_Nutzungsdauer")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar enddatumDerNutzungsdauer;
    // Null wrappers let a partial record skip this flag instead of forcing false.
    @XmlElement(name = "Keine_Abschreibung")
    protected Boolean keineAbschreibung;
    @XmlElement(name = "Verkauft")
    protected Boolean verkauft;
    @XmlElement(name = "Verschrottet")
    protected Boolean verschrottet;
    @XmlElement(name = "AfA_Startmethode")
    protected String afAStartmethode;
    // Amount as BigDecimal so money values keep their exact decimal digits.
    @XmlElement(name = "Betrag")
    protected BigDecimal betrag;
    @XmlElement(name = "Menge")
    protected BigDecimal menge;
    // Date-only value; it has to be built as an XML date so the marshalled text carries no time
    // part.
    @XmlElement(name = "Anlagedatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar anlagedatum;
    // The last element in propOrder; a new field must also be listed there or JAXB rejects the
    // class.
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
        // Returns null when the key element was absent from the response.
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKey(String value) {
        // Stores the value without checks; null removes the element on the next marshal.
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
        // Null when the element is missing or empty.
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
        // Returns the wrapper, which may be null; unboxing it without a check throws
        // NullPointerException.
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
        // May be null; a null check is needed before using it as a primitive boolean.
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
        // Named isGWG after the upper-case element, unlike the other flags.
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
        // The accessor name contains the umlaut as well, so callers need UTF-8 source too.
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
        // May be null; the returned calendar is the stored object, so changing it changes this
        // record.
        return startdatumNormalAfA;
    }

    /**
     * Legt den Wert der startdatumNormalAfA-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStartdatumNormalAfA(XMLGregorianCalendar value) {
        // Stores the reference as given; later changes to the argument show up here.
        this.startdatumNormalAfA = value;
    }

    /**
     * Ruft den Wert der lineareAfAPercent-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getLineareAfAPercent() {
        // Null when absent; callers must check before doing arithmetic.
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
        // May be null; null and false both leave the flag unset in a boolean test, but only null
        // leaves the element out.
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
        // Null when absent; the scale is exactly as received.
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
        // Returns the stored calendar object, not a copy.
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
        return buchungsdatum;
    }

    /**
     * Legt den Wert der buchungsdatum-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setBuchungsdatum(XMLGregorianCalendar value) {
        // No check against the other dates; any ordering rules rest with the caller or the server.
        this.buchungsdatum = value;
    }

}
