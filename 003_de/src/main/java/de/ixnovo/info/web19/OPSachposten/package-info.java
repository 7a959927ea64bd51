/**
 * Maps this package's JAXB types to the opsachposten page namespace and qualifies their local
 * elements with it.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/opsachposten", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
