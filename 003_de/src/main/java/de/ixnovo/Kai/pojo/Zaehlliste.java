/*
 * Maps a row of table zaehlliste onto a bean whose fields carry @DB column metadata (length, JDBC
 * type and, where it differs, the column name) and, for the key columns, @SKey key names. Location
 * and quantity fields come in soll/ist pairs. The two flags go through BooleanConverter, so the
 * table stores text markers for them. Equality and hashing rest on five business fields, not on
 * id.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "zaehlliste")
public class Zaehlliste implements Serializable, Id, MaBu {

	public final transient static String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public final transient static String SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR";

	/**
	 * Identity primary key; it is not part of equals or hashCode, so an unsaved object with a null
	 * id still equals a stored one with the same five compared fields.
	 */
	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	/**
	 * The key names nest: mandant belongs to all four, buckr to the last three, abinummer to the
	 * last two and gangnr only to the longest, so each key adds one column to the one before.
	 * Extending a key means listing its name on every field it covers.
	 */
	@SKey(namen = {"SKEY_MANDANT","SKEY_MANDANT_BUCKR","SKEY_MANDANT_BUCKR_ABINUMMER","SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"})
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String	mandant;
	@SKey(namen = {"SKEY_MANDANT_BUCKR","SKEY_MANDANT_BUCKR_ABINUMMER","SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"})
	@DB(len = 4, jdbcType = Types.VARCHAR,name ="haushalt")
	private String	buckr;
	@SKey(namen = {"SKEY_MANDANT_BUCKR_ABINUMMER","SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR"})
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String 	abinummer;
	@SKey(namen = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR")
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String 	gangnr;
	@DB(len = 30, jdbcType = Types.VARCHAR)
	private String 	nummer;
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String 	fremdschluessel;
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String 	bezeichnung;
	/**
	 * The name attributes map the three standort levels to differently named columns: 1 to
	 * sollgebaeude/istgebaeude, 2 to solletage/istetage, 3 to sollraum/istraum, each soll and ist
	 * pair sharing one length (10, 4, 6).
	 */
	@DB(len = 10, jdbcType = Types.VARCHAR,name = "sollgebaeude")
	private String 	sollstandort1;
	@DB(len = 10, jdbcType = Types.VARCHAR,name = "istgebaeude")
	private String 	iststandort1;
	@DB(len = 4, jdbcType = Types.VARCHAR,name = "solletage")
	private String 	sollstandort2;
	@DB(len = 4, jdbcType = Types.VARCHAR,name = "istetage")
	private String 	iststandort2;
	@DB(len = 6, jdbcType = Types.VARCHAR,name = "sollraum")
	private String 	sollstandort3;
	@DB(len = 6, jdbcType = Types.VARCHAR,name = "istraum")
	private String 	iststandort3;
	@DB(jdbcType = Types.DECIMAL)
	private BigDecimal sollmenge;
	@DB(jdbcType = Types.DECIMAL)
	private BigDecimal istmenge;
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String 	einheit;
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String 	userid;
	/**
	 * Plain text of up to 18 characters with no converter, so nothing parses or checks it as a
	 * date.
	 */
	@DB(len = 18, jdbcType = Types.VARCHAR)
	private String 	zeitstempel;
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String 	bemerkung1;
	@DB(len = 100, jdbcType = Types.VARCHAR)
	private String 	bemerkung2;
	/**
	 * BooleanConverter reads a trimmed, case-insensitive X as true, any other non-null value as
	 * false and null as null; it writes true as X and both false and null as an empty string, so
	 * null and false are stored alike.
	 */
	@DB(jdbcType = Types.VARCHAR,converter = BooleanConverter.class)
	private Boolean neu;
	/**
	 * Same X-marker mapping as neu.
	 */
	@DB(jdbcType = Types.VARCHAR,converter = BooleanConverter.class)
	private Boolean withfoto;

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

	public String getAbinummer() {
		return abinummer;
	}

	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	public String getGangnr() {
		return gangnr;
	}

	public void setGangnr(String gangnr) {
		this.gangnr = gangnr;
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

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public String getSollstandort1() {
		return sollstandort1;
	}

	public void setSollstandort1(String sollstandort1) {
		this.sollstandort1 = sollstandort1;
	}

	public String getIststandort1() {
		return iststandort1;
	}

	public void setIststandort1(String iststandort1) {
		this.iststandort1 = iststandort1;
	}

	public String getSollstandort2() {
		return sollstandort2;
	}

	public void setSollstandort2(String sollstandort2) {
		this.sollstandort2 = sollstandort2;
	}

	public String getIststandort2() {
		return iststandort2;
	}

	public void setIststandort2(String iststandort2) {
		this.iststandort2 = iststandort2;
	}

	public String getSollstandort3() {
		return sollstandort3;
	}

	public void setSollstandort3(String sollstandort3) {
		this.sollstandort3 = sollstandort3;
	}

	public String getIststandort3() {
		return iststandort3;
	}

	public void setIststandort3(String iststandort3) {
		this.iststandort3 = iststandort3;
	}

	public BigDecimal getSollmenge() {
		return sollmenge;
	}

	public void setSollmenge(BigDecimal sollmenge) {
		this.sollmenge = sollmenge;
	}

	public BigDecimal getIstmenge() {
		return istmenge;
	}

	public void setIstmenge(BigDecimal istmenge) {
		this.istmenge = istmenge;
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

	public String getZeitstempel() {
		return zeitstempel;
	}

	public void setZeitstempel(String zeitstempel) {
		this.zeitstempel = zeitstempel;
	}

	public String getBemerkung1() {
		return bemerkung1;
	}

	public void setBemerkung1(String bemerkung1) {
		this.bemerkung1 = bemerkung1;
	}

	public String getBemerkung2() {
		return bemerkung2;
	}

	public void setBemerkung2(String bemerkung2) {
		this.bemerkung2 = bemerkung2;
	}

	public Boolean getNeu() {
		return neu;
	}

	public void setNeu(Boolean neu) {
		this.neu = neu;
	}

	public Boolean getWithfoto() {
		return withfoto;
	}

	public void setWithfoto(Boolean withfoto) {
		this.withfoto = withfoto;
	}	
	
	/**
	 * Hashes the same five fields that equals compares, keeping both consistent; changing one of
	 * them while the object is a HashSet element or HashMap key leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(abinummer, buckr, gangnr, mandant, nummer);
	}

	/**
	 * Equal when abinummer, buckr, gangnr, mandant and nummer all match, null matching null; id
	 * and the other fields are ignored, so rows with different ids but these same values collapse
	 * into one in a set. The getClass test keeps subclass instances unequal to a plain Zaehlliste.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Zaehlliste other = (Zaehlliste) obj;
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(nummer, other.nummer);
	}

	@Override
	public String toString() {
		return "Zaehlliste [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", gangnr=" + gangnr + ", nummer=" + nummer + ", fremdschluessel=" + fremdschluessel
				+ ", bezeichnung=" + bezeichnung + ", sollstandort1=" + sollstandort1 + ", iststandort1=" + iststandort1
				+ ", sollstandort2=" + sollstandort2 + ", iststandort2=" + iststandort2 + ", sollstandort3="
				+ sollstandort3 + ", iststandort3=" + iststandort3 + ", sollmenge=" + sollmenge + ", istmenge="
				+ istmenge + ", einheit=" + einheit + ", userid=" + userid + ", zeitstempel=" + zeitstempel
				+ ", bemerkung1=" + bemerkung1 + ", bemerkung2=" + bemerkung2 + ", neu=" + neu + ", withfoto="
				+ withfoto + "]";
	}
	
}
