/*
 * Declares the message identifiers of the diagnostic upload facility. Each constant is a
 * ResourceID that pairs the shared FACILITY name with a key string equal to the constant's own
 * name. Callers look these keys up through a MessageBundle obtained for FACILITY, as
 * ValidationRequest does when it fetches the user name and password prompts for console entry. The
 * interface holds only constants, so code may name them qualified or, by implementing it,
 * unqualified.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import oracle.sysman.ccr.common.ResourceID;

public interface UploaderMsgID {
	/**
	 * Every ResourceID below and the MessageBundle built in ValidationRequest take this value, so
	 * changing it moves all of these keys to a different facility at once.
	 */
	public final static String FACILITY = "oracle.sysman.ccr.collector.diagnosticUpload.Uploader";

	/**
	 * Interface fields are implicitly public, static and final, and each ResourceID here is built
	 * once when the interface is first initialized. Every entry keeps its key string identical to
	 * the constant name; following that rule lets a key found in a bundle be traced straight back
	 * to its constant.
	 */
	public static final ResourceID INVALID_SR_FORMAT = new ResourceID(FACILITY
			, "INVALID_SR_FORMAT");

	public static final ResourceID PACKAGE_FILE_NOT_FOUND = new ResourceID(FACILITY
			, "PACKAGE_FILE_NOT_FOUND");

	public static final ResourceID PACKAGE_FILE_ACCESS_ERR = new ResourceID(FACILITY
			, "PACKAGE_FILE_ACCESS_ERR");

	public static final ResourceID INVALID_SR = new ResourceID(FACILITY
			, "INVALID_SR");

	public static final ResourceID SESSION_TIMEOUT_ERR = new ResourceID(FACILITY
			, "SESSION_TIMEOUT_ERR");

    public static final ResourceID SESSION_TIMEOUT_LIMIT_ERR = new ResourceID(FACILITY
            , "SESSION_TIMEOUT_LIMIT_ERR");

	public static final ResourceID NO_SUCH_REQ = new ResourceID(FACILITY
			, "NO_SUCH_REQ");

	public static final ResourceID NO_SUCH_REQ_RESTART = new ResourceID(FACILITY
			, "NO_SUCH_REQ_RESTART");

	public static final ResourceID INVALID_UPLOAD_STATE = new ResourceID(FACILITY
			, "INVALID_UPLOAD_STATE");

	public static final ResourceID INVALID_REG_KEY = new ResourceID(FACILITY
			, "INVALID_REG_KEY");

	public static final ResourceID INVALID_COMMAND = new ResourceID(FACILITY
			, "INVALID_COMMAND");

	public static final ResourceID INVALID_COMMAND_NO_DIAG_QUAL = new ResourceID(FACILITY
			, "INVALID_COMMAND_NO_DIAG_QUAL");

	public static final ResourceID INVALID_COMMAND_NO_SR_FILE = new ResourceID(FACILITY
			, "INVALID_COMMAND_NO_SR_FILE");

	public static final ResourceID INVALID_COMMAND_NO_SR = new ResourceID(FACILITY
			, "INVALID_COMMAND_NO_SR");

	public static final ResourceID INVALID_COMMAND_NO_FILE = new ResourceID(FACILITY
			, "INVALID_COMMAND_NO_FILE");

	public static final ResourceID INVALID_COMMAND_QUAL = new ResourceID(FACILITY
			, "INVALID_COMMAND_QUAL");

	public static final ResourceID DUPLICATE_UPLOAD_REQ = new ResourceID(FACILITY
			, "DUPLICATE_UPLOAD_REQ");

    public static final ResourceID DUPLICATE_UPLOAD_REQ_SERVER = new ResourceID(FACILITY
     		, "DUPLICATE_UPLOAD_REQ_SERVER");

	public static final ResourceID UPLOAD_REQUEST_EXISTS = new ResourceID(FACILITY
			, "UPLOAD_REQUEST_EXISTS");

	public static final ResourceID PACKAGE_MODIFIED_ERR = new ResourceID(FACILITY
			, "PACKAGE_MODIFIED_ERR");

	public static final ResourceID NO_SUCH_UPLOAD = new ResourceID(FACILITY
			, "NO_SUCH_UPLOAD");

	public static final ResourceID ALREADY_UPLOADED = new ResourceID(FACILITY
			, "ALREADY_UPLOADED");

	public static final ResourceID UPLOAD_IN_PROGRESS = new ResourceID(FACILITY
			, "UPLOAD_IN_PROGRESS");

	public static final ResourceID INTERNAL_ERROR = new ResourceID(FACILITY
			, "INTERNAL_ERROR");

	public static final ResourceID STATE_CREATION_ERROR = new ResourceID(FACILITY
			, "STATE_CREATION_ERROR");

	public static final ResourceID DIAGNOSTIC_ENDPOINT_ERROR = new ResourceID(FACILITY
			, "DIAGNOSTIC_ENDPOINT_ERROR");

	public static final ResourceID DIAGNOSTIC_UPLOAD_ERROR = new ResourceID(FACILITY
			, "DIAGNOSTIC_UPLOAD_ERROR");

	public static final ResourceID SERVER_ERROR = new ResourceID(FACILITY
			, "SERVER_ERROR");

	public static final ResourceID NOT_SUPPORTED = new ResourceID(FACILITY
			, "NOT_SUPPORTED");

	/** init upload message */
	public static final ResourceID INIT_UPLOAD = new ResourceID(FACILITY
			, "INIT_UPLOAD");

	/** starting upload message */
	public static final ResourceID STARTING_UPLOAD = new ResourceID(FACILITY
			, "STARTING_UPLOAD");

	/** restarting upload message */
	public static final ResourceID RESTARTING_UPLOAD = new ResourceID(FACILITY
			, "RESTARTING_UPLOAD");

	/** connecting message */
	public static final ResourceID CONNECTING = new ResourceID(FACILITY
			, "CONNECTING");

	/** uploading message */
	public static final ResourceID UPLOADING = new ResourceID(FACILITY
			, "UPLOADING");

	/** upload completed message */
	public static final ResourceID UPLOAD_COMPLETED = new ResourceID(FACILITY
			, "UPLOAD_COMPLETED");

	public static final ResourceID SR_CLOSED = new ResourceID(FACILITY
			, "SR_CLOSED");

	public static final ResourceID SR_NOT_FOUND = new ResourceID(FACILITY
		      , "SR_NOT_FOUND");

	public static final ResourceID INVALID_ML_CREDS = new ResourceID(FACILITY
		       , "INVALID_ML_CREDS");	    

	public static final ResourceID CSI_MISMATCH = new ResourceID(FACILITY
			, "CSI_MISMATCH");

	/**
	 * prepareValidationRequest reads this through s_msgBundle.getMessage with false as the second
	 * argument, but only when the nointeractive qualifier is absent. It prints the result before
	 * reading one trimmed line from standard input as the user name.
	 */
	public static final ResourceID ML_USERNAME_PROMPT = new ResourceID(FACILITY
			, "ML_USERNAME_PROMPT");

	/**
	 * Its text is handed to SecurePrompter.readResponse, which returns the password as a char
	 * array rather than a String. That array is later wrapped in the request XML.
	 */
	public static final ResourceID ML_PASSWORD_PROMPT = new ResourceID(FACILITY
			, "ML_PASSWORD_PROMPT");

        /**
         * The last identifier uses the same FACILITY-plus-name pattern as the rest, so a new
         * constant added after it should keep that pattern.
         */
        public static final ResourceID PACKAGE_SIZE_IS_ZERO = new ResourceID(FACILITY
	      , "PACKAGE_SIZE_IS_ZERO");

}
