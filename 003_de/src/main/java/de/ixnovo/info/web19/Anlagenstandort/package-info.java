/**
 * Binds this package's XML elements to the anlagenstandort page namespace, qualified by default.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
