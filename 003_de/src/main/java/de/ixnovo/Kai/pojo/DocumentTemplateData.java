/*
 * Holds the content of a document template as an arbitrary object in a BLOB column, mapped through
 * ObjectConverter and keyed by mandant, buckr and templateid. Those three fields form
 * SKEY_MANDANT_BUCKR_TEMPLATEID, the same key name and fields DocumentTemplate uses, so a template
 * and its data share one key value. equals and hashCode compare only that triple.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.ObjectConverter;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="documenttemplatedata")
public class DocumentTemplateData implements Serializable, Id {
	public static final transient String SKEY_MANDANT_BUCKR_TEMPLATEID = "SKEY_MANDANT_BUCKR_TEMPLATEID";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long								id;

	@SKey (namen={SKEY_MANDANT_BUCKR_TEMPLATEID} )
	@DB(len = 3,jdbcType = Types.VARCHAR)
	private String								mandant;

	@SKey (namen={SKEY_MANDANT_BUCKR_TEMPLATEID} )
	@DB(len = 4,jdbcType = Types.VARCHAR)
	private String								buckr;

	@SKey (namen={SKEY_MANDANT_BUCKR_TEMPLATEID} )
	@DB(len = 36,jdbcType = Types.VARCHAR)
	private String								templateid;

	@DB(jdbcType = Types.BLOB, converter = ObjectConverter.class)
	private Object								data;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getMandant() {
		return mandant;
	}

	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	public String getBuckr() {
		return buckr;
	}

	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	/**
	 * Since data takes no part, two instances for the same template compare equal whatever content
	 * they hold.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(buckr, mandant, templateid);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DocumentTemplateData other = (DocumentTemplateData) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(templateid, other.templateid);
	}
	@Override
	public String toString() {
		return "DocumentTemplateData [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", templateid="
				+ templateid + "]";
	}

}
