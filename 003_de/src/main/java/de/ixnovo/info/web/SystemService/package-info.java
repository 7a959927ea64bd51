/**
 * Places this package's JAXB types in the system namespace and qualifies local elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/nav/system/", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.SystemService;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
