/**
 * Binds all JAXB elements of this package to the anlagencode namespace, namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagencode", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagencode;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
