package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The DiagnosticChecks element: a DiagnosticChecks that is itself an XML element.
 */
public interface DiagnosticChecksElement extends DiagnosticChecks, Element
{
}
