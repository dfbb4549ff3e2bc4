package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the QueryDescriptor element of DiagCheck.xsd.
 */
public interface QueryDescriptor
{
}
