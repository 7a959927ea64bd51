/*
 * Provides the REST endpoints for batch jobs: listing them, starting jobs of each kind, streaming
 * a job's result, protocol and error output, reporting the sizes of those outputs, deleting and
 * cancelling jobs, and reading or changing the purge settings. Most handlers first resolve a
 * Buchungskreis from the `bid` id through the Mandanten service and then hand the authenticated
 * user and the request values to the batch service. The streaming handlers only build response
 * headers; the service call runs later, inside a StreamingResponseBody callback that writes to the
 * response stream. The two purge fields start from configuration, and setJobSettings overwrites
 * them.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.JobConst;
import de.ixnovo.Kai.server.converter.StringToWartungspaketConverter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * batch job related REST functions.
 */
@RestController
@RequestMapping(value = "${api.base.path}/batch")
public class BatchController extends AbstractKaiControllerImpl {

    @Autowired
    private ServiceProvider serviceProvider;

    @Autowired
    private StringToWartungspaketConverter converter;

    /**
     * Purge age in milliseconds. The default 604800000 equals 7 × 86,400,000, which is seven days.
     * setJobSettings overwrites this field at runtime, and the new value is shared by every later
     * request to this controller.
     */
    @Value("${batchjob.purge.maxage:604800000}")
    private long batchJobPurgeMaxAge;

    @Value("${batchjob.purge.schedule:@daily}")
    private String batchJobPurgeSchedule;

    @GetMapping(value = "/getBatchJobList")
    public List<BatchJob> getBatchJobList(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        // `bid` is an unannotated request parameter, so it can be null when the client omits it.
        // Mandanten service resolves it for this user before the job list is read for that
        // Buchungskreis.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getBatchService().getBatchJobList(user, buckr);
    }

    @GetMapping(value = "/getBatchJobResult")
    public ResponseEntity<StreamingResponseBody> getBatchJobResult(@AuthenticationPrincipal User user, BatchJob batchJob) throws ServiceException {
        // A job with no result type has nothing to download. The handler then returns no entity,
        // so no headers are set and nothing is streamed.
        if (batchJob.getResulttype() == null || batchJob.getResulttype().isBlank()) {
            return null;
        }

        // The stored result type must be a valid media type string. Spring's parser throws on
        // malformed input, and CustomExceptionHandler turns that into a 500 response.
        MediaType mediaType = MediaType.parseMediaType(batchJob.getResulttype());

        String prefix = batchJob.getFilenameprefix();
        if (prefix == null || prefix.isEmpty()) {
            // The filename prefix falls back first to the JobConst mapping for the job name, then
            // to the raw job name when no mapping exists.
            prefix = JobConst.JOBNAME_PREFIX_MAPPING.getOrDefault(batchJob.getJobname(), batchJob.getJobname());
        }
        String owner = batchJob.getOwner();
        if (owner == null || owner.isEmpty()) {
            // The owner is resolved in order: the stored owner, then a lookup of the user id by
            // the job's uid, then the requesting user's own id. The download filename therefore
            // always has an owner part.
            owner = serviceProvider.getUserService().getUseridById(user, batchJob.getUid());
        }
        if (owner == null || owner.isEmpty()) {
            owner = user.getUserid();
        }
        // Result types with no mapping get an empty suffix, so the filename then has no extension.
        String suffix = JobConst.RESULTTYPE_SUFFIX_MAPPING.getOrDefault(batchJob.getResulttype(), "");
        StringBuilder filename = new StringBuilder();
        // Builds "prefix-mandant-buckr-owner-yyyyMMdd-HHmmss" followed by the suffix. The
        // timestamp comes from the job's end time, so that value must be set or this line throws.
        // A new SimpleDateFormat is created on each call, and no formatter is shared between
        // requests.
        filename.append(prefix)
                .append("-").append(batchJob.getMandant())
                .append("-").append(batchJob.getBuckr())
                .append("-").append(owner)
                .append("-").append(new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(batchJob.getEndtime().getTime())))
                .append(suffix);

