/*
 * Empty request wrapper for the Companies operation. It marshals as a bare Companies element with
 * no children.
 */
package de.ixnovo.info.web19.SystemService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Companies")
public class Companies {


}
