/**
 * Places every class of this package in the anlage namespace, local elements included.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlage", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
