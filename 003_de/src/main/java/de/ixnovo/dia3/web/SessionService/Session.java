package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Session adds its own elements after the inherited Key and AddedFieldTab, in the propOrder
 * sequence shown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Session", propOrder = {
    "autoDeletionTime",
    "settings",
    "user",
    "password",
    "dialogLanguage",
    "formatLanguage",
    "runsInSepProcess",
    "jobKey",
    "company",
    "rightsContext",
    "profilename",
    "isReadOnlyUser"
})
public class Session extends ServiceData {

    // Every field is a wrapper type or String, so null means the element is left out, not written
    // as 0 or false.
    @XmlElement(name = "AutoDeletionTime")
    protected Integer autoDeletionTime;
    @XmlElement(name = "Settings")
    protected String settings;
    @XmlElement(name = "User")
    protected String user;
    // Carried as plain element text inside the message.
    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "DialogLanguage")
    protected String dialogLanguage;
    @XmlElement(name = "FormatLanguage")
    protected String formatLanguage;
    // With a Boolean field, the accessor is named isRunsInSepProcess yet may still return null.
    @XmlElement(name = "RunsInSepProcess")
    protected Boolean runsInSepProcess;
    @XmlElement(name = "JobKey")
    protected String jobKey;
    // A null company omits the element, which is different from sending 0.
    @XmlElement(name = "Company")
    protected Integer company;
    @XmlElement(name = "RightsContext")
    protected String rightsContext;
    @XmlElement(name = "Profilename")
    protected String profilename;
    // The field is named isReadOnlyUser, so the generated getter reads isIsReadOnlyUser.
    @XmlElement(name = "IsReadOnlyUser")
    protected Boolean isReadOnlyUser;

    /**
     * Ruft den Wert der autoDeletionTime-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getAutoDeletionTime() {
        return autoDeletionTime;
    }

    /**
     * Legt den Wert der autoDeletionTime-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setAutoDeletionTime(Integer value) {
        this.autoDeletionTime = value;
    }

    /**
     * Ruft den Wert der settings-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSettings() {
        return settings;
    }

    /**
     * Legt den Wert der settings-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSettings(String value) {
        this.settings = value;
    }

    /**
     * Ruft den Wert der user-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUser() {
        return user;
    }

    /**
     * Legt den Wert der user-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Ruft den Wert der password-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPassword() {
        return password;
    }

    /**
     * Legt den Wert der password-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Ruft den Wert der dialogLanguage-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDialogLanguage() {
        return dialogLanguage;
    }

    /**
     * Legt den Wert der dialogLanguage-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDialogLanguage(String value) {
        this.dialogLanguage = value;
    }

    /**
     * Ruft den Wert der formatLanguage-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFormatLanguage() {
        return formatLanguage;
    }

    /**
     * Legt den Wert der formatLanguage-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFormatLanguage(String value) {
        this.formatLanguage = value;
    }

    /**
     * Ruft den Wert der runsInSepProcess-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isRunsInSepProcess() {
        return runsInSepProcess;
    }

    /**
     * Legt den Wert der runsInSepProcess-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setRunsInSepProcess(Boolean value) {
        this.runsInSepProcess = value;
    }

    /**
     * Ruft den Wert der jobKey-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJobKey() {
        return jobKey;
    }

    /**
     * Legt den Wert der jobKey-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJobKey(String value) {
        this.jobKey = value;
    }

    /**
     * Ruft den Wert der company-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getCompany() {
        return company;
    }

    /**
     * Legt den Wert der company-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setCompany(Integer value) {
        this.company = value;
    }

    /**
     * Ruft den Wert der rightsContext-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRightsContext() {
        return rightsContext;
    }

    /**
     * Legt den Wert der rightsContext-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setRightsContext(String value) {
        this.rightsContext = value;
    }

    /**
     * Ruft den Wert der profilename-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProfilename() {
        return profilename;
    }

    /**
     * Legt den Wert der profilename-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProfilename(String value) {
        this.profilename = value;
    }

    /**
     * Ruft den Wert der isReadOnlyUser-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isIsReadOnlyUser() {
        return isReadOnlyUser;
    }

    /**
     * Legt den Wert der isReadOnlyUser-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setIsReadOnlyUser(Boolean value) {
        this.isReadOnlyUser = value;
    }

}
