/**
 * Binds every element in this package to the anlagenklasse namespace, with locally declared
 * elements namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
