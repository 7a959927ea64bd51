/*
 * Describes a stored document template for a mandant and buckr. It holds the template id, name and
 * texts, the document type and category, file details, the author, the last change time and a
 * subscription flag. Field annotations give column lengths and JDBC types and list the secondary
 * keys each field belongs to; the SKEY constants supply those key names. The accessors only copy
 * values, without checks. equals and hashCode rest on mandant, buckr and templateid, the fields of
 * SKEY_MANDANT_BUCKR_TEMPLATEID, so the generated id plays no part in comparison.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.shared.enumeration.DocumentCategory;
import de.ixnovo.Kai.shared.enumeration.DocumentType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="documenttemplate")
public class DocumentTemplate implements Serializable, Id, MaBu {
    public static final transient String SKEY_MANDANT_BUCKR_TEMPLATEID = "SKEY_MANDANT_BUCKR_TEMPLATEID";

    public static final transient String SKEY_MANDANT_BUCKR_SUBSCRIBED = "SKEY_MANDANT_BUCKR_SUBSCRIBED";

    public static final transient String SKEY_MANDANT_BUCKR_NAME = "SKEY_MANDANT_BUCKR_NAME";

    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long								id;

    /**
     * mandant is part of every key listed here, and buckr of every one except SKEY_MANDANT. Each
     * further key adds exactly one field: templateid, name or subscribed.
     */
    @SKey (namen={"SKEY_MANDANT","SKEY_MANDANT_BUCKR","SKEY_MANDANT_BUCKR_TEMPLATEID",
            SKEY_MANDANT_BUCKR_SUBSCRIBED,SKEY_MANDANT_BUCKR_NAME} )
    @DB(len = 3,jdbcType = Types.VARCHAR)
    private String								mandant;

    @SKey (namen={"SKEY_MANDANT_BUCKR",SKEY_MANDANT_BUCKR_TEMPLATEID,
            SKEY_MANDANT_BUCKR_SUBSCRIBED,SKEY_MANDANT_BUCKR_NAME} )
    @DB(len = 4,jdbcType = Types.VARCHAR)
    private String								buckr;

    @SKey (namen={SKEY_MANDANT_BUCKR_TEMPLATEID} )
    @DB(len = 36,jdbcType = Types.VARCHAR)
    private String								templateid;

    @SKey (namen={SKEY_MANDANT_BUCKR_NAME} )
    @DB(len = 255,jdbcType = Types.VARCHAR)
    private String								name;

    @DB(len = 255,jdbcType = Types.VARCHAR)
    private String								description;

    @DB(len = 255,jdbcType = Types.VARCHAR)
    private String								title;

    /**
     * doctype and doccat hold enum values but are declared as VARCHAR columns of length 10.
     */
    @DB(len = 10,jdbcType = Types.VARCHAR)
    private DocumentType								doctype;

    @DB(len = 10,jdbcType = Types.VARCHAR)
    private DocumentCategory								doccat;

    @DB(len = 255,jdbcType = Types.VARCHAR)
    private String								filename;

    @DB(len = 50, jdbcType = Types.VARCHAR)
    private String								author;

    @DB(jdbcType = Types.TIMESTAMP)
    private Timestamp							lastmodifieddate;

    @DB(jdbcType = Types.BIGINT)
    private Long						  filesize;

    /**
     * subscribed is a Boolean, so it can be null as well as true or false; together with mandant
     * and buckr it forms SKEY_MANDANT_BUCKR_SUBSCRIBED.
     */
    @SKey(namen={SKEY_MANDANT_BUCKR_SUBSCRIBED})
    @DB(jdbcType = Types.BOOLEAN)
    private Boolean							  subscribed;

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

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * setDescription, setAuthor and setSubscribed take parameters named unlike their fields, but
     * each still writes its own field.
     */
    public void setDescription(String bezeichnung) {
        this.description = bezeichnung;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DocumentType getDoctype() {
        return doctype;
    }

    public void setDoctype(DocumentType doctype) {
        this.doctype = doctype;
    }

    public DocumentCategory getDoccat() {
        return doccat;
    }

    public void setDoccat(DocumentCategory doccat) {
        this.doccat = doccat;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Timestamp getLastmodifieddate() {
        return lastmodifieddate;
    }

    public void setLastmodifieddate(Timestamp lastmodifieddate) {
        this.lastmodifieddate = lastmodifieddate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String upduser) {
        this.author = upduser;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    /**
     * Returns the stored Boolean as is, so a caller that unboxes it to boolean gets a
     * NullPointerException when subscribed was never set.
     */
    public Boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean abonniert) {
        this.subscribed = abonniert;
    }

    /**
     * Uses only the fields equals compares. Two templates with different ids or names but the same
     * templateid under one mandant and buckr are therefore equal and hash alike.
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
        // Requires an exact class match, so a subclass instance never equals a DocumentTemplate.
        if (getClass() != obj.getClass())
            return false;
        DocumentTemplate other = (DocumentTemplate) obj;
        return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant)
                && Objects.equals(templateid, other.templateid);
    }

    @Override
    public String toString() {
        return "DocumentTemplate [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", templateid=" + templateid
                + ", name=" + name + ", description=" + description + ", title=" + title + ", doctype=" + doctype
                + ", doccat=" + doccat + ", filename=" + filename + ", author=" + author + ", lastmodifieddate="
                + lastmodifieddate + ", filesize=" + filesize + ", subscribed=" + subscribed + "]";
    }
}
