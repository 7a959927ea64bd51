package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The structure SessionUsedFields is used with a session data functions in combination with the SessionUsedFields Flag.
 * This is faster as the specific fields are required only.
 * Do not change fields here that are set by DIA³ Objects as they might be synchronize.
 * 
 * 
 * <p>Java-Klasse für SessionUsedFields complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content genauer an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="SessionUsedFields">
 *   &lt;complexContent>
 *     &lt;extension base="{http://diamant-software/webservices/}ServiceDataUsedFields">
 *       &lt;sequence>
 *         &lt;element name="AutoDeletionTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Settings" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DialogLanguage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FormatLanguage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RunsInSepProcess" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JobKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Company" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RightsContext" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Profilename" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="IsReadOnlyUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionUsedFields", propOrder = {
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
public class SessionUsedFields
    extends ServiceDataUsedFields
{

    // Every element here has a Java field name that differs in case from the XML element name, so
    // each needs an explicit XmlElement name. Without that name, JAXB would write autoDeletionTime
    // instead of AutoDeletionTime, and the server would ignore the field.
    @XmlElement(name = "AutoDeletionTime")
    protected String autoDeletionTime;
    // The element names are case sensitive, and this one must stay Settings as declared in the
    // schema fragment above.
    @XmlElement(name = "Settings")
    protected String settings;
    // The type is a String rather than a boolean, so the marker sent for this field is whatever
    // text the server expects, and null leaves the element out.
    @XmlElement(name = "User")
    protected String user;
    // This field marks whether Password takes part in a load or save. It carries a String flag and
    // not the password itself.
    @XmlElement(name = "Password")
    protected String password;
    // Like the other markers, a null value omits the element because minOccurs is 0.
    @XmlElement(name = "DialogLanguage")
    protected String dialogLanguage;
    @XmlElement(name = "FormatLanguage")
    protected String formatLanguage;
    @XmlElement(name = "RunsInSepProcess")
    protected String runsInSepProcess;
    @XmlElement(name = "JobKey")
    protected String jobKey;
    // The element order is fixed by propOrder, and these fields follow the inherited
    // ServiceDataUsedFields elements in the XML sequence.
    @XmlElement(name = "Company")
    protected String company;
    @XmlElement(name = "RightsContext")
    protected String rightsContext;
    // The XML name is Profilename with a lowercase n, and it must match the schema exactly.
    @XmlElement(name = "Profilename")
    protected String profilename;
    // The name starts with "is" but the field is a String, so the accessors are getIsReadOnlyUser
    // and setIsReadOnlyUser rather than a boolean isX getter.
    @XmlElement(name = "IsReadOnlyUser")
    protected String isReadOnlyUser;

    /**
     * Ruft den Wert der autoDeletionTime-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAutoDeletionTime() {
        // Returns null when the element was absent from the message.
        return autoDeletionTime;
    }

    /**
     * Legt den Wert der autoDeletionTime-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAutoDeletionTime(String value) {
        // A null value here makes JAXB leave the element out of the XML.
        this.autoDeletionTime = value;
    }

    /**
     * Ruft den Wert der settings-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSettings() {
        return settings;
    }

    /**
     * Legt den Wert der settings-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSettings(String value) {
        this.settings = value;
    }

    /**
     * Ruft den Wert der user-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Legt den Wert der user-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Ruft den Wert der password-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Legt den Wert der password-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Ruft den Wert der dialogLanguage-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDialogLanguage() {
        return dialogLanguage;
    }

    /**
     * Legt den Wert der dialogLanguage-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDialogLanguage(String value) {
        this.dialogLanguage = value;
    }

    /**
     * Ruft den Wert der formatLanguage-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormatLanguage() {
        return formatLanguage;
    }

    /**
     * Legt den Wert der formatLanguage-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormatLanguage(String value) {
        this.formatLanguage = value;
    }

    /**
     * Ruft den Wert der runsInSepProcess-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRunsInSepProcess() {
        return runsInSepProcess;
    }

    /**
     * Legt den Wert der runsInSepProcess-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRunsInSepProcess(String value) {
        this.runsInSepProcess = value;
    }

    /**
     * Ruft den Wert der jobKey-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobKey() {
        return jobKey;
    }

    /**
     * Legt den Wert der jobKey-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobKey(String value) {
        this.jobKey = value;
    }

    /**
     * Ruft den Wert der company-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompany() {
        return company;
    }

    /**
     * Legt den Wert der company-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompany(String value) {
        this.company = value;
    }

    /**
     * Ruft den Wert der rightsContext-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRightsContext() {
        return rightsContext;
    }

    /**
     * Legt den Wert der rightsContext-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRightsContext(String value) {
        this.rightsContext = value;
    }

    /**
     * Ruft den Wert der profilename-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfilename() {
        return profilename;
    }

    /**
     * Legt den Wert der profilename-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfilename(String value) {
        this.profilename = value;
    }

    /**
     * Ruft den Wert der isReadOnlyUser-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsReadOnlyUser() {
        return isReadOnlyUser;
    }

    /**
     * Legt den Wert der isReadOnlyUser-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsReadOnlyUser(String value) {
        this.isReadOnlyUser = value;
    }

}
