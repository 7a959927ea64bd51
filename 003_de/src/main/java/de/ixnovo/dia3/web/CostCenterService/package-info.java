/**
 * Gives this package's JAXB types one default XML namespace, with local elements
 * namespace-qualified too.
 */
@XmlSchema(namespace = "http://diamant-software/webservices/", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
