/**
 * Qualifies all JAXB elements in this package with the service namespace.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
