package mx.com.galnoza.xml;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The {@code Serializer} class provides a set of methods to serialize a JAVA
 * element to XML format, compatible with the government specification of the
 * <a href="http://www.sat.gob.mx/" target="_blank" >SAT</a>.
 *
 * This class uses an {@link org.w3c.dom.Document} in the
 * method {@link #serialize serialize()} element to insert all
 * the JAVA object content into an XML document for generate an addendum
 * or complement but to be able to attach it directly to an invoice if
 * necessary it is necessary to generate it independently.
 * <p>
 * The methods take a {@link java.lang.Object} as a parameter for serialize
 * to an XML document.
 * </p>
 *
 * The serialized object must have the annotation #{@link javax.xml.bind.annotation.XmlRootElement} since
 * the {@link javax.xml.bind.JAXBContext} will use this initial element as Document root element.
 */
public class Serializer
{
    /**
     * Stores the encoding used by the marshaller. The
     * default value corresponds to UTF-8 encoding
     */
    private String encoding = "UTF-8";
    /**
     * When null, no schema location is set on the marshaller.
     */
    private String schemaLocation = null;
    private Boolean formatOutput = Boolean.TRUE;

    public void setEncoding (String encoding)
    {
        this.encoding = encoding;
    }

    public void setFormatOutput(Boolean formatOutput)
    {
        this.formatOutput = formatOutput;
    }

    public void setSchemaLocation(String schemaLocation)
    {
        this.schemaLocation = schemaLocation;
    }

    public Document serialize(Object object) throws JAXBException, ParserConfigurationException
    {
        // Console output is off by default.
        return  serialize(object, Boolean.FALSE);
    }

    /**
     * Serializes an object of a JAXB annotated package
     * and fill a {@link org.w3c.dom.Document} object with the serialized object
     * content.<br>
     * This method does not insert anything directly into an existing Document
     * so it is necessary to import the generated Docoument to complete the insertion of the
     * object in existing Document , for example, a CFDI invoice.
     *
     * @param object Instance of an object compatible with an addenda of an invoice.
     * @param console If this parameter is TRUE, the serialized document will be shown in the console
     *
     * @return Document.
     * @throws JAXBException
     * @throws ParserConfigurationException
     */
    public Document serialize(Object object, Boolean console) throws JAXBException, ParserConfigurationException
    {
        // The context is built from the object's package name, so that package must carry JAXB
        // metadata; a new context is created on every call.
        JAXBContext jaxbctx = JAXBContext.newInstance(object.getClass().getPackage().getName());

        Marshaller marshaller = jaxbctx.createMarshaller();
        // The encoding only affects streamed output such as the console copy; the returned DOM
        // holds no encoded bytes.
        marshaller.setProperty("jaxb.encoding", this.encoding);
        marshaller.setProperty("jaxb.formatted.output", this.formatOutput);

        if(this.schemaLocation != null)
        {
            marshaller.setProperty("jaxb.schemaLocation", this.schemaLocation);
        }

        // With console output on, the object is marshalled twice: once to System.out and once into
        // the document.
        if(console)
        {
            marshaller.marshal(object, System.out);
        }

        // A fresh empty document receives the object's root element, so the result stands alone
        // and must be imported before it can be placed in another document such as an invoice.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        marshaller.marshal(object, doc);


        return doc;
    }
}
