/*
 * Tests for Extra2CFDI.generate, which merges the root of a separate extra document into an
 * invoice document. Each test builds a small invoice for a given version and namespace, runs
 * generate, then checks the DOM. By default the copy lands in a cfdi:Complemento, and the extra's
 * xsi:schemaLocation moves onto the invoice root. With CfdiElementType.ADDENDA the copy lands in a
 * cfdi:Addenda and keeps its own schemaLocation.
 */
package mx.com.galnoza.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.galnoza.add.Extra2CFDI.CfdiElementType;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Extra2CFDITest
{
    /**
     * Both the invoice and the extra declare this prefix, so xsi:schemaLocation parses as a
     * namespaced attribute.
     */
    private static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    /**
     * Carries its own namespace and schemaLocation pair, so the tests can see where that pair ends
     * up.
     */
    private static final String EXTRA = "<det:Detalle xmlns:det=\"urn:det\" " + XSI
            + " xsi:schemaLocation=\"urn:det det.xsd\" Folio=\"A-1\"/>";

    private static Document parse(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getElementsByTagNameNS in the
        // assertions would find no namespaces.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Produces a root with Version, the cfdi prefix bound to ns, a schemaLocation of "ns cfd.xsd",
     * an empty Emisor, then the given children.
     */
    private static Document invoice(String version, String ns, String children) throws Exception
    {
        return parse("<cfdi:Comprobante xmlns:cfdi=\"" + ns + "\" " + XSI + " Version=\"" + version
                + "\" xsi:schemaLocation=\"" + ns + " cfd.xsd\"><cfdi:Emisor/>" + children + "</cfdi:Comprobante>");
    }

    @Test
    public void createsComplementoOn40InvoiceAndMovesSchemaLocation() throws Exception
    {
        Document invoice = invoice("4.0", "http://www.sat.gob.mx/cfd/4", "");
        Document extra = parse(EXTRA);

        new Extra2CFDI().generate(invoice, extra);

        Element root = invoice.getDocumentElement();
        // Before generate the only child is Emisor, so the last child must be the element that
        // generate added.
        Element complemento = (Element) root.getLastChild();
        assertEquals("http://www.sat.gob.mx/cfd/4", complemento.getNamespaceURI());
        assertEquals("cfdi:Complemento", complemento.getTagName());
        Element copy = (Element) complemento.getFirstChild();
        assertEquals("urn:det", copy.getNamespaceURI());
        assertEquals("A-1", copy.getAttribute("Folio"));
        assertFalse(copy.hasAttribute("xsi:schemaLocation"));
        // generate edits the extra document it is given as well as the invoice, removing the
        // attribute from its root.
        assertFalse(extra.getDocumentElement().hasAttribute("xsi:schemaLocation"));
        assertEquals("urn:det", root.getAttribute("xmlns:det"));
        // The extra's pair "urn:det det.xsd" is appended after a space to the invoice's existing
        // "ns cfd.xsd".
        assertEquals("http://www.sat.gob.mx/cfd/4 cfd.xsd urn:det det.xsd", root.getAttribute("xsi:schemaLocation"));
    }

    @Test
    public void fillsExisting33ComplementoAndKeepsSchemaLocationWhenExtraHasNone() throws Exception
    {
        // A Complemento that is followed by another element checks that generate reuses the
        // existing one rather than appending a second.
        Document invoice = invoice("3.3", "http://www.sat.gob.mx/cfd/3", "<cfdi:Complemento/><cfdi:Otro/>");

        new Extra2CFDI().generate(invoice, parse("<det:Detalle xmlns:det=\"urn:det\"/>"));

        NodeList complementos = invoice.getElementsByTagNameNS("http://www.sat.gob.mx/cfd/3", "Complemento");
        assertEquals(1, complementos.getLength());
        assertEquals("det:Detalle", ((Element) complementos.item(0).getFirstChild()).getTagName());
        // The extra has no schemaLocation, so the root value stays exactly as the invoice built
        // it.
        assertEquals("http://www.sat.gob.mx/cfd/3 cfd.xsd",
                invoice.getDocumentElement().getAttribute("xsi:schemaLocation"));
    }

    @Test
    public void copiesExtraIntoNewAddendaAsItStands() throws Exception
    {
        Document invoice = invoice("4.0", "http://www.sat.gob.mx/cfd/4", "");

        // In ADDENDA mode the copy keeps its xsi:schemaLocation and the invoice root is left
        // untouched.
        new Extra2CFDI(CfdiElementType.ADDENDA).generate(invoice, parse(EXTRA));

        Element root = invoice.getDocumentElement();
        Element addenda = (Element) root.getLastChild();
        assertEquals("http://www.sat.gob.mx/cfd/4", addenda.getNamespaceURI());
        assertEquals("cfdi:Addenda", addenda.getTagName());
        assertEquals("urn:det det.xsd", ((Element) addenda.getFirstChild()).getAttribute("xsi:schemaLocation"));
        assertEquals("http://www.sat.gob.mx/cfd/4 cfd.xsd", root.getAttribute("xsi:schemaLocation"));
    }
}
