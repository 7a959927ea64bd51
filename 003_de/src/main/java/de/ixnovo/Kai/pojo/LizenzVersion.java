package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import de.ixnovo.spring.PojoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A licence version (Lizenzart) of a mandant with the features it holds. The static versions are
 * the templates: BASIS and STANDARD hold the main feature, ERWEITERUNG (extension) holds the
 * features licensed one by one, DEPRECATED lists features no longer offered.
 */
public class LizenzVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final LizenzVersion BASIS = new LizenzVersion(1L, "BASIS", "Basis", LizenzFeature.MAIN);
    public static final LizenzVersion STANDARD = new LizenzVersion(2L, "STANDARD", "Standard", LizenzFeature.MAIN);
    public static final LizenzVersion ERWEITERUNG = new LizenzVersion(3L, "ERWEITERUNG", "Erweiterung");
    public static final LizenzVersion DEPRECATED = new LizenzVersion(99L, "DEPRECATED", "Veraltet");
    /** The versions a mandant may get. */
    public static final List<LizenzVersion> VERSIONEN = Collections.unmodifiableList(List.of(BASIS, STANDARD, ERWEITERUNG));

    private Long id;
    private String name;
    private String bezeichnung;
    @JsonManagedReference
    private List<LizenzFeature> featureList = new ArrayList<>();
    @JsonBackReference("version")
    private LizenzMandant parent;

    protected LizenzVersion() {
    }

    private LizenzVersion(Long id, String name, String bezeichnung, LizenzFeature... features) {
        this.id = id;
        this.name = name;
        this.bezeichnung = bezeichnung;
        for (LizenzFeature f : features) featureList.add(f);
    }

    /** A copy of a template version for a mandant; its features start without validity. */
    static LizenzVersion copyOf(LizenzVersion template, LizenzMandant parent) {
        LizenzVersion v = new LizenzVersion(template.id, template.name, template.bezeichnung);
        v.parent = parent;
        for (LizenzFeature f : template.featureList) v.addFeature(f);
        return v;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public LizenzMandant getParent() {
        return parent;
    }

    public List<LizenzFeature> getFeatureList() {
        return featureList;
    }

    /** The feature of this version with the id of the given one, or null. */
    public LizenzFeature getFeature(LizenzFeature feature) {
        for (LizenzFeature f : featureList) if (f.getId().equals(feature.getId())) return f;
        return null;
    }

    /** Adds a copy of the feature (unless one with its id is there); returns the feature of this version. */
    public LizenzFeature addFeature(LizenzFeature feature) {
        LizenzFeature f = getFeature(feature);
        if (f == null) {
            LizenzVersion oldParent = feature.getParent();
            feature.setParent(null);
            try {
                f = PojoHelper.createPojoCloneBySerialization(feature);
            } finally {
                feature.setParent(oldParent);
            }
            f.setParent(this);
            featureList.add(f);
        }
        return f;
    }

    public boolean removeFeature(LizenzFeature feature) {
        return featureList.remove(getFeature(feature));
    }

    /** Whether this is the extension version, whose features are licensed one by one. */
    @JsonIgnore
    public boolean isExtension() {
        return ERWEITERUNG.getId().equals(id);
    }

    /** Whether this is the version of the features no longer offered. */
    @JsonIgnore
    public boolean isDeprecated() {
        return DEPRECATED.getId().equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, featureList);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LizenzVersion o && Objects.equals(id, o.id) && Objects.equals(name, o.name)
                && Objects.equals(featureList, o.featureList);
    }

    @Override
    public String toString() {
        return bezeichnung;
    }
}
