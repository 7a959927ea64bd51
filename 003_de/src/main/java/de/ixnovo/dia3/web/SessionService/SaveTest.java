/*
 * JAXB binding of the SaveTest root element, carrying user, password and company number, written
 * in the order that propOrder gives.
 */
package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type: the SaveTest element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"user", "password", "companyNr"})
@XmlRootElement(name = "SaveTest")
public class SaveTest {

    // With field access JAXB reads and writes these fields directly, and a null field is left out
    // of the XML.
    protected String user;
    protected String password;
    protected String companyNr;

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getCompanyNr() {
        return companyNr;
    }

    public void setCompanyNr(String value) {
        this.companyNr = value;
    }

}
