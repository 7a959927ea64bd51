/**
 * Puts every class in the package into the service namespace and qualifies their child elements
 * with it.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagencode", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
