/*
 * Resends push messages for a group and records each outcome. beforeStep reads the group id, loads
 * its app info and initialises the injected send service with it; afterStep closes that service,
 * so the service setter must be called before the step starts. write sends the chunk and turns a
 * failed or empty response into NO_SEND results for every item. updateReSendRawResponse then sets
 * each row's status and code, and queues NO_SEND items that still have retries left for another
 * attempt.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.ReSendRaw;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.SendService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class PushReSendWriter implements ItemWriter<ReSendRaw>, StepExecutionListener {

	private static final Logger logger = LoggerFactory.getLogger(PushReSendWriter.class);
	
	private String updateReSendState;
	
	private String insertResendRaw;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private PushInfoService<App, PushMsg> pushInfoService;
	
	/**
	 * Bound from the fail.gcm.resend property and passed to every request.
	 */
	@Value("${fail.gcm.resend}")
	private boolean gcmResend;
	
	private App appInfo;
	private SendService commonPushSendService;
	
	private long grpId;

	@Override
	public void beforeStep(StepExecution stepExecution) {
		logger.debug("PushReSendWriter before");
		grpId = stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
		appInfo = pushInfoService.getAppInfo(grpId, true);
		commonPushSendService.init(appInfo);
	}

	@Override
	public void write(List<? extends ReSendRaw> rawData) throws Exception {
		long startTime = System.currentTimeMillis();
		int elapsedSec = 0;
		List<PushResult> resList = new ArrayList<PushResult>();
		logger.info("[PUSH-RESEND grpId:{}] request size : {}", grpId, rawData.size());
		try {
			resList = commonPushSendService.request(appInfo.getGcmAppKey(), rawData, gcmResend);
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("[PUSH-RESEND grpId:{}] request error : {}", grpId, e);
		} finally {
			// The cast applies to the millisecond difference before the integer division, so 2,500
			// ms gives 2. The finally block runs whether or not the request threw.
			elapsedSec = (int) (System.currentTimeMillis() - startTime)/1000;
			logger.info("[PUSH-RESEND grpId:{}] elapsed time :{}, resListSize :{}", grpId, elapsedSec, resList.size());
		}
		
		// An empty response, from an exception or from the service, counts as nothing sent: each
		// item in rawData gets a NO_SEND result, so the update below still touches every row.
		if(resList.isEmpty()) {
			int size = rawData.size();
			for(int i = 0; i < size; i++) {
					resList.add(new PushResult(PushResponseConstants.NO_SEND, rawData.get(i)));
			}
		}
		
		updateReSendRawResponse(rawData, resList, elapsedSec);
	}
	
	private void updateReSendRawResponse(List<? extends ReSendRaw> rawData, List<PushResult> resList, final int elapsedSec) {
		
		// Rows follow resList, not rawData: getBatchSize returns the result count, and each row's
		// reSendId comes from the result's user, which must be a ReSendRaw.
		BatchPreparedStatementSetter reSendListSetter = new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String returnCode = resList.get(i).getReturnCode();
				// Both success codes are stored as status "40" with the SUCCESSFUL code.
				if(PushResponseConstants.SUCCESSFUL.equals(returnCode) || PushResponseConstants.CHANGED_SUCCESSFUL.equals(returnCode)) {
					ps.setString(1, "40"); //MSG_STAT
					ps.setString(2, PushResponseConstants.SUCCESSFUL);
				} else if (returnCode.equals(PushResponseConstants.NO_SEND)) {
					ps.setString(1, "90");
					ps.setString(2, returnCode);
				} else {
					// Other codes store status "41", except SENDING, which stores "40"; the
					// original code is kept in both cases.
					if(!PushResponseConstants.SENDING.equals(returnCode)) { //3000(not register code) : update 40(done) status
						ps.setString(1, "41");
					} else {
						ps.setString(1, "40");
					}
					ps.setString(2, returnCode);
				}
				
				ps.setInt(3, elapsedSec);
				ps.setLong(4, ((ReSendRaw) resList.get(i).getSendRawUser()).getReSendId());
			}

			@Override
			public int getBatchSize() {
				return resList.size();
			}
		};
		jdbcTemplate.batchUpdate(updateReSendState, reSendListSetter);

		String returnCode = null;
		List<Object[]> reSendFailList = new ArrayList<Object[]>();
		int size = resList.size();
		for(int i = 0; i < size; i++) {
			returnCode = resList.get(i).getReturnCode();
			ReSendRaw raw = (ReSendRaw) resList.get(i).getSendRawUser();
			// The OR leaves only one case for the else branch: a NO_SEND result whose remainRtyCnt
			// is above one. Example: a NO_SEND item with 3 retries left is queued again, while one
			// with 1 left is only logged.
			if(PushResponseConstants.SUCCESSFUL.equals(returnCode) || PushResponseConstants.CHANGED_SUCCESSFUL.equals(returnCode) || !PushResponseConstants.NO_SEND.equals(returnCode) || raw.getRemainRtyCnt() <= 1) {
				if(PushResponseConstants.NO_SEND.equals(returnCode)) {
					logger.info("[PUSH-RESEND grpId:{}] NO_SEND reSendType :{}, sendRawId :{}]", grpId, raw.getRtyTarget(), raw.getId());
				} else if("P".equals(raw.getRtyTarget())) {
					logger.info("[PUSH-RESEND grpId:{}] SEND SUCCESS reSendType :{}, sendRawId :{}]", grpId, raw.getRtyTarget(), raw.getId());
				}
			} else {
				reSendFailList.add(new Object[] { raw.getReSendId() });
			}
		}
		
		// Each queued row binds just the reSendId; an empty list gives an empty batch.
		jdbcTemplate.batchUpdate(insertResendRaw, reSendFailList);
	}
	
	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("[afterStep] : {}", stepExecution.getExitStatus());
		// The null check lets afterStep finish even when the service was never injected.
		if(commonPushSendService != null) {
			commonPushSendService.close();
		}
		
		return stepExecution.getExitStatus();
	}

	public void setCommonPushSendService(SendService commonPushSendService) {
		this.commonPushSendService = commonPushSendService;
	}
	
	public void setInsertResendRaw(String insertResendRaw) {
		this.insertResendRaw = insertResendRaw;
	}

	public void setUpdateReSendState(String updateReSendState) {
		this.updateReSendState = updateReSendState;
	}
}
