package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access means JAXB reads and writes the fields directly, so the getters and setters below
 * are not involved in marshalling.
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
    "inaktiv"
})
public class AnlageCreate {

        // Element names here are the XML names and differ from the Java names, for example
        // "Hauptanl_Nr" for hauptanlNr; renaming a field is safe, changing a name string changes
        // the wire format.
        @XmlElement(name = "Key")
        protected String key;
        @XmlElement(name = "Anlagennr")
        protected String anlagennr;
        // Serialised as the enum's XML literal string, not as the Java constant name.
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
        // Boolean wrappers allow null, and a null field is left out of the output instead of being
        // written as false.
        @XmlElement(name = "Mehrfachanlage")
        protected Boolean mehrfachanlage;
        // The accessor pair for this field is isGWG and setGWG, following the upper-case element
        // name.
        @XmlElement(name = "GWG")
        protected Boolean gwg;
        @XmlElement(name = "Kostenstelle")
        protected String kostenstelle;
        // The umlaut is part of both the Java name and the XML element name, so source and
        // transport encodings must keep it intact.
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
        // Holds one of the AfAMethode literals; an unknown literal in input cannot be mapped to a
        // constant.
        @XmlElement(name = "AfA_Methode")
        @XmlSchemaType(name = "string")
        protected AfAMethode afAMethode;
        // Schema type "date" limits this to a calendar date, so any time part set on the calendar
        // is not meant to be carried.
        @XmlElement(name = "Startdatum_Normal_AfA")
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar startdatumNormalAfA;
        // Decimal values stay BigDecimal so the text form is kept without binary floating-point
        // rounding.
        @XmlElement(name = "Lineare_AfA_Percent")
        protected BigDecimal lineareAfAPercent;
        // This and the month field are separate elements; nothing in this class keeps them
        // consistent with each other.
        @XmlElement(name = "Nutzungsdauer_in_Jahren")
        protected BigDecimal nutzungsdauerInJahren;
        @XmlElement(name = "Nutzungsdauer_in_Monaten")
        protected BigDecimal nutzungsdauerInMonaten;
        @XmlElement(name = "Anlagenbuchungsgruppe")
        protected String anlagenbuchungsgruppe;
        @XmlElement(name = "Keine_Abschreibung")
        protected Boolean keineAbschreibung;
        // Date-only like the other XMLGregorianCalendar fields in this class.
        @XmlElement(name = "Buchungsdatum")
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar buchungsdatum;
        @XmlElement(name = "Anlagedatum")
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar anlagedatum;
        @XmlElement(name = "Betrag")
        protected BigDecimal betrag;
        // Integer wrapper, so an absent quantity stays null rather than becoming 0.
        @XmlElement(name = "Menge")
        protected Integer menge;
        // The XML name keeps its mixed case, "Berecht_code_Bew_stelle", which must match exactly.
        @XmlElement(name = "Berecht_code_Bew_stelle")
        protected String berechtCodeBewStelle;
        @XmlElement(name = "Gesperrt")
        protected Boolean gesperrt;
        // Last entry of propOrder, so it is written as the final element of an AnlageCreate.
        @XmlElement(name = "Inaktiv")
        protected Boolean inaktiv;

        /**
         * Gets the value of the key property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getKey() {
            // Returns the stored field as is; no defaults are filled in, so callers must expect
            // null for any element that was absent.
            return key;
        }

        /**
         * Sets the value of the key property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setKey(String value) {
            // Setters store the reference without checks or copies, so a mutable value such as an
            // XMLGregorianCalendar stays shared with the caller.
            this.key = value;
        }

        /**
         * Gets the value of the anlagennr property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagennr() {
            return anlagennr;
        }

        /**
         * Sets the value of the anlagennr property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagennr(String value) {
            this.anlagennr = value;
        }

        /**
         * Gets the value of the anlagenart property.
         *
         * @return
         *     possible object is
         *     {@link Anlagenart }
         *
         */
        public Anlagenart getAnlagenart() {
            return anlagenart;
        }

        /**
         * Sets the value of the anlagenart property.
         *
         * @param value
         *     allowed object is
         *     {@link Anlagenart }
         *
         */
        public void setAnlagenart(Anlagenart value) {
            this.anlagenart = value;
        }

