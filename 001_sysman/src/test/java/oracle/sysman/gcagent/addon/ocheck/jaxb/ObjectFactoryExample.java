package oracle.sysman.gcagent.addon.ocheck.jaxb;

import java.io.StringReader;

import javax.xml.bind.UnmarshalException;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Example of the two OCheck binding factories: parses a small DiagnosticChecks document and a
 * DiagGroup document into XMLDocuments, unmarshals each of their elements, creates a Key and a
 * Property with values, and shows what an unknown element and a node of another DOM give.
 */
public class ObjectFactoryExample
{
    static final String DIAG_CHECKS =
        "<DiagnosticChecks><DiagnosticCheck><Description>Release check</Description>"
        + "<VersionCheck><VerRange/></VersionCheck><KeyList><Key>k1</Key></KeyList>"
        + "<PlatformChoice><PlatformCheck/></PlatformChoice><QueryDescriptor/>"
        + "<Property>p1</Property><Unknown/></DiagnosticCheck></DiagnosticChecks>";
    static final String DIAG_GROUP =
        "<DiagGroup><DiagMetadata/><TargetVersionRule/><Unknown/></DiagGroup>";

    public static void main(String[] args) throws Exception
    {
        oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory checks =
            new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory();
        oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory groups =
            new oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory();

        NodeList nodes = parse(DIAG_CHECKS).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            show(nodes.item(i).getNodeName(), checks.unmarshal(nodes.item(i)));
        }
        nodes = parse(DIAG_GROUP).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            show(nodes.item(i).getNodeName(), groups.unmarshal(nodes.item(i)));
        }
        System.out.println("createKey(\"k2\"): " + checks.createKey("k2"));
        System.out.println("createProperty(\"p2\"): " + checks.createProperty("p2"));
        try
        {
            checks.unmarshal(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                             .createElementNS(null, "Key"));
        }
        catch (UnmarshalException e)
        {
            System.out.println("Key of another DOM: " + e);
        }
    }

    /**
     * Parses the text into an XMLDocument, with namespaces, as the binding factories expect.
     */
    static XMLDocument parse(String xml) throws Exception
    {
        DOMParser parser = new DOMParser();
        parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                           "oracle.xml.parser.v2.XMLDocument");
        parser.parse(new InputSource(new StringReader(xml)));
        return (XMLDocument) parser.getDocument();
    }

    private static void show(String name, Object bound)
    {
        System.out.println(name + ": " + (bound == null ? "null" : bound.getClass().getSimpleName() + " " + bound));
    }
}
