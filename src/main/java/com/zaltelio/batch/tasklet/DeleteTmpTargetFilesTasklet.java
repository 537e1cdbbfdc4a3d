/*
 * Deletes each entry directly inside the configured directory and then the directory itself, and
 * finishes in one call. A path that does not exist, or that points to a plain file, is left alone.
 */
package com.zaltelio.batch.tasklet;

import java.io.File;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class DeleteTmpTargetFilesTasklet implements Tasklet {
	
	private String tmpTargetFileDirPath; 

	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		
		File tmpTargetFileDir = new File(tmpTargetFileDirPath);
		
		if(tmpTargetFileDir.exists() && tmpTargetFileDir.isDirectory()) {
			String[] tmpTargetFiles = tmpTargetFileDir.list();
			for(String fileName : tmpTargetFiles) {
				File tmpTragetFile = new File(tmpTargetFileDirPath + "/" +fileName);
				if(tmpTragetFile.exists()) {
					// Results of delete() are ignored, so a non-empty subdirectory stays and the
					// directory delete that follows fails without notice.
					tmpTragetFile.delete();
				}
			}
			tmpTargetFileDir.delete();
		}
		return RepeatStatus.FINISHED;
	}

	public void setTmpTargetFileDirPath(String tmpTargetFileDirPath) {
		this.tmpTargetFileDirPath = tmpTargetFileDirPath;
	}
}