        /**
         * Gets the value of the hauptanlNr property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getHauptanlNr() {
            return hauptanlNr;
        }

        /**
         * Sets the value of the hauptanlNr property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setHauptanlNr(String value) {
            this.hauptanlNr = value;
        }

        /**
         * Gets the value of the beschreibung property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getBeschreibung() {
            return beschreibung;
        }

        /**
         * Sets the value of the beschreibung property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setBeschreibung(String value) {
            this.beschreibung = value;
        }

        /**
         * Gets the value of the suchbegriff property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getSuchbegriff() {
            return suchbegriff;
        }

        /**
         * Sets the value of the suchbegriff property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setSuchbegriff(String value) {
            this.suchbegriff = value;
        }

        /**
         * Gets the value of the beschreibung2 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getBeschreibung2() {
            return beschreibung2;
        }

        /**
         * Sets the value of the beschreibung2 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setBeschreibung2(String value) {
            this.beschreibung2 = value;
        }

        /**
         * Gets the value of the seriennr property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getSeriennr() {
            return seriennr;
        }

        /**
         * Sets the value of the seriennr property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setSeriennr(String value) {
            this.seriennr = value;
        }

        /**
         * Gets the value of the verantwMitarbeiter property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getVerantwMitarbeiter() {
            return verantwMitarbeiter;
        }

        /**
         * Sets the value of the verantwMitarbeiter property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setVerantwMitarbeiter(String value) {
            this.verantwMitarbeiter = value;
        }

        /**
         * Gets the value of the anlagenklassencode property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagenklassencode() {
            return anlagenklassencode;
        }

        /**
         * Sets the value of the anlagenklassencode property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagenklassencode(String value) {
            this.anlagenklassencode = value;
        }

        /**
         * Gets the value of the anlagensachgruppencode property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagensachgruppencode() {
            return anlagensachgruppencode;
        }

        /**
         * Sets the value of the anlagensachgruppencode property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagensachgruppencode(String value) {
            this.anlagensachgruppencode = value;
        }

        /**
         * Gets the value of the anlagenstandortcode property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagenstandortcode() {
            return anlagenstandortcode;
        }

        /**
         * Sets the value of the anlagenstandortcode property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagenstandortcode(String value) {
            this.anlagenstandortcode = value;
        }

        /**
         * Gets the value of the mehrfachanlage property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isMehrfachanlage() {
            // Boolean-returning accessors use the "is" prefix but return the wrapper, so unboxing
            // a null result throws NullPointerException.
            return mehrfachanlage;
        }

        /**
         * Sets the value of the mehrfachanlage property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setMehrfachanlage(Boolean value) {
            this.mehrfachanlage = value;
        }

        /**
         * Gets the value of the gwg property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isGWG() {
            // Returns null when the GWG element was absent.
            return gwg;
        }

        /**
         * Sets the value of the gwg property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setGWG(Boolean value) {
            this.gwg = value;
        }

        /**
         * Gets the value of the kostenstelle property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getKostenstelle() {
            return kostenstelle;
        }

        /**
         * Sets the value of the kostenstelle property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setKostenstelle(String value) {
            this.kostenstelle = value;
        }

        /**
         * Gets the value of the kostenträger property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getKostenträger() {
            return kostenträger;
        }

        /**
         * Sets the value of the kostenträger property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setKostenträger(String value) {
            this.kostenträger = value;
        }

        /**
         * Gets the value of the investitionsnr property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getInvestitionsnr() {
            return investitionsnr;
        }

        /**
         * Sets the value of the investitionsnr property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setInvestitionsnr(String value) {
            this.investitionsnr = value;
        }

        /**
         * Gets the value of the anlagencode1 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagencode1() {
            return anlagencode1;
        }

        /**
         * Sets the value of the anlagencode1 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagencode1(String value) {
            this.anlagencode1 = value;
        }

        /**
         * Gets the value of the anlagencode2 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagencode2() {
            return anlagencode2;
        }

        /**
         * Sets the value of the anlagencode2 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagencode2(String value) {
            this.anlagencode2 = value;
        }

        /**
         * Gets the value of the anlagencode3 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagencode3() {
            return anlagencode3;
        }

        /**
         * Sets the value of the anlagencode3 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagencode3(String value) {
            this.anlagencode3 = value;
        }

        /**
         * Gets the value of the anlagencode4 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagencode4() {
            return anlagencode4;
        }

        /**
         * Sets the value of the anlagencode4 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagencode4(String value) {
            this.anlagencode4 = value;
        }

        /**
         * Gets the value of the anlagebeschreibung1 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagebeschreibung1() {
            return anlagebeschreibung1;
        }

        /**
         * Sets the value of the anlagebeschreibung1 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagebeschreibung1(String value) {
            this.anlagebeschreibung1 = value;
        }

        /**
         * Gets the value of the anlagebeschreibung2 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagebeschreibung2() {
            return anlagebeschreibung2;
        }

        /**
         * Sets the value of the anlagebeschreibung2 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagebeschreibung2(String value) {
            this.anlagebeschreibung2 = value;
        }

        /**
         * Gets the value of the anlagebeschreibung3 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagebeschreibung3() {
            return anlagebeschreibung3;
        }

        /**
         * Sets the value of the anlagebeschreibung3 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagebeschreibung3(String value) {
            this.anlagebeschreibung3 = value;
        }

        /**
         * Gets the value of the anlagebeschreibung4 property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagebeschreibung4() {
            return anlagebeschreibung4;
        }

        /**
         * Sets the value of the anlagebeschreibung4 property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagebeschreibung4(String value) {
            this.anlagebeschreibung4 = value;
        }

        /**
         * Gets the value of the gemeindenr property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getGemeindenr() {
            return gemeindenr;
        }

        /**
         * Sets the value of the gemeindenr property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setGemeindenr(String value) {
            this.gemeindenr = value;
        }

        /**
         * Gets the value of the afABuchcode property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAfABuchcode() {
            return afABuchcode;
        }

        /**
         * Sets the value of the afABuchcode property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAfABuchcode(String value) {
            this.afABuchcode = value;
        }

        /**
         * Gets the value of the afAMethode property.
         *
         * @return
         *     possible object is
         *     {@link AfAMethode }
         *
         */
        public AfAMethode getAfAMethode() {
            return afAMethode;
        }

