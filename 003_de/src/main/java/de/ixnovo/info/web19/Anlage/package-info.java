/**
 * Places this package's XML elements in the anlage namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlage", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
