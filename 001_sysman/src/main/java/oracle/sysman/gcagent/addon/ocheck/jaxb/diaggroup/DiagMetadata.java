package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Java content type of the DiagMetadata element of DiagMetadata.xsd.
 */
public interface DiagMetadata
{
}
