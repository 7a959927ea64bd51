/**
 * Binds every class here to the page namespace, qualifying local elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
