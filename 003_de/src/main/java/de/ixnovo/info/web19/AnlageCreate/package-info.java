/**
 * Binds this package's classes to the namespace URN and namespace-qualifies their local elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
