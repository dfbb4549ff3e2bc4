package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.FileSpec;

/**
   Contains the results of collecting information from a target.
 */
public class CollectionResultList extends HashMap implements Serializable
{
  /**
   * Keep this fixed so .ser files written earlier can still be read by inflate. Changing it makes
   * their deserialization fail.
   */
  private static final long serialVersionUID = 3757688827981178926L;

  /**
   * The map maps reference GUIDs to CollectionResult objects. The target is serialized together
   * with it.
   */
  private Target m_targetInstance = null;
  private String m_strCollectionName = null;
  private String m_strMetadataVersion = null;
  /**
   * Written to the .ser file, so a list restored by inflate keeps the time it was created.
   */
  private Date m_dateCollection = new Date();
  
  private static final String SERIALIZED_EXTENSION = ".ser";
  /**
   * Pattern "yyyy-MM-dd HH:mm:ss" with no zone. getCollectionTSwTZ appends the target's time zone
   * after a space.
   */
  private static final transient SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  /**
   Constructor.
   */
  public CollectionResultList(
      Target targetInstance,
      String strCollectionName,
      String strMetadataVersion)
  {
    super();
    m_targetInstance = targetInstance;
    m_strCollectionName = strCollectionName;
    m_strMetadataVersion = strMetadataVersion;
  }

  /**
    Have this class write itself out to the specified directory.
   
   @param strDirectory Directory to write the object to.
   @throws IOException 
   @throws FileNotFoundException 
   */
  void deflate(String strDirectory)
    throws FileNotFoundException, IOException
  {
    FileOutputStream out = null;
    // The file is <directory>/<GUID>-<collection name>.ser. An existing file of that name is
    // overwritten.
    File fileOutput = 
      new File(
          FileSpec.catfile(new String[] {
              strDirectory,
              getSerializedObjectFilename(m_targetInstance, m_strCollectionName)
              })
          );

    try
    {
      out = new FileOutputStream(fileOutput);
      // The whole map is written, including the Target, so every stored value must be
      // serializable.
      new ObjectOutputStream(out).writeObject(this);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e) { }
      }
    }
  }

  /**
   Returns the collection name.
   
   @return The collection name.
   */
  public String getCollectionName()
  {
    return (m_strCollectionName);
  }
  
  /**
   Returns the collection timestamp followed by the target's time zone.
   */
  public String getCollectionTSwTZ()
  {
    String strCollectionTime = s_dateFormat.format(this.getCollectionTimestamp());
    
    return strCollectionTime+" "+m_targetInstance.getTimeZone();
  }

  /**
   Returns the collection time stamp.
   
   @return The collection date
   */
  public Date getCollectionTimestamp()
  {
    Date collectionTimestamp = null;
    
    // OCheck and ADR info collections ignore the target's timestamp override
    if ((!CollectionResult.s_isOCheckCollection) && (!CollectionResult.s_isAdrInfoCollection)) {
      collectionTimestamp = this.m_targetInstance.getCollectionTimestampOverride();
    }
    
    // Otherwise use the time this result list was created
    if (collectionTimestamp == null) {
      collectionTimestamp = m_dateCollection;
    }
    
    return (collectionTimestamp);
  }

  /**
   Returns the metadata version.

   @return The metadata version of the collection.
   */
  public String getMetadataVersion()
  {
    return (m_strMetadataVersion);
  }
  
  /**
   The name of a serialized object just not including the .ser portion.
   
   @return The name of the serialized object file.
   */
  public String getObjectBaseFilename()
  {
    return (getObjectBaseFilename(m_targetInstance, m_strCollectionName));
  }
  
  /**
   The name of a serialized object just not including the .ser portion.

   @param target Target whose GUID is used.
   @param strCollectionName Name of the collection.
   */
  public static String getObjectBaseFilename(
      Target target, String strCollectionName)
  {
    StringBuffer sbName = new StringBuffer();
    
    // For example, GUID "1A2B" and collection "host" give "1A2B-host". getSerializedObjectFilename
    // then appends ".ser".
    sbName.append(target.getGUID());
    sbName.append("-");
    sbName.append(strCollectionName);
    
    return (sbName.toString());
  }
  
  public String getObjectBaseSubDir()
  {
    return (getObjectBaseSubDir(m_targetInstance.getGUID()));
  }
  
  /**
   Divides the the guid base 16 by the prime number base 10 and returns
   the reminder.
   
   @param strMD5
   @return String
   */
  public static String getObjectBaseSubDir(String strMD5)
  {
    // The GUID is parsed as hexadecimal, so a non-hex string throws NumberFormatException. For an
    // unsigned GUID the result is one of "0" to "10". For example, hex "1A" is 26, and 26 mod 11
    // gives "4".
    BigInteger guid = new BigInteger(strMD5, 16);
    BigInteger prime = new BigInteger("11");
    return (guid.remainder(prime).toString());
  }
  
  /**
   Returns the collection result for a given reference GUID.
   
   @param strReferenceGUID Reference GUID of result.
   @return The CollectionResult.
   */
  public CollectionResult getResult(String strReferenceGUID)
  {
    return ((CollectionResult) get(strReferenceGUID));
  }

  /**
    Returns serialized filename for a collection result.
   
   @param target Target of the collection.
   @param strCollectionName Collection name.
   @return Serialized file name.
   */
  public static String getSerializedObjectFilename(
      Target target, String strCollectionName)
  {
    return (getObjectBaseFilename(target, strCollectionName) +
            SERIALIZED_EXTENSION);
  }

  /**
   Gets address of the target instance.
   
   @return Target instance or null for none.
   */
  public Target getTargetInstance()
  {
    return (m_targetInstance);
  }
  
  /**
    Inflate a previously serialized CollectionResultList given filename and
    path.
   
   @param strFilename Name of the file including path to inflate.
   @return The CollectionResultList.
   @throws FileNotFoundException
   @throws IOException
   @throws ClassNotFoundException
   */
  public static CollectionResultList inflate(String strFilename) 
    throws FileNotFoundException, IOException, ClassNotFoundException
  {
    CollectionResultList crlDeserialized = null;
    FileInputStream      in             = null;
    
    try
    {
      File fileInput = new File(strFilename);
      in = new FileInputStream(fileInput);
      // Throws ClassCastException if the file holds some other serialized type.
      crlDeserialized = (CollectionResultList) new ObjectInputStream(in).readObject();
    }
    catch (StreamCorruptedException e)
    {
      // Corrupt or unexpected stream content returns null after printing the trace, so callers
      // must handle a null result. Other IO and class errors propagate.
      e.printStackTrace();
    }
    catch (OptionalDataException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e) { }
      }
    }
    
    return (crlDeserialized);
  }
  
  /**
   Sets the metadata version number for the collection result list.
   
   @param strMetadataVersion Metadata version number.
   */
  public void setMetadataVersion(String strMetadataVersion)
  {
    m_strMetadataVersion = strMetadataVersion;
  }
}
