/**
 * Binds this package's XML elements to the page namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
