package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class ObjectFactory {

    /**
     * Every instance this factory creates gets this one document as its owner, so nodes from the
     * same factory can be combined without importing them.
     */
    private XMLDocument ownerDocument = new XMLDocument();

    /**
     * Creates a DiagGroup
     *
     * @return DiagGroup 	a new type
     *
     */
    public DiagGroup createDiagGroup() {

        return new DiagGroupImpl(ownerDocument);
    }

    /**
     * Creates a DiagGroupElement 
     *
     * @return DiagGroupElement	a new element
     *
     */    
    public DiagGroupElement createDiagGroupElement() {

        return new DiagGroupElementImpl(ownerDocument);

    }

    /**
     * Creates a DiagMetadata
     *
     * @return DiagMetadata		a new type
     *
     */
    public DiagMetadata createDiagMetadata() {

        return new DiagMetadataImpl(ownerDocument);
    }

    /**
     * Creates a DiagMetadataElement
     *
     * @return DiagMetadataElement	a new element
     *
     */
    public DiagMetadataElement createDiagMetadataElement() {

        return new DiagMetadataElementImpl(ownerDocument);
    }

    /**
     * Creates a TargetVersionRule
     *
     * @return TargetVersionRule	a new type
     *
     */
    public TargetVersionRule createTargetVersionRule() {

        return new TargetVersionRuleImpl(ownerDocument);
    }

    /**
     * Creates a TargetVersionRuleElement
     *
     * @return TargetVersionRuleElement	a new element
     *
     */
    public TargetVersionRuleElement createTargetVersionRuleElement() {

        return new TargetVersionRuleElementImpl(ownerDocument);
    }

    /**
     * Properties are not supported; always returns null.
     *
     */
    public Object getProperty(final String name) {
        return null;
    }

    /**
     * Returns schema location
     *
     * @return url of the schema file
     *
     */
    public Object getSchemaLocation() throws Exception {
        // Builds a file URL from a fixed absolute path. The file's existence is not checked here.
        return (new File("/ade_autofs/ade_base/EMLL_10.3.4.0.0_LINUX.rdd/101208/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagMetadata.xsd")).toURL();
    }

    /**
     * Creates an element instance for the requested element interface
     *
     * @return an instance of the requested class, or null if the class is unknown
     *
     */
    public Object newInstance(final Class javaClass) throws JAXBException {
        String javaName = javaClass.getName();

        try {
            // Matches the full interface name, and only the three element interfaces. The type
            // interfaces and any other class give null, not an exception.
            if (javaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroupElement"))
                return new DiagGroupElementImpl(ownerDocument);
            else if (javaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRuleElement"))
                return new TargetVersionRuleElementImpl(ownerDocument);
            else if (javaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadataElement"))
                return new DiagMetadataElementImpl(ownerDocument);
            else
                return null;
        } 
        catch (Exception e) {
            // Only the message text of the failure is carried over. The original exception is not
            // attached as the cause.
            throw new JAXBException(e.toString());
        }
    }

    /**
     * Properties are not supported; the value is ignored.
     *
     */    
    public void setProperty(final String name, final Object value) {
       
    }

    /**
     * Wraps an XML node in the matching element instance
     *
     * @param xmlNode			the XML element node
     * @return the element instance, or null if the node name is unknown
     *
     */
    public Object unmarshal(final Node xmlNode) throws UnmarshalException {
        // The match uses the local name only, so the namespace is ignored. A node without a local
        // name gives null here. The NullPointerException that follows is caught below and rethrown
        // as UnmarshalException.
        String nodeName = xmlNode.getLocalName();

        try {
            // A node that is not an XMLElement fails the cast, which also ends as
            // UnmarshalException. The instance is built from the node itself, not from
            // ownerDocument.
            if (nodeName.equals("DiagGroup")) 
                return new DiagGroupElementImpl((XMLElement)xmlNode);
            else if (nodeName.equals("TargetVersionRule")) 
                return new TargetVersionRuleElementImpl((XMLElement)xmlNode);
            else if (nodeName.equals("DiagMetadata")) 
                return new DiagMetadataElementImpl((XMLElement)xmlNode);
            else {
                return null;
            }
        } 
        catch (Exception ex) {
            throw new UnmarshalException(ex.toString());
        }
    }
}
