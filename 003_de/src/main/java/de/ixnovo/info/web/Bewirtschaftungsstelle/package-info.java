/**
 * Puts every element of these bound classes in the service namespace, qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
