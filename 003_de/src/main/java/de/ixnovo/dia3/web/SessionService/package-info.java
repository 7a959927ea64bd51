/**
 * Makes the JAXB classes here emit namespace-qualified elements in the service's namespace.
 */
@XmlSchema(namespace = "http://diamant-software/webservices/", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
