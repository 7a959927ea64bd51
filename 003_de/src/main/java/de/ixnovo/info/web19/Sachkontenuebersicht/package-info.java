/**
 * Puts this package's JAXB types in the page namespace and namespace-qualifies local elements.
 */
@XmlSchema(namespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", elementFormDefault = XmlNsForm.QUALIFIED)
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
