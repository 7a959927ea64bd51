package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.Const;
import de.ixnovo.spring.PojoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The license root holds a name, a version and its LizenzMandant entries. LIC_MAXLEN is 2^24 - 1,
 * that is 16777215.
 */
public class Lizenz implements Serializable {
    /** maximale Datenbankfeldlänge für die Lizenz */
    public static final int LIC_MAXLEN = 16777215;

    private String name;

    private String version;

    @JacksonXmlElementWrapper(localName = "mandantList")
    @JacksonXmlProperty(localName = "LizenzMandant")
    private List<LizenzMandant> mandantList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sucht einen Mandanten mit Name und Bezeichnung
     * @param mandant
     * @return
     */
    public LizenzMandant getMandant(Mandant mandant) {
        // Both the code and the Bezeichnung must match. A Mandant whose Bezeichnung was changed
        // finds no entry, and isLizenziert then reports false. List entries need a non-null name
        // and Bezeichnung here.
        for (LizenzMandant m : this.mandantList) {
            if (m.getName().equals(mandant.getMandant()) && m.getBezeichnung().equals(mandant.getBezeichnung())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Fügt einen Mandanten mit der Standardversion hinzu.
     * @param mandant
     * @return
     */
    public LizenzMandant addMandant(LizenzMandant mandant) {
        return this.addMandant(mandant, LizenzVersion.STANDARD);
    }

    /**
     * Fügt einen Mandanten mit der angegebenen Version hinzu.
     * @param mandant
     * @param version
     * @return
     */
    public LizenzMandant addMandant(LizenzMandant mandant, LizenzVersion version) {
        LizenzMandant m = null;
        // Nothing is added when an equal entry already exists; null is then returned.
        if (!this.mandantList.contains(mandant)) {
            // erzeuge eine Kopie (reicht Serialisierung)
            m = PojoHelper.createPojoCloneBySerialization(mandant);

            if (this.mandantList.add(m)) {
                m.addVersion(version);
            } else {
                m = null;
            }
        }

        return m;
    }

    /**
     * Ändert die Bezeichnung eines Mandanten.
     * @param mandant der zu ändernde Mandant
     * @return der geänderte Mandant (sonst null)
     */
    public LizenzMandant updateMandantBezeichnung(LizenzMandant mandant) {
        // The match is by name and an equal version list, because the Bezeichnung is the value
        // being replaced. Only the first match is changed, and null means no entry matched.
        LizenzMandant m = null;

        // Kandidat suchen
        Optional<LizenzMandant> target = this.mandantList
            .stream()
            .filter(
                mm -> mm.getName().equals(mandant.getName())
                    && Objects.equals(mm.getVersionList(), mandant.getVersionList()))
            .findFirst();
        if (target.isPresent()) {
            // neue Bezeichnung setzen
            m = target.get();
            m.setBezeichnung(mandant.getBezeichnung());
        }

        return m;
    }

    /**
     * Löscht einen Mandanten
     * @param mandant der zu löschende Mandant
     * @return true, wenn der Mandant entfernt wurde
     */
    public boolean removeMandant(LizenzMandant mandant) {
        // Removes the first entry equal to the argument under LizenzMandant.equals.
        return this.mandantList.remove(mandant);
    }

    /**
     * Liefert alle Mandanten.
     * @return eine Liste der Mandanten
     */
    public List<LizenzMandant> getMandantList() {
        // Kopie der eigentlichen List liefern
        return new ArrayList<>(this.mandantList);
    }

    /**
     * Ermittelt, ob Mandanten existieren.
     * @return true = Mandanten vorhanden, ansonsten false
     */
    public boolean hasMandanten() {
        return !this.mandantList.isEmpty();
    }

    /**
     * Ermittelt, ob eine gültige Hauptlizenz (MAIN) vorliegt.
     * @param mandant der für Prüfung maßgebliche Mandant
     * @return true = es liegt eine gültige Lizenz vor, ansonsten false
     */
    public boolean isLizenziert(Mandant mandant) {
        return this.isLizenziert(mandant, LizenzFeature.MAIN);
    }

    /**
     * Ermittelt, ob eine gültige Hauptlizenz (MAIN) vorliegt.
     * @param mandant der für die Prüfung maßgebliche Mandant
     * @return true = es liegt eine gültige Lizenz vor, ansonsten false
     */
    public boolean isLizenziert(LizenzMandant mandant) {
        return this.isLizenziert(mandant, LizenzFeature.MAIN);
    }

    public boolean isLizenziert(Mandant mandant, LizenzFeature feature) {
        // An unknown Mandant resolves to null here and so counts as unlicensed.
        return this.isLizenziert(this.getMandant(mandant), feature);
    }

    /**
     * Ermittelt, ob eine gültige Funktionslizenz vorliegt.
     * @param mandant der für die Prüfung maßgebliche Mandant
     * @param feature das zu prüfende Lizenzfeature
     * @return true, wenn die Funktion lizenziert ist, ansonsten false
     */
    public boolean isLizenziert(LizenzMandant mandant, LizenzFeature feature) {
        if (mandant != null) {
            // Swaps the template argument for the Mandant's own entry, which is what carries
            // gueltigBis and parent. A null result means the Mandant does not have this feature.
            feature = mandant.getFeature(feature);
            // Features of version BASIS are rejected unless spring.profiles.active is exactly
            // "fat". The profile is read on every call, and getParent() must not be null at this
            // point.
            if (feature != null) {
                // Basis ist nur im Profil "fat" zulässig
                if (feature.getParent().getId().equals(LizenzVersion.BASIS.getId())
                    && !B2Parameter.getInstance().get("spring.profiles.active").equals("fat")) {
                    return false;
                }
                return checkGueltigBis(feature);
            }
        }
        return false;
    }

    /**
     * Entfernt alle Mandanten, bei denen kein Feature eine Gültigkeit besitzt.
     */
    public void cleanup() {

        // Mandantenebene
        for (LizenzMandant lm : getMandantList()) {

            // Iterates over the copy returned by getMandantList, so removeMandant can change the
            // list during the loop. A Mandant stays if any feature has a gueltigBis, even an
            // expired one.
            if (lm.getFeatureList().stream().noneMatch(f -> f.getGueltigBis() != null)) {
                // es ist kein einziges gültiges Feature enthalten
                removeMandant(lm);
            }
        }
    }

    /**
     * Prüft, ob ein gültiges Lizenzfeature vorliegt.
     * @param feature das zu prüfende Feature
     * @return true, wenn es gültig ist
     */
    private static boolean checkGueltigBis(LizenzFeature feature) {
        // Null means unlicensed, and Long.MAX_VALUE means unlimited. Any other value counts as
        // valid while it is not earlier than now. Because setGueltigBis moves dates to 23:59:59, a
        // license ending today stays valid for the rest of the day.
        return ((feature != null)
            && (feature.getGueltigBis() != null)
            && (feature.getGueltigBis().equals(Long.MAX_VALUE)
                || (feature.getGueltigBis().compareTo(Long.valueOf(System.currentTimeMillis())) >= 0)));
    }

    @Override
    public int hashCode() {
        // Hash and equals cover mandantList, name and version; toString shows only name and
        // version.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.mandantList == null) ? 0 : this.mandantList.hashCode());
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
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
        Lizenz other = (Lizenz) obj;
        if (this.mandantList == null) {
            if (other.mandantList != null)
                return false;
        } else if (!this.mandantList.equals(other.mandantList))
            return false;
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;
        if (this.version == null) {
            if (other.version != null)
                return false;
        } else if (!this.version.equals(other.version))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Lizenz [name=" + this.name + ", version=" + this.version + "]";
    }

    /**
     * Ermittelt den Statustext zu einem Lizenzfeature.
     * @param lf das gewünschte Lizenzfeature
     * @return den Statustext
     */
    public static String getStatusText(LizenzFeature lf) {
        // A null feature yields an empty text.
        if (lf == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(100);
        // The checks run in this order: null first, then unlimited, then compared with the current
        // time.
        if (lf.getGueltigBis() == null) {
            sb.append("nicht lizenziert");
        } else if (lf.getGueltigBis().equals(Long.MAX_VALUE)) {
            sb.append("lizenziert");
        } else if (lf.getGueltigBis().compareTo(Long.valueOf(System.currentTimeMillis())) >= 0) {
            sb.append("Lizenz gültig bis ").append(Const.SDF_ddMMyyyy.format(lf.getGueltigBis()));
        } else {
            sb.append("Lizenz am ").append(Const.SDF_ddMMyyyy.format(lf.getGueltigBis())).append(" abgelaufen");
        }

        // optional Anzahl Inventare
        if (lf instanceof LizenzFeatureMain lfm) {
            // A null maximum leaves the inventory count out of the text.
            if (lfm.getMaxInventarAnzahl() != null) {
                sb.append(", Max.Inventare: " + lfm.getMaxInventarAnzahl());
            }
        }
        // optional Anzahl Droid-IDs
        else if (lf instanceof LizenzFeatureKaidroid lfk) {
            // The device count is always appended for KaiDroid, including 0.
            sb.append(", ").append(lfk.getIdList().size()).append(" Geräte registriert.");
        }

        // Basis
        if (lf.getParent().getId().equals(LizenzVersion.BASIS.getId())
            && !B2Parameter.getInstance().get("spring.profiles.active").equals("fat")) {
            // This mirrors the BASIS rule in isLizenziert, but here it only adds a note; the date
            // status above is still shown.
            sb.append(", Lizenzart Basis nur für Einzelplatz-Konfiguration zulässig");
        }

        // Deprecated
        if (lf.isDeprecated()) {
            sb.append(", veraltet");
        }

        return sb.toString();
    }
}
