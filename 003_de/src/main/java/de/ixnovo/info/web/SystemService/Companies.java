/*
 * Declares an empty JAXB root element named Companies; it has no fields, so it marshals as a bare
 * element.
 */
package de.ixnovo.info.web.SystemService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Companies")
public class Companies {
}
