package oracle.sysman.ccr.collector.diagnosticUpload;

import com.sun.net.ssl.internal.www.protocol.https.BASE64Encoder;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.DiagnosticRequest;

/**
 * A public class that represents the XML document of a diagnostic
 * chunk upload request.
 * Also see, DiagnosticRequest.
 */
public class UploadRequest extends DiagnosticRequest {
    private static Logger           s_logger = Logger.getInstance(UploadRequest.class);
    private static MessageBundle    s_msgBundle = MessageBundle.getInstance(
                                "oracle.sysman.ccr.collector.diagnosticUpload.Uploader");

    private StringBuffer            m_xmlRequestBuffer = null;
    /**
     * One encoder instance is shared by every UploadRequest.
     */
    private static BASE64Encoder    encoder = new BASE64Encoder();
    private static final  String    VERSION = "1.0.0.0.0";

    /**
     * Constructs an empty upload request.
     */
    public UploadRequest()  
    {
        // Preallocates 524288 = 512 * 1024 characters. The buffer grows only when a request is
        // longer than that.
        m_xmlRequestBuffer = new StringBuffer (524288);
    }

    /** 
     * Encode the data using Base64Encoder interface
     * @return string object of the encoded data
     */
    private  String encodeData(byte[] data, int length) {
        byte[] tempData;
        // The encoder encodes the whole array, so a partly filled buffer is trimmed to length
        // first. A 1000-byte buffer holding 300 valid bytes becomes a 300-byte copy. length must
        // not exceed data.length, or arraycopy throws.
        if(data.length != length){
            tempData = new byte[length];
            System.arraycopy(data, 0, tempData, 0, length);
            return encoder.encode(tempData);
        }
        else{
            return encoder.encode(data);
        }
    }

    /** 
     * 1. Writes the XML header with the version and session timeout
     * 2. Encodes the data and wraps it in a Chunk element with its size
     *    and offset.
     * @param  data               raw data
     * @param  length             raw data length
     * @param  sessionTimeout     session time out specific to OMS
     * @param  offsetToBeUploaded the offset of the data in the file
     * 
     */
    public void prepareUploadRequest(byte[] data, int length, long offsetToBeUploaded, 
            int sessionTimeout) {

        //Clear all
        m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());

        // Insert the head
        m_xmlRequestBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
        // Each call first empties the buffer, so one instance can be reused per chunk, and
        // toString() returns only the latest request.
        m_xmlRequestBuffer.append("<UploadRequest VERSION=\"" + VERSION + "\" SESSIONTIMEOUT=\"" + sessionTimeout + "\">");
        
        
        // Encodes the data, 
        String encodedData = encodeData(data, length); 
        
        // Append the chunk
        m_xmlRequestBuffer.append("<Chunk SIZE=\"" + length + "\" OFFSET=\"" + offsetToBeUploaded + "\">");
        // SIZE in the Chunk element is the raw byte count, not the length of this Base64 text.
        m_xmlRequestBuffer.append(encodedData);
        m_xmlRequestBuffer.append("</Chunk></UploadRequest>");

    }

    /**
     * Returns the upload request as a string
     *
     * @return The upload request as a string.
     */
    public String toString() {
        return m_xmlRequestBuffer.toString();
    }

}
