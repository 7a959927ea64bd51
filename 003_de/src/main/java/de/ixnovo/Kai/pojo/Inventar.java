/*
 * A mutable inventory record whose annotations describe how each field is mapped. @Table reads
 * rows from the view inventar_view and gives inventar as the updateName. Each @DB gives a field's
 * column name (when it differs from the field), its java.sql.Types code, a length and an optional
 * converter, and some fields are marked readOnly. Each @Excel gives a spreadsheet caption, a sort
 * position and optional formats, and each @SKey puts a field into one or more named search keys.
 * Jackson skips unknown JSON properties and writes every timestamp through JSONTimestampConverter.
 * Equality and hashing depend only on mandant, buckr and nummer.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.TimestampConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.pojomatic.annotations.AutoProperty;

//@formatter:off
@AutoProperty
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name="inventar_view", updateName="inventar")
public class Inventar implements Serializable,Id,MaBu {
	/**
	 * Suchschlüssel.
	 */
	public static final transient String SKEY_MANDANT_NUMMER              = "SKEY_MANDANT_NUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER        = "SKEY_MANDANT_BUCKR_NUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_OE            = "SKEY_MANDANT_BUCKR_ORGEINHEIT";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER     = "SKEY_MANDANT_BUCKR_ABINUMMER";

	/**
	 * Primary key, flagged identity=true. The getters and setters for it override the Id
	 * interface.
	 */
	@PKey(identity = true)
	@DB(jdbcType=-5) // BIGINT
	private Long id;

	/**
	 * mandant is part of all six named keys, including the two given as literal strings with no
	 * constant. A key is made of the fields that list its name. SKEY_MANDANT_BUCKR_NUMMER, for
	 * example, is listed on mandant, buckr and nummer, so it combines those three.
	 */
	@SKey(namen={
  	  "SKEY_MANDANT",
  	  "SKEY_MANDANT_BUCKR",
  	  SKEY_MANDANT_NUMMER,
  	  SKEY_MANDANT_BUCKR_NUMMER,
  	  SKEY_MANDANT_BUCKR_OE,
  	  SKEY_MANDANT_BUCKR_ABINUMMER
	})
	@DB(len=3,jdbcType=12)//VARCHAR
	private String mandant;

	/**
	 * buckr is stored in the column haushalt, which the deprecated getHaushalt also exposes. It
	 * belongs to every key that starts with SKEY_MANDANT_BUCKR, but not to SKEY_MANDANT_NUMMER.
	 */
	@SKey(namen={
	  "SKEY_MANDANT_BUCKR",
	  SKEY_MANDANT_BUCKR_NUMMER,
	  SKEY_MANDANT_BUCKR_OE,
	  SKEY_MANDANT_BUCKR_ABINUMMER
	})
	@Excel(caption="BucKr",sort="010")
	@DB(len=4,jdbcType=12,name="haushalt")//VARCHAR
	private String buckr;

	/**
	 * nummer belongs to two keys. SKEY_MANDANT_NUMMER pairs it with mandant alone, and
	 * SKEY_MANDANT_BUCKR_NUMMER adds buckr. Together with mandant and buckr it also defines equals
	 * and hashCode.
	 */
	@Excel(caption="nummer",sort="020")
	@SKey(namen={
	  SKEY_MANDANT_BUCKR_NUMMER,
	  SKEY_MANDANT_NUMMER
	})
	@DB(len=30,jdbcType=12)//VARCHAR
	private String nummer;

	/**
	 * Marked readOnly in its mapping, unlike most columns that are written back. The sort values
	 * are zero-padded to three digits, so if they are compared as strings, "090" still comes
	 * before "100".
	 */
	@Excel(caption="fremdschluessel",sort="030")
	@DB(len=50,jdbcType=12,readOnly=true)//VARCHAR
	private String fremdschluessel;

	/**
	 * The spreadsheet order does not follow the order of declaration: bez (040) and beschreib
	 * (050) come before haupttyp (060).
	 */
	@Excel(caption="haupttyp",sort="060")
	@DB(len=3, jdbcType=12)//VARCHAR
	private String haupttyp;

	@Excel(caption="untertyp",sort="070")
	@DB(len=3,jdbcType=12)//VARCHAR
	private String untertyp;

	@SKey(namen={
	  SKEY_MANDANT_BUCKR_OE
	})
	@Excel(caption="orgeinheit",sort="090")
	@DB(len=10,jdbcType=12)//VARCHAR
	private String orgeinheit;

	/**
	 * The field bereich is shown in the spreadsheet under the caption UEinheit, not under its own
	 * name.
	 */
	@Excel(caption="UEinheit",sort="100")
	@DB(len=4,jdbcType=12)//VARCHAR
	private String bereich;

	/**
	 * invmuster (080) sits between untertyp (070) and orgeinheit (090) in the sheet, even though
	 * it is declared after orgeinheit.
	 */
	@Excel(caption="invMuster",sort="080")
	@DB(len=30,jdbcType=12,name="invMuster")//VARCHAR
	private String invmuster;

	@Excel(caption="bezeichnung",sort="040")
	@DB(len=50,jdbcType=12,name="bezeichnung")//VARCHAR
	private String bez;

	@Excel(caption="beschreibung",sort="050")
	@DB(len=255,jdbcType=12,name="beschreibung")//VARCHAR
	private String beschreib;

	/**
	 * standort1, standort2 and standort3 are stored in the columns gebaeude, etage and raum, and
	 * the deprecated getters of the same names return them.
	 */
	@Excel(caption="Standort1",sort="110")
	@DB(len=10,jdbcType=12,name="gebaeude")//VARCHAR
	private String standort1;

	@Excel(caption="Standort2",sort="120")
	@DB(len=4,jdbcType=12,name="etage")//VARCHAR
	private String standort2;

	@Excel(caption="Standort3",sort="130")
	@DB(len=6,jdbcType=12,name="raum")//VARCHAR
	private String standort3;

	@Excel(caption="kzAbgang",sort="140")
	@DB(len=1,jdbcType=12,name="kzAbgang")//VARCHAR
	private String kzabgang;

	/**
	 * The date is held as a Timestamp but declared as an 8-character VARCHAR column, with
	 * TimestampConverter turning one into the other. In the spreadsheet it is read and written as
	 * a two-digit day, a two-digit month and a four-digit year.
	 */
	@Excel(caption="datumZugang",outputFormatString = "dd.MM.yyyy", inputFormatString = "dd.MM.yyyy",sort="150")
	@DB(len=8,jdbcType=12,converter=TimestampConverter.class,name="datumZugang")	//DATE
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumzugang;

	@Excel(caption="datumAbgang",outputFormatString = "dd.MM.yyyy", inputFormatString = "dd.MM.yyyy",sort="160")
	@DB(len=8,jdbcType=12,converter=TimestampConverter.class,name="datumAbgang")//DATE
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumabgang;

	/**
	 * The output pattern groups thousands and fixes two decimals, so a menge of 1234.5 is shown as
	 * 1,234.50, with separators that depend on the locale.
	 */
	@Excel(caption="menge",outputFormatString="#,##0.00",sort="170")
	@DB(jdbcType=3)	//DECIMAL
	private BigDecimal menge; 	// decimal

	@Excel(caption="einheit",sort="180")
	@DB(len=3,jdbcType=12)//VARCHAR
	private String einheit;

	/**
	 * A Boolean stored in a VARCHAR column through BooleanConverter. No length is given here.
	 */
	@Excel(caption="noaanlbu",sort="190")
	@DB(jdbcType=12,converter=BooleanConverter.class)//VARCHAR
	private Boolean noaanlbu;

	/**
	 * The field applid uses aapplid as both its column name and its caption.
	 */
	@Excel(caption="aapplid",sort="200")
	@DB(len=4,jdbcType=12,name="aapplid")//VARCHAR
	private String applid;

	@Excel(caption="anlkey",sort="210")
	@DB(len=40,jdbcType=12)//VARCHAR
	private String anlkey;

	/**
	 * batchnum (230) comes after iskoppelnummer (220) in the sheet, the reverse of their
	 * declaration order.
	 */
	@Excel(caption="batchnum",sort="230")
	@DB(len=18,jdbcType=12)//VARCHAR
	private String batchnum;

	@Excel(caption="iskoppelnummer",sort="220")
	@DB(jdbcType=12,converter=BooleanConverter.class)//VARCHAR
	private Boolean iskoppelnummer;

	@DB(jdbcType=2005)// CLOB
	private String freeitemsdata;

	@Excel(caption="grundabgang",sort="240")
	@DB(len=50,jdbcType=12)//VARCHAR
	private String grundabgang;

	/**
	 * abinummer has no spreadsheet column. It is used only as the last part of
	 * SKEY_MANDANT_BUCKR_ABINUMMER, after mandant and buckr.
	 */
	@SKey(namen={
		SKEY_MANDANT_BUCKR_ABINUMMER
	})
	@DB(len=10,jdbcType=12)//VARCHAR
	private String abinummer;

	/**
	 * The field name datumletzteinventur is longer than its column and caption, datumletzteinvent.
	 * The sheet puts it at 260, after datumerfassung (250).
	 */
	@Excel(caption="datumletzteinvent",outputFormatString = "dd.MM.yyyy", inputFormatString = "dd.MM.yyyy",sort="260")
	@DB(len=8,jdbcType=12,name="datumletzteinvent",converter=TimestampConverter.class)//DATE
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumletzteinventur;

	@Excel(caption="datumerfassung",outputFormatString = "dd.MM.yyyy", inputFormatString = "dd.MM.yyyy",sort="250")
	@DB(len=8,jdbcType=12,converter=TimestampConverter.class)//DATE
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumerfassung;

	@Excel(caption="datumstatusaenderung", outputFormatString = "dd.MM.yyyy", inputFormatString = "dd.MM.yyyy",sort="270")
	@DB(len=8,jdbcType=12,converter=TimestampConverter.class)//DATE
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumstatusaenderung;

	@Excel(caption="useridstatusaenderung",sort="280")
	@DB(len=50,jdbcType=12)//VARCHAR
	private String useridstatusaenderung;

	/**
	 * A Boolean flag with no spreadsheet column, converted the same way as noaanlbu.
	 */
	@DB(jdbcType=12,converter=BooleanConverter.class)//VARCHAR
	private Boolean withfoto;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld1;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld2;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld3;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld4;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld5;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld6;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld7;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld8;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld9;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld10;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld11;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld12;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld13;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld14;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld15;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld16;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld17;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld18;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld19;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld20;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld21;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld22;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld23;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld24;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld25;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld26;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld27;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld28;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld29;

	@DB(len=255,jdbcType=12,readOnly = true)//VARCHAR
	private String suchfeld30;

	private  String historycomment;

	private  String finamewitherror;

	/**
	 * The id accessors implement the Id interface, and the mandant and buckr accessors below
	 * implement MaBu. Callers that only know those interfaces reach these fields.
	 */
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
		this.mandant = mandant;
	}

	@Override
	public String getBuckr() {
		return buckr;
	}
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	public String getNummer() {
		return nummer;
	}
	public void setNummer(String nummer) {
		this.nummer = nummer;
	}

	public String getFremdschluessel() {
		return fremdschluessel;
	}
	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
	}

	public String getHaupttyp() {
		return haupttyp;
	}
	public void setHaupttyp(String haupttyp) {
		this.haupttyp = haupttyp;
	}

	public String getUntertyp() {
		return untertyp;
	}
	public void setUntertyp(String untertyp) {
		this.untertyp = untertyp;
	}

	public String getOrgeinheit() {
		return orgeinheit;
	}
	public void setOrgeinheit(String orgeinheit) {
		this.orgeinheit = orgeinheit;
	}

	public String getBereich() {
		return bereich;
	}
	public void setBereich(String bereich) {
		this.bereich = bereich;
	}

	public String getInvmuster() {
		return invmuster;
	}
	public void setInvmuster(String invmuster) {
		this.invmuster = invmuster;
	}

	public String getBez() {
		return bez;
	}
	
	/**
	 * Alias for getBez().
	 */
	public String getBezeichnung() {
		// Jackson picks up public getters, so serialized JSON carries this value twice: as bez and
		// as bezeichnung. The deprecated getters at the end add haushalt, gebaeude, etage and raum
		// in the same way. There is no matching setter.
		return getBez();
	}
	public void setBez(String bez) {
		this.bez = bez;
	}

	public String getBeschreib() {
		return beschreib;
	}
	public void setBeschreib(String beschreib) {
		this.beschreib = beschreib;
	}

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

	public String getKzabgang() {
		return kzabgang;
	}
	public void setKzabgang(String kzabgang) {
		this.kzabgang = kzabgang;
	}

	/**
	 * The Timestamp is returned and stored as the same reference, so changing it in place also
	 * changes this record.
	 */
	public Timestamp getDatumzugang() {
		return datumzugang;
	}
	public void setDatumzugang(Timestamp datumzugang) {
		this.datumzugang = datumzugang;
	}

	public Timestamp getDatumabgang() {
		return datumabgang;
	}
	public void setDatumabgang(Timestamp datumabgang) {
		this.datumabgang = datumabgang;
	}

	/**
	 * menge may be null. Nothing here defaults it to zero.
	 */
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

	public Boolean getNoaanlbu() {
		return noaanlbu;
	}
	public void setNoaanlbu(Boolean noaanlbu) {
		this.noaanlbu = noaanlbu;
	}

	public String getApplid() {
		return applid;
	}
	public void setApplid(String applid) {
		this.applid = applid;
	}

	public String getAnlkey() {
		return anlkey;
	}
	public void setAnlkey(String anlkey) {
		this.anlkey = anlkey;
	}

	public String getBatchnum() {
		return batchnum;
	}
	public void setBatchnum(String batchnum) {
		this.batchnum = batchnum;
	}

	public Boolean getIskoppelnummer() {
		return iskoppelnummer;
	}
	public void setIskoppelnummer(Boolean iskoppelnummer) {
		this.iskoppelnummer = iskoppelnummer;
	}

	public String getFreeitemsdata() {
		return freeitemsdata;
	}
	public void setFreeitemsdata(String freeitemsdata) {
		this.freeitemsdata = freeitemsdata;
	}

	public String getGrundabgang() {
		return grundabgang;
	}
	public void setGrundabgang(String grundabgang) {
		this.grundabgang = grundabgang;
	}

	public String getAbinummer() {
		return abinummer;
	}
	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	public Timestamp getDatumletzteinventur() {
		return datumletzteinventur;
	}
	public void setDatumletzteinventur(Timestamp datumletzteinventur) {
		this.datumletzteinventur = datumletzteinventur;
	}

	public Timestamp getDatumerfassung() {
		return datumerfassung;
	}
	public void setDatumerfassung(Timestamp datumerfassung) {
		this.datumerfassung = datumerfassung;
	}

	public Timestamp getDatumstatusaenderung() {
		return datumstatusaenderung;
	}
	public void setDatumstatusaenderung(Timestamp datumstatusaenderung) {
		this.datumstatusaenderung = datumstatusaenderung;
	}

	public String getUseridstatusaenderung() {
		return useridstatusaenderung;
	}
	public void setUseridstatusaenderung(String useridstatusaenderung) {
		this.useridstatusaenderung = useridstatusaenderung;
	}

	public Boolean getWithfoto() {
		return withfoto;
	}
	public void setWithfoto(Boolean withfoto) {
		this.withfoto = withfoto;
	}

	public String getSuchfeld1() {
		return suchfeld1;
	}

	public void setSuchfeld1(String suchfeld1) {
		this.suchfeld1 = suchfeld1;
	}

	public String getSuchfeld2() {
		return suchfeld2;
	}

	public void setSuchfeld2(String suchfeld2) {
		this.suchfeld2 = suchfeld2;
	}

	public String getSuchfeld3() {
		return suchfeld3;
	}

	public void setSuchfeld3(String suchfeld3) {
		this.suchfeld3 = suchfeld3;
	}

	public String getSuchfeld4() {
		return suchfeld4;
	}

	public void setSuchfeld4(String suchfeld4) {
		this.suchfeld4 = suchfeld4;
	}

	public String getSuchfeld5() {
		return suchfeld5;
	}

	public void setSuchfeld5(String suchfeld5) {
		this.suchfeld5 = suchfeld5;
	}

	public String getSuchfeld6() {
		return suchfeld6;
	}

	public void setSuchfeld6(String suchfeld6) {
		this.suchfeld6 = suchfeld6;
	}

	public String getSuchfeld7() {
		return suchfeld7;
	}

	public void setSuchfeld7(String suchfeld7) {
		this.suchfeld7 = suchfeld7;
	}

	public String getSuchfeld8() {
		return suchfeld8;
	}

	public void setSuchfeld8(String suchfeld8) {
		this.suchfeld8 = suchfeld8;
	}

	public String getSuchfeld9() {
		return suchfeld9;
	}

	public void setSuchfeld9(String suchfeld9) {
		this.suchfeld9 = suchfeld9;
	}

	public String getSuchfeld10() {
		return suchfeld10;
	}

	public void setSuchfeld10(String suchfeld10) {
		this.suchfeld10 = suchfeld10;
	}

	public String getSuchfeld11() {
		return suchfeld11;
	}

	public void setSuchfeld11(String suchfeld11) {
		this.suchfeld11 = suchfeld11;
	}

	public String getSuchfeld12() {
		return suchfeld12;
	}

	public void setSuchfeld12(String suchfeld12) {
		this.suchfeld12 = suchfeld12;
	}

	public String getSuchfeld13() {
		return suchfeld13;
	}

	public void setSuchfeld13(String suchfeld13) {
		this.suchfeld13 = suchfeld13;
	}

	public String getSuchfeld14() {
		return suchfeld14;
	}

	public void setSuchfeld14(String suchfeld14) {
		this.suchfeld14 = suchfeld14;
	}

	public String getSuchfeld15() {
		return suchfeld15;
	}

	public void setSuchfeld15(String suchfeld15) {
		this.suchfeld15 = suchfeld15;
	}

	public String getSuchfeld16() {
		return suchfeld16;
	}

	public void setSuchfeld16(String suchfeld16) {
		this.suchfeld16 = suchfeld16;
	}

	public String getSuchfeld17() {
		return suchfeld17;
	}

	public void setSuchfeld17(String suchfeld17) {
		this.suchfeld17 = suchfeld17;
	}

	public String getSuchfeld18() {
		return suchfeld18;
	}

	public void setSuchfeld18(String suchfeld18) {
		this.suchfeld18 = suchfeld18;
	}

	public String getSuchfeld19() {
		return suchfeld19;
	}

	public void setSuchfeld19(String suchfeld19) {
		this.suchfeld19 = suchfeld19;
	}

	public String getSuchfeld20() {
		return suchfeld20;
	}

	public void setSuchfeld20(String suchfeld20) {
		this.suchfeld20 = suchfeld20;
	}

	public String getSuchfeld21() {
		return suchfeld21;
	}

	public void setSuchfeld21(String suchfeld21) {
		this.suchfeld21 = suchfeld21;
	}

	public String getSuchfeld22() {
		return suchfeld22;
	}

	public void setSuchfeld22(String suchfeld22) {
		this.suchfeld22 = suchfeld22;
	}

	public String getSuchfeld23() {
		return suchfeld23;
	}

	public void setSuchfeld23(String suchfeld23) {
		this.suchfeld23 = suchfeld23;
	}

	public String getSuchfeld24() {
		return suchfeld24;
	}

	public void setSuchfeld24(String suchfeld24) {
		this.suchfeld24 = suchfeld24;
	}

	public String getSuchfeld25() {
		return suchfeld25;
	}

	public void setSuchfeld25(String suchfeld25) {
		this.suchfeld25 = suchfeld25;
	}

	public String getSuchfeld26() {
		return suchfeld26;
	}

	public void setSuchfeld26(String suchfeld26) {
		this.suchfeld26 = suchfeld26;
	}

	public String getSuchfeld27() {
		return suchfeld27;
	}

	public void setSuchfeld27(String suchfeld27) {
		this.suchfeld27 = suchfeld27;
	}

	public String getSuchfeld28() {
		return suchfeld28;
	}

	public void setSuchfeld28(String suchfeld28) {
		this.suchfeld28 = suchfeld28;
	}

	public String getSuchfeld29() {
		return suchfeld29;
	}

	public void setSuchfeld29(String suchfeld29) {
		this.suchfeld29 = suchfeld29;
	}

	public String getSuchfeld30() {
		return suchfeld30;
	}

	public void setSuchfeld30(String suchfeld30) {
		this.suchfeld30 = suchfeld30;
	}

	public String getHistorycomment() {
		return historycomment;
	}

	public void setHistorycomment(String historycomment) {
		this.historycomment = historycomment;
	}

	public String getFinamewitherror() {
		return finamewitherror;
	}

	public void setFinamewitherror(String finamewitherror) {
		this.finamewitherror = finamewitherror;
	}
	@Override
	public int hashCode() {
		// Hashes only the three key fields, with a null field counting as 0. This keeps the hash
		// consistent with equals. When all three are null the result is 31·(31·(31·1)) = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((nummer == null) ? 0 : nummer.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass comparison, rather than instanceof, means an object of any subclass never
		// equals an Inventar.
		if (getClass() != obj.getClass())
			return false;
		Inventar other = (Inventar) obj;
		// Each of the three fields is compared in turn, and a null field matches only a null
		// field. The first mismatch returns false.
		if (buckr == null) {
			if (other.buckr != null)
				return false;
		} else if (!buckr.equals(other.buckr))
			return false;
		if (mandant == null) {
			if (other.mandant != null)
				return false;
		} else if (!mandant.equals(other.mandant))
			return false;
		if (nummer == null) {
			if (other.nummer != null)
				return false;
		} else if (!nummer.equals(other.nummer))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Lists the mapped fields in declaration order, plus historycomment and finamewitherror.
		// It leaves out freeitemsdata and the thirty suchfeld values.
		return "Inventar [id=" + id + ", mandant=" + mandant + ", buckr="
				+ buckr + ", nummer=" + nummer + ", fremdschluessel="
				+ fremdschluessel + ", haupttyp=" + haupttyp + ", untertyp="
				+ untertyp + ", orgeinheit=" + orgeinheit + ", bereich="
				+ bereich + ", invmuster=" + invmuster + ", bez=" + bez
				+ ", beschreib=" + beschreib + ", standort1=" + standort1
				+ ", standort2=" + standort2 + ", standort3=" + standort3
				+ ", kzabgang=" + kzabgang + ", datumzugang=" + datumzugang
				+ ", datumabgang=" + datumabgang + ", menge=" + menge
				+ ", einheit=" + einheit + ", noaanlbu=" + noaanlbu
				+ ", applid=" + applid + ", anlkey=" + anlkey + ", batchnum="
				+ batchnum + ", iskoppelnummer=" + iskoppelnummer
				+ ", grundabgang=" + grundabgang + ", abinummer=" + abinummer
				+ ", datumletzteinventur=" + datumletzteinventur
				+ ", datumerfassung=" + datumerfassung
				+ ", datumstatusaenderung=" + datumstatusaenderung
				+ ", useridstatusaenderung=" + useridstatusaenderung
				+ ", withfoto=" + withfoto + ", historycomment=" + historycomment + ", finamewitherror=" + finamewitherror + "]";
	}

	/**
	 * Returns the same field as getBuckr, under the column name haushalt. The next three getters
	 * do the same for standort1, standort2 and standort3, which are stored in gebaeude, etage and
	 * raum.
	 */
	@Deprecated
	public String getHaushalt() {
		return buckr;
	}
	@Deprecated
	public String getGebaeude() {
		return standort1;
	}
	@Deprecated
	public String getEtage() {
		return standort2;
	}
	@Deprecated
	public String getRaum() {
		return standort3;
	}

}
