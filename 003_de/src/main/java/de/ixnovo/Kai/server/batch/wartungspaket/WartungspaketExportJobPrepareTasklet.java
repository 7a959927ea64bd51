/*
 * Prepares a maintenance package export. It stamps the wartungspaket parameter with version,
 * creator, creation time and target mandant, derives the zip filename from these, and creates a
 * temporary working directory containing an output directory of the same name. Both paths go into
 * the job execution context as "tmpDir" and "targetDir". The export step writes into targetDir,
 * and the cleanup step deletes tmpDir with everything inside it.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class WartungspaketExportJobPrepareTasklet implements Tasklet {

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();

        // Header
        wp.setVersion("02.03" + Methods.getImplVersion());
        wp.setUserid(user.getUserid());
        wp.setCreationtime(new Timestamp(System.currentTimeMillis()));
        // The target mandant comes from the Buchungskreis parameter. The later steps use it for
        // the journal, the zip folder and the package index.
        wp.setTargetMandant(buckr.getMandant());

        // Filename
        StringBuilder sb = new StringBuilder();
        sb
                .append("Kai").append("-").append("02.03").append("_")
                .append(wp.getUserid()).append("_")
                .append(new SimpleDateFormat("yyyyMMdd'-'HHmmss").format(wp.getCreationtime().getTime())).append("_")
                .append(wp.getTargetMandant())
                .append("_SPS.zip");
        // For user "abc" and mandant "M1", the name reads
        // Kai-02.03_abc_<yyyyMMdd-HHmmss>_M1_SPS.zip, with the creation time filled in.
        wp.setFilename(sb.toString());

        // Ausgabeverzeichnisse anlegen...
        String targetDirName = wp.getFilename().substring(0, wp.getFilename().length() - 4);
        // The "-" separates the name from the random suffix that the system adds to the temporary
        // directory.
        Path tmpDir = Files.createTempDirectory(targetDirName + "-");
        Path targetDir = Files.createDirectories(Paths.get(tmpDir.toString(), targetDirName));

        contribution.getStepExecution().getJobExecution().getExecutionContext().put("tmpDir", tmpDir.toString());
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("targetDir", targetDir.toString());

        return RepeatStatus.FINISHED;
    }
}
