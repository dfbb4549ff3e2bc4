package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message keys shared by the diagnostic classes. Each key pairs FACILITY with a name, and that
 * name is looked up in the message bundle for FACILITY.
 */
public interface DiagnosticMsgID {
	public final static String FACILITY = "oracle.sysman.ccr.diagnostic.common.Diagnostic";

	public static final ResourceID STATE_ACCESS_ERROR = new ResourceID(FACILITY
			, "STATE_ACCESS_ERROR");
}
