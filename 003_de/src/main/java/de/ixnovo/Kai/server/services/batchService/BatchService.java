/*
 * Declares the contract for the batch job lifecycle: creating jobs, saving and reading them,
 * cancelling and deleting them, and streaming a job's stored result, protocol and error content
 * into a caller-supplied OutputStream. Each streamed kind has a matching size getter returning
 * Integer. Job creation comes in a generic form, in per-task factories that name a tableau, and in
 * forms that take explicit ids.
 */
package de.ixnovo.Kai.server.services.batchService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public interface BatchService {
	public BatchJob getBatchJob(User user, BatchJob batchJob) throws ServiceException;
	public BatchJob getBatchJobById(User user, Long batchJobId) throws ServiceException;
	public List<BatchJob> getBatchJobList(User user, Buchungskreis buckr) throws ServiceException;
	/**
	 * Besides the job itself, the save takes a free-form job parameter, the protocol lines and a
	 * Throwable, so one call can store a job's parameters, log and failure together.
	 */
	public BatchJob saveBatchJob(User user, BatchJob batchJob, Object jobParam, List<String> protocol, Throwable error) throws ServiceException;
	public Boolean deleteBatchJob(User user, BatchJob batchJob) throws ServiceException;
	/**
	 * Deletes by cut-off date instead of per job; it takes no User and returns an Integer rather
	 * than the Boolean of the single delete.
	 */
	public Integer deleteAllBatchJobs(Date toDate) throws ServiceException;
	public Boolean cancelBatchJob(User user, BatchJob batchJob) throws ServiceException;
	/**
	 * Each stream method writes into the given OutputStream, and its size getter below reports the
	 * size of the same content.
	 */
	public void streamBatchJobResult(User user, BatchJob batchJob, OutputStream os) throws ServiceException;
	public Integer getBatchJobResultSize(User user, BatchJob batchJob) throws ServiceException;
	public void streamBatchJobProtocol(User user, BatchJob batchJob, OutputStream os) throws ServiceException;
	public Integer getBatchJobProtocolSize(User user, BatchJob batchJob) throws ServiceException;
	public void streamBatchJobError(User user, BatchJob batchJob, OutputStream os) throws ServiceException;
	public Integer getBatchJobErrorSize(User user, BatchJob batchJob) throws ServiceException;
	/**
	 * Takes only the job id, needs no User and declares no checked exception.
	 */
	public Boolean isBatchJobCancelled(Long batchJobId);
	
	/**
	 * The generic factory names the job class as a String and supplies a title; the factories
	 * after it fix the task and instead take a tableau name, search criteria and extra field or
	 * sort lists.
	 */
	public BatchJob createJob(User user, String userId, String applid, Buchungskreis buckr, String batchJobClass, String title) throws ServiceException;
	public BatchJob createInventarPrintJob(User user, String tableau, Long fileId, Suchkriterium searchCriteria, String[] additionalFields) throws ServiceException;
	public BatchJob createInventarExportJob(User user, String tableau, Suchkriterium searchCriteria, String[] additionalFields, String[] sortOrder) throws ServiceException;
	public BatchJob createInventarReorgJob(User user, String tableau, Suchkriterium criteria, String[] additionalFields) throws ServiceException;
	public BatchJob createMusterExportJob(User user, String tableau, Suchkriterium searchCriteria, String[] additionalFields, String[] sortOrder) throws ServiceException;
	public BatchJob createMusterReorgJob(User user, String tableau, Suchkriterium criteria, String[] additionalFields) throws ServiceException;
	public BatchJob createAnlagenPrintJob(User user, String tableau, Buchungskreis buckr, Long anlagId, String name, String[] additionalFields) throws ServiceException;
	public BatchJob createWartungspaketExportJob(User user, String tableau, Wartungspaket wartungspaket) throws ServiceException;
	public BatchJob createWartungspaketImportJob(User user, String tableau, Wartungspaket wartungspaket) throws ServiceException;
	
	
	/**
	 * These creators take the target user id explicitly and select records through a Long array of
	 * ids.
	 */
	public BatchJob createExportJob(User user, String userId, String fileId, Buchungskreis buckr, Long[] ids) throws ServiceException;
	public BatchJob createImportJob(User user, String userId, String applid, Buchungskreis buckr, ImportMode mode, String filename) throws ServiceException;
	public BatchJob createPrintJob(User user, String userId, String fileId, Buchungskreis buckr, Long[] ids, Boolean includeHeader, Boolean includeDetail) throws ServiceException;
	
}
