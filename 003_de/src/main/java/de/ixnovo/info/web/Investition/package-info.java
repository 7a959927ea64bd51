/**
 * Binds this package's JAXB elements to the investition namespace, all namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/investition", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Investition;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
