package mx.com.galnoza.add;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Places the root element of a separate XML document inside the cfdi:Addenda or cfdi:Complemento
 * element of an invoice, creating that container when it is absent.
 */
public class Extra2CFDI
{
    /**
     * Recomputed from the invoice Version on every generate call, so it holds the namespace of the
     * last invoice processed.
     */
    private String CFDI_NS = null;
    
    private static final String CFDI_NS33 = "http://www.sat.gob.mx/cfd/3";
    private static final String CFDI_NS40 = "http://www.sat.gob.mx/cfd/4";
    
    private CfdiElementType type;
    
    public enum CfdiElementType
    {
        ADDENDA, COMPLEMENTO;
    }
    
    /**
     * Constructor por defecto, el tipo de elemento de CFDI a utilizar es:
     * {@code COMPLEMENTO}
     */
    public Extra2CFDI()
    {
        this.type = CfdiElementType.COMPLEMENTO;        
    }
    
    /**
     * Especifica el tipo de elemento donde se insertará el contenido adicional en
     * el CFDI. El TAG se creara si no existe
     * 
     * @param type Tipo CfdiElementType: {@code COMPLEMENTO} o {@code ADDENDA}
     */
    public Extra2CFDI(CfdiElementType type)
    {
        this.type = type;
    }
    
    /**
     * Inserts the root element of the extra content into the Addenda or
     * Complemento element of the invoice.
     * 
     * @param invoice CFDI document that receives the content
     * @param extraContent document whose root element is inserted
     * @return the modified invoice
     */
    public Document generate(Document invoice, Document extraContent)
    {
        String tag = null;
        String prefix = null;
        String namespaceURI = null;
        String schemaLocation = null;
        
        if (this.type.equals(CfdiElementType.ADDENDA))
        {
            tag = "Addenda";
        }        
        
        // Only for COMPLEMENTO are the root's prefix, namespace and schema location captured; an
        // addenda is copied as it stands.
        if (this.type.equals(CfdiElementType.COMPLEMENTO))
        {
            tag = "Complemento";
            
            Element documentElement = extraContent.getDocumentElement();
            
            // Store extra content attributes
            prefix = documentElement.getPrefix();
            namespaceURI = documentElement.getNamespaceURI();            
            // The attribute is removed from the caller's extraContent before the import below, so
            // the copied root no longer carries it; its value moves to the invoice root instead.
            schemaLocation = documentElement.getAttribute("xsi:schemaLocation");
            
            // Remove xsi:schemaLocation attribute from extra content
            documentElement.removeAttribute("xsi:schemaLocation");
        }
        
        if (tag != null)
        {
            Element invoiceDocumentElement = invoice.getDocumentElement();
            
            // Get CFDI namespace
            String version = invoiceDocumentElement.getAttribute("Version");
            // Any Version other than "4.0", including a missing attribute, selects the 3.3
            // namespace.
            CFDI_NS = version.equals("4.0") ? CFDI_NS40 : CFDI_NS33;

            // Find container tag
            NodeList extraElements = invoiceDocumentElement.getElementsByTagNameNS(CFDI_NS, tag);

            // The lookup matches namespace and local name over all descendants; when several
            // match, the first in document order receives the content.
            int totalOfElements = extraElements.getLength();

            Element extraElement;

            if (totalOfElements == 0)
            {
                // If it does not exist, create it
                extraElement = invoice.createElementNS(CFDI_NS, "cfdi:"+tag);

                // A new container is placed after the existing children of the invoice root.
                invoiceDocumentElement.appendChild(extraElement);
            }
            else
            {
                // Get the tag container
                extraElement = (Element) extraElements.item(0);
            }

            // Add the extra content namespace to the CFDI document
            if (prefix != null && namespaceURI != null)
            {
                // Declaring the prefix on the invoice root keeps it in scope for the imported
                // content; a later call with the same prefix overwrites it.
                invoiceDocumentElement.setAttribute("xmlns:" + prefix, namespaceURI);
            }

            // Append the extra content schema location to the CFDI schema location
            if (schemaLocation != null && !schemaLocation.isEmpty())
            {
                String cfdiSchemaLocation = invoiceDocumentElement.getAttribute("xsi:schemaLocation");

                // Schema location entries are space-separated pairs, so the new pair is joined
                // with a single space.
                cfdiSchemaLocation = cfdiSchemaLocation + " " + schemaLocation;

                invoiceDocumentElement.setAttribute("xsi:schemaLocation", cfdiSchemaLocation);                       
            }

            // importNode makes a deep copy owned by the invoice, leaving extraContent's own tree
            // in place.
            Node contentNode = invoice.importNode(extraContent.getDocumentElement(), true);
            
            extraElement.appendChild(contentNode);        
        }
        
        return invoice;
    }
}
