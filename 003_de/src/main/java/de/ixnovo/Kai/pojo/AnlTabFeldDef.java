/*
 * Holds one definition record, keyed by mandant, buckr, tabname and fieldname, together with its
 * format, mode, formula and protection settings, as a mutable bean with plain getters and setters.
 * Most fields carry @DB column metadata and an @Excel marker, while the later Boolean and String
 * flags carry neither. Value equality comes only from the four key fields through equals and
 * hashCode. The id is the @PKey field and takes no part in equality. The id, mandant and buckr
 * accessors override methods from the Id and MaBu interfaces.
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

/**
 * Definition eines Feldes einer Anlagentabelle mit seinen Eigenschaften.
 * <p>
 * Die Anlagen-Tabellenfeld-Definition bezieht sich immer auf einen Mandant +
 * Buchungskreis.
 */
@AutoProperty
@Table(name="anltabfields")
public class AnlTabFeldDef implements Serializable, Id, MaBu {

    /**
     * Index mandant - buckr - tabname
     */
    public static final transient String SKEY_MANDANT_BUCKR_TABNAME = "SKEY_MANDANT_BUCKR_TABNAME";
    
    /**
     * Index mandant - buckr - tabname - fieldname
     */
    public static final transient String SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME = "SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME";
    
    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long id;
    
    @SKey(namen = { "SKEY_MANDANT",
                    "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_BUCKR_TABNAME,
                    SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME })
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;
    
    @SKey(namen = { "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_BUCKR_TABNAME,
                    SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME })
    @DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
    private String buckr;
    
    /**
     * tabname is the third part of the two longest keys. SKEY_MANDANT_BUCKR_TABNAME therefore
     * spans mandant, buckr and tabname, grouping every record that shares one tabname within one
     * mandant and buckr.
     */
    @SKey(namen = { SKEY_MANDANT_BUCKR_TABNAME,
                    SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME })
    @DB(len = 8, jdbcType = Types.VARCHAR)
    @Excel
    private String tabname;
    
    /**
     * fieldname is listed only under the full four-part key. The members of that key are exactly
     * the fields that equals and hashCode compare.
     */
    @SKey(namen = { SKEY_MANDANT_BUCKR_TABNAME_FIELDNAME })
    @DB(len = 5, jdbcType = Types.VARCHAR)
    @Excel
    private String fieldname;
    
    @DB(len = 50, jdbcType = Types.VARCHAR)
    @Excel
    private String bezeichnung;
    
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel
    private String datatyp;
    
    /**
     * len and scale are Integer wrappers and may be null. Callers that unbox them into int must
     * check for null first, or they get a NullPointerException.
     */
    @DB(jdbcType = Types.INTEGER)
    @Excel
    private Integer len;
    
    @DB(jdbcType = Types.INTEGER)
    @Excel
    private Integer scale;
    
    /**
     * The Boolean settings are wrapper types with three states: true, false or null. A freshly
     * constructed object has all of them null, since there is no constructor or initializer
     * setting defaults.
     */
    @DB(jdbcType = Types.BOOLEAN)
    @Excel
    private Boolean withthousandseparator;
    
    @DB(jdbcType = Types.BOOLEAN)
    @Excel
    private Boolean withleadingzeroes;
    
    @DB(jdbcType = Types.BOOLEAN)
    @Excel
    private Boolean blankwhenzeroes;
    
    @DB(jdbcType = Types.BOOLEAN)
    @Excel
    private Boolean withsign;
    
    @DB(len = 12, jdbcType = Types.VARCHAR)
    @Excel
    private String keyformat;
    
    /**
     * fillchar is declared with len 1 and is stored as a String, not a char. An empty or longer
     * value is still accepted by setFillchar.
     */
    @DB(len = 1, jdbcType = Types.VARCHAR)
    @Excel
    private String fillchar;
    
    @DB(len = 12, jdbcType = Types.VARCHAR)
    @Excel
    private String alignment;
    
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel
    private String dateformat;
    
    @DB(len = 8, jdbcType = Types.VARCHAR)
    @Excel
    private String modus;
    
    @DB(len = 8, jdbcType = Types.VARCHAR)
    @Excel
    private String kategorie;
    
    @DB(len = 255, jdbcType = Types.VARCHAR)
    @Excel
    private String formel;
    
    @DB(len = 255, jdbcType = Types.VARCHAR)
    @Excel
    private String werte;
    
    @DB(len = 8, jdbcType = Types.VARCHAR)
    @Excel
    private String source;
    
    @DB(len = 1, jdbcType = Types.VARCHAR)
    @Excel
    private String updatemode;
    
    @DB(len = 255, jdbcType = Types.VARCHAR)
    @Excel
    private String bemerkung;
    
    private Boolean ispkey;
    
    private Boolean isadditiv;
    
    private Boolean isquerydisplay;
    
    private Boolean onlyadmin;
    
    private Boolean ismodeprotected;
    
    private Boolean isquelleprotected;
    
    private Boolean ispredefined;
    
    /**
     * modusskey and the three moduspkey fields are free strings with no declared length. Their
     * getters and setters are ordered differently from the fields, which does not affect
     * behaviour.
     */
    private String modusskey;
    
    private String moduspkeyzuord;
    
    private String moduspkeyinv;
    
    private String moduspkeyanl;
    
    private String dbfieldname;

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

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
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

    public String getModus() {
        return modus;
    }

