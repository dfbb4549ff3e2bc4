package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the DiagnosticChecks element of DiagCheck.xsd.
 */
public interface DiagnosticChecks
{
}
