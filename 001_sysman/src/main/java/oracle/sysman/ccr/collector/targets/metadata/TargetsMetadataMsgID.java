package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message keys of the target metadata classes. Each key pairs FACILITY with a name, and that
 * name is looked up in the message bundle for FACILITY.
 */
public interface TargetsMetadataMsgID {
	public final static String FACILITY = "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata";

	public static final ResourceID META_VER_MISSING = new ResourceID(FACILITY, "META_VER_MISSING");
}
