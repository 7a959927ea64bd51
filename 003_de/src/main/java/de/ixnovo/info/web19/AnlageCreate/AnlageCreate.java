/*
 * Holds one AnlageCreate record as a JAXB-bound bean. JAXB reads and writes the protected fields
 * directly, maps each to the element named in its @XmlElement, and emits them in propOrder
 * sequence, while the getters and setters give Java code plain access to the same fields. Every
 * field is an object type, so each can be null, and because the elements are not nillable a null
 * field is left out of the written XML. No method here validates a value or links one field to
 * another.
 */
package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder lists Java field names, not XML element names, and must name each bound field exactly
 * once, the umlaut in kostenträger included. Renaming a field without updating this list makes
 * JAXB context creation fail. The order here fixes the order of the written elements, so Key comes
 * first and Ausgleich_mit_Belegnr last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageCreate", propOrder = {
    "key",
    "anlagennr",
    "anlagenart",
    "hauptanlNr",
    "beschreibung",
    "suchbegriff",
    "beschreibung2",
    "seriennr",
    "verantwMitarbeiter",
    "anlagenklassencode",
    "anlagensachgruppencode",
    "anlagenstandortcode",
    "mehrfachanlage",
    "gwg",
    "kostenstelle",
    "kostenträger",
    "investitionsnr",
    "anlagencode1",
    "anlagencode2",
    "anlagencode3",
    "anlagencode4",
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
    "keineAbschreibung",
    "buchungsdatum",
    "anlagedatum",
    "betrag",
    "menge",
    "berechtCodeBewStelle",
    "gesperrt",
    "inaktiv",
    "sachkonto",
    "ausgleichMitBelegnr"
})
public class AnlageCreate {

