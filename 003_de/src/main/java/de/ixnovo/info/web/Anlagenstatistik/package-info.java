/**
 * Places every JAXB class of this package in the anlagenstatistik namespace URN, with all local
 * elements qualified by it.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
