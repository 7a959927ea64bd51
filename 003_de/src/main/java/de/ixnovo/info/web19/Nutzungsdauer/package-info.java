/**
 * Qualifies every element of this package, local ones included, with the nutzungsdauer page
 * namespace.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
