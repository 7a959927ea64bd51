/*
 * Describes one licensable feature by its id, internal name, label, the LizenzVersion it belongs
 * to and an expiry time gueltigBis in milliseconds since the epoch. Jackson writes a type
 * property, so reading it back recreates the right subclass, LizenzFeatureMain or
 * LizenzFeatureKaidroid. Lizenz.isLizenziert and Lizenz.getStatusText read gueltigBis: null means
 * not licensed, Long.MAX_VALUE means unlimited, and any other value is compared with the current
 * time.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Enthält Informationen zu Lizenzfeatures.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    // Each name here is the value written to the type property; on reading, that value selects the
    // class to instantiate.
    @JsonSubTypes.Type(value = LizenzFeatureMain.class, name = "LizenzFeatureMain"),
    @JsonSubTypes.Type(value = LizenzFeature.class, name = "LizenzFeature"),
    @JsonSubTypes.Type(value = LizenzFeatureKaidroid.class, name = "LizenzFeatureKaidroid")
})
public class LizenzFeature implements Serializable {
    // Predefined features. MAIN and KAIDROID are built as their subclasses so that the instanceof
    // branches in Lizenz.getStatusText can add the inventory limit or the device count.
    public static final LizenzFeature MAIN = new LizenzFeatureMain(Long.valueOf(1), "GRUND", "Grundfunktionen");
    public static final LizenzFeature ANLBU = new LizenzFeature(Long.valueOf(3), "ANLBU",
                    "Schnittstelle Anlagenbuchhaltung");
    public static final LizenzFeature BEWEG = new LizenzFeature(Long.valueOf(4), "BEWEG", "Bewegungen");
    public static final LizenzFeature KAIDROID = new LizenzFeatureKaidroid(Long.valueOf(5), "KAIDROID", "KaiDroid");
    public static final LizenzFeature MELDECLIENT = new LizenzFeature(Long.valueOf(6), "MELDECLIENT", "Meldeclient");
    public static final LizenzFeature WEBCLIENT = new LizenzFeature(Long.valueOf(7), "WEBCLIENT", "Webclient");

    /** eindeutige ID des Features */
    private Long id;
    /** interner Name */
    private String name;
    /** Bezeichnung des Lizenzfeatures */
    private String bezeichnung;
    // die übergeordente Version
    @JsonBackReference
    private LizenzVersion parent;
    /** Gültigkeit in ms seit EPOCH, bei unendl. = Long.MAX_VALUE, bei ohne Lizenzen = null */
    private Long gueltigBis;
    /** zugehörige Include-Datei */
    @JsonIgnore
    private String includeFile;

    protected LizenzFeature() {
        // für Serialisierung
    }

    // Leaves parent and gueltigBis null, so a new feature reads as not licensed until
    // setGueltigBis is given a value.
    protected LizenzFeature(Long id, String name, String bezeichnung) {
        this.id = id;
        this.name = name;
        this.bezeichnung = bezeichnung;
        this.includeFile = null;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getBezeichnung() {
        return this.bezeichnung;
    }

    // Lizenz compares the parent's id with LizenzVersion.BASIS to refuse that version, or flag it
    // in the status text, outside the fat profile.
    public LizenzVersion getParent() {
        return this.parent;
    }

    public void setParent(LizenzVersion parent) {
        this.parent = parent;
    }

    /**
     * Prüft, ob es deprecated ist.
     *
     * @return true wenn es sich um ein abgekündigtes Feature handelt.
     */
    @JsonIgnore
    public boolean isDeprecated() {
        // True exactly when LizenzVersion.DEPRECATED.getFeature returns a non-null result for this
        // feature.
        return LizenzVersion.DEPRECATED.getFeature(this) != null;
    }

    public Long getGueltigBis() {
        return this.gueltigBis;
    }

    public void setGueltigBis(Long gueltigBis) {
        // wenn gueltigBis < MAX dann setze Wert auf 23:59
        if ((gueltigBis != null) && (gueltigBis.compareTo(Long.MAX_VALUE) < 0)) {
            // Moves a finite date to the end of its day in the default time zone but keeps the
            // milliseconds: 10:15:30.250 becomes 23:59:59.250 on the same date. This way the whole
            // last day still passes the >= comparison with the current time in Lizenz.
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(gueltigBis);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            this.gueltigBis = cal.getTimeInMillis();
        } else {
            // Null and Long.MAX_VALUE are stored unchanged, since MAX_VALUE fails the < check and
            // stands for unlimited.
            this.gueltigBis = gueltigBis;
        }
    }

    public String getIncludeFile() {
        return this.includeFile;
    }

    public void setIncludeFile(String includeFile) {
        this.includeFile = includeFile;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Parent and includeFile are left out of hashCode and equals, but gueltigBis is included,
        // so the same feature with two different expiry times counts as two distinct values.
        result = prime * result + ((this.bezeichnung == null) ? 0 : this.bezeichnung.hashCode());
        result = prime * result + ((this.gueltigBis == null) ? 0 : this.gueltigBis.hashCode());
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: a LizenzFeature never equals a LizenzFeatureMain with the same
        // fields.
        if (getClass() != obj.getClass())
            return false;
        LizenzFeature other = (LizenzFeature) obj;
        if (this.bezeichnung == null) {
            if (other.bezeichnung != null)
                return false;
        } else if (!this.bezeichnung.equals(other.bezeichnung))
            return false;
        if (this.gueltigBis == null) {
            if (other.gueltigBis != null)
                return false;
        } else if (!this.gueltigBis.equals(other.gueltigBis))
            return false;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LizenzFeature ["
            + "id=" + this.id
            + ", name=" + this.name
            + ", bezeichnung=" + this.bezeichnung
            + ", parent=" + this.parent
            + "]";
    }
}