    public void setModus(String modus) {
        this.modus = modus;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUpdatemode() {
        return updatemode;
    }

    public void setUpdatemode(String updatemode) {
        this.updatemode = updatemode;
    }

    public String getBemerkung() {
        return bemerkung;
    }

    public void setBemerkung(String bemerkung) {
        this.bemerkung = bemerkung;
    }

    public Boolean getIspkey() {
        return ispkey;
    }

    public void setIspkey(Boolean ispkey) {
        this.ispkey = ispkey;
    }

    public Boolean getIsadditiv() {
        return isadditiv;
    }

    public void setIsadditiv(Boolean isadditiv) {
        this.isadditiv = isadditiv;
    }

    public Boolean getIsquerydisplay() {
        return isquerydisplay;
    }

    public void setIsquerydisplay(Boolean isquerydisplay) {
        this.isquerydisplay = isquerydisplay;
    }

    public Boolean getOnlyadmin() {
        return onlyadmin;
    }

    public void setOnlyadmin(Boolean onlyadmin) {
        this.onlyadmin = onlyadmin;
    }

    public Boolean getIsmodeprotected() {
        return ismodeprotected;
    }

    public void setIsmodeprotected(Boolean ismodeprotected) {
        this.ismodeprotected = ismodeprotected;
    }

    public Boolean getIsquelleprotected() {
        return isquelleprotected;
    }

    public void setIsquelleprotected(Boolean isquelleprotected) {
        this.isquelleprotected = isquelleprotected;
    }

    public Boolean getIspredefined() {
        return ispredefined;
    }

    public void setIspredefined(Boolean ispredefined) {
        this.ispredefined = ispredefined;
    }

    public String getModuspkeyzuord() {
        return moduspkeyzuord;
    }

    public void setModuspkeyzuord(String moduspkeyzuord) {
        this.moduspkeyzuord = moduspkeyzuord;
    }

    public String getModuspkeyinv() {
        return moduspkeyinv;
    }

    public void setModuspkeyinv(String moduspkeyinv) {
        this.moduspkeyinv = moduspkeyinv;
    }

    public String getModuspkeyanl() {
        return moduspkeyanl;
    }

    public void setModuspkeyanl(String moduspkeyanl) {
        this.moduspkeyanl = moduspkeyanl;
    }

    public String getModusskey() {
        return modusskey;
    }

    public void setModusskey(String modusskey) {
        this.modusskey = modusskey;
    }

    public String getDbfieldname() {
        return dbfieldname;
    }

    public void setDbfieldname(String dbfieldname) {
        this.dbfieldname = dbfieldname;
    }

    /**
     * The hash is built only from buckr, fieldname, mandant and tabname, matching the fields
     * equals compares, so equal objects always get equal hashes. Null parts are allowed. Because
     * all four fields have public setters, changing one while the object sits in a HashSet or
     * HashMap key leaves it under its old hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buckr, fieldname, mandant, tabname);
    }

    /**
     * Two objects are equal when all four key fields match. For example, mandant 001, buckr A,
     * tabname T1 and fieldname F1 make two records equal even if their bezeichnung, len or id
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using getClass instead of instanceof means an instance of a subclass is never equal to a
        // plain AnlTabFeldDef, even with identical keys. That keeps equals symmetric between the
        // two types.
        if (getClass() != obj.getClass())
            return false;
        AnlTabFeldDef other = (AnlTabFeldDef) obj;
        // Objects.equals treats two nulls as equal and a null against a non-null value as unequal.
        // So two records that both lack fieldname can still be equal when the other three keys
        // match.
        return Objects.equals(buckr, other.buckr)
                && Objects.equals(fieldname, other.fieldname)
                && Objects.equals(mandant, other.mandant)
                && Objects.equals(tabname, other.tabname);
    }

    /**
     * Unlike equals, the text includes id and every field, in declaration order. That lets two
     * equal objects with different settings be told apart in logs.
     */
    @Override
    public String toString() {
        // String concatenation prints null fields as the word null rather than failing, so
        // toString works on a partly filled object.
        return "AnlTabFeldDef [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", tabname=" + tabname
                + ", fieldname=" + fieldname + ", bezeichnung=" + bezeichnung + ", datatyp=" + datatyp + ", len=" + len
                + ", scale=" + scale + ", withthousandseparator=" + withthousandseparator + ", withleadingzeroes="
                + withleadingzeroes + ", blankwhenzeroes=" + blankwhenzeroes + ", withsign=" + withsign + ", keyformat="
                + keyformat + ", fillchar=" + fillchar + ", alignment=" + alignment + ", dateformat=" + dateformat
                + ", modus=" + modus + ", kategorie=" + kategorie + ", formel=" + formel + ", werte=" + werte
                + ", source=" + source + ", updatemode=" + updatemode + ", bemerkung=" + bemerkung + ", ispkey="
                + ispkey + ", isadditiv=" + isadditiv + ", isquerydisplay=" + isquerydisplay + ", onlyadmin="
                + onlyadmin + ", ismodeprotected=" + ismodeprotected + ", isquelleprotected=" + isquelleprotected
                + ", ispredefined=" + ispredefined + ", modusskey=" + modusskey + ", moduspkeyzuord=" + moduspkeyzuord
                + ", moduspkeyinv=" + moduspkeyinv + ", moduspkeyanl=" + moduspkeyanl + ", dbfieldname=" + dbfieldname
                + "]";
    }
}
