/**
 * Every element mapped by this package's classes is qualified with this namespace.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
