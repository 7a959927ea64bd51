/*
 * Holds one definition row of the freeitemsdef table. The row has five identity fields (mandant,
 * buckr, haupttyp, untertyp, name), a group of formatting attributes, and further descriptive
 * settings. Each field is annotated with a JDBC type, plus a length for every String. The SKey
 * name lists group the identity fields under named keys. equals and hashCode use only the five
 * identity fields, while copyDtd and dtdEquals work on a separate set of thirteen formatting
 * fields. Two definitions can therefore be the same entry yet format differently, or the reverse.
 * Setters store values as given, without checks.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="freeitemsdef") 
public class FreifeldDef implements Serializable,Id,MaBu {
	/**
	 * Each constant's value is the same text as its identifier, and the SKey lists below reference
	 * these constants. SKEY_MANDANT and SKEY_MANDANT_BUCKR are written there as literals instead,
	 * so renaming a key name means changing both the constant and any matching literal.
	 */
	public final static transient String SKEY_MANDANT_BUCKR_HT = "SKEY_MANDANT_BUCKR_HT";
	public final static transient String SKEY_MANDANT_BUCKR_HT_UT = "SKEY_MANDANT_BUCKR_HT_UT";
	public final static transient String SKEY_MANDANT_NAME = "SKEY_MANDANT_NAME";
	public final static transient String SKEY_MANDANT_BUCKR_NAME = "SKEY_MANDANT_BUCKR_NAME";
	public final static transient String SKEY_MANDANT_BUCKR_HT_UT_NAME = "SKEY_MANDANT_BUCKR_HT_UT_NAME";
	
	/* id wird in der Datenbank erzeugt
	 */
	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT) 
	private Long	id;

	/**
	 * mandant is listed under all seven key names, so every named key includes it.
	 */
	@SKey(namen={"SKEY_MANDANT",
			"SKEY_MANDANT_BUCKR",
			SKEY_MANDANT_BUCKR_HT,
			SKEY_MANDANT_BUCKR_HT_UT,
			SKEY_MANDANT_NAME,
			SKEY_MANDANT_BUCKR_NAME,
			SKEY_MANDANT_BUCKR_HT_UT_NAME})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	private String	mandant;

	/**
	 * buckr is under five key names, every one except SKEY_MANDANT and SKEY_MANDANT_NAME. Its DB
	 * annotation carries the name haushalt, which differs from the field name.
	 */
	@SKey(namen={"SKEY_MANDANT_BUCKR",
			SKEY_MANDANT_BUCKR_HT,
			SKEY_MANDANT_BUCKR_HT_UT,
			SKEY_MANDANT_BUCKR_NAME,
			SKEY_MANDANT_BUCKR_HT_UT_NAME})
	@DB(len=4,jdbcType=Types.VARCHAR,name="haushalt") 
	private String	buckr;

	@SKey(namen={SKEY_MANDANT_BUCKR_HT,
			 SKEY_MANDANT_BUCKR_HT_UT,
			 SKEY_MANDANT_BUCKR_HT_UT_NAME})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	@Excel
	private String	haupttyp;
	
	@SKey(namen={SKEY_MANDANT_BUCKR_HT_UT,
			 SKEY_MANDANT_BUCKR_HT_UT_NAME})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	@Excel
	private String	untertyp;
	
	/**
	 * name joins mandant-based keys that may skip the type fields. For example, SKEY_MANDANT_NAME
	 * gathers only mandant and name, leaving out buckr, haupttyp and untertyp.
	 */
	@SKey(namen={SKEY_MANDANT_NAME,
			SKEY_MANDANT_BUCKR_NAME,
			SKEY_MANDANT_BUCKR_HT_UT_NAME})
	@DB(len=8,jdbcType=Types.VARCHAR) 
	@Excel
	private String	name;
	
	/**
	 * From here on, fields carry no key name. bezeichnung starts the group that copyDtd copies and
	 * dtdEquals compares. That group also holds datatyp, len, scale, the four Boolean flags below,
	 * keyformat, fillchar, alignment, dateformat and numtyp.
	 */
	@DB(len=100,jdbcType=Types.VARCHAR) 
	@Excel
	private String	bezeichnung;
	
	@DB(len=10,jdbcType=Types.VARCHAR) 
	@Excel
	private String	datatyp;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	len;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	scale;

	@DB(jdbcType=Types.BOOLEAN) 
	@Excel
	private Boolean	withthousandseparator;
	
	@DB(jdbcType=Types.BOOLEAN) 
	@Excel
	private Boolean	withleadingzeroes;
	
	@DB(jdbcType=Types.BOOLEAN) 
	@Excel
	private Boolean	blankwhenzeroes;
	
	@DB(jdbcType=Types.BOOLEAN) 
	@Excel
	private Boolean	withsign;
	
	@DB(len=12,jdbcType=Types.VARCHAR) 
	@Excel
	private String	keyformat;
	
	/**
	 * fillchar holds a single character as a String of length 1.
	 */
	@DB(len=1,jdbcType=Types.VARCHAR) 
	@Excel
	private String	fillchar;
	
	@DB(len=12,jdbcType=Types.VARCHAR) 
	@Excel
	private String	alignment;
	
	@DB(len=10,jdbcType=Types.VARCHAR) 
	@Excel
	private String	dateformat;
	
	@DB(len=10,jdbcType=Types.VARCHAR) 
	@Excel
	private String	numtyp;
	
	/**
	 * rubrik and the fields after it are in neither the formatting group nor the equality fields,
	 * so copyDtd leaves them untouched and neither comparison sees them.
	 */
	@DB(len=8,jdbcType=Types.VARCHAR) 
	@Excel
	private String	rubrik;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	pos;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	pflichtfeld;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	laptoppflichtfeld;
	
	@DB(jdbcType=Types.BOOLEAN) 
	@Excel
	private Boolean	laptopsyncfeld;
	
	@DB(jdbcType=Types.INTEGER) 
	@Excel
	private Integer	suchfeldnr;
	
	@DB(len=8,jdbcType=Types.VARCHAR) 
	@Excel
	private String	kategorie;
	
	@DB(len=255,jdbcType=Types.VARCHAR) 
	@Excel
	private String	formel;
	
	@DB(len=255,jdbcType=Types.VARCHAR) 
	@Excel
	private String	werte;
	
	@DB(len=20,jdbcType=Types.VARCHAR) 
	@Excel
	private String	aufteilung;
	
	@DB(len=1,jdbcType=Types.VARCHAR) 
	@Excel
	private String	musterflag;
	
	@DB(len=50,jdbcType=Types.VARCHAR) 
	@Excel
	private String	fremdschluessel;
	
	@DB(len=255,jdbcType=Types.VARCHAR) 
	@Excel
	private String	bemerkung;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public String getDatatyp() {
		return datatyp;
	}

	public void setDatatyp(String datatyp) {
		this.datatyp = datatyp;
	}

	public Integer getLen() {
		return len;
	}

	public void setLen(Integer len) {
		this.len = len;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public Boolean getWiththousandseparator() {
		return withthousandseparator;
	}

	public void setWiththousandseparator(Boolean withthousandseparator) {
		this.withthousandseparator = withthousandseparator;
	}

	public Boolean getWithleadingzeroes() {
		return withleadingzeroes;
	}

	public void setWithleadingzeroes(Boolean withleadingzeroes) {
		this.withleadingzeroes = withleadingzeroes;
	}

	public Boolean getBlankwhenzeroes() {
		return blankwhenzeroes;
	}

	public void setBlankwhenzeroes(Boolean blankwhenzeroes) {
		this.blankwhenzeroes = blankwhenzeroes;
	}

	public Boolean getWithsign() {
		return withsign;
	}

	public void setWithsign(Boolean withsign) {
		this.withsign = withsign;
	}

	public String getKeyformat() {
		return keyformat;
	}

	public void setKeyformat(String keyformat) {
		this.keyformat = keyformat;
	}

	public String getFillchar() {
		return fillchar;
	}

	public void setFillchar(String fillchar) {
		this.fillchar = fillchar;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getDateformat() {
		return dateformat;
	}

	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}

	public String getNumtyp() {
		return numtyp;
	}

	public void setNumtyp(String numtyp) {
		this.numtyp = numtyp;
	}

	public String getRubrik() {
		return rubrik;
	}

	public void setRubrik(String rubrik) {
		this.rubrik = rubrik;
	}

	public Integer getPos() {
		return pos;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	public Integer getPflichtfeld() {
		return pflichtfeld;
	}

	public void setPflichtfeld(Integer pflichtfeld) {
		this.pflichtfeld = pflichtfeld;
	}

	public Integer getLaptoppflichtfeld() {
		return laptoppflichtfeld;
	}

	public void setLaptoppflichtfeld(Integer laptoppflichtfeld) {
		this.laptoppflichtfeld = laptoppflichtfeld;
	}

	public Boolean getLaptopsyncfeld() {
		return laptopsyncfeld;
	}

	public void setLaptopsyncfeld(Boolean laptopsyncfeld) {
		this.laptopsyncfeld = laptopsyncfeld;
	}

	public Integer getSuchfeldnr() {
		return suchfeldnr;
	}

	public void setSuchfeldnr(Integer suchfeldnr) {
		this.suchfeldnr = suchfeldnr;
	}

	public String getKategorie() {
		return kategorie;
	}

	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}

	public String getFormel() {
		return formel;
	}

	public void setFormel(String formel) {
		this.formel = formel;
	}

	public String getWerte() {
		return werte;
	}

	public void setWerte(String werte) {
		this.werte = werte;
	}

	public String getAufteilung() {
		return aufteilung;
	}

	public void setAufteilung(String aufteilung) {
		this.aufteilung = aufteilung;
	}

	public String getMusterflag() {
		return musterflag;
	}

	public void setMusterflag(String musterflag) {
		this.musterflag = musterflag;
	}

	public String getFremdschluessel() {
		return fremdschluessel;
	}

	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}
	
	/**
	 * Overwrites this object's thirteen formatting fields with those of ffd by direct field
	 * access. Identity fields, id and everything from rubrik on stay as they were. Afterwards,
	 * this.dtdEquals(ffd) returns true, because it compares the same thirteen fields. A null ffd
	 * throws NullPointerException at the first assignment.
	 */
	public void copyDtd(FreifeldDef ffd) {
		this.alignment = ffd.alignment;
		this.bezeichnung = ffd.bezeichnung;
		this.blankwhenzeroes = ffd.blankwhenzeroes;
		this.datatyp = ffd.datatyp;
		this.dateformat = ffd.dateformat;
		this.fillchar = ffd.fillchar;
		this.keyformat = ffd.keyformat;
		this.len = ffd.len;
		this.numtyp = ffd.numtyp;
		this.scale = ffd.scale;
		this.withleadingzeroes = ffd.withleadingzeroes;
		this.withsign = ffd.withsign;
		this.withthousandseparator = ffd.withthousandseparator;
	}
	
	/**
	 * Compares only the thirteen fields copyDtd copies, using null-safe Objects.equals; the &&
	 * chain stops at the first difference. Two null values count as equal. A subclass instance
	 * never matches, because of the getClass check. This is a separate method, not an override of
	 * equals, so collections never use it.
	 */
	public boolean dtdEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FreifeldDef other = (FreifeldDef) obj;
		
		return Objects.equals(alignment, other.alignment) 
				&& Objects.equals(bezeichnung, other.bezeichnung)
				&& Objects.equals(blankwhenzeroes, other.blankwhenzeroes) 
				&& Objects.equals(datatyp, other.datatyp)
				&& Objects.equals(dateformat, other.dateformat) 
				&& Objects.equals(fillchar, other.fillchar)
				&& Objects.equals(keyformat, other.keyformat) 
				&& Objects.equals(len, other.len) 
				&& Objects.equals(numtyp, other.numtyp)
				&& Objects.equals(scale, other.scale) 
				&& Objects.equals(withleadingzeroes, other.withleadingzeroes)
				&& Objects.equals(withsign, other.withsign)
				&& Objects.equals(withthousandseparator, other.withthousandseparator);

	}

	/**
	 * Hashes the same five fields that equals compares, which keeps equal objects on equal hashes;
	 * null fields are allowed. Changing any of these fields while the object sits in a hash-based
	 * collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(buckr, haupttyp, mandant, name, untertyp);
	}

	/**
	 * Treats two definitions as equal when mandant, buckr, haupttyp, untertyp and name match,
	 * ignoring id and every formatting field. A saved row and an unsaved copy with the same
	 * identity are therefore equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FreifeldDef other = (FreifeldDef) obj;
		return Objects.equals(buckr, other.buckr) 
				&& Objects.equals(haupttyp, other.haupttyp)
				&& Objects.equals(mandant, other.mandant) 
				&& Objects.equals(name, other.name)
				&& Objects.equals(untertyp, other.untertyp);
	}

	/**
	 * Concatenation prints null fields as the text null. It includes id, which equals ignores, so
	 * two equal objects can print differently.
	 */
	@Override
	public String toString() {
		return "FreifeldDef [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", haupttyp=" + haupttyp
				+ ", untertyp=" + untertyp + ", name=" + name + ", bezeichnung=" + bezeichnung + ", datatyp=" + datatyp
				+ ", len=" + len + ", scale=" + scale + ", withthousandseparator=" + withthousandseparator
				+ ", withleadingzeroes=" + withleadingzeroes + ", blankwhenzeroes=" + blankwhenzeroes + ", withsign="
				+ withsign + ", keyformat=" + keyformat + ", fillchar=" + fillchar + ", alignment=" + alignment
				+ ", dateformat=" + dateformat + ", numtyp=" + numtyp + ", rubrik=" + rubrik + ", pos=" + pos
				+ ", pflichtfeld=" + pflichtfeld + ", laptoppflichtfeld=" + laptoppflichtfeld + ", laptopsyncfeld="
				+ laptopsyncfeld + ", suchfeldnr=" + suchfeldnr + ", kategorie=" + kategorie + ", formel=" + formel
				+ ", werte=" + werte + ", aufteilung=" + aufteilung + ", musterflag=" + musterflag
				+ ", fremdschluessel=" + fremdschluessel + "]";
	}
}
