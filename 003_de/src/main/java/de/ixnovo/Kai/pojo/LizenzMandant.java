package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A mandant in the licence with its licence versions and their features.
 */
public class LizenzMandant implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The mandant code. */
    private String name;
    private String bezeichnung;
    @JsonManagedReference("version")
    private List<LizenzVersion> versionList = new ArrayList<>();

    public LizenzMandant() {
    }

    public LizenzMandant(Mandant mandant) {
        this.name = mandant.getMandant();
        this.bezeichnung = mandant.getBezeichnung();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The mandant code (the name). */
    @JsonIgnore
    public String getMandant() {
        return name;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public List<LizenzVersion> getVersionList() {
        return versionList;
    }

    /** The version of this mandant with the id of the given one, or null. */
    public LizenzVersion getVersion(LizenzVersion version) {
        for (LizenzVersion v : versionList) if (v.getId().equals(version.getId())) return v;
        return null;
    }

    /** Adds a copy of the (template) version unless the mandant has it; returns the mandant's version. */
    public LizenzVersion addVersion(LizenzVersion version) {
        LizenzVersion v = getVersion(version);
        if (v == null) {
            v = LizenzVersion.copyOf(version, this);
            versionList.add(v);
        }
        return v;
    }

    public boolean removeVersion(LizenzVersion version) {
        return versionList.remove(getVersion(version));
    }

    /** The mandant's feature with the id of the given one, from any of its versions, or null. */
    public LizenzFeature getFeature(LizenzFeature feature) {
        for (LizenzVersion v : versionList) {
            LizenzFeature f = v.getFeature(feature);
            if (f != null) return f;
        }
        return null;
    }

    /** The features of all versions. */
    @JsonIgnore
    public List<LizenzFeature> getFeatureList() {
        List<LizenzFeature> list = new ArrayList<>();
        for (LizenzVersion v : versionList) list.addAll(v.getFeatureList());
        return list;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, bezeichnung);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LizenzMandant o && Objects.equals(name, o.name) && Objects.equals(bezeichnung, o.bezeichnung);
    }

    @Override
    public String toString() {
        return name + " " + bezeichnung;
    }
}
