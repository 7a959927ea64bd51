/**
 * Puts every JAXB type of this package in the anlagenbuchungsgruppe namespace, with
 * namespace-qualified elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
