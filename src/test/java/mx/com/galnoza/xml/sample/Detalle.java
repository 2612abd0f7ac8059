/*
 * A minimal JAXB root type with a single attribute, used as serializer test input.
 */
package mx.com.galnoza.xml.sample;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Detalle", namespace = "urn:det")
public class Detalle
{
    @XmlAttribute(name = "Folio")
    public String folio;
}
