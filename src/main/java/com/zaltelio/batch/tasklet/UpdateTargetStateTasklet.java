/*
 * Closes a send target and then removes what belonged to it. It sets the target's schedule status
 * to "40" for the target id from the job parameters and the job id from the job execution context,
 * which an earlier step must have stored. Cleanup runs only when that update changes at least one
 * row. It deletes the push target rows, the configured data file, and each entry in the temporary
 * directory, then the directory itself.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * 
 * Description : Update target status to close<br/>
 *
 *
 */
public class UpdateTargetStateTasklet implements Tasklet{
	private static Logger logger = LoggerFactory.getLogger(UpdateTargetStateTasklet.class);
	private String targetDataFile;
	private String updateTargetSchedule;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String tmpTargetFileDirPath;

	private String deletePushTarget;
	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

		Long targetId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.TARGET_ID);
		// Read from the job execution context, not the job parameters. Without an earlier put
		// under JOB_ID this read fails.
		Long jobId = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().getLong(JobParamConstrants.JOB_ID);
		// The status is bound first, then the job id, then the target id.
		int updateCnt = jdbcTemplate.update(updateTargetSchedule, new Object[]{"40", jobId, targetId});

		// Zero updated rows means the target was not matched, and then no rows or files are
		// removed.
		if(updateCnt>0){
			// Delete the push target rows of this target, then its data file and temporary files
			jdbcTemplate.update(deletePushTarget, targetId);
			
			File file = new File(targetDataFile);
			// The boolean returned by delete is ignored, so a file that cannot be removed stays
			// without an error.
			if(file.exists()){file.delete();}

			// An empty or null path skips temporary-file cleanup entirely.
			if(!StringUtils.isEmpty(tmpTargetFileDirPath)){
				logger.debug("tmpTargetFileDirPath :"+tmpTargetFileDirPath);
				File tmpTargetFileDir = new File(tmpTargetFileDirPath);
				if(tmpTargetFileDir.exists() && tmpTargetFileDir.isDirectory()){
					String[] tmpTargetFiles = tmpTargetFileDir.list();
					// Removes only the directory's direct entries. File.delete fails on a
					// non-empty subdirectory, and then the directory delete below also fails
					// silently.
					for(String fileName : tmpTargetFiles){
						File tmpTragetFile = new File(tmpTargetFileDirPath+"/"+fileName);
						if(tmpTragetFile.exists()){
							tmpTragetFile.delete();
						}
					}
					tmpTargetFileDir.delete();
				}
			}

		}
		return RepeatStatus.FINISHED;
	}
	public void setTmpTargetFileDirPath(String tmpTargetFileDirPath) {
		this.tmpTargetFileDirPath = tmpTargetFileDirPath;
	}

	public void setTargetDataFile(String targetDataFile) {
		this.targetDataFile = targetDataFile;
	}
	
	public void setDeletePushTarget(String deletePushTarget) {
		this.deletePushTarget = deletePushTarget;
	}
	
	public void setUpdateTargetSchedule(String updateTargetSchedule) {
		this.updateTargetSchedule = updateTargetSchedule;
	}
}
