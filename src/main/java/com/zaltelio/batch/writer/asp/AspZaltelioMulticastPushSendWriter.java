/*
 * Overrides how push send responses are stored for this variant of the multicast writer. Each
 * response's return code is classified, first match winning, into a send state and a detail text.
 * This builds one parameter row for the send-raw update and one for the API push raw update, and
 * gathers failures and users to flag. Both tables are then batch updated; if a batch throws, the
 * writer falls back to updating row by row and skips rows that fail. It then hands finished
 * responses that have a send-raw user to the interface-table processing, flags the collected
 * users, and returns the failures. The JDBC template, the send-state SQL, the schedule and send
 * type, the trace logger and the helper calls used here are inherited.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.PushResponseClassify;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.PushResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AspZaltelioMulticastPushSendWriter extends AspMulticastPushSendWriter {

	private static final Logger logger = LoggerFactory.getLogger(AspZaltelioMulticastPushSendWriter.class);

	/**
	 * Bound per response as return code, detail text, message id and customer id.
	 */
	protected String updateApiPushRaw;
	
	@Override
	protected List<PushResult> updateSendRawResponse(List<PushResult> resList) {
		if (resList == null) {
			// A null response list yields an empty list and writes nothing.
			return Collections.emptyList();
		}

		logger.debug("push send response size : {}", resList.size());
		
		List<PushResult> nonCampaignRestList = new ArrayList<>();

		List<Object[]> sendRawResList = new ArrayList<>();
		List<Object[]> filterListForAfter = new ArrayList<>();
		List<PushResult> failList = new ArrayList<>();
		List<Object[]> apiPushRaw = new ArrayList<>();

		// Every response adds exactly one row to sendRawResList and one to apiPushRaw, so the two
		// lists always have the same size.
		for (PushResult pushResult : resList) {
			String returnCode = pushResult.getReturnCode();
			String sendState;
			String sendStateDetail;

			if (PushResponseClassify.isCompletedToSend(returnCode)) {
				sendState = "40";
				sendStateDetail = "SUCCESS";
				// On success the stored return code becomes the SUCCESSFUL constant, so both
				// tables record that constant instead of the raw code. Every other branch keeps
				// the raw code.
				returnCode = PushResponseConstants.SUCCESSFUL;
			} else if (PushResponseClassify.isFiltered(returnCode)) {
				sendState = "90";
				sendStateDetail = "FILTER";
			} else if (PushResponseClassify.isDeny(returnCode)) {
				sendState = "45";
				sendStateDetail = "DENY";
			} else if (PushResponseClassify.isPrivateInflight(returnCode)) {
				sendState = "30";
				sendStateDetail = "SENDING";
			} else {
				sendState = "41";
				sendStateDetail = this.getFailResponseDetail(returnCode);
				addFilterUser(pushResult, filterListForAfter);
				failList.add(pushResult);
			}

			
			
            // Bound as send state, return code and request id, in that order.
            sendRawResList.add(new Object[] { sendState, returnCode, pushResult.getRequestId() });
            
            apiPushRaw.add(new Object[] {returnCode, sendStateDetail, pushResult.getMsgId(), pushResult.getCustId()});
            
            
            // This checks the raw code from the response, not the local returnCode that a success
            // may have rewritten. A response with a send-raw user is passed on unless its raw code
            // is still SENDING.
            if(pushResult.getSendRawUser() != null 
            		&& !PushResponseConstants.SENDING.equals(pushResult.getReturnCode())) {
            	nonCampaignRestList.add(pushResult);
            }

			sendTraceLogger.info("SEND END [schedulId:{}, sendType:{}, state:{}, returnCd:{}, sendRawId:{}, appUserId:{}, custId:{}]", scheduleId, sendType, sendState, returnCode,
					pushResult.getRequestId(), pushResult.getAppUserId(), pushResult.getCustId());
		}
		
		
		// Since every response adds a row, this is true whenever resList is non-empty, and it
		// guards both updates together.
		if(sendRawResList.size() > 0) {
		    try{
		    	jdbcTemplate.batchUpdate(updateSendState, sendRawResList);
		    } catch (Exception e) {
		        logger.error("error UPDATE TB_SEND_RAW SEND_STATE", e);
		        // batch failed: retry row by row, skipping failing rows
		        for ( Object[] param : sendRawResList ) {
		            try {
		                jdbcTemplate.update(updateSendState, param);
		            }catch(Exception e2) {
		                logger.error("error skip UPDATE TB_SEND_RAW SEND_STATE", e2);
		            }
		        }
		    }

		    // Runs whether or not the send-raw update above succeeded, so a failure there does not
		    // stop this table from being written.
		    try{
			    jdbcTemplate.batchUpdate(updateApiPushRaw, apiPushRaw);
		    } catch (Exception e) {
		        logger.error("error UPDATE TB_API_PUSH_RAW", e);
		        // Same per-row fallback as above: each failing row is logged and skipped, and the
		        // rest still run.
		        for ( Object[] param : apiPushRaw ) {
		        	try {
		        		jdbcTemplate.update(updateApiPushRaw, param);
		            }catch(Exception e2) {
		                logger.error("error skip UPDATE TB_API_PUSH_RAW", e2);
		            }
		       }
		    }
		}
		
		if(nonCampaignRestList.size() > 0) {
			this.processSendResultInterfaceTable(nonCampaignRestList);
		}
		
		// The logged send count is the whole response list, and the filter count is only the
		// responses that reached the fall-through failure branch.
		if (filterListForAfter.size() > 0) {
			logger.info("schedule id : {} send count:{}, filter count : {}", scheduleId, resList.size(), filterListForAfter.size());
			this.updateAppUserFlag(filterListForAfter);
		}

		// The caller receives only the responses that reached the fall-through branch, state "41".
		return failList;
	}
	
	
	/**
	 * Maps a failure code to the name of the PushResponseConstants entry it equals, testing them
	 * in order. A code matching none comes back unchanged, e.g. an unlisted "E123" yields "E123".
	 * A null code throws NullPointerException at the first equals.
	 */
	private String getFailResponseDetail(String returnCode) {
		String detail = null;
		if (returnCode.equals(PushResponseConstants.UNKNOWN_FAIL)) {
			detail = "UNKNOWN_FAIL";
		} else if (returnCode.equals(PushResponseConstants.MSG_DENY)) {
			detail = "MSG_DENY";
		} else if (returnCode.equals(PushResponseConstants.DENY_PUSH)) {
			detail = "DENY_PUSH";
		} else if (returnCode.equals(PushResponseConstants.DENY_MKT_PUSH)) {
			detail = "DENY_MKT_PUSH";
		} else if (returnCode.equals(PushResponseConstants.DENY_APP_VERSION)) {
			detail = "DENY_APP_VERSION";
		} else if (returnCode.equals(PushResponseConstants.NO_PMS_USER)) {
			detail = "NO_PMS_USER";
		} else if (returnCode.equals(PushResponseConstants.WRONG_PARAM)) {
			detail = "WRONG_PARAM";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_FEEDBACK_TIMEOUT)) {
			detail = "PRIVATE_FEEDBACK_TIMEOUT";
		} else if (returnCode.equals(PushResponseConstants.TTL_EXPIRED)) {
			detail = "TTL_EXPIRED";
		} else if (returnCode.equals(PushResponseConstants.NO_SEND)) {
			detail = "NO_SEND";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_SERVER_ERROR)) {
			detail = "PRIVATE_SERVER_ERROR";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_SEND_FAILED)) {
			detail = "PRIVATE_SEND_FAILED";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_UNACTIVED_TOKEN)) {
			detail = "PRIVATE_UNACTIVED_TOKEN";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_TIMEOUT)) {
			detail = "PRIVATE_TIMEOUT";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_REJECTED)) {
			detail = "PRIVATE_REJECTED";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_UNKNOWN_ERROR)) {
			detail = "PRIVATE_UNKNOWN_ERROR";
		} else if (returnCode.equals(PushResponseConstants.PRIVATE_INVALID_TOKEN)) {
			detail = "PRIVATE_INVALID_TOKEN";
		} else if (returnCode.equals(PushResponseConstants.NO_EXIST_CERTIFICATION)) {
			detail = "NO_EXIST_CERTIFICATION";
		} else if (returnCode.equals(PushResponseConstants.APNS_DUPLICATE_DEVICE_EXCEPTION)) {
			detail = "APNS_DUPLICATE_DEVICE_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION)) {
			detail = "APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_NULL_DEVICE_TOKEN_EXCEPTION)) {
			detail = "APNS_NULL_DEVICE_TOKEN_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_NULL_ID_EXCEPTION)) {
			detail = "APNS_NULL_ID_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_UNKNOWN_DEVICE_EXCEPTION)) {
			detail = "APNS_UNKNOWN_DEVICE_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_COMMUNICATION_EXCEPTION)) {
			detail = "APNS_COMMUNICATION_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_CONNECTION_ERROR)) {
			detail = "APNS_CONNECTION_ERROR";
		} else if (returnCode.equals(PushResponseConstants.APNS_MESSAGE_IS_EMPTY)) {
			detail = "APNS_MESSAGE_IS_EMPTY";
		} else if (returnCode.equals(PushResponseConstants.APNS_PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION)) {
			detail = "APNS_PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.APNS_UNKNOWN_ERROR)) {
			detail = "APNS_UNKNOWN_ERROR";
		} else if (returnCode.equals(PushResponseConstants.DUPLICATE_DEVICE_EXCEPTION)) {
			detail = "DUPLICATE_DEVICE_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION)) {
			detail = "INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.NULL_DEVICE_TOKEN_EXCEPTION)) {
			detail = "NULL_DEVICE_TOKEN_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.NULL_ID_EXCEPTION)) {
			detail = "NULL_ID_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.UNKNOWN_DEVICE_EXCEPTION)) {
			detail = "UNKNOWN_DEVICE_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION)) {
			detail = "PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION";
		} else if (returnCode.equals(PushResponseConstants.NO_EXIST_AUTHOR_TOKEN)) {
			detail = "NO_EXIST_AUTHOR_TOKEN";
		} else if (returnCode.equals(PushResponseConstants.ERROR_QUOTA_EXCEEDED)) {
			detail = "ERROR_QUOTA_EXCEEDED";
		} else if (returnCode.equals(PushResponseConstants.ERROR_DEVICE_QUOTA_EXCEEDED)) {
			detail = "ERROR_DEVICE_QUOTA_EXCEEDED";
		} else if (returnCode.equals(PushResponseConstants.ERROR_MISSING_REGISTRATION)) {
			detail = "ERROR_MISSING_REGISTRATION";
		} else if (returnCode.equals(PushResponseConstants.ERROR_INVALID_REGISTRATION)) {
			detail = "ERROR_INVALID_REGISTRATION";
		} else if (returnCode.equals(PushResponseConstants.ERROR_MISMATCH_SENDER_ID)) {
			detail = "ERROR_MISMATCH_SENDER_ID";
		} else if (returnCode.equals(PushResponseConstants.ERROR_NOT_REGISTERED)) {
			detail = "ERROR_NOT_REGISTERED";
		} else if (returnCode.equals(PushResponseConstants.ERROR_MESSAGE_TOO_BIG)) {
			detail = "ERROR_MESSAGE_TOO_BIG";
		} else if (returnCode.equals(PushResponseConstants.ERROR_MISSING_COLLAPSE_KEY)) {
			detail = "ERROR_MISSING_COLLAPSE_KEY";
		} else if (returnCode.equals(PushResponseConstants.ERROR_UNAVAILABLE)) {
			detail = "ERROR_UNAVAILABLE";
		} else {
			// Fallback for codes not listed above: the detail column gets the raw code itself.
			detail = returnCode;
		}

		return detail;
	}
	
	/**
	 * Must be set before updateSendRawResponse runs, because the API push raw batch uses this SQL.
	 */
	public void setUpdateApiPushRaw(String updateApiPushRaw) {
	    this.updateApiPushRaw = updateApiPushRaw;
	}
	
	
}