        // Headers are fixed here, before any data is written. A failure inside the callback can
        // therefore no longer change the status or content type that were already chosen.
        return ResponseEntity.ok()
                .contentType(mediaType)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + filename)
                .body(
                        out -> {
                            try {
                                // Runs after the handler has returned, when Spring writes the
                                // body. The batch service writes the result bytes directly into
                                // `out`.
                                serviceProvider.getBatchService().streamBatchJobResult(user, batchJob, out);
                            } catch (Exception e) {
                                // Checked exceptions cannot leave the callback. The exception is
                                // passed to B2Protocol's error method, and whatever that returns
                                // is wrapped in a RuntimeException.
                                throw new RuntimeException(B2Protocol.getInstance().error(e));
                            } finally {
                                // Closes the stream in every case, whether the service finished
                                // writing or failed.
                                out.close();
                            }
                        });
    }

    @GetMapping(value = "/getBatchJobResultSize")
    public Integer getBatchJobResultSize(@AuthenticationPrincipal User user, Long bjid) throws ServiceException {
        // Only the id comes from the client. The job is loaded through the service before its
        // result size is asked for.
        BatchJob batchJob = serviceProvider.getBatchService().getBatchJobById(user, bjid);
        return serviceProvider.getBatchService().getBatchJobResultSize(user, batchJob);
    }

    @GetMapping(value = "/getBatchJobProtocol")
    public ResponseEntity<StreamingResponseBody> getBatchJobProtocol(@AuthenticationPrincipal User user, BatchJob batchJob) throws ServiceException {
        // The protocol is sent as JSON with a bare "attachment" disposition and no filename.
        // Unlike the result download, there is no null check, so a stream is always attempted.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment")
                .body(
                        out -> {
                            try {
                                serviceProvider.getBatchService().streamBatchJobProtocol(user, batchJob, out);
                            } catch (Exception e) {
                                throw new RuntimeException(B2Protocol.getInstance().error(e));
                            } finally {
                                out.close();
                            }
                        });
    }

    @GetMapping(value = "/getBatchJobProtocolSize")
    public Integer getBatchJobProtocolSize(@AuthenticationPrincipal User user, Long bjid) throws ServiceException {
        BatchJob batchJob = serviceProvider.getBatchService().getBatchJobById(user, bjid);
        return serviceProvider.getBatchService().getBatchJobProtocolSize(user, batchJob);
    }

    @GetMapping(value = "/getBatchJobError")
    public ResponseEntity<StreamingResponseBody> getBatchJobError(@AuthenticationPrincipal User user, BatchJob batchJob) throws ServiceException {
        // Same pattern as the protocol download, but calls the error stream of the batch service.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment")
                .body(
                        out -> {
                            try {
                                serviceProvider.getBatchService().streamBatchJobError(user, batchJob, out);
                            } catch (Exception e) {
                                throw new RuntimeException(B2Protocol.getInstance().error(e));
                            } finally {
                                out.close();
                            }
                        });
    }

    @GetMapping(value = "/getBatchJobErrorSize")
    public Integer getBatchJobErrorSize(@AuthenticationPrincipal User user, Long bjid) throws ServiceException {
        BatchJob batchJob = serviceProvider.getBatchService().getBatchJobById(user, bjid);
        return serviceProvider.getBatchService().getBatchJobErrorSize(user, batchJob);
    }

    @DeleteMapping(value = "/deleteBatchJob")
    public void deleteBatchJob(@AuthenticationPrincipal User user, BatchJob batchJob) throws ServiceException {
        serviceProvider.getBatchService().deleteBatchJob(user, batchJob);
    }

    @PostMapping(value = "/cancelBatchJob")
    public Boolean cancelBatchJob(@AuthenticationPrincipal User user, @RequestBody BatchJob batchJob) throws ServiceException {
        return serviceProvider.getBatchService().cancelBatchJob(user, batchJob);
    }

    @GetMapping(value = "/getJobSettings")
    public Map<String, Object> getJobSettings() throws ServiceException {
        Map<String, Object> result = new HashMap<>();
        // Converts milliseconds to whole days by integer division by 86,400,000. For example, the
        // default 604800000 gives 7, and any remainder below a full day is dropped.
        result.put("maxAge", batchJobPurgeMaxAge / (24 * 60 * 60 * 1000));
        result.put("schedule", batchJobPurgeSchedule);
        return result;
    }

    @PostMapping(value = "/setJobSettings")
    public void setJobSettings(@AuthenticationPrincipal User user, @RequestBody Map<String, String> params) throws ServiceException {
        // Missing keys fall back to 7 days and "@daily", which match the field defaults.
        String maxAge = params.getOrDefault("maxAge", "7");
        String schedule = params.getOrDefault("schedule", "@daily");
        // Long.valueOf throws NumberFormatException on non-numeric text, and in that case nothing
        // is stored. The long operand keeps the product in long range: 7 gives 604,800,000.
        long maxAgeMillis = Long.valueOf(maxAge) * (24 * 60 * 60 * 1000);
        // Writes the new values through B2Parameter first, then updates this controller's fields.
        // A later getJobSettings then reports the values that were just set.
        B2Parameter.getInstance().setProperty("batchjob.purge.maxage", maxAgeMillis);
        B2Parameter.getInstance().setProperty("batchjob.purge.schedule", schedule);
        batchJobPurgeMaxAge = maxAgeMillis;
        batchJobPurgeSchedule = schedule;
    }

    @GetMapping(value = "/purgeOldJobs")
    public Integer purgeOldJobs(
            @AuthenticationPrincipal User user,
            Integer maxage
    ) throws ServiceException {
        // `maxage` is in days, and the 24L literal makes the multiplication long. For example, 30
        // days gives 2,592,000,000 ms, which is above the int range. A missing `maxage` fails on
        // unboxing before the service is called. The service receives the cutoff of now minus that
        // age and returns an Integer.
        return serviceProvider.getBatchService().deleteAllBatchJobs(new Date(System.currentTimeMillis() - maxage * (24L * 60 * 60 * 1000)));
    }

    @GetMapping(value = "/startJob")
    public BatchJob startJob(
            @AuthenticationPrincipal User user,
            String jobname,
            String guid,
            Long bid,
            String params,
            @RequestParam(required = false) String resultType
    ) throws ServiceException, JsonMappingException, JsonProcessingException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        // The Jackson exceptions declared on this handler pass through from createJob to the
        // exception handler.
        return serviceProvider.getBatchService().createJob(user, jobname, guid, buckr, params, resultType);
    }

    @GetMapping(value = "/startInventarPrintJob")
    public BatchJob startInventarPrintJob(
            @AuthenticationPrincipal User user,
            String guid,
            Long dtid,
            Suchkriterium suchkriterium,
            String[] order
    ) throws ServiceException {
        // Replaces any user id the client placed in the search criteria with the authenticated
        // user's id before the job is created.
        suchkriterium.setUserid(user.getUserid());
        return serviceProvider.getBatchService().createInventarPrintJob(user, guid, dtid, suchkriterium, order);
    }

    @GetMapping(value = "/startInventarExportJob")
    public BatchJob startInventarExportJob(
            @AuthenticationPrincipal User user,
            String guid,
            Suchkriterium suchkriterium,
            String[] rubriken,
            String[] order
    ) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        return serviceProvider.getBatchService().createInventarExportJob(user, guid, suchkriterium, rubriken, order);
    }

    @GetMapping(value = "/startInventarReorgJob")
    public BatchJob startInventarReorgJob(@AuthenticationPrincipal User user, String guid, Suchkriterium suchkriterium) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        // A reorg job is always ordered by "nummer"; the client cannot choose a sort order here.
        return serviceProvider.getBatchService().createInventarReorgJob(user, guid, suchkriterium, new String[]{"nummer"});
    }

    @GetMapping(value = "/startMusterExportJob")
    public BatchJob startMusterExportJob(
            @AuthenticationPrincipal User user,
            String guid,
            Suchkriterium suchkriterium,
            String[] rubriken,
            String[] order
    ) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        return serviceProvider.getBatchService().createMusterExportJob(user, guid, suchkriterium, rubriken, order);
    }

    @GetMapping(value = "/startMusterReorgJob")
    public BatchJob startMusterReorgJob(@AuthenticationPrincipal User user, String guid, Suchkriterium suchkriterium) throws ServiceException {
        suchkriterium.setUserid(user.getUserid());
        return serviceProvider.getBatchService().createMusterReorgJob(user, guid, suchkriterium, new String[]{"nummer"});
    }

    @GetMapping(value = "/startAnlagenPrintJob")
    public BatchJob startAnlagenPrintJob(
            @AuthenticationPrincipal User user,
            String guid,
            Long bid,
            Long dtid, String suchkriterium, String[] order) throws ServiceException, JsonProcessingException {
        // The search criteria arrive here as a raw String, not a bound Suchkriterium, and are
        // forwarded unchanged together with the resolved Buchungskreis.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        return serviceProvider.getBatchService().createAnlagenPrintJob(user, guid, buckr, dtid, suchkriterium, order);
    }

    @GetMapping(value = "/startWartungspaketExportJob")
    public BatchJob startWartungspaketExportJob(@AuthenticationPrincipal User user, String guid, String wartungspaket) throws ServiceException {
        // The injected converter turns the request string into the object the service expects
        // before the export job is created.
        return serviceProvider.getBatchService().createWartungspaketExportJob(user, guid, converter.convert(wartungspaket));
    }

    @GetMapping(value = "/startWartungspaketImportJob")
    public BatchJob startWartungspaketImportJob(@AuthenticationPrincipal User user, String guid, String wartungspaket) throws ServiceException {
        // Same conversion as the export handler, but creates an import job from the converted
        // value.
        return serviceProvider.getBatchService().createWartungspaketImportJob(user, guid, converter.convert(wartungspaket));
    }


    @GetMapping(value = "/startExportJob")
    public BatchJob startExportJob(
            @AuthenticationPrincipal User user,
            String jobname,
            String guid,
            Long bid,
            Long[] svid
    ) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        // When no svid values are sent, a single-element array holding 0 is passed, so the service
        // never receives null here.
        return serviceProvider.getBatchService().createExportJob(user, jobname, guid, buckr, svid == null ? new Long[]{0L} : svid);
    }

    @PostMapping(value = "/startImportJob")
    public BatchJob startImportJob(
            @AuthenticationPrincipal User user,
            @RequestPart("jobname") String jobname,
            @RequestPart("guid") String guid,
            @RequestPart("mode") String c_mode,
            @RequestPart("bid") String bid,
            @RequestPart("file") MultipartFile file
    ) throws NumberFormatException, ServiceException, IOException {
        // All multipart parts arrive as strings, so bid is parsed here and throws
        // NumberFormatException if it is not numeric. This happens before the temp file exists, so
        // a failure leaves no file behind.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, Long.valueOf(bid));
        // The temp file gets the prefix "KAI" and, with a null suffix, the default ".tmp" suffix.
        Path importTempFile = Files.createTempFile("KAI", null);
        try {
            file.transferTo(importTempFile);
            // The mode is an ordinal index into ImportMode.values(). For example, "0" selects the
            // first constant, and an out-of-range index throws inside the try block. On success,
            // the temp file is not deleted here; the job receives its path.
            return serviceProvider.getBatchService().createImportJob(user, jobname, guid, buckr, ImportMode.values()[Integer.valueOf(c_mode)], importTempFile.toString());
        } catch (Exception e) {
            // Removes the temp file after any failure in the transfer or in job creation, then
            // rethrows the original exception.
            Files.deleteIfExists(importTempFile);
            throw e;
        }
    }

    @GetMapping(value = "/startPrintJob")
    public BatchJob startPrintJob(
            @AuthenticationPrincipal User user,
            String jobname,
            String guid,
            Long bid,
            Long[] svid,
            Boolean extended,
            Boolean mitInfo
    ) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
        // Unlike startExportJob, svid and both flags are passed through unchanged, including null
        // when the client omits them.
        return serviceProvider.getBatchService().createPrintJob(user, jobname, guid, buckr, svid, extended, mitInfo);
    }
}
