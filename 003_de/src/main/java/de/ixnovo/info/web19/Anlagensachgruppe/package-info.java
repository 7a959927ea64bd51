/**
 * Binds this package's XML elements to the anlagensachgruppe page namespace, qualified by default.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
