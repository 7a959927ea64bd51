/**
 * Puts this package's XML elements, nested ones included, in the anlageverschrottung page
 * namespace.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
