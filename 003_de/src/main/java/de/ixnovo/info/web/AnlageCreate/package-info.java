/**
 * Places this package's elements in the anlagecreate namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
