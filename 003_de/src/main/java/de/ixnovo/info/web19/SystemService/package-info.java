/**
 * Binds this package's JAXB types to the system namespace with qualified local elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/nav/system/", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.SystemService;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
