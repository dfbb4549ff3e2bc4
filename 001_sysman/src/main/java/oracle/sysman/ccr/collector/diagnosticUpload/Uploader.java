/*
 * Uploads a diagnostic package for a service request to a remote receiver in fixed-size chunks,
 * and saves the byte progress and a state string to an upload state object so an interrupted
 * upload can be resumed. The public start and restart methods each run a pre-check, then upload,
 * then cleanup. The upload method builds the connection from the configured service endpoint and
 * opens the transfer with either a validation request or a restart chunk. It then calls
 * uploadChunk repeatedly until the server ends the session. Server failure codes are turned into
 * typed exceptions by handleFailureResponse. Progress, session ID, state and the last response
 * live in instance fields that these methods read and write in turn.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.EndPointAddr;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.DiagnosticStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.DiagnosticResponse;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;

public class Uploader
{
	private static Logger s_logger = Logger.getInstance(Uploader.class) ;
	private static MessageBundle s_msgBundle = MessageBundle.getInstance(Uploader.class.getName()) ;

	private String              m_SRNumber       = null ;
	private DiagPackage         m_diagPkg        = null ;
	private UploadState         m_uploadState    = null ;
	private UploadConnection    m_diagCon        = null ;
	/**
	 * Byte offset in the package of the next chunk to send. It is -1 until start sets 0 or restart
	 * loads the saved value, and it grows by each accepted chunk's length.
	 */
	private long                m_progress       = -1L ;
	/**
	 * Set in this class only to "STARTED", "FAILED" or "COMPLETED", and written with m_progress to
	 * the upload state. The upload loop runs until it reads "COMPLETED".
	 */
	private String              m_state          = null ;
	/**
	 * Timeout in seconds, sent with every chunk request; adjustSessionTimeout raises it after
	 * server timeouts.
	 */
	private int                 m_sessionTimeout = -1 ;
	/**
	 * Null until the first successful response. Each later success replaces it, and a server
	 * timeout clears it so the restart request opens a new session.
	 */
	private String              m_sessionID      = null ;
	private int                 m_chunkSize      = -1 ;
	private UploadRequest       m_request        = null ;
	/**
	 * The last response from send, left here for upload and handleFailureResponse to read the
	 * failure code and message.
	 */
	private DiagnosticResponse  m_response       = null ;
	/**
	 * Chooses the restart path in getEndpoint and upload. Start and restart set it before any
	 * other step.
	 */
	private boolean             restart          = false ;
	/**
	 * Validation request passed to start; sendValidationRequest closes it after the send.
	 */
	private ValidationRequest   m_valRequest     = null ;

	/**
	 * These three are filled by connect and passed to the upload connection.
	 */
	private String              m_oracleHome     = null ;
	private String              m_cfgHome        = null ;
	private String              m_hostName       = null ;

	//Constants used in build URI
	private static final String START_UPLOAD_URI    = "/emdiag/upload" ;
	/**
	 * Used for a restart and also to resume after a server session timeout.
	 */
	private static final String RESTART_UPLOAD_URI  = "/emdiag/restartUpload" ;
	/**
	 * Path for every chunk after the server has accepted the first request.
	 */
	private static final String CONTINUE_UPLOAD_URI = "/emdiag/continuation" ;

	//Constructor
	public Uploader(final String srNumber, final String pkgPath)
		throws InvalidPackageException, PackageNotFoundException, 
		PackageAccessException, InternalException
	{
		// Building the package object here can throw the declared package exceptions before any
		// network work. The object is later closed by cleanup.
		if ( s_logger.isDebugEnabled() )
			s_logger.debug(DiagnosticUtil.prefixMsg("Initializing upload.", srNumber, pkgPath)) ;

		System.out.println(s_msgBundle.getMessage(UploaderMsgID.INIT_UPLOAD, false)) ;

		m_SRNumber       = srNumber ;
		m_diagPkg        = new DiagPackage(pkgPath) ;
		// Initial session timeout of 150 seconds, raised later by adjustSessionTimeout.
		m_sessionTimeout = 150 ;
		// 512 * 1024 = 524288 bytes per chunk, the size of the single buffer reused in upload.
		m_chunkSize      = 512 * 1024 ;
		return ;
	}

	//adjust the session timeout limit
	private void adjustSessionTimeout()
		throws SessionTimeoutLimitException
	{
		// Once the timeout has reached the 600-second cap, another server timeout ends the upload
		// with SessionTimeoutLimitException instead of retrying.
		if ( m_sessionTimeout >= 10 * 60 ) {
			String errMsg = s_msgBundle.getMessage(UploaderMsgID.SESSION_TIMEOUT_LIMIT_ERR, false, new Object[] { Integer.toString(10 * 60) }) ;
			throw ( new SessionTimeoutLimitException(DiagnosticUtil.prefixMsg(errMsg, m_SRNumber, m_diagPkg.getName())) ) ;
		}
		else {
			// Grows the timeout by 10 percent, truncated, and clips it at 600. For example 150
			// becomes 165, then 181, then 199. From 580 the result 638 is clipped to 600, and the
			// next call throws.
			m_sessionTimeout = (int)(m_sessionTimeout * 1.10) ;
			if ( m_sessionTimeout > 10 * 60 )
				m_sessionTimeout = 10 * 60 ;
		}
		return ;
	}

	//close the package, free the resources
	private void cleanup()
	{
		if ( s_logger.isDebugEnabled() )
			s_logger.debug(DiagnosticUtil.prefixMsg("Cleaning up...", m_SRNumber,
												m_diagPkg.getName())) ;

		// Closes the package opened in the constructor. It runs from upload on success and from
		// the finally blocks of start and restart.
		if ( m_diagPkg != null )
			m_diagPkg.close() ;
		return ;
	}

	//create the connection to send requests
	private void connect()
		throws InvalidEndPointException, NetworkException, ServerAccessException, KeyMismatchException
	{
		if ( s_logger.isDebugEnabled() )
			s_logger.debug(DiagnosticUtil.prefixMsg("Retrieving connection parameters for diagnostic upload.", 
												m_SRNumber, m_diagPkg.getName())) ;
		URI uri = null ;
		boolean isRepeater = false ;

		// The endpoint path depends on the restart flag, so restart or start must set that flag
		// before this runs.
		EndPointAddr addr = getEndpoint() ;
		if ( addr != null ) {
			uri = addr.getURI() ;
			isRepeater = addr.getIsRepeater() ;
		}

		m_oracleHome = Collector.getOracleHome() ;
		m_cfgHome = Collector.getConfigHome() ;
		m_hostName = Hostname.getHostname() ;
		SecurityMgr secMgr = SecurityMgr.getInstance() ;

		if ( s_logger.isDebugEnabled() ) {
			s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Establishing connection to diagnostic receiver: ").append(uri.toExternalForm()).toString(),
												m_SRNumber, m_diagPkg.getName())) ;
			// The registration key is logged as a fixed mask, never as the real key.
			s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("host name: ").append(m_hostName).append(", oracle home: ").append(m_oracleHome).append(", org id: ").append(secMgr.getCustomerOrgId()).append(", registration key: ").append("****").toString(),
												m_SRNumber, m_diagPkg.getName())) ;
		}

		//Create upload connection.
		m_diagCon = new UploadConnection(uri, m_hostName, m_oracleHome, m_cfgHome,
										secMgr.getCustomerOrgId(), secMgr.getAuthenticationKeyString(),
										m_SRNumber, m_diagPkg.getName(),
										m_diagPkg.getSize(), m_diagPkg.getDigest(),
										isRepeater) ;

		return ;
	}

	/**
	 * Takes scheme, host, port and the repeater flag from the configured service endpoint and
	 * replaces the path with the start or restart path. A missing service endpoint and a URI parse
	 * failure both become InvalidEndPointException.
	 */
	private oracle.sysman.ccr.netmgr.EndPointAddr getEndpoint()
		throws InvalidEndPointException
	{
		EndPointAddr serviceAddr = null;
		oracle.sysman.ccr.netmgr.EndPointAddr addr = null ;
		URI uri = null;

		try
		{
			serviceAddr = UplinkSystemConfig.getOCMServiceEndPoint();

			if(serviceAddr == null)
			{
				// Throw Exception
				String errMsg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);
				throw ( new InvalidEndPointException(DiagnosticUtil.prefixMsg(errMsg,
					                               m_SRNumber, m_diagPkg.getName())) );
			}

			URI serviceUri = serviceAddr.getURI();

			String path = START_UPLOAD_URI;
			if(restart)
				path = RESTART_UPLOAD_URI;

			uri = new URI(serviceUri.getScheme(), serviceUri.getHost(), serviceUri.getPort(), path);
			addr = new oracle.sysman.ccr.netmgr.EndPointAddr(null, serviceAddr.getIsRepeater(), uri);
		}
		catch(ParseException e)
		{
			String errMsg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);
			throw ( new InvalidEndPointException(DiagnosticUtil.prefixMsg(errMsg,
					                               m_SRNumber, m_diagPkg.getName())) );

		}

		return addr;
	}

	//handle the failure response from server
	private void handleFailureResponse(final boolean updateTransientState)
		throws StateCreationException, StateAccessException, InvalidStateException, InvalidRequestException,
		PackageModifiedException, ServerException, KeyMismatchException, InvalidSessionException,
		InvalidSRException, MessageFormatException, NoSuchReqException, NotSupportedException,
		DuplicateUploadException, AlreadyUploadedException, InvalidCredentialsException, SRClosedException,
		CSIMismatchException
	{
		int failureCode = m_response.getFailureCode() ;
		String failureMsg = m_response.getFailureMsg() ;
		String errMsg = null ;

		if ( ! updateTransientState ) {
			m_state = "FAILED" ;
			m_uploadState.update(m_state, m_progress) ;
		}

		// Each failure code maps to its own message and exception type. Codes 14, 15, 16 and any
		// code not listed all give a ServerException showing the code and the server message.
		switch ( failureCode )
		{
			// Code 1 passes the server's message through in a NotSupportedException.
			case 1 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.NOT_SUPPORTED, false, 
											new Object[] { failureMsg }) ;
				throw ( new NotSupportedException(errMsg) ) ;

			case 2 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.CSI_MISMATCH, false, 
												new Object[] { m_SRNumber }) ;
				throw(new CSIMismatchException(DiagnosticUtil.prefixMsg(errMsg,
													m_SRNumber, m_diagPkg.getName()))) ;

			// Code 3 uses the same message as a restart with no saved request in
			// preProcessRestartRequest.
			case 3 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false) ;
				throw ( new NoSuchReqException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 4 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_REG_KEY, false) ;
				throw ( new KeyMismatchException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 5 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.DUPLICATE_UPLOAD_REQ_SERVER, false, 
											new Object[] { failureMsg }) ;
				throw ( new DuplicateUploadException(DiagnosticUtil.prefixMsg(errMsg, 
													m_SRNumber, m_diagPkg.getName())) ) ;

			case 7 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false) ;
				throw ( new InvalidStateException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 8 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false, 
											new Object[] { m_diagPkg.getName() }) ;
				throw ( new PackageModifiedException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 9 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new InvalidSessionException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			// Same exception type as code 8, but the message is built without the package name
			// argument.
			case 10 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false) ;
				throw ( new PackageModifiedException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 14 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new ServerException(DiagnosticUtil.prefixMsg(errMsg, 
											m_SRNumber, m_diagPkg.getName())) ) ;

			case 15 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new ServerException(DiagnosticUtil.prefixMsg(errMsg, 
											m_SRNumber, m_diagPkg.getName())) ) ;

			case 16 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new ServerException(DiagnosticUtil.prefixMsg(errMsg, 
											m_SRNumber, m_diagPkg.getName())) ) ;

			case 17 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new InvalidRequestException(DiagnosticUtil.prefixMsg(errMsg, 
													m_SRNumber, m_diagPkg.getName())) ) ;

			case 18 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, 
												new Object[] { Integer.toString(failureCode), 
																failureMsg }) ;
				throw ( new MessageFormatException(DiagnosticUtil.prefixMsg(errMsg, 
													m_SRNumber, m_diagPkg.getName())) ) ;

			// Code 21 overwrites the saved state with COMPLETED, even right after FAILED was
			// written above. A later restart then stops at the COMPLETED check in
			// preProcessRestartRequest.
			case 21 :
				m_state = "COMPLETED" ;
				m_uploadState.update(m_state, m_progress) ;
				errMsg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false) ;
				throw ( new AlreadyUploadedException(DiagnosticUtil.prefixMsg(errMsg, 
													m_SRNumber, m_diagPkg.getName())) ) ;

			case 22 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_ML_CREDS, false) ;
				throw ( new InvalidCredentialsException(DiagnosticUtil.prefixMsg(errMsg, 
							m_SRNumber, m_diagPkg.getName())) ) ;

			case 23 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SR_NOT_FOUND, false, 
												new Object[] { m_SRNumber }) ;
				throw ( new InvalidSRException(DiagnosticUtil.prefixMsg(errMsg,
												m_SRNumber, m_diagPkg.getName())) ) ;

			case 24 :
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SR_CLOSED, false, 
											new Object[] { m_SRNumber }) ;
				throw ( new SRClosedException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;

			default : 
				errMsg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, 
											new Object[] { Integer.toString(failureCode), 
															failureMsg }) ;
				throw ( new ServerException(DiagnosticUtil.prefixMsg(errMsg, 
											m_SRNumber, m_diagPkg.getName())) ) ;
		}
	}

	//start previous upload request again
	private void preProcessRestartRequest()
		throws InvalidStateException, StateAccessException, NoSuchReqException, 
		PackageModifiedException, AlreadyUploadedException
	{
		try
		{
			// Loads the saved state for this service request and package name. If no saved request
			// exists, the exception is thrown again with the restart message and the original
			// cause.
			m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName()) ;
		}
		catch ( NoSuchReqException nsre )
		{
			String errMsg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false) ;
			Throwable t = nsre.getCause() ;
			throw ( new NoSuchReqException(DiagnosticUtil.prefixMsg(errMsg, 
										m_SRNumber, m_diagPkg.getName()), t) ) ;
		}

		// The digest saved when the upload began must match the current package, ignoring case.
		// Otherwise the bytes already sent would not belong to this package.
		if ( ! m_diagPkg.getDigest().equalsIgnoreCase(m_uploadState.getPackageDigest()) ) {
			String errMsg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false) ;
			throw ( new PackageModifiedException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;
		}

		// A request already marked COMPLETED is never resent.
		if ( "COMPLETED".equals(m_uploadState.getState()) ) {
			String errMsg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false) ;
			throw ( new AlreadyUploadedException(DiagnosticUtil.prefixMsg(errMsg, 
												m_SRNumber, m_diagPkg.getName())) ) ;
		}

		// Resumes at the saved offset; upload then reads the first chunk from this position.
		m_progress = m_uploadState.getProgress() ;
		return ;
	}

 	//start the new upload request
	private void preProcessStartRequest()
		throws UploadReqExistsException
	{
		// Reads any earlier request's state file for the same service request and package name.
		// This is separate from the state object start has just built.
		UploadState tempUploadState = null ;
		String errMsg = null ;

		try
		{
			// If the state file cannot be read or no earlier request is found, either exception
			// simply returns and the new upload goes ahead.
			File file = new File(UploadState.getStateFilePath(m_SRNumber, m_diagPkg.getName())) ;
			tempUploadState = new UploadState(file) ;
		}
		catch(DiagnosticStateException dse)
		{
			return;
		}
		catch(NoSuchReqException nsre)
		{
			return;
		}

		// A COMPLETED earlier request may be overwritten without the force qualifier.
		if ( "COMPLETED".equals(tempUploadState.getState()) ) {
			if ( s_logger.isDebugEnabled() )
				s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is in COMPLETED state. " + 
													"Overwriting...", m_SRNumber, m_diagPkg.getName())) ;
		}
		else if ( ! Collector.qualifierSpecified("force") ) {
			if ( s_logger.isDebugEnabled() )
				s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is not in COMPLETED state " +
									"and not forced. Exiting...", m_SRNumber, 
									m_diagPkg.getName())) ;
			errMsg = s_msgBundle.getMessage(UploaderMsgID.UPLOAD_REQUEST_EXISTS, false) ;
			throw ( new UploadReqExistsException(DiagnosticUtil.prefixMsg(errMsg,
											m_SRNumber, m_diagPkg.getName())) ) ;
		}

		return ;
	}

	//restart the upload request
	public void restart()
		throws DuplicateUploadException, InvalidStateException, StateAccessException, NoSuchReqException, 
		PackageModifiedException, AlreadyUploadedException, InvalidEndPointException, NetworkException, 
		ServerAccessException, KeyMismatchException, StateCreationException, PackageAccessException, 
		InvalidResponseException, SessionTimeoutLimitException, InvalidRequestException, ServerException, 
		InvalidSessionException, InvalidSRException, MessageFormatException, NotSupportedException, 
		CredentialsNotFoundException, InvalidCredentialsException, UploadReqExistsException, 
		SRClosedException, CSIMismatchException
	{
		// The flag must be set before preProcessRestartRequest and upload, because getEndpoint and
		// upload branch on it.
		restart = true ;
		System.out.println(s_msgBundle.getMessage(UploaderMsgID.RESTARTING_UPLOAD, false)) ;
		preProcessRestartRequest() ;
		// The package is closed whether the upload completes or throws.
		try {
			upload() ;
		}
		finally {
			cleanup() ;
		}

		return ;
	}

	//send validation request
	private boolean sendValidationRequest(final String path)
		throws CredentialsNotFoundException, InvalidCredentialsException, NetworkException,
		ServerAccessException, InvalidResponseException, StateCreationException, StateAccessException,
		NotSupportedException
	{
		try
		{
			if ( s_logger.isDebugEnabled() )
				s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Sending validation request to uri path ").append(path).toString(), m_SRNumber, m_diagPkg.getName())) ;

			// Cleared first, so a send that throws leaves no earlier response in this field.
			m_response = null ;
			m_response = m_diagCon.send(path, m_valRequest, m_sessionID) ;

			if ( (m_response != null) && m_response.isSuccessful() ) {
				if ( s_logger.isDebugEnabled() )
					s_logger.debug(DiagnosticUtil.prefixMsg("Validation performed sucessfully.", m_SRNumber, m_diagPkg.getName())) ;

				// The session ID from the validation response is reused by the first continuation
				// chunk.
				m_sessionID = m_response.getSessionID() ;
				return ( true ) ;
			}
			else {
				if ( s_logger.isDebugEnabled() )
					s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Validation unsuccessful. Server failure code: ").append(m_response.getFailureCode()).append(", message: ").append(m_response.getFailureMsg()).toString(), m_SRNumber, m_diagPkg.getName())) ;

				return ( false ) ;
			}
		}
		finally
		{
			// The validation request is closed whether the send succeeded, failed or threw.
			if(m_valRequest != null)
				m_valRequest.close();
		}
	}

	//start the new upload request
	public void start(final ValidationRequest valRequest) 
		throws StateCreationException, StateAccessException, UploadReqExistsException, 
		DuplicateUploadException, InvalidEndPointException, NetworkException, KeyMismatchException, 
		AlreadyUploadedException, PackageAccessException, PackageModifiedException, 
		InvalidResponseException, SessionTimeoutLimitException, InvalidStateException, 
		InvalidRequestException, ServerException, InvalidSessionException, InvalidSRException, 
		MessageFormatException, NoSuchReqException, NotSupportedException, 
		CredentialsNotFoundException, InvalidCredentialsException, UploadReqExistsException, 
		SRClosedException, CSIMismatchException
	{
		restart = false ;
		System.out.println(s_msgBundle.getMessage(UploaderMsgID.STARTING_UPLOAD, false)) ;
		// A fresh state holds the package size and digest; preProcessRestartRequest later compares
		// against this digest.
		m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName(), m_diagPkg.getSize(),
										m_diagPkg.getDigest()) ;
		m_progress = 0L ;

		m_valRequest = valRequest;

		// Runs after the new state object is built, and can stop the start with
		// UploadReqExistsException before any connection is made.
		preProcessStartRequest() ;
		// The package is closed whether the upload completes or throws.
		try {
			upload() ;
		}
		finally {
			cleanup() ;
		}

		return ;
	}

	//upload the package in chunks
	private void upload()
		throws InvalidEndPointException, NetworkException, ServerAccessException, KeyMismatchException,
		StateCreationException, StateAccessException, PackageAccessException, PackageModifiedException,
		InvalidResponseException, SessionTimeoutLimitException, InvalidStateException,
		InvalidRequestException, ServerException, InvalidSessionException, InvalidSRException,
		MessageFormatException, NoSuchReqException, NotSupportedException, DuplicateUploadException,
		AlreadyUploadedException, CredentialsNotFoundException, InvalidCredentialsException,
		UploadReqExistsException, SRClosedException, CSIMismatchException
	{
		boolean success = false ;
		byte[] chunk = null ;
		int length = 0 ;
		String requestpath = null ;

		System.out.println(s_msgBundle.getMessage(UploaderMsgID.CONNECTING, false)) ;

		try
		{
			// On restart, the saved state is set to FAILED at the resumed progress whether or not
			// connect succeeds. A successful chunk later overwrites it with STARTED.
			connect() ;
		}
		finally
		{
			if(restart)
			{
				m_state = "FAILED" ;
				m_uploadState.update(m_state, m_progress);
			}
		}

		System.out.println(s_msgBundle.getMessage(UploaderMsgID.UPLOADING, false)) ;

		if ( s_logger.isDebugEnabled() )
			s_logger.debug(DiagnosticUtil.prefixMsg(new 
						StringBuffer("Allocating ").append(m_chunkSize).append(" bytes memory for chunk buffer").toString(), m_SRNumber, m_diagPkg.getName())) ;

		// One buffer holds each chunk in turn; length says how much of it is valid.
		chunk = new byte[ m_chunkSize ] ;

		m_request = new UploadRequest() ;

		// A restart reads the chunk at the saved offset and sends it to the restart path. A new
		// upload first sends the validation request, and on success reads the first chunk and
		// switches to the continuation path.
		if ( restart ) {
			requestpath = RESTART_UPLOAD_URI ;
			length = m_diagPkg.readChunk(m_progress, chunk) ;
		}
		else {
			requestpath = START_UPLOAD_URI ;
			if ( ! sendValidationRequest(requestpath) ) {
				//Upload not started
				handleFailureResponse(true) ;
			}
			else {
				//Upload started successfully
				requestpath = CONTINUE_UPLOAD_URI ;
				length = m_diagPkg.readChunk(chunk) ;
			}
		}

		m_state = "STARTED" ;

		// The loop ends only when uploadChunk sets COMPLETED; every other way out is an exception.
		while ( ! m_state.equalsIgnoreCase("COMPLETED") )
		{
			success = uploadChunk(requestpath, chunk, length) ;
			if ( ! success ) {
				// On failure code 6 the same buffer and length are resent to the restart path at
				// the unchanged m_progress with a longer timeout. For example, a chunk at offset
				// 1048576 that times out is resent at 1048576 with the timeout raised from 150 to
				// 165.
				if ( m_response.getFailureCode() == 6 ) {
					if ( s_logger.isDebugEnabled() )
						s_logger.debug(DiagnosticUtil.prefixMsg("Session timed out at server.", m_SRNumber, m_diagPkg.getName())) ;

					s_logger.error(UploaderMsgID.SESSION_TIMEOUT_ERR);

					adjustSessionTimeout() ;

					requestpath = RESTART_UPLOAD_URI ;

					//Set session ID to null before restarting the session
					m_sessionID = null ;
				}
				else { //server failure
					// A failure on the start path leaves the saved state untouched. On any other
					// path it is recorded as FAILED before the typed exception is thrown.
					if ( requestpath.equals(START_UPLOAD_URI) )
						handleFailureResponse(true) ;
					else {
						handleFailureResponse(false) ;
					}
				}
			}
			else { 
				//next chunk is a continuation
				requestpath = CONTINUE_UPLOAD_URI ;
				// The next chunk is read only after the previous one is accepted. Once the package
				// is used up, the length sent is zero.
				length = m_diagPkg.readChunk(chunk) ;
			}
		}

		// Reached only after a completed upload; the callers close the package when it throws.
		cleanup() ;

		System.out.println(s_msgBundle.getMessage(UploaderMsgID.UPLOAD_COMPLETED, false)) ;

		return ;
	}

	//upload the chunk of package
	private boolean uploadChunk(final String path, final byte[] chunk, int length)
		throws NetworkException, ServerAccessException, InvalidResponseException, StateCreationException,
		StateAccessException
	{
		// A length of zero or less is sent as an empty chunk and adds nothing to m_progress. The
		// empty chunk is what lets the server end the session.
		if ( length <= 0 )
			length = 0 ;

		if(s_logger.isDebugEnabled())
			s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer
					("Preparing upload request for chunk of ").append(length).append(" bytes, offset is ").
					append(m_progress).append(" bytes, session timeout is ").append(m_sessionTimeout).
					append(" seconds.").toString(), m_SRNumber, m_diagPkg.getName()));

		//Prepare the upload request
		m_request.prepareUploadRequest(chunk, length, m_progress, m_sessionTimeout);

		if(s_logger.isDebugEnabled())
			s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer
					("Uploading chunk to uri path ").append(path).append
					(" with session ID: ").append(m_sessionID).toString(),
					m_SRNumber, m_diagPkg.getName()));

		try
		{
			// Cleared first, so the finally block can tell whether send returned a response.
			m_response = null ;
			m_response = m_diagCon.send(path, m_request, m_sessionID);
		}
		finally
		{
			// If send threw or returned null on any path but the start path, FAILED is saved with
			// the last confirmed progress. A restart then resumes from that offset.
			if( (m_response == null) && !START_UPLOAD_URI.equals(path) )
			{
				//sending failed, set state to FAILED
				m_state = "FAILED" ;
				m_uploadState.update(m_state, m_progress);
			}
		}

		if ( (m_response != null) && m_response.isSuccessful() )
		{
			if ( s_logger.isDebugEnabled() )
				s_logger.debug(DiagnosticUtil.prefixMsg("Chunk uploaded sucessfully.", 
													m_SRNumber, m_diagPkg.getName())) ;
			m_sessionID = m_response.getSessionID() ;
			// The upload is complete only when the server returns session ID "0" for an empty
			// chunk. For example, a 600000-byte package sends 524288 bytes (progress 524288), then
			// 75712 bytes (progress 600000), then 0 bytes; a reply of "0" sets COMPLETED.
			if ( (m_sessionID.equals("0")) && (length == 0) ) {
				if ( s_logger.isDebugEnabled() )
					s_logger.debug(DiagnosticUtil.prefixMsg("Diagnostic package uploaded " +
														"sucessfully.", m_SRNumber, 
														m_diagPkg.getName())) ;
				m_state = "COMPLETED" ;
			}
			else {
				m_state = "STARTED" ;
			}
			// Progress grows only after the server accepts the chunk, and is saved after every
			// chunk so a restart can resume from it.
			m_progress += length ;
			m_uploadState.update(m_state, m_progress) ;
			return ( true ) ;
		}
		else {
			if(s_logger.isDebugEnabled())
				s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer
					("Upload unsuccessful. Server failure code: ").append(m_response.getFailureCode()).
					append(", message: ").append(m_response.getFailureMsg()).toString(),
					m_SRNumber, m_diagPkg.getName()));
			// Returns false and leaves the failure in m_response for upload to read the failure
			// code.
			return ( false ) ;
		}
	}
}
