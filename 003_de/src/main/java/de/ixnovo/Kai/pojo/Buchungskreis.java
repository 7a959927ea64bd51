/*
 * Holds the settings of one record identified by mandant and buckr: label texts, label type and
 * layout, number formatting, a directory, location captions, and connection and tableau names.
 * Field annotations give the table buchungskreise, JDBC types and lengths, and Excel captions.
 * Only setEtityp and setEtilay alter their input, by trimming; every other setter stores the value
 * as given. Equality and hashing look at mandant and buckr alone. getHaushalt and setHaushalt are
 * deprecated aliases for the buckr accessors.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.InvNumFormatterExcelConverter;

import java.io.Serializable;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "buchungskreise")
public class Buchungskreis implements Serializable, Id, MaBu {

	/**
	 * id is not part of equals or hashCode, so records with different ids but the same mandant and
	 * buckr count as equal.
	 */
	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	/**
	 * mandant is in both SKEY_MANDANT and SKEY_MANDANT_BUCKR, while buckr is only in the latter,
	 * the same grouping that BewColValue and Bewegung use for these two fields.
	 */
	@SKey(namen = {"SKEY_MANDANT", "SKEY_MANDANT_BUCKR"})
	@DB(len=3, jdbcType = Types.VARCHAR)
	@Excel
	private String mandant;

	/**
	 * Here haushalt is passed as b2name, whereas BewColValue and Bewegung pass it as name.
	 */
	@SKey(namen =  {"SKEY_MANDANT_BUCKR"})
	@DB(len=4, jdbcType = Types.VARCHAR, b2name="haushalt")
	@Excel
	private String buckr;
	
	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel
	private String bezeichnung;
	
	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel(caption="Etikettenkopf")
	private String barcodehead;
	
	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel(caption="Etikettenfuß")
	private String barcodefoot;
	
	/**
	 * etityp and etilay, both length 20, are the only fields whose setters normalize input; see
	 * setEtityp and setEtilay.
	 */
	@DB(len=20, jdbcType = Types.VARCHAR)
	@Excel(caption="Etikettentyp")
	private String etityp;
	
	@DB(len=20, jdbcType = Types.VARCHAR)
	@Excel(caption="Etikettenlayout")
	private String etilay;
	
	/**
	 * This is the only field whose Excel annotation names a converter,
	 * InvNumFormatterExcelConverter; the other Excel annotations give at most a caption.
	 */
	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel(caption="Format Inventarnummer", converter=InvNumFormatterExcelConverter.class)
	private String invnumformatclass;
	
	/**
	 * A boxed Boolean, so it is null until set, and getAutoinvnum can return null; callers that
	 * unbox it must handle that case.
	 */
	@DB(jdbcType = Types.BOOLEAN)
	@Excel(caption="Autom.Nummervergabe")
	private Boolean autoinvnum;
	
	@DB(len=30, jdbcType = Types.VARCHAR)
	@Excel(caption="Inventarnummer-Vorbelegung")
	private String invnummervorb;
	
	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel(caption="Import/Export-Verzeichnis")
	private String exportdir;
	
	/**
	 * In this run of caption fields, each DB column name is camel-cased while the Java field is
	 * all lower case, e.g. field bezeichnunggebaeude maps to column bezeichnungGebaeude. Each pair
	 * holds a singular and a plural caption.
	 */
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungGebaeude")
	@Excel(caption="Bezeichnung Standort 1 Einzahl")
	private String bezeichnunggebaeude;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungGebaeude2")
	@Excel(caption="Bezeichnung Standort 1 Mehrzahl")
	private String bezeichnunggebaeude2;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungEtage")
	@Excel(caption="Bezeichnung Standort 2 Einzahl")
	private String bezeichnungetage;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungEtagen")
	@Excel(caption="Bezeichnung Standort 2 Mehrzahl")
	private String bezeichnungetagen;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungRaum")
	@Excel(caption="Bezeichnung Standort 3 Einzahl")
	private String bezeichnungraum;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungRaeume")
	@Excel(caption="Bezeichnung Standort 3 Mehrzahl")
	private String bezeichnungraeume;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungOrgeinheit")
	@Excel(caption="Bezeichnung Org.-Einheit Einzahl")
	private String bezeichnungorgeinheit;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungOrgeinheiten")
	@Excel(caption="Bezeichnung Org.-Einheit Mehrzahl")
	private String bezeichnungorgeinheiten;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungBereich")
	@Excel(caption="Bezeichnung U.-Einheit Einzahl")
	private String bezeichnungbereich;
	
	@DB(len=50, jdbcType = Types.VARCHAR, name="bezeichnungBereiche")
	@Excel(caption="Bezeichnung U.-Einheit Mehrzahl")
	private String bezeichnungbereiche;
	
	/**
	 * A primitive, so a new instance reads false and the value can never be null, unlike
	 * autoinvnum.
	 */
	@DB(jdbcType = Types.BOOLEAN)
	@Excel(caption="Keine AnlBu")
	private boolean noanlbu;
	
	@DB(len=8, jdbcType = Types.VARCHAR)
	@Excel(caption="Verbindung")
	private String conname;
	
	@DB(len=8, jdbcType = Types.VARCHAR)
	@Excel(caption="Dialogtableau")
	private String dialogtab;
	
	@DB(len=8, jdbcType = Types.VARCHAR)
	@Excel(caption="Importtableau")
	private String importtab;
	
	@DB(len=8, jdbcType = Types.VARCHAR)
	@Excel(caption="Exporttableau")
	private String exporttab;

	/**
	 * Get the value of Buchungskreise.id
	 * 
	 * @return the value of Buchungskreise.id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Set the value of Buchungskreise.id
	 * 
	 * @param id
	 *            the value for Buchungskreise.id
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Get the value of Buchungskreise.mandant
	 * 
	 * @return the value of Buchungskreise.mandant
	 */
	public String getMandant() {
		return mandant;
	}

	/**
	 * Set the value of Buchungskreise.mandant
	 * 
	 * @param mandant
	 *            the value for Buchungskreise.mandant
	 */
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	/**
	 * Get the value of Buchungskreise.buckr
	 * 
	 * @return the value of Buchungskreise.buckr
	 */
	public String getBuckr() {
		return buckr;
	}

	/**
	 * Set the value of Buchungskreise.buckr
	 * 
	 * @param buckr
	 *            the value for Buchungskreise.buckr
	 */
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	/**
	 * Get the value of Buchungskreise.bezeichnung
	 * 
	 * @return the value of Buchungskreise.bezeichnung
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * Set the value of Buchungskreise.bezeichnung
	 * 
	 * @param bezeichnung
	 *            the value for Buchungskreise.bezeichnung
	 */
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	/**
	 * Get the value of Buchungskreise.barcodehead
	 * 
	 * @return the value of Buchungskreise.barcodehead
	 */
	public String getBarcodehead() {
		return barcodehead;
	}

	/**
	 * Set the value of Buchungskreise.barcodehead
	 * 
	 * @param barcodehead
	 *            the value for Buchungskreise.barcodehead
	 */
	public void setBarcodehead(String barcodehead) {
		this.barcodehead = barcodehead;
	}

	/**
	 * Get the value of Buchungskreise.barcodefoot
	 * 
	 * @return the value of Buchungskreise.barcodefoot
	 */
	public String getBarcodefoot() {
		return barcodefoot;
	}

	/**
	 * Set the value of Buchungskreise.barcodefoot
	 * 
	 * @param barcodefoot
	 *            the value for Buchungskreise.barcodefoot
	 */
	public void setBarcodefoot(String barcodefoot) {
		this.barcodefoot = barcodefoot;
	}

	/**
	 * Get the value of Buchungskreise.conname
	 * 
	 * @return the value of Buchungskreise.conname
	 */
	public String getConname() {
		return conname;
	}

	/**
	 * Set the value of Buchungskreise.conname
	 * 
	 * @param conname
	 *            the value for Buchungskreise.conname
	 */
	public void setConname(String conname) {
		this.conname = conname;
	}

	/**
	 * Get the value of Buchungskreise.dialogtab
	 * 
	 * @return the value of Buchungskreise.dialogtab
	 */
	public String getDialogtab() {
		return dialogtab;
	}

	/**
	 * Set the value of Buchungskreise.dialogtab
	 * 
	 * @param dialogtab
	 *            the value for Buchungskreise.dialogtab
	 */
	public void setDialogtab(String dialogtab) {
		this.dialogtab = dialogtab;
	}

	/**
	 * Get the value of Buchungskreise.importtab
	 * 
	 * @return the value of Buchungskreise.importtab
	 */
	public String getImporttab() {
		return importtab;
	}

	/**
	 * Set the value of Buchungskreise.importtab
	 * 
	 * @param importtab
	 *            the value for Buchungskreise.importtab
	 */
	public void setImporttab(String importtab) {
		this.importtab = importtab;
	}

	/**
	 * Get the value of Buchungskreise.exporttab
	 * 
	 * @return the value of Buchungskreise.exporttab
	 */
	public String getExporttab() {
		return exporttab;
	}

	/**
	 * Set the value of Buchungskreise.exporttab
	 * 
	 * @param exporttab
	 *            the value for Buchungskreise.exporttab
	 */
	public void setExporttab(String exporttab) {
		this.exporttab = exporttab;
	}

	public String getInvnumformatclass() {
		return invnumformatclass;
	}

	public void setInvnumformatclass(String invnumformatclass) {
		this.invnumformatclass = invnumformatclass;
	}

	public String getExportdir() {
		return exportdir;
	}

	public void setExportdir(String exportdir) {
		this.exportdir = exportdir;
	}

	public Boolean getAutoinvnum() {
		return autoinvnum;
	}

	public void setAutoinvnum(Boolean autoinvnum) {
		this.autoinvnum = autoinvnum;
	}

	public String getEtityp() {
		return etityp;
	}

	public void setEtityp(String etityp) {
		// Trims surrounding whitespace and keeps null as null. For example, " A4 " is stored as
		// "A4", and an all-blank string becomes empty rather than null.
		this.etityp = etityp == null ? null : etityp.trim();
	}

	public String getEtilay() {
		return etilay;
	}

	public void setEtilay(String etilay) {
		// Follows the same rule as setEtityp: null stays null and any other input is trimmed, e.g.
		// "\tL1 " becomes "L1".
		this.etilay = etilay == null ? null : etilay.trim();
	}

	public String getInvnummervorb() {
		return invnummervorb;
	}

	public void setInvnummervorb(String invnummervorb) {
		this.invnummervorb = invnummervorb;
	}

	public String getBezeichnunggebaeude() {
		return bezeichnunggebaeude;
	}

	public void setBezeichnunggebaeude(String bezeichnunggebaeude) {
		this.bezeichnunggebaeude = bezeichnunggebaeude;
	}

	public String getBezeichnunggebaeude2() {
		return bezeichnunggebaeude2;
	}

	public void setBezeichnunggebaeude2(String bezeichnunggebaeude2) {
		this.bezeichnunggebaeude2 = bezeichnunggebaeude2;
	}

	public String getBezeichnungetage() {
		return bezeichnungetage;
	}

	public void setBezeichnungetage(String bezeichnungetage) {
		this.bezeichnungetage = bezeichnungetage;
	}

	public String getBezeichnungetagen() {
		return bezeichnungetagen;
	}

	public void setBezeichnungetagen(String bezeichnungetagen) {
		this.bezeichnungetagen = bezeichnungetagen;
	}

	public String getBezeichnungraum() {
		return bezeichnungraum;
	}

	public void setBezeichnungraum(String bezeichnungraum) {
		this.bezeichnungraum = bezeichnungraum;
	}

	public String getBezeichnungraeume() {
		return bezeichnungraeume;
	}

	public void setBezeichnungraeume(String bezeichnungraeume) {
		this.bezeichnungraeume = bezeichnungraeume;
	}

	public String getBezeichnungorgeinheiten() {
		return bezeichnungorgeinheiten;
	}

	public void setBezeichnungorgeinheiten(String bezeichnungorgeinheiten) {
		this.bezeichnungorgeinheiten = bezeichnungorgeinheiten;
	}

	public String getBezeichnungorgeinheit() {
		return bezeichnungorgeinheit;
	}

	public void setBezeichnungorgeinheit(String bezeichnungorgeinheit) {
		this.bezeichnungorgeinheit = bezeichnungorgeinheit;
	}

	public String getBezeichnungbereich() {
		return bezeichnungbereich;
	}

	public void setBezeichnungbereich(String bezeichnungbereich) {
		this.bezeichnungbereich = bezeichnungbereich;
	}

	public String getBezeichnungbereiche() {
		return bezeichnungbereiche;
	}

	public void setBezeichnungbereiche(String bezeichnungbereiche) {
		this.bezeichnungbereiche = bezeichnungbereiche;
	}

	/**
	 * Uses the get prefix for a primitive boolean; JavaBeans introspection accepts get as well as
	 * is for boolean properties.
	 */
	public boolean getNoanlbu() {
		return noanlbu;
	}

	public void setNoanlbu(boolean noanlbu) {
		this.noanlbu = noanlbu;
	}

	@Override
	public int hashCode() {
		// Matches Objects.hash(buckr, mandant): start at 1, then for each field multiply by 31 and
		// add its hash, with null counting as 0. Example: with both fields null the result is 31 *
		// (31 * 1 + 0) + 0 = 961. Int overflow wraps without error.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Buchungskreis other = (Buchungskreis) obj;
		// Nulls are compared explicitly, so two null buckr values match, and a null compared with
		// a non-null value fails without calling equals on null.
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
		// Reached only when both buckr and mandant match, so every other setting, including
		// bezeichnung and id, plays no part. Two differently configured records with the same keys
		// are equal.
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Lists every field, including id, in an order that differs from the declarations, with
		// conname and the tableau names before invnumformatclass. Null fields print as "null".
		builder.append("Buchungskreis [id=").append(id).append(", mandant=").append(mandant).append(", buckr=")
				.append(buckr).append(", bezeichnung=").append(bezeichnung).append(", barcodehead=").append(barcodehead)
				.append(", barcodefoot=").append(barcodefoot).append(", conname=").append(conname).append(", dialogtab=")
				.append(dialogtab).append(", importtab=").append(importtab).append(", exporttab=").append(exporttab)
				.append(", invnumformatclass=").append(invnumformatclass).append(", exportdir=").append(exportdir)
				.append(", autoinvnum=").append(autoinvnum).append(", etityp=").append(etityp).append(", etilay=")
				.append(etilay).append(", invnummervorb=").append(invnummervorb).append(", bezeichnunggebaeude=")
				.append(bezeichnunggebaeude).append(", bezeichnunggebaeude2=").append(bezeichnunggebaeude2)
				.append(", bezeichnungetage=").append(bezeichnungetage).append(", bezeichnungetagen=")
				.append(bezeichnungetagen).append(", bezeichnungraum=").append(bezeichnungraum)
				.append(", bezeichnungraeume=").append(bezeichnungraeume).append(", bezeichnungorgeinheiten=")
				.append(bezeichnungorgeinheiten).append(", bezeichnungorgeinheit=").append(bezeichnungorgeinheit)
				.append(", bezeichnungbereich=").append(bezeichnungbereich).append(", bezeichnungbereiche=")
				.append(bezeichnungbereiche).append(", noanlbu=").append(noanlbu).append("]");
		return builder.toString();
	}

	@Deprecated
	public String getHaushalt() {
		// Delegates to getBuckr, so both names read the same field; the deprecation marks getBuckr
		// as the accessor to use.
		return getBuckr();
	}

	@Deprecated
	public void setHaushalt(String buckr) {
		// Goes through setBuckr rather than assigning the field, so both setters store the value
		// the same way, without trimming.
		setBuckr(buckr);
	}
}