        /**
         * Sets the value of the afAMethode property.
         *
         * @param value
         *     allowed object is
         *     {@link AfAMethode }
         *
         */
        public void setAfAMethode(AfAMethode value) {
            this.afAMethode = value;
        }

        /**
         * Gets the value of the startdatumNormalAfA property.
         *
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getStartdatumNormalAfA() {
            // The same calendar object is returned, so changing it changes this record.
            return startdatumNormalAfA;
        }

        /**
         * Sets the value of the startdatumNormalAfA property.
         *
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public void setStartdatumNormalAfA(XMLGregorianCalendar value) {
            this.startdatumNormalAfA = value;
        }

        /**
         * Gets the value of the lineareAfAPercent property.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getLineareAfAPercent() {
            return lineareAfAPercent;
        }

        /**
         * Sets the value of the lineareAfAPercent property.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setLineareAfAPercent(BigDecimal value) {
            this.lineareAfAPercent = value;
        }

        /**
         * Gets the value of the nutzungsdauerInJahren property.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getNutzungsdauerInJahren() {
            return nutzungsdauerInJahren;
        }

        /**
         * Sets the value of the nutzungsdauerInJahren property.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setNutzungsdauerInJahren(BigDecimal value) {
            this.nutzungsdauerInJahren = value;
        }

        /**
         * Gets the value of the nutzungsdauerInMonaten property.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getNutzungsdauerInMonaten() {
            return nutzungsdauerInMonaten;
        }

        /**
         * Sets the value of the nutzungsdauerInMonaten property.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setNutzungsdauerInMonaten(BigDecimal value) {
            this.nutzungsdauerInMonaten = value;
        }

        /**
         * Gets the value of the anlagenbuchungsgruppe property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAnlagenbuchungsgruppe() {
            return anlagenbuchungsgruppe;
        }

        /**
         * Sets the value of the anlagenbuchungsgruppe property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAnlagenbuchungsgruppe(String value) {
            this.anlagenbuchungsgruppe = value;
        }

        /**
         * Gets the value of the keineAbschreibung property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isKeineAbschreibung() {
            // Returns null, not false, when the element was absent.
            return keineAbschreibung;
        }

        /**
         * Sets the value of the keineAbschreibung property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setKeineAbschreibung(Boolean value) {
            this.keineAbschreibung = value;
        }

        /**
         * Gets the value of the buchungsdatum property.
         *
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getBuchungsdatum() {
            return buchungsdatum;
        }

        /**
         * Sets the value of the buchungsdatum property.
         *
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public void setBuchungsdatum(XMLGregorianCalendar value) {
            this.buchungsdatum = value;
        }

        /**
         * Gets the value of the anlagedatum property.
         *
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public XMLGregorianCalendar getAnlagedatum() {
            return anlagedatum;
        }

        /**
         * Sets the value of the anlagedatum property.
         *
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *
         */
        public void setAnlagedatum(XMLGregorianCalendar value) {
            this.anlagedatum = value;
        }

        /**
         * Gets the value of the betrag property.
         *
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *
         */
        public BigDecimal getBetrag() {
            return betrag;
        }

        /**
         * Sets the value of the betrag property.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setBetrag(BigDecimal value) {
            this.betrag = value;
        }

        /**
         * Gets the value of the menge property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getMenge() {
            // Unboxing this to int throws NullPointerException when no quantity was set.
            return menge;
        }

        /**
         * Sets the value of the menge property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setMenge(Integer value) {
            this.menge = value;
        }

        /**
         * Gets the value of the berechtCodeBewStelle property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getBerechtCodeBewStelle() {
            return berechtCodeBewStelle;
        }

        /**
         * Sets the value of the berechtCodeBewStelle property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setBerechtCodeBewStelle(String value) {
            this.berechtCodeBewStelle = value;
        }

        /**
         * Gets the value of the gesperrt property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isGesperrt() {
            // Nullable like the other flags; callers must decide what null means.
            return gesperrt;
        }

        /**
         * Sets the value of the gesperrt property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setGesperrt(Boolean value) {
            this.gesperrt = value;
        }

        /**
         * Gets the value of the inaktiv property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isInaktiv() {
            return inaktiv;
        }

        /**
         * Sets the value of the inaktiv property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setInaktiv(Boolean value) {
            this.inaktiv = value;
        }

    }
