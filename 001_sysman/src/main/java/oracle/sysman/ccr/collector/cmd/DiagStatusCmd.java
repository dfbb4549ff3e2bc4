/*
 * Implements the "status" command for diagnostic uploads, reporting each upload request's progress
 * from its saved state file. processRequest first calls the inherited preProcessRequest and
 * initializeParams, then takes one of two paths. With both an SR number and a package name, it
 * loads that one UploadState and prints it as labelled lines. Otherwise it walks the state files
 * that a DiagState yields, for one SR or for all, and the store helpers turn each file into an
 * UploadStatus row in m_uploadStatus while widening shared column widths; printStatusTable then
 * sorts and prints the rows. m_stateFile and m_state hold the file and state being handled and
 * must be set before any print or store helper runs.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.collector.diagnosticUpload.UploaderMsgID;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

/**
 * Fields are filled during processRequest and read by the private helpers; actionTaken is only
 * ever set to true within this class.
 */
public class DiagStatusCmd extends DiagnosticCmd {
    private static Logger s_logger = Logger.getInstance(DiagStatusCmd.class);
    /**
     * Error texts come from the uploader bundle, while labels, headings and status words come from
     * s_cmdMsgBundle below.
     */
    private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.diagnosticUpload.Uploader");
    private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
    /**
     * Same word that toString returns.
     */
    public static final String COMMAND = "status";
    /**
     * The state file being handled; its parent directory name is shown as the SR number.
     */
    private File m_stateFile = null;
    /**
     * Loaded from m_stateFile; getTimeElapsed, getUploadStatus, printStatus and storeStatus all
     * read it.
     */
    private UploadState m_state = null;
    /**
     * True once a status has been printed or a row stored; when it is still false at the end, the
     * "no upload request" message is printed instead.
     */
    private boolean actionTaken = false;
    /**
     * Maps a unique key (normally the SR number) to a table row; the heading row sits under the
     * empty-string key.
     */
    private HashMap m_uploadStatus = null;
    /**
     * Table column widths start at the lengths of the localized headings set in processRequest;
     * the store helpers raise the start, submit, update, SR, package, status and elapsed widths
     * when a longer value is stored.
     */
    private int m_startTimeLen = 0;
    private int m_submitTimeLen = 0;
    private int m_updateTimeLen = 0;
    private int m_SRLen = 0;
    private int m_pkgNameLen = 0;
    private int m_restartCntLen = 0;
    private int m_statusLen = 0;
    private int m_timeElapsedLen = 0;

    /**
     * Measures from the submit time, not the start time, and returns hh:mm:ss; a ParseException is
     * thrown if a stored time does not match the pattern.
     */
    private String getTimeElapsed() throws ParseException {
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Date startDate = null;
        startDate = df.parse(this.m_state.getSubmitTime());
        Date endDate;
        // A completed upload is measured to its end time, and shows "-" when no end time was
        // recorded.
        if (this.m_state.getState().equals("COMPLETED")) {
            if (this.m_state.getEndTime() == null)
                return "-";
            endDate = df.parse(this.m_state.getEndTime());
        } else {
            // An unfinished upload is measured up to the current clock time.
            endDate = new Date();
        }

        // Example: a 3,725,000 ms difference gives 1 hour with 125,000 ms left, then 2 minutes
        // with 5,000 ms left, then 5 seconds, so the result is "01:02:05".
        long msDiff = endDate.getTime() - startDate.getTime();
        long hours = msDiff / 3600000L;
        long msFrac = msDiff % 3600000L;
        long minutes = msFrac / 60000L;
        msFrac %= 60000L;
        long secs = msFrac / 1000L;
        // The "00" pattern pads to at least two digits; hours above 99 print in full.
        NumberFormat twoDigits = new DecimalFormat("00");
        return new String(twoDigits.format(hours) + ":" + twoDigits.format(minutes) + ":" + twoDigits.format(secs));
    }

    /**
     * A completed upload shows only its state word; any other state gets a progress percentage.
     */
    private String getUploadStatus() {
        if (this.m_state.getState().equals("COMPLETED")) {
            return this.m_state.getState();
        }
        // Example: progress 1 of size 3 gives 33.333…, which "##.##" formats as "33.33", while 512
        // of 2048 gives "25". Because the division is done in double, a zero package size yields
        // an infinite or NaN value rather than an exception.
        double percentage = (double) this.m_state.getProgress() / this.m_state.getPackageSize() * 100.0;
        String numberPercentageStr = new DecimalFormat("##.##").format(percentage);
        // A STARTED upload reads "33.33% DONE"; any other state reads, for example, "<state> at
        // 33.33%".
        if (this.m_state.getState().equals("STARTED"))
            return numberPercentageStr + "% DONE";

        return this.m_state.getState() + " at " + numberPercentageStr + "%";
    }

