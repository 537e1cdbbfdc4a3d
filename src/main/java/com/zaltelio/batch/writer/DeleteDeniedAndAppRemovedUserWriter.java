/*
 * Sends a silent push with an empty title and body to every user in each chunk, and writes the app
 * user ID of each result whose return code equals ERROR_NOT_REGISTERED to a text file, one per
 * line. beforeStep reads the group ID, app ID and time from the job parameters, loads the group's
 * app info, initialises the send service with it and opens the output file. write depends on
 * appInfo and bw, so beforeStep must run first. afterStep closes the send service and the writer,
 * then removes the file if no ID was written during the whole step.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.SendService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 알림 없는 푸시를 보내 결과 코드 2006인 사용자 ID를 삭제 대상 파일로 기록한다.
 */
public class DeleteDeniedAndAppRemovedUserWriter implements ItemWriter<SendRawUser>, StepExecutionListener {

	private Logger logger = LoggerFactory.getLogger(DeleteDeniedAndAppRemovedUserWriter.class);

	/**
	 * Set as the ID of every message built in write.
	 */
	private static final long DEFAULT_SCHDL_ID = 0L;

	@Autowired
	SendService commonPushSendService;

	@Autowired
	PushInfoService<App, PushMsg> pushInfoService;

	private long grpId;
	private long appId;
	private String time;

	/**
	 * Loaded once per step in beforeStep; its GCM key is passed with every send request in write.
	 */
	private App appInfo;

	@Value("${export.delete.user.list.path}")
	private String filePath;

	private String fileName;
	private BufferedWriter bw;
	/**
	 * Cumulative over the whole step, not reset per chunk; afterStep uses it to decide whether the
	 * output file is kept.
	 */
	private long writtenCount = 0;
	private File file;

	@Override
	public void write(List<? extends SendRawUser> items) throws Exception {
		PushMsg msg = new PushMsg();
		msg.setPushMsg("");
		msg.setTitle("");
		// Each silent push is given a time to live of 600 seconds.
		msg.setPushTimeToLiveSec(600);
		msg.setId(DEFAULT_SCHDL_ID);
		msg.setMsgType("T");
		// Each item is changed in place before sending: it gets the job's app ID, its own app user
		// ID as its ID, and the notification flag Y.
		for (SendRawUser rawdata : items) {
			rawdata.setAppId((int) appId);
			rawdata.setId(rawdata.getAppUserId());
			rawdata.setNotiFlag("Y");
		}
		// The whole chunk goes out in one request with the app's GCM key and the CAMPAIGN send
		// type; each result carries the app user ID it belongs to.
		List<PushResult> resultList = commonPushSendService.request(0, appInfo.getGcmAppKey(), msg, items, SendType.CAMPAIGN, true, false, false);
		for (PushResult pushResult : resultList) {
			// Only not-registered results are written to the file; every result, matched or not,
			// is logged at debug level.
			if (PushResponseConstants.ERROR_NOT_REGISTERED.equals(pushResult.getReturnCode())) {
				bw.write(pushResult.getAppUserId().toString());
				bw.append("\r\n");
				writtenCount++;
			}
			logger.debug("Non Noti push GCM Result: {}".concat(String.valueOf(pushResult.getAppUserId())).concat(" | ").concat(String.valueOf(pushResult.getReturnCode())));
		}
		logger.info("Non Noti push GCM Result Count: ".concat(String.valueOf(writtenCount)));
		// Because writtenCount covers the whole step, every chunk after the first written ID
		// flushes, so lines reach the file before afterStep.
		if (writtenCount > 0)
			bw.flush();
	}

	public void beforeStep(StepExecution stepExecution) {
		grpId = (stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID));
		appId = (stepExecution.getJobParameters().getLong(JobParamConstrants.APP_ID));
		time = stepExecution.getJobParameters().getString(JobParamConstrants.TIME);

		// Example: with filePath /data, time T1 and grpId 7, the directory is /data/T1 and the
		// file is /data/T1/deleteUserList_7_T1.txt.
		String directory = this.filePath + File.separator + time;
		this.fileName = directory + File.separator + "deleteUserList" + "_" + grpId + "_" + time + ".txt";

		logger.info("grpId: {} , appId: {}, fileName: {}", grpId, appId, fileName);

		// The private flag is forced to N on the loaded app before the send service is initialised
		// with it.
		appInfo = pushInfoService.getAppInfo(grpId, false);
		appInfo.setPrivateFlag("N");
		commonPushSendService.init(appInfo);

		try {
			file = new File(directory);
			// mkdirs also creates any missing parent directories; its boolean result is not
			// checked.
			if (!file.exists()) {
				file.mkdirs();
			}

			// FileWriter without an append flag empties any existing file with the same name. On
			// IOException the open is tried once more; if that also fails, the error is only
			// logged.
			bw = new BufferedWriter(new FileWriter(fileName));
		} catch (IOException e) {
			logger.error("[ERROR] failed making file... retry...");
			try {
				bw = new BufferedWriter(new FileWriter(fileName));
			} catch (Exception ee) {
				logger.error("[ERROR] finally failed making file...");
			}
		}
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		// The send service is closed before the file writer, and each is closed only when its
		// reference is not null.
		if (commonPushSendService != null)
			commonPushSendService.close();

		if (bw != null) {
			try {
				bw.flush();
				bw.close();
			} catch (Exception e) {
			}
		}

		if (writtenCount < 1) { // 작성된 내용이 없을 경우, 이미 생성된 파일 삭제한다.
			// file is reassigned here to the output file itself, not the directory that beforeStep
			// stored.
			file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		}

		logger.info("[afterStep] : {}", stepExecution.getExitStatus());
		return stepExecution.getExitStatus();
	}

}
