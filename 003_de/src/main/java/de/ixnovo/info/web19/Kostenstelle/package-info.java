/**
 * Puts every class in this package into one XML namespace, with namespace-qualified element names.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
