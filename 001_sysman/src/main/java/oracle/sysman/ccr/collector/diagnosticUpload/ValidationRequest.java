package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.DiagnosticRequest;
import oracle.sysman.ccr.util.SecurePrompter;
import oracle.sysman.ccr.util.Utils;

/**
 * Builds the ML_CRD XML request holding a user name and password. These come from a CRD file when
 * the nointeractive qualifier is given, and from the console otherwise.
 */
public class ValidationRequest extends DiagnosticRequest {

	private PrintStream m_stdout;
	private StringBuffer m_xmlRequestBuffer;

	private static final String DEFAULT_VERSION = "1.0";

	private static Logger s_logger = Logger.getInstance(ValidationRequest.class);
	private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);

	public ValidationRequest() {
		// Autoflush on System.out, so println output appears at once.
		m_stdout = new PrintStream(System.out, true);
		m_xmlRequestBuffer = new StringBuffer(1024);
	}

	/**
	 * After close the buffer is null, so any later prepareValidationRequest or toString call
	 * throws NullPointerException.
	 */
	public void close() {
		m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());
		m_xmlRequestBuffer = null;
	}

	/**
	 * Prepares a new reqeust
	 * 
	 * @param commandArgs
	 *          input from the user
	 * @throws CredentialsNotFoundException
	 * @throws InvalidCredentialsException
	 * @throws NotSupportedException
	 */
	public void prepareValidationRequest(String commandArgs) throws CredentialsNotFoundException,
			InvalidCredentialsException, NotSupportedException {
		String metalinkUser = null, xmlVersion = null;
		Properties credentialsInfo = null;
		String encryptedPswd = null, encryptSeed = null, encryptedUserName = null;
		char[] metalinkPswd = null;

		// Clear any earlier request so that repeated calls do not append a second document.
		m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());

		// obtain the credentials, either from the crd file or interactively
		if (Collector.qualifierSpecified("nointeractive") == true) {
			if (s_logger.isDebugEnabled() == true) {
				s_logger.debug("nointeractive qualifier specified. Loading CRD file.");
			}
			String crdFile = DiagnosticCmd.getCRDFilePath(commandArgs);
			// read the properties from the crd file
			credentialsInfo = Utils.getCredInfo(crdFile);
			xmlVersion = credentialsInfo.getProperty("CRD_VERSION");
			// A CRD file without CRD_VERSION is treated as version "1.0".
			if (xmlVersion == null) {
				xmlVersion = ValidationRequest.DEFAULT_VERSION;
			}
			encryptedUserName = credentialsInfo.getProperty("METALINK_USER");
			encryptedPswd = credentialsInfo.getProperty("METALINK_PSWD");
			encryptSeed = credentialsInfo.getProperty("CRYPT_SEED");

			if (s_logger.isDebugEnabled() == true) {
				s_logger.debug("Credentials information loaded.");
				// Only the still-encrypted user name is logged, and the password never is.
				s_logger.debug("user name: " + encryptedUserName + ", version: " + xmlVersion);
			}

			// make sure the params are not null
			if ((encryptedUserName == null) || (encryptedPswd == null) || (encryptSeed == null)) {
				// All three properties are required, and a missing one fails before any decryption
				// is tried.
				throw new InvalidCredentialsException("Invalid credentials information.");
			}
			else {
				try {
					metalinkUser = new String(Utils.decryptValue(encryptedUserName, encryptSeed));
					metalinkPswd = Utils.decryptValue(encryptedPswd, encryptSeed);
				} catch (ArrayIndexOutOfBoundsException e) {
					// Only ArrayIndexOutOfBoundsException from decryption is turned into
					// InvalidCredentialsException. Any other exception passes through unchanged.
					throw new InvalidCredentialsException(
							"Error occurred while de-obfuscating credentials information. "
									+ "Please make sure the obfuscated information is correctly provided.");
				}
			}
		}
		else {
			// The interactive path always sends DEFAULT_VERSION.
			xmlVersion = ValidationRequest.DEFAULT_VERSION;
			// obtain the credentials from standard input
			try {
				// force a new line
				m_stdout.println();
				metalinkUser = promptForInput(s_msgBundle.getMessage(
						UploaderMsgID.ML_USERNAME_PROMPT, false));
				// get the input password from stdin
				// mask the password on console
				metalinkPswd = SecurePrompter.readResponse(s_msgBundle.getMessage(
						UploaderMsgID.ML_PASSWORD_PROMPT, false));
			} catch (IOException e) {
				// An IOException from either prompt surfaces as CredentialsNotFoundException.
				throw new CredentialsNotFoundException("Could not obtain credentials information.", e);
			}
		}

		if (s_logger.isDebugEnabled() == true) {
			s_logger.debug("Credentials information obtained and validated. "
					+ "Preparing validation request XML.");
		}

		// prepare the XML reqeust; a "]]>" inside the values is split so it cannot end the CDATA section
		m_xmlRequestBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
		m_xmlRequestBuffer.append("<ML_CRD VERSION=\"" + xmlVersion + "\">");
		m_xmlRequestBuffer.append("<METALINK_USER>");
		// For example, "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
		m_xmlRequestBuffer.append("<![CDATA[" + metalinkUser.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		m_xmlRequestBuffer.append("</METALINK_USER>");
		m_xmlRequestBuffer.append("<METALINK_PSWD>");
		m_xmlRequestBuffer.append("<![CDATA[" + new String(metalinkPswd).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		m_xmlRequestBuffer.append("</METALINK_PSWD>");
		m_xmlRequestBuffer.append("</ML_CRD>");
	} // prepareValidationRequest

	/**
	 * Builds a fresh reader over System.in on each call and drops leading and trailing blanks from
	 * the typed line. At the end of the input it throws an IOException.
	 */
	String promptForInput(String prompt) throws IOException {
		// stdin
		InputStreamReader is = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(is);

		m_stdout.print(prompt);
		// print does not end the line, so autoflush would not fire. Flush so the prompt shows
		// before the read blocks.
		m_stdout.flush();

		String line = br.readLine();
		if (line == null)
			throw new IOException("No response was given.");
		return (line.trim());
	}

	/**
	 * Returns the XML from the last prepareValidationRequest call, or an empty string if none has
	 * run.
	 */
	public String toString() {
		return m_xmlRequestBuffer.toString();
	}
}
