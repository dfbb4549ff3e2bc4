package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Java content type of the DiagGroup element of DiagMetadata.xsd.
 */
public interface DiagGroup
{
}