    /**
     * Prints one labelled line per field for a single request.
     */
    private void printStatus() throws InvalidStateException {
        // Set first, so the closing "no upload request" message is suppressed even if a later line
        // throws.
        this.actionTaken = true;
        // The SR number shown is the state file's parent directory name, not the value the user
        // typed.
        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER, false, new Object[] { this.m_stateFile.getParentFile().getName() }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME, false, new Object[] { this.m_state.getPackageName() }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME, false, new Object[] { this.m_state.getStartTime() }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME, false, new Object[] { this.m_state.getSubmitTime() }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME, false, new Object[] { this.m_state.getUpdateTime() }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS, false, new Object[] { Integer.toString(this.m_state.getRestartCount()) }));

        System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS, false, new Object[] { getUploadStatus() }));
        // The elapsed time is printed last, so a bad stored time surfaces as InvalidStateException
        // only after the other lines have already been printed.
        try
        {
            System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED, false, new Object[] { getTimeElapsed() }));
        }
        catch (ParseException e)
        {
            s_logger.error(e);
            String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
            errMsg = DiagnosticUtil.prefixMsg(errMsg, new Object[] { this.m_stateFile.getParentFile().getName(), this.m_state.getPackageName() });
            throw new InvalidStateException(errMsg);
        }
    }

    /**
     * Prints each row as cells padded to the column width, with two spaces between columns.
     */
    private void printStatusTable() {
        Object[] keys = null;
        keys = this.m_uploadStatus.keySet().toArray();
        // Keys are Strings, so the empty-string heading key sorts ahead of every SR key and the
        // heading prints first.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            UploadStatus uploadStatus = (UploadStatus)this.m_uploadStatus.get(keys[i]);
            System.out.print(uploadStatus.m_SR);
            // When a value is longer than its width the loop runs zero times and no padding is
            // added.
            for (int k = 0; k < this.m_SRLen - uploadStatus.m_SR.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_pkgName);
            for (int k = 0; k < this.m_pkgNameLen - uploadStatus.m_pkgName.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_startTime);
            for (int k = 0; k < this.m_startTimeLen - uploadStatus.m_startTime.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_submitTime);
            for (int k = 0; k < this.m_submitTimeLen - uploadStatus.m_submitTime.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_updateTime);
            for (int k = 0; k < this.m_updateTimeLen - uploadStatus.m_updateTime.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_restartCnt);
            for (int k = 0; k < this.m_restartCntLen - uploadStatus.m_restartCnt.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            System.out.print(uploadStatus.m_status);
            for (int k = 0; k < this.m_statusLen - uploadStatus.m_status.length(); k++) {
                System.out.print(" ");
            }
            System.out.print("  ");

            // The last column gets no padding because nothing follows it.
            System.out.print(uploadStatus.m_timeElapsed);

            System.out.println();
        }
    }

    public int processRequest() throws InvalidQualifierException, SRFormatException, InvalidStateException, StateAccessException, NoSuchReqException
    {
        // The inherited setup must run before m_SRNumber and m_pkgName are read below.
        preProcessRequest();

        initializeParams();

        // Both values given selects the single-request path; any other combination selects the
        // table path.
        if ((this.m_SRNumber != null) && (this.m_pkgName != null)) {
            if (!isValidSRFormat(this.m_SRNumber))
            {
                String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
                errMsg = DiagnosticUtil.prefixMsg(errMsg, new Object[] { this.m_SRNumber, this.m_pkgName });
                throw new SRFormatException(errMsg);
            }
            // The state file location is derived from the SR number and package name through
            // UploadState.
            this.m_stateFile = new File(UploadState.getStateFilePath(this.m_SRNumber, this.m_pkgName));
            if (s_logger.isDebugEnabled()) {
                s_logger.debug(DiagnosticUtil.prefixMsg("Processing state file: " + this.m_stateFile.getAbsolutePath(), new Object[] { this.m_SRNumber, this.m_pkgName }));
            }
            try
            {
                // Both load failures are rethrown with a localized message that names the SR
                // number and package.
                this.m_state = new UploadState(this.m_stateFile);
            }
            catch (NoSuchReqException e) {
                if (s_logger.isDebugEnabled()) {
                    s_logger.debug(e.getMessage());
                }
                String errMsg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
                errMsg = DiagnosticUtil.prefixMsg(errMsg, new Object[] { this.m_SRNumber, this.m_pkgName });
                throw new NoSuchReqException(errMsg);
            }
            catch (InvalidStateException e) {
                if (s_logger.isDebugEnabled()) {
                    s_logger.debug(e.getMessage());
                }
                String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
                errMsg = DiagnosticUtil.prefixMsg(errMsg, new Object[] { this.m_SRNumber, this.m_pkgName });
                throw new InvalidStateException(errMsg);
            }
            printStatus();
        } else {
            // The listing path is refused with InvalidQualifierException when
            // Collector.qualifierSpecified reports false for "diagnostic".
            if (!Collector.qualifierSpecified("diagnostic")) {
                String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);
                throw new InvalidQualifierException(errMsg);
            }

            DiagState diagState = null;
            if (this.m_SRNumber != null) {
                if (!isValidSRFormat(this.m_SRNumber))
                {
                    // Only the SR number was given, so m_pkgName is null here; an empty string is
                    // set so the message prefix shows a blank package name.
                    this.m_pkgName = "";
                    String errMsg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
                    errMsg = DiagnosticUtil.prefixMsg(errMsg, new Object[] { this.m_SRNumber, this.m_pkgName });
                    throw new SRFormatException(errMsg);
                }
                // With an SR number only that SR's state files are visited, otherwise those of
                // every SR.
                diagState = new DiagState(Collector.getCCRConfigHome(), this.m_SRNumber, false);
            } else {
                diagState = new DiagState(Collector.getCCRConfigHome(), false);
            }
            // A null first file means there is nothing to list, so the code falls through to the
            // "no upload request" message.
            this.m_stateFile = diagState.getNextStateFile();

            if (this.m_stateFile != null) {
                String sr = null;
                String pkgName = null;
                String startTime = null;
                String submitTime = null;
                String updateTime = null;
                String status = null;
                String timeElapsed = null;
                String restartCnt = null;
                this.m_uploadStatus = new HashMap();

                // Each heading's length becomes the starting width of its column.
                restartCnt = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS_TOP, false);
                this.m_restartCntLen = restartCnt.length();

                pkgName = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME_TOP, false);
                this.m_pkgNameLen = pkgName.length();

                startTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME_TOP, false);
                this.m_startTimeLen = startTime.length();

                submitTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME_TOP, false);
                this.m_submitTimeLen = submitTime.length();

                updateTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME_TOP, false);
                this.m_updateTimeLen = updateTime.length();

                timeElapsed = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED_TOP, false);
                this.m_timeElapsedLen = timeElapsed.length();

                status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS_TOP, false);
                this.m_statusLen = status.length();

                sr = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER_TOP, false);
                this.m_SRLen = sr.length();

                // The heading row is stored like a data row, so printStatusTable prints it with
                // the same padding.
                this.m_uploadStatus.put("", new UploadStatus(startTime, submitTime, updateTime, sr, pkgName, restartCnt, status, timeElapsed));
                // The do-while handles the file already fetched before asking DiagState for the
                // next one.
                do
                {
                    try {
                        this.m_state = new UploadState(this.m_stateFile);
                        storeStatus();
                    } catch (InvalidStateException e) {
                        if (s_logger.isDebugEnabled()) {
                            s_logger.debug(e.getMessage());
                        }
                        storeInvalidStatus();
                    }
                    catch (StateAccessException e) {
                        if (s_logger.isDebugEnabled()) {
                            s_logger.debug(e.getMessage());
                        }
                        storeAccessDeniedStatus();
                    }
                    catch (NoSuchReqException e) {
                        if (s_logger.isDebugEnabled()) {
                            s_logger.debug(e.getMessage());
                        }
                    } 
                }
                while ((this.m_stateFile = diagState.getNextStateFile()) != null);
                // Without any stored row the map holds only the heading, so the table is skipped.
                if (this.actionTaken)
                    printStatusTable();
            }
        }
        if (!this.actionTaken) {
            System.out.println();
            System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false));
        }
        // Every path that does not throw returns 0.
        return 0;
    }

    /**
     * Adds a row for a state file that could not be accessed; only the SR, package and status
     * cells have text.
     */
    private void storeAccessDeniedStatus()
    {
        String sr = null;
        String pkgName = null;
        String startTime = null;
        String submitTime = null;
        String updateTime = null;
        String status = null;
        String restartCnt = null;

        this.actionTaken = true;

        // The package name is the file name up to its last dot, so the name must contain a dot or
        // substring throws StringIndexOutOfBoundsException.
        String pkgNameTmp = this.m_stateFile.getName().substring(0, this.m_stateFile.getName().lastIndexOf("."));
        if (s_logger.isDebugEnabled()) {
            s_logger.debug(DiagnosticUtil.prefixMsg("Handling inaccessible state: " + this.m_stateFile.getAbsolutePath(), new Object[] { this.m_stateFile.getParentFile().getName(), pkgNameTmp }));
        }

        // Blank cells do not widen their columns.
        startTime = "";
        submitTime = "";
        updateTime = "";

        sr = this.m_stateFile.getParentFile().getName();
        if (sr.length() > this.m_SRLen) {
            this.m_SRLen = sr.length();
        }
        pkgName = pkgNameTmp;
        if (pkgName.length() > this.m_pkgNameLen) {
            this.m_pkgNameLen = pkgName.length();
        }
        restartCnt = "";

        // The localized "access denied" text goes in the status column and may widen it.
        status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.ACCESS_DENIED, false);
        if (status.length() > this.m_statusLen) {
            this.m_statusLen = status.length();
        }

        storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, sr, pkgName, restartCnt, status, ""));
    }

    /**
     * Keeps rows from overwriting each other when several packages share one SR number. Example:
     * with "3-1" taken, the next row is keyed "3-10"; with both taken, the following one is keyed
     * "3-101", since each appended counter value is kept.
     */
    private void storeInHashMap(UploadStatus uploadStatus)
    {
        String sr = uploadStatus.m_SR;
        int i = 0;
        while (this.m_uploadStatus.containsKey(sr)) sr = sr + i++;
        this.m_uploadStatus.put(sr, uploadStatus);
    }

    /**
     * Adds a row for a state file that could not be read as a valid state; the layout matches
     * storeAccessDeniedStatus, and only the status text differs.
     */
    private void storeInvalidStatus() {
        String sr = null;
        String pkgName = null;
        String startTime = null;
        String submitTime = null;
        String updateTime = null;
        String status = null;
        String restartCnt = null;

        this.actionTaken = true;

        String pkgNameTmp = this.m_stateFile.getName().substring(0, this.m_stateFile.getName().lastIndexOf("."));
        if (s_logger.isDebugEnabled()) {
            s_logger.debug(DiagnosticUtil.prefixMsg("Handling invalid state file: " + this.m_stateFile.getAbsolutePath(), new Object[] { this.m_stateFile.getParentFile().getName(), pkgNameTmp }));
        }

        startTime = "";
        submitTime = "";
        updateTime = "";

        sr = this.m_stateFile.getParentFile().getName();
        if (sr.length() > this.m_SRLen) {
            this.m_SRLen = sr.length();
        }
        pkgName = pkgNameTmp;
        if (pkgName.length() > this.m_pkgNameLen) {
            this.m_pkgNameLen = pkgName.length();
        }
        restartCnt = "";

        status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.INVALID_STATE, false);
        if (status.length() > this.m_statusLen) {
            this.m_statusLen = status.length();
        }

        storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, sr, pkgName, restartCnt, status, ""));
    }

    /**
     * Builds a full row from m_state and widens each column that a value exceeds.
     */
    private void storeStatus() {
        String sr = null;
        String pkgName = null;
        String startTime = null;
        String submitTime = null;
        String updateTime = null;
        String status = null;
        String timeElapsed = null;
        String restartCnt = null;

        this.actionTaken = true;
        if (s_logger.isDebugEnabled()) {
            s_logger.debug(DiagnosticUtil.prefixMsg("Retrieving data from state file: " + this.m_stateFile.getAbsolutePath(), new Object[] { this.m_stateFile.getParentFile().getName(), this.m_state.getPackageName() }));
        }

        startTime = this.m_state.getStartTime();
        if (startTime.length() > this.m_startTimeLen) {
            this.m_startTimeLen = startTime.length();
        }
        submitTime = this.m_state.getSubmitTime();
        if (submitTime.length() > this.m_submitTimeLen) {
            this.m_submitTimeLen = submitTime.length();
        }
        updateTime = this.m_state.getUpdateTime();
        if (updateTime.length() > this.m_updateTimeLen) {
            this.m_updateTimeLen = updateTime.length();
        }
        sr = this.m_stateFile.getParentFile().getName();
        if (sr.length() > this.m_SRLen) {
            this.m_SRLen = sr.length();
        }
        pkgName = this.m_state.getPackageName();
        if (pkgName.length() > this.m_pkgNameLen) {
            this.m_pkgNameLen = pkgName.length();
        }
        // The restart count is not compared with m_restartCntLen; if it is longer than the
        // heading, printStatusTable adds no padding to that cell.
        restartCnt = Integer.toString(this.m_state.getRestartCount());

        status = getUploadStatus();
        if (status.length() > this.m_statusLen) {
            this.m_statusLen = status.length();
        }
        try
        {
            timeElapsed = getTimeElapsed();
        }
        catch (ParseException e) {
            s_logger.error(e);
            timeElapsed = "-";
        }
        if (timeElapsed.length() > this.m_timeElapsedLen) {
            this.m_timeElapsedLen = timeElapsed.length();
        }
        storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, sr, pkgName, restartCnt, status, timeElapsed));
    }

    /**
     * Returns the command word, the same as COMMAND.
     */
    public String toString() {
        return "status";
    }
}
