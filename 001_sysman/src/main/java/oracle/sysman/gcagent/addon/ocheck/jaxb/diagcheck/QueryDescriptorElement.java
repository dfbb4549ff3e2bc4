package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The QueryDescriptor element: a QueryDescriptor that is itself an XML element.
 */
public interface QueryDescriptorElement extends QueryDescriptor, Element
{
}
