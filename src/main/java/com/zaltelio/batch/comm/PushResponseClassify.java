/*
 * Static predicates that sort push response codes from PushResponseConstants into groups:
 * completed, still in flight, filtered, denied or deleted token. getSendState runs these checks in
 * a fixed order and maps a response code to a two-digit send state. Every check uses
 * constant.equals(returnCode), so a null code matches nothing.
 */
package com.zaltelio.batch.comm;

public class PushResponseClassify {
	public static boolean isCompletedToSend(String returnCode) {
		if(PushResponseConstants.CHANGED_SUCCESSFUL.equals(returnCode) || PushResponseConstants.SUCCESSFUL.equals(returnCode))
			return true;
		else
			return false;
	}

	public static boolean isNotFailExceptively(String returnCode) {
		if(PushResponseConstants.SENDING.equals(returnCode) || PushResponseConstants.NO_SEND.equals(returnCode))
			return true;
		else
			return false;
	}
	
	/**
	 * True for any code that is neither completed ("0000"/"1000") nor one of "3000"/"8000", so an
	 * unknown or null code counts as not completed.
	 */
	protected boolean isNotCompletedToSend(String returnCode) {
		if(!isCompletedToSend(returnCode) && !isNotFailExceptively(returnCode))
			return true;
		else
			return false;
	}
	
	public static boolean isDeny(String returnCode) {
		if(PushResponseConstants.DENY_PUSH.equals(returnCode) || PushResponseConstants.DENY_MKT_PUSH.equals(returnCode) || PushResponseConstants.DENY_APP_VERSION.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	public static boolean isDeleted(String returnCode) {
		if(PushResponseConstants.ERROR_NOT_REGISTERED.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	public static boolean isFiltered(String returnCode) {
		if(PushResponseConstants.NO_SEND.equals(returnCode) || PushResponseConstants.ETIQUETTE_TIME.equals(returnCode) )
			return true;
		else
			return false;
	}
	
	public static boolean isSuccess(String returnCode) {
		if(PushResponseConstants.SUCCESSFUL.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	public static boolean isPrivateInflight(String returnCode) {
		if(PushResponseConstants.SENDING.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	public static boolean isMQInflight(String returnCode) {
		if(PushResponseConstants.MQ_SENDING.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	public static boolean isChangedGCMPushToken(String returnCode) {
		if(PushResponseConstants.CHANGED_SUCCESSFUL.equals(returnCode))
			return true;
		else
			return false;		
	}
	
	/**
	 * Order matters: completed codes are tested first, then filtered, deny, "3000" and "3001". Any
	 * code not matched, including null, falls through to "41". For example, "4401" is neither
	 * completed nor filtered but is a deny code, so it returns "45".
	 */
	public static String getSendState(String returnCode) {
		if(isCompletedToSend(returnCode))
			return "40";
		else if(isFiltered(returnCode))
			return "90";
		else if(isDeny(returnCode))
			return "45";
		else if(isPrivateInflight(returnCode))
			return "30";
		else if(isMQInflight(returnCode))
			return "31";
		else
			return "41";
	}
}
