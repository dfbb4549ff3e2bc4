package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.util.Utils;

/**
 * Represents the Diagnostic Package as a file in the local filesystem.
 */
public class DiagPackage
{
    private static Logger           s_logger = Logger.getInstance(DiagPackage.class);
    private static MessageBundle    s_msgBundle = MessageBundle.getInstance(
                                "oracle.sysman.ccr.collector.diagnosticUpload.Uploader");

    private String                  m_name = null;
    /**
     * Stays -1 only if the constructor failed before measuring the file.
     */
    private long                    m_size = -1;
    private String                  m_digest = null;

    /**
     * Opened by the constructor and held until close(). Every readChunk call advances this one
     * sequential stream.
     */
    private FileInputStream         m_pkgStream = null;

    /**
     * Creates a DiagPackage instance based on the provided <code>fileName</code>.
     * It is expected that a DiagPackage instance will be closed using
     * <code>close</code> once reading from it is complete.
     *
     * @param   fileName    Name of the file containing diagnotic package
     */
    public DiagPackage(String fileName)
        throws InvalidPackageException, PackageNotFoundException,
                PackageAccessException, InternalException
    {
        try
        {
            File pkgFile = new File(fileName);

            m_name = pkgFile.getAbsolutePath();
            m_size = pkgFile.length();
            // File.length() is 0 for a missing file as well, so exists() separates an empty
            // package from a missing one. A missing file is reported later, when the file is
            // digested or opened.
            if (pkgFile.exists() && (0 == m_size))
            {
                String errMsg = s_msgBundle.getMessage(
                            UploaderMsgID.PACKAGE_SIZE_IS_ZERO, false);
                throw new InvalidPackageException(prefixMsg(errMsg, m_name));
            }
            // The digest covers the file as it was at construction, before any reading through
            // m_pkgStream.
            m_digest = Utils.getDigest(pkgFile);
            if (s_logger.isEnabledFor(Logger.DEBUG))
                s_logger.debug(prefixMsg("Size: " + m_size +
                        " bytes, Digest: " + m_digest, m_name));
            // Opened last, so a failure in the size or digest steps leaves no stream open.
            m_pkgStream = new FileInputStream(pkgFile); 
        }
        catch (FileNotFoundException fnfe)
        {
            String errMsg = s_msgBundle.getMessage(
                        UploaderMsgID.PACKAGE_FILE_NOT_FOUND, false);
            // This catch must come before IOException, because FileNotFoundException is its
            // subclass.
            throw new PackageNotFoundException(prefixMsg(errMsg, m_name), fnfe);
        }
        catch (IOException ioe)
        {
            String errMsg = s_msgBundle.getMessage(
                        UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false);
            throw new PackageAccessException(prefixMsg(errMsg, m_name), ioe);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            String errMsg = s_msgBundle.getMessage(
                        UploaderMsgID.INTERNAL_ERROR, false,
                        new Object[] { nsae.getMessage() });
            throw new InternalException(prefixMsg(errMsg, m_name));
        }
    }

    /**
     * Closes this DiagPackage instance.
     */
    public void close()
    {
        try {
            // Errors on close are dropped, so close() can run in cleanup paths without throwing.
            if (null != m_pkgStream)
                m_pkgStream.close();
        } catch (IOException ioe) {}
    }

    /**
     * Returns this package's digest, or <code>null</code> if not available.
     *
     * @return this package's digest, or <code>null</code> if not available
     */
    public String getDigest()
    {
        return m_digest;
    }

    /**
     * Returns this package's name.
     *
     * @return this package's name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Returns this package's size in bytes.
     *
     * @return this package's size in bytes
     */
    public long getSize()
    {
        return m_size;
    }

    /**
     * Prefixes a message with a file name
     */
    public static String prefixMsg(String msg, String fileName)
    {
        String prefix = "[FILE: " + fileName + "] - ";
        return new StringBuffer(prefix).append(msg).toString();
    }

    /**
     * Reads the diagnotic package, starting from <code>offset</code> bytes,
     * into <code>bytes</code> array, until either 'bytes.length' bytes have
     * been placed into the <code>bytes</code> array, or end of stream reached,
     * or <code>bytes.length</code> is zero.
     *
     * @param   offset  offset of bytes to begin reading into the provided buffer.
     * @param   bytes   output buffer
     *
     * @return  total number of bytes read into the buffer, or <code>-1</code>
     *          if there is no more data because the end of the file has been
     *          reached, or <code>0</code> if<code>bytes.length</code> is zero.
     *
     * @throws  PackageAccessException
     * @throws  PackageModifiedException
     */
    public int readChunk(long offset, byte[] bytes)
            throws PackageAccessException, PackageModifiedException
    {
        return readChunk(offset, bytes, 0, bytes.length);
    }

