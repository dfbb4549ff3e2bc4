package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The VerRange element: a VerRange that is itself an XML element.
 */
public interface VerRangeElement extends VerRange, Element
{
}
