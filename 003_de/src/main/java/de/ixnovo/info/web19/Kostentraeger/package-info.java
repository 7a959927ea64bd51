/**
 * Puts every element of this package in the service namespace, with local elements qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
