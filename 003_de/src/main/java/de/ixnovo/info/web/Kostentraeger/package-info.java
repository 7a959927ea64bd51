/**
 * Places the package's XML elements in the kostentraeger namespace, qualified by default.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
