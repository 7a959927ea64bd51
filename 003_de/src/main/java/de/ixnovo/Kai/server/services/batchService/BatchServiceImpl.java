/*
 * Launches Spring Batch jobs for a user and keeps a parallel record of each job in the
 * application's own batchjob table, with result, protocol and error payloads stored as blobs in
 * batchjobresult. Rows in the two tables are matched through the search key
 * SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME rather than by id, and the same key finds the blob row
 * again when streaming or measuring it. Job listings merge the persisted rows with executions read
 * from the Spring Batch repository. Deletion removes both sides. Cancellation requests live only
 * in an in-memory set keyed by job execution id.
 */
package de.ixnovo.Kai.server.services.batchService;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.BatchJobResult;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.spring.SQLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.mina.util.ConcurrentHashSet;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class BatchServiceImpl extends AbstractKaiServiceImpl implements BatchService {
    /**
     * Holds the job execution ids (jeid) for which cancellation was requested. This class only
     * adds to and reads from it, never removes. Because it is not persisted, it starts empty after
     * every restart and is not shared between server instances.
     */
    private Set<Long> cancelBatchJobSet = new ConcurrentHashSet<>();

    /**
     * Used to enumerate job names, instances and executions for listing and matching, and to
     * delete executions when a job record is removed.
     */
    @Autowired
    private JobRepository jobRepository;

    /**
     * Starts every job built by the create methods. The JobExecution it returns is wrapped into a
     * BatchJob.
     */
    @Autowired
    private JobLauncher kaiJobLauncher;

    /**
     * Resolves the Job bean to launch by its bean name, either a fixed name or the jobName
     * supplied by the caller.
     */
    @Autowired
    private ApplicationContext appCtx;

    /**
     * Serializes the protocol lines and the exception data into JSON bytes before they are written
     * as blobs.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * The user argument is not used. The row is loaded purely by primary key.
     */
    @Override
    public BatchJob getBatchJobById(User user, Long id) throws ServiceException {
        return getPojoById(id, BatchJob.class);
    }

    /**
     * Finds the persisted row whose search key matches batchJob's user id, mandant, buckr, job
     * name and start time. saveBatchJob uses this to reuse an existing row's id instead of
     * inserting a duplicate.
     */
    @Override
    public BatchJob getBatchJob(User user, BatchJob batchJob) throws ServiceException {
        return SQLHelper.selectSearchKey(getSql(), batchJob, "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME");
    }

    /**
     * Returns the user's persisted jobs for the buckr, followed by repository executions that have
     * no persisted counterpart yet. The repository scan reads at most 999 instances per job name
     * (offset 0, count 999). Each execution is then filtered by the same user and buckr rules
     * before being turned into a BatchJob.
     */
    @Override
    public List<BatchJob> getBatchJobList(User user, Buchungskreis buckr) throws ServiceException {
        // alle Batch-Jobs aus unserer Datenbank nehmen
        List<BatchJob> result = new ArrayList<>(
                getAllPojos(buckr, BatchJob.class, false)
                        .stream()
                        .filter(bj -> bj.getUid().equals(user.getId()))
                        .toList()
        );
        // alle Spring-Jobs aus der Spring Batch-Repository-Datenbank nehmen
        List<BatchJob> bjList = jobRepository
                .getJobNames()
                .stream()
                .map(jobName -> jobRepository.findJobInstancesByName(jobName, 0, 999))
                .flatMap(Collection::stream)
                .map(jobInstance -> jobRepository.findJobExecutions(jobInstance))
                .flatMap(Collection::stream)
                .filter(jobExecution -> {
                    // A missing uid parameter yields null, and user.getId().equals(null) is false,
                    // so such executions are dropped.
                    if(!user.getId().equals(jobExecution.getJobParameters().getLong("uid")))
                        return false;
                    // The buckr job parameter holds the whole Buchungskreis object, as set by the
                    // create methods. An execution whose value is null is skipped on the next
                    // line.
                    Buchungskreis jpBuckr = (Buchungskreis) jobExecution.getJobParameters().getParameter("buckr").getValue();
                    if(jpBuckr == null)
                        return false;
                    // Both mandant and buckr must match. A job under a different buckr of the same
                    // mandant is excluded.
                    if(!buckr.getMandant().equals(jpBuckr.getMandant()))
                        return false;
                    if(!buckr.getBuckr().equals(jpBuckr.getBuckr()))
                        return false;
                    return true;
                })
                .map(BatchJob::new)
                // nur die übernehmen, die noch nicht in der Db enthalten sind
                .filter(bj -> !result.contains(bj))
                .toList();

        // Executions already in result, as decided by BatchJob.equals in the preceding filter, are
        // left out. The combined list therefore has database rows first, then executions that
        // exist only in the repository.
        result.addAll(bjList);
        return result;
    }

    /**
     * Writes one blob column of an existing batchjobresult row, matched by batchJobResult's id.
     * That id must already be set, or the update matches no row. The column name is concatenated
     * into the SQL, and this class only passes the fixed names result, protocol and error.
     */
    private void streamToDb(BatchJobResult batchJobResult, String column, InputStream is, long len) throws Throwable {
        // The connection comes from the SQL helper and is handed back in the outer finally, even
        // when preparing or executing the statement fails.
        Connection con = getSql().getConnection();
        try {
            PreparedStatement ps = con.prepareStatement("update batchjobresult set " + column + "=? where id=?");
            try {
                // A null stream or a length of zero or less stores SQL NULL rather than an empty
                // blob. getBatchJobBlobSize later reports such a column as 0.
                if(is == null || len <=0 )
                    ps.setNull(1, Types.BLOB);
                else
                    ps.setBinaryStream(1, is, len);
                ps.setLong(2, batchJobResult.getId());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } finally {
            getSql().releaseConnection(con);
        }
    }

    /**
     * Creates or updates the job row and its result row, then stores the optional result, protocol
     * and error blobs. A failure while storing a blob does not abort the method. It is converted
     * into the error, and the job row is still saved with exit code FAILED. The method returns the
     * same batchJob instance after updating it.
     */
    @Override
    @Transactional
    public BatchJob saveBatchJob(User user, BatchJob batchJob, Object result, List<String> protocol, Throwable error) throws ServiceException {
        // A batchJob without an id may still exist in the database, for example when it was built
        // from a repository execution. Adopting the found id makes the final step an update
        // instead of a second insert.
        if(batchJob.getId() == null) {
            BatchJob oldBatchJob = getBatchJob(user, batchJob);
            if(oldBatchJob != null)
                batchJob.setId(oldBatchJob.getId());
        }
        // The result row is built from the job, so it carries the same key fields that link the
        // two tables.
        BatchJobResult batchJobResult = new BatchJobResult(batchJob);
        // No job row exists yet, so a fresh result row is inserted. The later streamToDb calls
        // update it by the id that this insert leaves on batchJobResult.
        if(batchJob.getId() == null) {
            SQLHelper.insert(getSql(), batchJobResult);
        } else {
            try {
                // The job row already exists, so its result row is looked up by the shared search
                // key. If none is found, batchJobResult's id stays null and the blob updates match
                // nothing.
                ResultSet rs = SQLHelper.selectAll(getSql(),
                        "select id from batchjobresult where " + SQLHelper.createSearchKeyWhereString(BatchJobResult.class, null, "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME", "="),
                        Arrays.asList(SQLHelper.getSearchKeyParameter(batchJobResult, null, "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME", "=")));
                try {
                    if(rs.next()) {
                        batchJobResult.setId(rs.getLong(1));
                    }
                } finally {
                    getSql().close(rs);
                }

            } catch (SQLException e) {
                throw new ServiceException(e);
            }
        }

        // A Path result is streamed from the file using the file's length. Its content type cannot
        // be derived here, so the caller must have set resulttype beforehand.
        if(result instanceof Path) {
            try {
                // This ServiceException is caught by the catch below and becomes the job's error
                // like any other storage failure.
                if(batchJob.getResulttype() == null)
                    throw new ServiceException("BatchJob: ResultType nicht spezifiziert.");
                File inFile = ((Path) result).toFile();
                try(InputStream is = new FileInputStream(inFile)) {
                    streamToDb(batchJobResult, "result", is, inFile.length());
                }
            } catch(Throwable t) {
                // Any failure, including the one thrown above, clears resulttype and replaces the
                // error passed in by the caller.
                batchJob.setResulttype(null);
                error = t;
            }
        } else if(result instanceof String) {
            // getBytes() uses the platform default charset. The byte count, not the string length,
            // is passed as the blob length.
            byte[] bytes = ((String) result).getBytes();
            try (ByteArrayInputStream in = new ByteArrayInputStream(bytes)) {
                streamToDb(batchJobResult, "result", in, bytes.length);
                // resulttype is only set after the write succeeded, so a failed write leaves it
                // cleared by the catch.
                batchJob.setResulttype("text/plain");
            } catch(Throwable t) {
                batchJob.setResulttype(null);
                error = t;
            }
        }

        // The protocol is stored as one JSON array of strings. A null or empty list writes nothing
        // and leaves hasprotocol unchanged.
        if(protocol != null && protocol.size() > 0) {
            try {
                byte[] b = objectMapper.writer().writeValueAsBytes(protocol);
                try (InputStream is = new ByteArrayInputStream(b)) {
                    streamToDb(batchJobResult, "protocol", is, b.length);
                }
                batchJob.setHasprotocol(true);
            } catch(Throwable t) {
                // A protocol write failure also clears resulttype, even if the result blob was
                // stored successfully.
                batchJob.setResulttype(null);
                error = t;
            }
        }
        // From here on the error may be the caller's or one raised while storing blobs above.
        // Either way the job is marked FAILED with the error's message.
        if(error != null) {
            batchJob.setExitmessage(error.getMessage());
            batchJob.setExitcode(ExitStatus.FAILED.getExitCode());
            // A ServiceException with exception data stores that data as JSON in the error column
            // and sets haserror. If the data is empty, only the exit message and exit code record
            // the failure.
            if(error instanceof ServiceException) {
                ServiceException se = (ServiceException) error;
                Collection<ServiceException.ExceptionData> ed = se.getExceptionData();
                if(!ed.isEmpty()) {
                    batchJob.setHaserror(true);
                    try {
                        byte[] b = objectMapper.writer().writeValueAsBytes(ed);
                        try (InputStream is = new ByteArrayInputStream(b)) {
                            streamToDb(batchJobResult, "error", is, b.length);
                        }
                    } catch (Throwable t) {
                        // A failure while storing the error data is only logged. It does not
                        // change the exit code or message already set.
                        B2Protocol.getInstance().error(t);
                    }
                }
            } else {
                // Fehler-Stacktrace in die Datenbank packen
                try (ByteArrayOutputStream out = new ByteArrayOutputStream();
                     PrintStream writer = new PrintStream(out)) {
                    // Any other throwable has its full stack trace written into the result column.
                    // This overwrites a result stored earlier in this call, and resulttype becomes
                    // text/plain so the trace can be streamed as text.
                    error.printStackTrace(writer);
                    try(ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray())) {
                        streamToDb(batchJobResult, "result", in, out.size());
                        batchJob.setResulttype("text/plain");
                    }
                } catch (Throwable t) {
                    // As above, a failure to store the stack trace is only logged.
                    B2Protocol.getInstance().error(t);
                }
            }
        }

        // zu lange Exit-Meldungen protokollieren und auf 2500 Zeichen kürzen
        if(batchJob.getExitmessage() != null && batchJob.getExitmessage().length() > 2500) {
            // The full message is logged before truncation, so the cut-off part can still be found
            // in the log.
            B2Protocol.getInstance().severe("BatchJob.getExitMessage() zu lang (" + batchJob.getExitmessage().length() + ":");
            B2Protocol.getInstance().severe(batchJob.getExitmessage());
            // Keeps characters 0 to 2499. A 3000-character message, for example, is stored as its
            // first 2500 characters.
            batchJob.setExitmessage(batchJob.getExitmessage().substring(0,2500));
        }

        // The id is either the caller's, the one adopted from the search-key lookup, or null for a
        // new job.
        if(batchJob.getId() == null)
            SQLHelper.insert(getSql(), batchJob);
        else
            SQLHelper.updatePrimaryKey(getSql(), batchJob);

        return batchJob;
    }

    /**
     * Finds repository executions belonging to the persisted batchJob, matched on uid, mandant,
     * buckr and start time. A null user disables the uid check, which deleteAllBatchJobs relies on
     * to match jobs of every user. The job name is not compared, so executions of different jobs
     * started in the same second under the same buckr all match.
     */
    private List<JobExecution> getJobExecutionList(User user, BatchJob batchJob) {
        return jobRepository
                .getJobNames()
                .stream()
                .map(jobName -> jobRepository.findJobInstancesByName(jobName, 0, 999))
                .flatMap(Collection::stream)
                .map(jobInstance -> jobRepository.findJobExecutions(jobInstance))
                .flatMap(Collection::stream)
                .filter(jobExecution -> {
                    // user.getId() is compared with the uid parameter, the same value the create
                    // methods store under that name.
                    if(user != null && !user.getId().equals(jobExecution.getJobParameters().getLong("uid")))
                        return false;
                    Buchungskreis jpBuckr = (Buchungskreis) jobExecution.getJobParameters().getParameter("buckr").getValue();
                    if(jpBuckr == null)
                        return false;
                    if(!batchJob.getMandant().equals(jpBuckr.getMandant()))
                        return false;
                    if(!batchJob.getBuckr().equals(jpBuckr.getBuckr()))
                        return false;
                    // The repository start time is converted to a Timestamp so it can be compared
                    // in epoch milliseconds with the stored starttime.
                    Timestamp ts = Timestamp.valueOf(jobExecution.getStartTime());
                    // ts.setNanos(0) => alle Nanosekunden-Teile abschneiden
                    // dann stimmt der Vergleich mit unserem Timestamp aus der Datenbank
                    ts.setNanos(0);
                    // Example: an execution started at 12:00:00.750 becomes 12:00:00.000 after
                    // setNanos(0), so it equals a stored starttime of 12:00:00 whose milliseconds
                    // are zero. A stored starttime with non-zero milliseconds would never match.
                    if(batchJob.getStarttime().getTime() != ts.getTime())
                        return false;
                    return true;
                })
                .toList();
    }

    /**
     * Löscht den Job aus unserer Datenbank und aus der Spring Batch-Datenbank, falls noch vorhanden.
     */
    @Override
    @Transactional
    public Boolean deleteBatchJob(User user, BatchJob batchJob) throws ServiceException {
        // zuerst die Spring Batch-Einträge löschen
        getJobExecutionList(user, batchJob)
                .forEach(je -> jobRepository.deleteJobExecution(je));
        // Matching repository executions were already deleted above, even if no job row exists.
        // The result row is only removed when a job row was actually deleted, and it is found by
        // the shared search key.
        if(SQLHelper.deletePrimaryKey(getSql(), batchJob) > 0) {
            SQLHelper.deleteSearchKey(getSql(), new BatchJobResult(batchJob), "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME");
            return true;
        }
        return false;
    }

    /**
     * Removes finished jobs of all users whose end time is strictly before deleteBefore, then
     * their orphaned result rows, then their repository executions. Returns the number of job rows
     * selected for deletion.
     */
    @Override
    @Transactional
    public Integer deleteAllBatchJobs(Date deleteBefore) throws ServiceException {
        // Loads every batchjob row across all users and mandants, and the date filter is applied
        // in memory.
        List<BatchJob> batchJobList = SQLHelper.selectAll(getSql(), BatchJob.class);
        batchJobList = batchJobList.stream()
                // nur beendete Einträge löschen, die älter als das Datum sind
                .filter(bj -> (bj.getEndtime() != null) && (bj.getEndtime().before(deleteBefore)))
                .toList();
        // A non-null return from batchDelete is treated as failure and aborts with a
        // ServiceException before any result rows or executions are touched.
        if(SQLHelper.batchDelete(getSql(), batchJobList) != null)
            throw new ServiceException("Fehler beim Löschen veralteter BatchJobs.");
        // Alle BatchJobResult löschen, von denen die BatchJob nicht mehr existieren
        SQLHelper.executeUpdate(getSql(), "delete bjr from batchjobresult bjr left join batchjob bj on bj.userid=bjr.userid and bj.mandant=bjr.mandant and bj.jobname=bjr.jobname and bj.starttime=bjr.starttime where bj.id is null", null);
        // nun die Spring-Batch-Einträge löschen
        batchJobList.forEach(bj -> {
            // A null user matches executions of any user for each deleted job.
            getJobExecutionList(null, bj)
                    .forEach(je -> jobRepository.deleteJobExecution(je));
        });
        return batchJobList.size();
    }

    /**
     * Only records the request in memory. It returns false when the same jeid was already flagged,
     * and the user argument is not used.
     */
    @Override
    @Transactional
    public Boolean cancelBatchJob(User user, BatchJob batchJob) throws ServiceException {
        return cancelBatchJobSet.add(batchJob.getJeid());
    }

    /**
     * Reflects only requests made through cancelBatchJob in this running instance.
     */
    @Override
    public Boolean isBatchJobCancelled(Long jeid) {
        return cancelBatchJobSet.contains(jeid);
    }

    /**
     * Copies the named blob column of the first result row that matches batchJob's search key into
     * out. If no row matches, nothing is written. out is left open for the caller.
     */
    private void streamBatchJobBlob(User user, BatchJob batchJob, OutputStream out, String column) throws ServiceException {
        try {
            ResultSet rs = SQLHelper.selectAllSearchKeyResultSet(getSql(), new BatchJobResult(batchJob), "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME");
            try {
                if (rs.next()) {
                    Blob blob = rs.getBlob(column);
                    try (InputStream in = blob.getBinaryStream()) {
                        // transferTo copies the whole stream in chunks without buffering the
                        // entire blob in memory.
                        in.transferTo(out);
                    }
                }
            } finally {
                getSql().close(rs);
            }
        } catch (SQLException | IOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Returns the stored byte length of the named blob column, so a caller can announce the size
     * before streaming.
     */
    private Integer getBatchJobBlobSize(User user, BatchJob batchJob, String column) throws ServiceException {
        BatchJobResult search = new BatchJobResult(batchJob);
        try {
            String select = "select ";
            // The length function is chosen by database type: len for MSSql, length for any other
            // database.
            if(getSql().getDataBaseType().equals("MSSql"))
                select += " len(" + column +")";
            else
                select += " length(" + column +")";
            ResultSet rs = SQLHelper.selectAll(getSql(),
                    select + " from batchjobresult where " + SQLHelper.createSearchKeyWhereString(BatchJobResult.class, null, "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME", "="),
                    Arrays.asList(SQLHelper.getSearchKeyParameter(search, null, "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME", "=")));
            try {
                if(rs.next()) {
                    // JDBC getInt returns 0 for SQL NULL, so a NULL column reports 0, just as a
                    // missing row does on the else branch.
                    return rs.getInt(1);
                } else
                    return 0;
            } finally {
                getSql().close(rs);
            }

        } catch (SQLException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Streams the result column, which holds either the job's output or a stored stack trace.
     */
    @Override
    public void streamBatchJobResult(User user, BatchJob batchJob, OutputStream out) throws ServiceException {
        streamBatchJobBlob(user, batchJob, out, "result");
    }

    @Override
    public Integer getBatchJobResultSize(User user, BatchJob batchJob) throws ServiceException {
        return getBatchJobBlobSize(user, batchJob, "result");
    }

    @Override
    public void streamBatchJobProtocol(User user, BatchJob batchJob, OutputStream out) throws ServiceException {
        streamBatchJobBlob(user, batchJob, out, "protocol");
    }

    @Override
    public Integer getBatchJobProtocolSize(User user, BatchJob batchJob) throws ServiceException {
        return getBatchJobBlobSize(user, batchJob, "protocol");
    }

    @Override
    public void streamBatchJobError(User user, BatchJob batchJob, OutputStream out) throws ServiceException {
        streamBatchJobBlob(user, batchJob, out, "error");
    }

    @Override
    public Integer getBatchJobErrorSize(User user, BatchJob batchJob) throws ServiceException {
        return getBatchJobBlobSize(user, batchJob, "error");
    }

    /**
     * Launches the job bean named jobName with a common set of parameters. guid, uid, zeitstempel
     * and resulttype are added as identifying, while user, buckr and parameter are not. Because
     * zeitstempel carries the current milliseconds, each call normally creates a new job instance.
     * Launch exceptions are logged and turned into a null return. A missing bean name is not among
     * the caught exceptions.
     */
    @Override
    public BatchJob createJob(User user, String jobName, String guid, Buchungskreis buckr, String parameter, String resultType) throws ServiceException {
        try {
            JobParametersBuilder builder = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addString("parameter", parameter, false)
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    ;
            // resulttype is only added when given. Adding it with the default builder settings
            // makes it part of the instance identity.
            if(resultType != null)
                builder.addString("resulttype", resultType);

            JobParameters jobParameters = builder.toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean(jobName, Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException | JobRestartException | JobInstanceAlreadyCompleteException | JobParametersInvalidException e) {
            // Callers receive null instead of an exception when the launch is rejected, so they
            // must check for null.
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    /**
     * Print job for inventory data. The caller's Suchkriterium is changed in place, because it
     * receives the user's userid before being stored as a parameter. The buckr is resolved from
     * the criterion's mandant and buckr, and getBatchJobList later filters on it. The result type
     * is a Word document.
     */
    @Override
    public BatchJob createInventarPrintJob(User user, String guid, Long dtid, Suchkriterium suchkriterium, String[] order) throws ServiceException {

        suchkriterium.setUserid(user.getUserid());
        try {
            // Resolving the full Buchungskreis here stores the same object type that
            // getBatchJobList and getJobExecutionList cast the buckr parameter to.
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addLong("dtid", dtid)
                    .addJobParameter("suchkriterium", suchkriterium, Suchkriterium.class, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            // The bean name is fixed. Launch exceptions are logged and produce a null return, as
            // in createJob.
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("inventarPrintJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    /**
     * Same structure as the inventory print job, without dtid. The rubriken are added as a
     * parameter and the result type is a spreadsheet.
     */
    @Override
    public BatchJob createInventarExportJob(User user, String guid, Suchkriterium suchkriterium, String[] rubriken, String[] order) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        try {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("suchkriterium", suchkriterium, Suchkriterium.class, false)
                    .addJobParameter("rubriken", rubriken == null ? new String[0] : rubriken, String[].class, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("inventarExportJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createInventarReorgJob(User user, String guid, Suchkriterium suchkriterium, String[] order) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        try {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("suchkriterium", suchkriterium, Suchkriterium.class, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("inventarReorgJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createMusterExportJob(User user, String guid, Suchkriterium suchkriterium, String[] rubriken, String[] order) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        try {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("suchkriterium", suchkriterium, Suchkriterium.class, false)
                    .addJobParameter("rubriken", rubriken == null ? new String[0] : rubriken, String[].class, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("musterExportJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createMusterReorgJob(User user, String guid, Suchkriterium suchkriterium, String[] order) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        try {
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, suchkriterium.getMandant(), suchkriterium.getBuckr());
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("suchkriterium", suchkriterium, Suchkriterium.class, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("musterReorgJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createAnlagenPrintJob(User user, String guid, Buchungskreis buckr, Long dtid, String suchkriterium, String[] order) throws ServiceException {
        try {
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addLong("dtid", dtid)
                    .addString("suchkriterium", suchkriterium, false)
                    .addJobParameter("order", Arrays.asList(order), List.class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("anlagenPrintJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createWartungspaketExportJob(User user, String guid, Wartungspaket wartungspaket) throws ServiceException {
        try {
            // The buckr is always the package mandant's buckr 0000, so these jobs appear in job
            // lists only under that buckr.
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, wartungspaket.getMandant(), "0000");
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("wartungspaket", wartungspaket, Wartungspaket.class, false)
                    .addString("resulttype", "")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("wartungspaketExportJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createWartungspaketImportJob(User user, String guid, Wartungspaket wartungspaket) throws ServiceException {
        try {
            // Resolved from the target mandant rather than the package's own mandant, so the
            // import job is listed under the target mandant's buckr 0000.
            Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, wartungspaket.getTargetMandant(), "0000");
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("wartungspaket", wartungspaket, Wartungspaket.class, false)
                    .addString("resulttype", "")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean("wartungspaketImportJob", Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createExportJob(User user, String jobName, String guid, Buchungskreis buckr, Long[] svid) throws ServiceException {
        try {
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("svid", svid, Long[].class, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean(jobName, Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createImportJob(User user, String jobName, String guid, Buchungskreis buckr, ImportMode mode, String importTempFileName) throws ServiceException {
        try {
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("mode", mode, ImportMode.class, false)
                    .addString("importTempFileName", importTempFileName, false)
                    .addString("resulttype", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean(jobName, Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

    @Override
    public BatchJob createPrintJob(User user, String jobName, String guid, Buchungskreis buckr, Long[] svid, Boolean extended, Boolean mitInfo) throws ServiceException {
        try {
            JobParameters jobParameters = new JobParametersBuilder()
                    .addString("guid", Optional.ofNullable(guid).orElse(""))
                    .addLong("uid", user.getId())
                    .addJobParameter("user", user, User.class, false)
                    .addJobParameter("buckr", buckr, Buchungskreis.class, false)
                    .addJobParameter("svid", svid, Long[].class, false)
                    .addLong("extended", Boolean.TRUE.equals(extended) ? 1L:0L)
                    .addLong("mitInfo", Boolean.TRUE.equals(mitInfo) ? 1L:0L)
                    .addString("resulttype", "application/pdf")
                    .addLong("zeitstempel", System.currentTimeMillis(), true)
                    .toJobParameters();
            return new BatchJob(kaiJobLauncher.run(appCtx.getBean(jobName, Job.class), jobParameters));
        } catch (JobExecutionAlreadyRunningException
                | JobRestartException | JobInstanceAlreadyCompleteException |
                JobParametersInvalidException e) {
            B2Protocol.getInstance().error(e);
            return null;
        }
    }

}
