/**
 * Places this package's elements in the kostenstelle namespace, with local elements qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Kostenstelle;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