    // Key is the only element with no counterpart in AnlageCreateFields, so a filter built from
    // that enum cannot select on it.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Anlagennr")
    protected String anlagennr;
    // @XmlSchemaType marks the element as xsd:string; the text written for it comes from the
    // Anlagenart enum's own JAXB mapping.
    @XmlElement(name = "Anlagenart")
    @XmlSchemaType(name = "string")
    protected Anlagenart anlagenart;
    @XmlElement(name = "Hauptanl_Nr")
    protected String hauptanlNr;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    @XmlElement(name = "Suchbegriff")
    protected String suchbegriff;
    @XmlElement(name = "Beschreibung_2")
    protected String beschreibung2;
    @XmlElement(name = "Seriennr")
    protected String seriennr;
    @XmlElement(name = "Verantw_Mitarbeiter")
    protected String verantwMitarbeiter;
    @XmlElement(name = "Anlagenklassencode")
    protected String anlagenklassencode;
    @XmlElement(name = "Anlagensachgruppencode")
    protected String anlagensachgruppencode;
    @XmlElement(name = "Anlagenstandortcode")
    protected String anlagenstandortcode;
    // Boolean flags are tri-state: null means the element is absent, which differs from an
    // explicit false.
    @XmlElement(name = "Mehrfachanlage")
    protected Boolean mehrfachanlage;
    @XmlElement(name = "GWG")
    protected Boolean gwg;
    @XmlElement(name = "Kostenstelle")
    protected String kostenstelle;
    // The element name is non-ASCII, so the XML must be read and written in an encoding that can
    // carry it, such as UTF-8.
    @XmlElement(name = "Kostenträger")
    protected String kostenträger;
    @XmlElement(name = "Investitionsnr")
    protected String investitionsnr;
    @XmlElement(name = "Anlagencode1")
    protected String anlagencode1;
    @XmlElement(name = "Anlagencode2")
    protected String anlagencode2;
    @XmlElement(name = "Anlagencode3")
    protected String anlagencode3;
    @XmlElement(name = "Anlagencode4")
    protected String anlagencode4;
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
    // Stored as the AfAMethode constant but written as its value string. For example, DB_1_SL is
    // written as DB1_SL, since JAXB uses the @XmlEnumValue and not the constant name.
    @XmlElement(name = "AfA_Methode")
    @XmlSchemaType(name = "string")
    protected AfAMethode afAMethode;
    // The element is declared as xsd:date, so only the calendar date part belongs in this value.
    @XmlElement(name = "Startdatum_Normal_AfA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar startdatumNormalAfA;
    // BigDecimal keeps the exact decimal digits and scale given, so a percentage such as 12.5
    // round-trips without binary floating-point error. Nothing here bounds its range.
    @XmlElement(name = "Lineare_AfA_Percent")
    protected BigDecimal lineareAfAPercent;
    // Years and months are two independent fields, and no code derives one from the other. Setting
    // 5 years leaves months null unless it is set too.
    @XmlElement(name = "Nutzungsdauer_in_Jahren")
    protected BigDecimal nutzungsdauerInJahren;
    @XmlElement(name = "Nutzungsdauer_in_Monaten")
    protected BigDecimal nutzungsdauerInMonaten;
    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected String anlagenbuchungsgruppe;
    // No code ties this flag to the AfA_Methode or duration fields; they are sent as set even when
    // it is true.
    @XmlElement(name = "Keine_Abschreibung")
    protected Boolean keineAbschreibung;
    // This date and the one after it are xsd:date like the AfA start date and are written
    // independently; no order between them is checked.
    @XmlElement(name = "Buchungsdatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar buchungsdatum;
    @XmlElement(name = "Anlagedatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar anlagedatum;
    // The amount keeps its scale, so 100.50 is written as 100.50, not 100.5.
    @XmlElement(name = "Betrag")
    protected BigDecimal betrag;
    // Menge is a whole-number Integer, unlike the BigDecimal amounts, and may be null to omit the
    // element.
    @XmlElement(name = "Menge")
    protected Integer menge;
    @XmlElement(name = "Berecht_code_Bew_stelle")
    protected String berechtCodeBewStelle;
    // Gesperrt and Inaktiv follow the same null-means-absent rule as the other Boolean flags.
    @XmlElement(name = "Gesperrt")
    protected Boolean gesperrt;
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    @XmlElement(name = "Sachkonto")
    protected String sachkonto;
    // As with every String field here, an empty string is written as an empty element, whereas
    // null leaves the element out.
    @XmlElement(name = "Ausgleich_mit_Belegnr")
    protected String ausgleichMitBelegnr;

    // The accessors below only read or replace a field. JAXB does not use them because access type
    // is FIELD, so logic added to a getter or setter does not run during marshalling or
    // unmarshalling.
    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getAnlagennr() {
        return anlagennr;
    }

    public void setAnlagennr(String value) {
        this.anlagennr = value;
    }

    public Anlagenart getAnlagenart() {
        return anlagenart;
    }

    public void setAnlagenart(Anlagenart value) {
        this.anlagenart = value;
    }

    public String getHauptanlNr() {
        return hauptanlNr;
    }

    public void setHauptanlNr(String value) {
        this.hauptanlNr = value;
    }

    public String getBeschreibung() {
        return beschreibung;
    }

    public void setBeschreibung(String value) {
        this.beschreibung = value;
    }

    public String getSuchbegriff() {
        return suchbegriff;
    }

    public void setSuchbegriff(String value) {
        this.suchbegriff = value;
    }

    public String getBeschreibung2() {
        return beschreibung2;
    }

    public void setBeschreibung2(String value) {
        this.beschreibung2 = value;
    }

    public String getSeriennr() {
        return seriennr;
    }

    public void setSeriennr(String value) {
        this.seriennr = value;
    }

    public String getVerantwMitarbeiter() {
        return verantwMitarbeiter;
    }

    public void setVerantwMitarbeiter(String value) {
        this.verantwMitarbeiter = value;
    }

    public String getAnlagenklassencode() {
        return anlagenklassencode;
    }

    public void setAnlagenklassencode(String value) {
        this.anlagenklassencode = value;
    }

    public String getAnlagensachgruppencode() {
        return anlagensachgruppencode;
    }

    public void setAnlagensachgruppencode(String value) {
        this.anlagensachgruppencode = value;
    }

    public String getAnlagenstandortcode() {
        return anlagenstandortcode;
    }

    public void setAnlagenstandortcode(String value) {
        this.anlagenstandortcode = value;
    }

    // Returns the wrapper despite the is-prefix. Writing if (bean.isMehrfachanlage()) unboxes a
    // null value and throws NullPointerException, so check for null or compare with Boolean.TRUE.
    public Boolean isMehrfachanlage() {
        return mehrfachanlage;
    }

    public void setMehrfachanlage(Boolean value) {
        this.mehrfachanlage = value;
    }

    // The accessor is named isGWG while the field is gwg. The XML element name comes from the
    // field's annotation, so renaming the accessor does not change the output.
    public Boolean isGWG() {
        return gwg;
    }

    public void setGWG(Boolean value) {
        this.gwg = value;
    }

    public String getKostenstelle() {
        return kostenstelle;
    }

    public void setKostenstelle(String value) {
        this.kostenstelle = value;
    }

    public String getKostenträger() {
        return kostenträger;
    }

    public void setKostenträger(String value) {
        this.kostenträger = value;
    }

    public String getInvestitionsnr() {
        return investitionsnr;
    }

    public void setInvestitionsnr(String value) {
        this.investitionsnr = value;
    }

    public String getAnlagencode1() {
        return anlagencode1;
    }

    public void setAnlagencode1(String value) {
        this.anlagencode1 = value;
    }

    public String getAnlagencode2() {
        return anlagencode2;
    }

    public void setAnlagencode2(String value) {
        this.anlagencode2 = value;
    }

    public String getAnlagencode3() {
        return anlagencode3;
    }

    public void setAnlagencode3(String value) {
        this.anlagencode3 = value;
    }

    public String getAnlagencode4() {
        return anlagencode4;
    }

    public void setAnlagencode4(String value) {
        this.anlagencode4 = value;
    }

    public String getAnlagebeschreibung1() {
        return anlagebeschreibung1;
    }

    public void setAnlagebeschreibung1(String value) {
        this.anlagebeschreibung1 = value;
    }

    public String getAnlagebeschreibung2() {
        return anlagebeschreibung2;
    }

    public void setAnlagebeschreibung2(String value) {
        this.anlagebeschreibung2 = value;
    }

    public String getAnlagebeschreibung3() {
        return anlagebeschreibung3;
    }

    public void setAnlagebeschreibung3(String value) {
        this.anlagebeschreibung3 = value;
    }

    public String getAnlagebeschreibung4() {
        return anlagebeschreibung4;
    }

    public void setAnlagebeschreibung4(String value) {
        this.anlagebeschreibung4 = value;
    }

    public String getGemeindenr() {
        return gemeindenr;
    }

    public void setGemeindenr(String value) {
        this.gemeindenr = value;
    }

    public String getAfABuchcode() {
        return afABuchcode;
    }

    public void setAfABuchcode(String value) {
        this.afABuchcode = value;
    }

    // Returns the stored constant; call value() on it for the XML text.
    public AfAMethode getAfAMethode() {
        return afAMethode;
    }

    public void setAfAMethode(AfAMethode value) {
        this.afAMethode = value;
    }

    public XMLGregorianCalendar getStartdatumNormalAfA() {
        return startdatumNormalAfA;
    }

    // Stores the caller's XMLGregorianCalendar reference without copying, and that type is
    // mutable, so later changes to the passed object show up in this bean. The same holds for the
    // other date setters.
    public void setStartdatumNormalAfA(XMLGregorianCalendar value) {
        this.startdatumNormalAfA = value;
    }

    public BigDecimal getLineareAfAPercent() {
        return lineareAfAPercent;
    }

    public void setLineareAfAPercent(BigDecimal value) {
        this.lineareAfAPercent = value;
    }

    public BigDecimal getNutzungsdauerInJahren() {
        return nutzungsdauerInJahren;
    }

    // Takes the value as given; a null, zero or negative duration is accepted here.
    public void setNutzungsdauerInJahren(BigDecimal value) {
        this.nutzungsdauerInJahren = value;
    }

    public BigDecimal getNutzungsdauerInMonaten() {
        return nutzungsdauerInMonaten;
    }

    public void setNutzungsdauerInMonaten(BigDecimal value) {
        this.nutzungsdauerInMonaten = value;
    }

    public String getAnlagenbuchungsgruppe() {
        return anlagenbuchungsgruppe;
    }

    public void setAnlagenbuchungsgruppe(String value) {
        this.anlagenbuchungsgruppe = value;
    }

    public Boolean isKeineAbschreibung() {
        return keineAbschreibung;
    }

    public void setKeineAbschreibung(Boolean value) {
        this.keineAbschreibung = value;
    }

    public XMLGregorianCalendar getBuchungsdatum() {
        return buchungsdatum;
    }

    public void setBuchungsdatum(XMLGregorianCalendar value) {
        this.buchungsdatum = value;
    }

    public XMLGregorianCalendar getAnlagedatum() {
        return anlagedatum;
    }

    public void setAnlagedatum(XMLGregorianCalendar value) {
        this.anlagedatum = value;
    }

    public BigDecimal getBetrag() {
        return betrag;
    }

    // BigDecimal is immutable, so the caller cannot change the stored amount afterwards.
    public void setBetrag(BigDecimal value) {
        this.betrag = value;
    }

    public Integer getMenge() {
        return menge;
    }

    // Accepts null to clear the quantity. There is no lower bound, so zero or negative counts pass
    // through.
    public void setMenge(Integer value) {
        this.menge = value;
    }

    public String getBerechtCodeBewStelle() {
        return berechtCodeBewStelle;
    }

    public void setBerechtCodeBewStelle(String value) {
        this.berechtCodeBewStelle = value;
    }

    public Boolean isGesperrt() {
        return gesperrt;
    }

    public void setGesperrt(Boolean value) {
        this.gesperrt = value;
    }

    public Boolean isInaktiv() {
        return inaktiv;
    }

    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    public String getSachkonto() {
        return sachkonto;
    }

    public void setSachkonto(String value) {
        this.sachkonto = value;
    }

    public String getAusgleichMitBelegnr() {
        return ausgleichMitBelegnr;
    }

    public void setAusgleichMitBelegnr(String value) {
        this.ausgleichMitBelegnr = value;
    }

}
