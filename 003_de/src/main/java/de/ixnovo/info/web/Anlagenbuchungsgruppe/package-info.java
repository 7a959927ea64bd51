/**
 * Places every class in this package in the service namespace, elements qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
