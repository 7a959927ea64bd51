/**
 * Sets the package's default namespace; QUALIFIED puts local child elements in it too.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/investition", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Investition;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
