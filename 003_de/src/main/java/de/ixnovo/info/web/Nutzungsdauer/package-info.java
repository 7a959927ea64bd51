/**
 * Classes here default to this namespace, and their local elements are written
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
