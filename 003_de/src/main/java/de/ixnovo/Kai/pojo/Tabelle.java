/*
 * Represents one row of the "tabellen" table: a mandant, a buckr stored in column haushalt, up to
 * six string keys and a daten value, with annotations giving each field's column, length and JDBC
 * type and the secondary key groups it belongs to. A row can also hold a sorted map of child rows
 * by string key, so rows can form a tree in memory. Identity for equals and hashCode is the
 * mandant, the buckr and the six keys, never id or daten.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "tabellen")
public class Tabelle implements Serializable, Id, MaBu {
	/**
	 * Group names whose fields are nested prefixes: group KEYn covers mandant, buckr and key1
	 * through keyn, so KEY3 spans mandant, buckr, key1, key2 and key3, and KEY6 spans the same
	 * fields as the combined KEY1…KEY6 group.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_KEY1 = "SKEY_MANDANT_BUCKR_KEY1";
	public static final transient String SKEY_MANDANT_BUCKR_KEY2 = "SKEY_MANDANT_BUCKR_KEY2";
	public static final transient String SKEY_MANDANT_BUCKR_KEY3 = "SKEY_MANDANT_BUCKR_KEY3";
	public static final transient String SKEY_MANDANT_BUCKR_KEY4 = "SKEY_MANDANT_BUCKR_KEY4";
	public static final transient String SKEY_MANDANT_BUCKR_KEY5 = "SKEY_MANDANT_BUCKR_KEY5";
	public static final transient String SKEY_MANDANT_BUCKR_KEY6 = "SKEY_MANDANT_BUCKR_KEY6";
	public static final transient String SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 = "SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6";

	/**
	 * The database assigns this identity value, and jdbcType -5 is java.sql.Types.BIGINT. Leaving
	 * id out of equals and hashCode keeps a row's hash the same before and after an insert fills
	 * it in.
	 */
	@PKey(identity = true)
	@DB(jdbcType = -5)
	private Long id;

	/**
	 * jdbcType 12 is java.sql.Types.VARCHAR. The mandant is the leading field of every group
	 * listed on this class.
	 */
	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_KEY1, SKEY_MANDANT_BUCKR_KEY2, SKEY_MANDANT_BUCKR_KEY3,
			SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 3, jdbcType = 12)
	private String mandant;

	/**
	 * The field is named buckr, but its column is haushalt.
	 */
	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_KEY1, SKEY_MANDANT_BUCKR_KEY2, SKEY_MANDANT_BUCKR_KEY3,
			SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 4, jdbcType = 12, name="haushalt")
	private String buckr;

	/**
	 * The Excel captions are shifted by one: key1 is shown as "Tabelle", and key2 through key6 as
	 * "Schlüssel 1" to "Schlüssel 5".
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY1, SKEY_MANDANT_BUCKR_KEY2, SKEY_MANDANT_BUCKR_KEY3, SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key1")
	@Excel(caption="Tabelle")
	private String key1;

	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY2, SKEY_MANDANT_BUCKR_KEY3, SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key2")
	@Excel(caption="Schlüssel 1")
	private String key2;

	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY3, SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key3")
	@Excel(caption="Schlüssel 2")
	private String key3;

	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY4, SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key4")
	@Excel(caption="Schlüssel 3")
	private String key4;
	
	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY5, SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key5")
	@Excel(caption="Schlüssel 4")
	private String key5;

	@SKey(namen = { SKEY_MANDANT_BUCKR_KEY6, SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6 })
	@DB(len = 50, jdbcType = 12, name="key6")
	@Excel(caption="Schlüssel 5")
	private String key6;

	/**
	 * The daten field is in no key group and is ignored by equals and hashCode, so two rows that
	 * differ only in daten are equal.
	 */
	@DB(len = 50, jdbcType = 12)
	@Excel(caption="Inhalt")
	private String daten;

	/**
	 * The child map is created lazily by the accessors below. It is left out of JSON and of
	 * equals, hashCode and toString. As a TreeMap, it iterates its children in ascending key
	 * order.
	 */
	@JsonIgnore
	private volatile Map<String, Tabelle> childMap;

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

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getKey3() {
		return key3;
	}

	public void setKey3(String key3) {
		this.key3 = key3;
	}

	public String getKey4() {
		return key4;
	}

	public void setKey4(String key4) {
		this.key4 = key4;
	}

	public String getKey5() {
		return key5;
	}

	public void setKey5(String key5) {
		this.key5 = key5;
	}

	public String getKey6() {
		return key6;
	}

	public void setKey6(String key6) {
		this.key6 = key6;
	}

	public String getDaten() {
		return daten;
	}

	public void setDaten(String daten) {
		this.daten = daten;
	}

	/**
	 * Putting a key that is already present replaces that child. A null key throws
	 * NullPointerException, because TreeMap sorts keys by their natural ordering.
	 */
	public void putChild(String key, Tabelle child) {
		if (this.childMap == null) {
			this.childMap = new TreeMap<String, Tabelle>();
		}
		this.childMap.put(key, child);
	}
	
	/**
	 * Returns null when no child has this key. Calling it creates an empty map as a side effect.
	 */
	public Tabelle getChild(String key) {
		if (this.childMap == null) {
			this.childMap = new TreeMap<String, Tabelle>();
		}
		return this.childMap.get(key);
	}
	
	/**
	 * Returns the live map rather than a copy, so callers who add or remove entries change this
	 * row's children directly.
	 */
	public Map<String, Tabelle> getChildren() {
		if (this.childMap == null) {
			this.childMap = new TreeMap<String, Tabelle>();
		}
		return this.childMap;
	}
	
	/**
	 * Mixes the same eight fields that equals compares, each multiplied in with 31 and a null
	 * field counting as 0. Rows that are equal therefore always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((key1 == null) ? 0 : key1.hashCode());
		result = prime * result + ((key2 == null) ? 0 : key2.hashCode());
		result = prime * result + ((key3 == null) ? 0 : key3.hashCode());
		result = prime * result + ((key4 == null) ? 0 : key4.hashCode());
		result = prime * result + ((key5 == null) ? 0 : key5.hashCode());
		result = prime * result + ((key6 == null) ? 0 : key6.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the check uses getClass rather than instanceof, an instance of a subclass is
		// never equal to a plain Tabelle.
		if (getClass() != obj.getClass())
			return false;
		Tabelle other = (Tabelle) obj;
		if (buckr == null) {
			if (other.buckr != null)
				return false;
		} else if (!buckr.equals(other.buckr))
			return false;
		if (key1 == null) {
			if (other.key1 != null)
				return false;
		} else if (!key1.equals(other.key1))
			return false;
		if (key2 == null) {
			if (other.key2 != null)
				return false;
		} else if (!key2.equals(other.key2))
			return false;
		if (key3 == null) {
			if (other.key3 != null)
				return false;
		} else if (!key3.equals(other.key3))
			return false;
		if (key4 == null) {
			if (other.key4 != null)
				return false;
		} else if (!key4.equals(other.key4))
			return false;
		if (key5 == null) {
			if (other.key5 != null)
				return false;
		} else if (!key5.equals(other.key5))
			return false;
		if (key6 == null) {
			if (other.key6 != null)
				return false;
		} else if (!key6.equals(other.key6))
			return false;
		if (mandant == null) {
			if (other.mandant != null)
				return false;
		} else if (!mandant.equals(other.mandant))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Includes id and daten even though equality ignores them, so two equal rows can print
		// differently. Children are not printed.
		return "Tabellen [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", key1=" + key1 + ", key2=" + key2
				+ ", key3=" + key3 + ", key4=" + key4 + ", key5=" + key5 + ", key6=" + key6 + ", daten=" + daten + "]";
	}
}
