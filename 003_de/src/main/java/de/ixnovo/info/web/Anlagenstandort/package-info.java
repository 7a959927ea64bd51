/**
 * Puts every JAXB class of this package in this namespace and namespace-qualifies their elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