    /**
     * Reads the diagnotic package, starting from <code>offset</code> bytes,
     * into the provided buffer.
     * Up to 'len' bytes of data, starting at byte 'off', will be read into
     * <code>bytes</code> array. The number of bytes actually read,
     * which is less than or equal to 'len', is returned as an integer.
     * This method blocks until input data is available, 'len' is zero,
     * end of file has been reached, or an exception is thrown.
     *
     * @param   offset  offset of bytes to begin reading into the provided buffer.
     * @param   bytes   output buffer
     * @param   off     offset in bytes array to begin reading.
     * @param   len     upto this many bytes to be read.
     *
     * @return  total number of bytes read into the buffer, or <code>-1</code>
     *          if there is no more data because the end of the file has been
     *          reached, or <code>0</code> if <code>len</code> is zero.
     *
     * @throws  PackageAccessException
     * @throws  PackageModifiedException
     * @see     java.io.FileInputStream#read(byte[], int, int)
     */
    public int readChunk(long offset, byte[] bytes, int off, int len)
            throws PackageAccessException, PackageModifiedException
    {
        //  skip first
        if (0 != offset)
        {
            long skipCnt = 0;
            try {
                // Skipping reads forward from the stream's current position, not from the start of
                // the file. For example, after 1024 bytes have been read, offset 1024 starts the
                // next read at byte 2048. A -1 here means fewer bytes remained than expected,
                // which is reported as a changed package.
                if (skip(offset) == -1)
                {
                    String errMsg = s_msgBundle.getMessage(
                                UploaderMsgID.PACKAGE_MODIFIED_ERR, false);
                    throw new PackageModifiedException(
                                prefixMsg(errMsg, m_name));
                }
            }
            catch (IOException ioe)
            {
                String errMsg = s_msgBundle.getMessage(
                                UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false);
                throw new PackageAccessException(
                                prefixMsg(errMsg, m_name));
            }
        }

        int readCount = -1;
        try
        {
            // This may return fewer than len bytes, and -1 at end of file. The value is passed
            // back unchanged.
            readCount = m_pkgStream.read(bytes, off, len);
        }
        catch (IOException ioe)
        {
            String errMsg = s_msgBundle.getMessage(
                        UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false);
            throw new PackageAccessException(prefixMsg(errMsg, m_name));
        }
        return readCount;
    }

    /**
     * Reads the diagnotic package into <code>bytes</code> array, until either
     * 'bytes.length' bytes have been placed into the <code>bytes</code> array,
     * or end of stream reached, or <code>bytes.length</code> is zero.
     *
     * @param   bytes   output buffer
     *
     * @return  total number of bytes read into the buffer, or <code>-1</code>
     *          if there is no more data because the end of the file has been
     *          reached, or <code>0</code> if<code>bytes.length</code> is zero.
     *
     * @throws  PackageAccessException
     * @throws  PackageModifiedException
     */
    public int readChunk(byte[] bytes)
            throws PackageAccessException, PackageModifiedException
    {
        return readChunk(0, bytes, 0, bytes.length);
    }

    /**
     * Reads the diagnotic package into the provided buffer.
     * Up to 'len' bytes of data, starting at byte 'off', will be read into
     * <code>bytes</code> array. The number of bytes actually read,
     * which is less than or equal to 'len', is returned as an integer.
     * This method blocks until input data is available, 'len' is zero,
     * end of file has been reached, or an exception is thrown.
     *
     * @param   bytes   output buffer
     * @param   off     offset in bytes array to begin reading.
     * @param   len     upto this many bytes to be read.
     *
     * @return  total number of bytes read into the buffer, or <code>-1</code>
     *          if there is no more data because the end of the file has been
     *          reached, or <code>0</code> if <code>len</code> is zero.
     *
     * @throws  PackageAccessException
     * @throws  PackageModifiedException
     * @see     java.io.FileInputStream#read(byte[], int, int)
     */
    public int readChunk(byte[] bytes, int off, int len)
            throws PackageAccessException, PackageModifiedException
    {
        return readChunk(0, bytes, off, len);
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from the input stream.
     *
     * @param   n   the number of bytes to be skipped.
     *
     * @return  the number of bytes skipped, or <code>-1</code> if fewer
     *          than <code>n</code> bytes could be read.
     *
     * @throws IOException
     *
     * @see     java.io.InputStream#skip
    */
    private long skip(long n) throws IOException
    {
        if (s_logger.isDebugEnabled())
            s_logger.debug(prefixMsg("Skipping " + n + " bytes.", m_name));

        // Discards n bytes by reading them in 1024-byte blocks and then the remainder. For n =
        // 2500: two full blocks, then 452 bytes.
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        long underRead, nread, total = 0, i = 0, rem = n / bufSize;
        for (; i < rem; i++) {
            // Any short read makes total fall below n, and the final check then returns -1.
            if ((nread = m_pkgStream.read(buf)) == -1)
                return -1;
            total += nread;
        }
        // When n is a multiple of 1024 this reads 0 bytes and gets 0, not -1, so an exact multiple
        // still succeeds.
        if ((nread = m_pkgStream.read(buf, 0, (int)(n % bufSize))) != -1)
            if ((underRead = nread + total) == n)
                return underRead;
        return -1;
    }

    public String toString()
    {
        return new String("Name: " + m_name + ", Size: " + m_size  + ", Digest: " + m_digest);
    }
}
