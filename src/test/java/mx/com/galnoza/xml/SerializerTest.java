/*
 * Tests Serializer, which marshals a JAXB-annotated object into a new DOM Document. A
 * schemaLocation set on the serializer applies to later serialize calls on the same instance. A
 * Boolean flag also prints a copy to System.out in the configured encoding.
 */
package mx.com.galnoza.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.XMLConstants;

import mx.com.galnoza.xml.sample.Detalle;

import org.junit.Test;
import org.w3c.dom.Element;

public class SerializerTest
{
    /**
     * Assertions look schemaLocation up by namespace URI, not by prefix, so they don't depend on
     * which prefix the serializer picks.
     */
    private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

    private static Detalle detalle()
    {
        Detalle detalle = new Detalle();
        detalle.folio = "A-1";
        return detalle;
    }

    @Test
    public void serializesObjectIntoNewDocumentWithOptionalSchemaLocation() throws Exception
    {
        Serializer serializer = new Serializer();

        Element root = serializer.serialize(detalle()).getDocumentElement();
        assertEquals("Detalle", root.getLocalName());
        assertEquals("urn:det", root.getNamespaceURI());
        assertEquals("A-1", root.getAttribute("Folio"));
        assertFalse(root.hasAttributeNS(XSI, "schemaLocation"));

        // This is set on the same instance after the first call, which has already shown that no
        // schemaLocation is written by default.
        serializer.setSchemaLocation("urn:det det.xsd");
        root = serializer.serialize(detalle()).getDocumentElement();
        assertEquals("urn:det det.xsd", root.getAttributeNS(XSI, "schemaLocation"));
    }

    @Test
    public void consoleCopyUsesTheEncoding() throws Exception
    {
        Serializer serializer = new Serializer();
        serializer.setEncoding("ISO-8859-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Captures console output. The finally block restores the original stream even when
        // serialize throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            serializer.serialize(detalle(), Boolean.TRUE);
        }
        finally
        {
            System.setOut(console);
        }
        // The bytes are decoded with the same charset that was set on the serializer, so the
        // declaration and attribute can be matched as text.
        String printed = out.toString("ISO-8859-1");
        assertTrue(printed, printed.contains("encoding=\"ISO-8859-1\""));
        assertTrue(printed, printed.contains("Folio=\"A-1\""));
    }
}
