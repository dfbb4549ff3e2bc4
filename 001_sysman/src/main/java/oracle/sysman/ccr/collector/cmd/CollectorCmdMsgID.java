package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message keys of the collector commands. Each key pairs FACILITY with a name, and that name is
 * looked up in the message bundle for FACILITY.
 */
public interface CollectorCmdMsgID {
	public final static String FACILITY = "oracle.sysman.ccr.collector.cmd.CollectorCmd";

	public static final ResourceID SR_NUMBER = new ResourceID(FACILITY, "SR_NUMBER");
	public static final ResourceID PACKAGE_NAME = new ResourceID(FACILITY, "PACKAGE_NAME");
	public static final ResourceID START_TIME = new ResourceID(FACILITY, "START_TIME");
	public static final ResourceID SUBMIT_TIME = new ResourceID(FACILITY, "SUBMIT_TIME");
	public static final ResourceID UPDATE_TIME = new ResourceID(FACILITY, "UPDATE_TIME");
	public static final ResourceID TOTAL_RESTARTS = new ResourceID(FACILITY, "TOTAL_RESTARTS");
	public static final ResourceID STATUS = new ResourceID(FACILITY, "STATUS");
	public static final ResourceID TIME_ELAPSED = new ResourceID(FACILITY, "TIME_ELAPSED");

	public static final ResourceID SR_NUMBER_TOP = new ResourceID(FACILITY, "SR_NUMBER_TOP");
	public static final ResourceID PACKAGE_NAME_TOP = new ResourceID(FACILITY, "PACKAGE_NAME_TOP");
	public static final ResourceID START_TIME_TOP = new ResourceID(FACILITY, "START_TIME_TOP");
	public static final ResourceID SUBMIT_TIME_TOP = new ResourceID(FACILITY, "SUBMIT_TIME_TOP");
	public static final ResourceID UPDATE_TIME_TOP = new ResourceID(FACILITY, "UPDATE_TIME_TOP");
	public static final ResourceID TOTAL_RESTARTS_TOP = new ResourceID(FACILITY, "TOTAL_RESTARTS_TOP");
	public static final ResourceID STATUS_TOP = new ResourceID(FACILITY, "STATUS_TOP");
	public static final ResourceID TIME_ELAPSED_TOP = new ResourceID(FACILITY, "TIME_ELAPSED_TOP");

	public static final ResourceID NO_UPLOAD_REQ = new ResourceID(FACILITY, "NO_UPLOAD_REQ");
	public static final ResourceID ACCESS_DENIED = new ResourceID(FACILITY, "ACCESS_DENIED");
	public static final ResourceID INVALID_STATE = new ResourceID(FACILITY, "INVALID_STATE");

	public static final ResourceID STATE_COPY_ERR = new ResourceID(FACILITY, "STATE_COPY_ERR");
	public static final ResourceID UPLOADING_FILE = new ResourceID(FACILITY, "UPLOADING_FILE");

	/**
	 * Used by CollectorCmd when the collector is not registered or its configuration holds no
	 * valid receiver address.
	 */
	public static final ResourceID NOT_REGISTERED = new ResourceID(FACILITY, "NOT_REGISTERED");
	public static final ResourceID ENDPOINT_ERROR = new ResourceID(FACILITY, "ENDPOINT_ERROR");

	/**
	 * Used by Collector when the command line names no known command, or a qualifier in a form
	 * other than -name or -name=value.
	 */
	public static final ResourceID INVALID_COMMAND = new ResourceID(FACILITY, "INVALID_COMMAND");
	public static final ResourceID INVALID_QUALIFIER = new ResourceID(FACILITY, "INVALID_QUALIFIER");
	public static final ResourceID USAGE = new ResourceID(FACILITY, "USAGE");
}
