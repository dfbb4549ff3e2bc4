package oracle.sysman.ccr.collector.cmd;

/**
 * This class holds one row of the status table: the texts shown for one upload.
 */
class UploadStatus
{
   String m_startTime = null;
   String m_submitTime = null;
   String m_updateTime = null;
   String m_SR = null;
   String m_pkgName = null;
   String m_restartCnt = null;
   String m_status = null;
   String m_timeElapsed = null;

   /**
    * This constructor creates a row of the status table.
    */
   UploadStatus(String startTime, String submitTime, String updateTime, String sr, String pkgName,
                String restartCnt, String status, String timeElapsed)
   {
      m_startTime = startTime;
      m_submitTime = submitTime;
      m_updateTime = updateTime;
      m_SR = sr;
      m_pkgName = pkgName;
      m_restartCnt = restartCnt;
      m_status = status;
      m_timeElapsed = timeElapsed;
   }
}
