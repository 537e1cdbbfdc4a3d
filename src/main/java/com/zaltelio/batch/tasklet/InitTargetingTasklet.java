/*
 * Loads the target schedule named by the job's TARGET_ID parameter, records this job's id and a
 * fixed status on it, and copies the schedule's fields into the job execution context, which every
 * step of the job shares. It then builds SQL FROM and WHERE fragments by joining the injected
 * clause strings: getTargetSqlMap when the retarget type equals RETARGET_PARENT, getRetargetSqlMap
 * for any other value. For FILE targets it recreates a per-schedule temp directory and fills it
 * with one .txt file per listed target file, converting Excel files first. Every SQL, clause and
 * path field is set through the setters before execute runs.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.TargetSchedule;
import com.zaltelio.comm.util.ExcelDataConvertor;
import com.zaltelio.comm.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class InitTargetingTasklet implements Tasklet {
	
	/**
	 * Written under SCHEDULE_CNT so the rest of the job can tell whether a schedule row was found.
	 */
	protected final static int NOT_EXIST = 0;
	protected final static int EXIST = 1;
	/**
	 * Column keys of each row returned by targetConditionSql.
	 */
	protected final static String VALUE = "VALUE";
	protected final static String CLASS = "CLASS";
	protected final static String USER= "USER";
	protected final static String OPERATOR= "OPERATOR";
	protected final static String COLUMN_NAME= "COLUMN_NAME";
	
	/**
	 * Values of the schedule's USE_ALL_TARGET flag; "N" turns on the condition filter, and "L" and
	 * "U" add a cust id filter.
	 */
	protected final static String ALL_USER= "A";
	protected final static String DB_COND_TARGET= "N";
	protected final static String UN_LOGIN_USER= "U";
	protected final static String LOGIN_USER= "L";
	
	/**
	 * Values of USE_PLATFORM that pick the Android or iOS app id condition.
	 */
	protected final static String ANDROID = "A";
	protected final static String IOS = "I";
	
	protected final static String EQUAL = "=";
	protected final static String IN = "IN";
	protected final static String USE = "Y";
	/**
	 * Appended after custIdCond on databases other than Oracle, where a missing cust id is
	 * compared as an empty string.
	 */
	protected final static String IS_EMPTY = " = ''";
	protected final static String IS_NOT_EMPTY = " != ''";
	
	/**
	 * Oracle forms of the cust id check, used when dbType is "ORACLE" in any letter case.
	 */
	protected final static String IS_NULL = " IS NULL";
	protected final static String IS_NOT_NULL = " IS NOT NULL";
	
	// a condition's column and operator go into the SQL as they are, so only these forms pass
	protected final static String COLUMN_FORM = "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?";
	/**
	 * Checked with String.matches, so the whole operator must equal one alternative in any letter
	 * case: "in" and "not like" pass, "= 1" or "IN (" fail.
	 */
	protected final static String OPERATOR_FORM = "(?i)=|!=|<>|<|<=|>|>=|IN|LIKE|NOT LIKE|IS NULL|IS NOT NULL";
	
	private static Logger logger = LoggerFactory.getLogger(InitTargetingTasklet.class);

	/**
	 * First fragment of the condition filter; the per-row conditions and rowLimitCond are appended
	 * after it.
	 */
	protected String userSessRawCond;
	protected String targetDefaultWhere;
	protected String fileTargetFromClause;
	protected String baseFromClause;
	protected String appUserDataFromCaluse;
	protected String deletePrevFileTargetList;
	protected String rowLimitCond;
	protected String retargetReadBaseFromClause;
	protected String retargetNotReadFromClause;
	protected String retargetBaseFromClause;
	protected String amcTargetFromClause;
	
	protected final static String XLS = "xls";
	protected final static String XLSX = "xlsx";
	
	protected final static String FILE = "FILE";
	protected final static String DB = "DB";
	protected final static String SEGMENT = "SEGMENT";
	protected final static String AMC = "AMC";

	/**
	 * Query bound with the schedule id; it may return no row or one row, since
	 * DataAccessUtils.singleResult throws when given more than one.
	 */
	protected String targetSchdlInfo;
	/**
	 * Bound in the order status, job execution id, schedule id.
	 */
	protected String updateSql;
	protected String targetConditionSql;
	protected String targetAmcInfoSql;

	@Autowired protected JdbcTemplate jdbcTemplate;
    /**
     * Bound with the retarget parent schedule id; expected to return one row with MIN_ID and
     * MAX_ID columns.
     */
    private String selectMinMaxId;
    
	protected String targetDirPath;
	protected String tmpTargetDirPath;
	protected String selectTargetFile;
	protected String masterUserCond;
	protected String custIdCond;
	protected String androidAppIdCond;
	protected String iosAppIdCond;
	
	protected String sendStateCond;
	protected String scheduleIdCond;
	protected String retargetUnreadCond;
	protected String sendRawMinMaxCond;
	protected String notiFlagCond;
	protected String marketingFlagCond;
	protected String amcTargetIdCond;
	
	/**
	 * Decides how the cust id null check is written in getTargetSqlMap.
	 */
	@Value("${batch.jdbc.type}")
	protected String dbType;


	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

	  	logger.debug("Targeting Check Tasklet");

	  	// The schedule to target comes only from this job parameter.
	  	Long scheduleId= chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.TARGET_ID);

		// singleResult turns an empty result into null, which selects the NOT_EXIST branch below.
		TargetSchedule scheduleInfo= DataAccessUtils.singleResult(jdbcTemplate.query(targetSchdlInfo,
				new RowMapper<TargetSchedule>() {
					@Override
					public TargetSchedule mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						TargetSchedule bean = new TargetSchedule();
						bean.setId(rs.getLong("ID"));
						bean.setMsgId(rs.getLong("MSG_ID"));
						bean.setRegisterId(rs.getString("REGISTER_ID"));
						bean.setGrpId(rs.getInt("GRP_ID"));
						bean.setBaseId(rs.getInt("BASE_ID"));
						bean.setAndroidAppId(rs.getInt("ANDROID_APP_ID"));
						bean.setIosAppId(rs.getInt("IOS_APP_ID"));
						bean.setTargetType(rs.getString("TARGET_TYPE"));
						bean.setStartDate(rs.getString("START_DATE"));
						bean.setEndDate(rs.getString("END_DATE"));
						bean.setAllTargetFlag(rs.getString("USE_ALL_TARGET"));
						bean.setUsePlatform(rs.getString("USE_PLATFORM"));
						bean.setSendScheduleId(rs.getLong("SEND_SCHEDULE_ID"));
						bean.setRetargetType(rs.getString("RETARGET_TYPE"));
						bean.setRetargetParentSchdlId(rs.getLong("RETARGET_PARENT_SCHDL_ID"));
						bean.setMktFlag(rs.getString("MKT_FLAG"));
						return bean;
					}
				},
				new Object[] { scheduleId }));
		
		ExecutionContext exeContext= chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();

		if (scheduleInfo != null) {

			exeContext.putInt(JobParamConstrants.SCHEDULE_CNT, EXIST);
			//set targeting status

			long lJobId = chunkContext.getStepContext().getStepExecution().getJobExecution().getId();

			// The status literal, the job execution id and the schedule id go to updateSql in this
			// order before any fragment is built.
			jdbcTemplate.update(updateSql, "30", lJobId, scheduleInfo.getId());
			
			exeContext.putLong(JobParamConstrants.JOB_ID, lJobId);

			// These values are read back by name from the job execution context, so the keys must
			// stay in step with JobParamConstrants.
			exeContext.put(JobParamConstrants.BASE_ID, scheduleInfo.getBaseId());
			exeContext.put(JobParamConstrants.TARGET_TYPE, scheduleInfo.getTargetType());
			exeContext.put(JobParamConstrants.GRP_ID, scheduleInfo.getGrpId());
			exeContext.put(JobParamConstrants.REGISTER_ID, scheduleInfo.getRegisterId());
			exeContext.put(JobParamConstrants.MSG_ID, scheduleInfo.getMsgId());
			exeContext.put(JobParamConstrants.USE_PLATFORM, scheduleInfo.getUsePlatform());
			exeContext.put(JobParamConstrants.ANDROID_APP_ID, scheduleInfo.getAndroidAppId());
			exeContext.put(JobParamConstrants.IOS_APP_ID, scheduleInfo.getIosAppId());
			exeContext.put(JobParamConstrants.START_DATE,scheduleInfo.getStartDate());
			exeContext.put(JobParamConstrants.END_DATE,scheduleInfo.getEndDate());
			exeContext.put(JobParamConstrants.SCHEDULE_ID, scheduleInfo.getSendScheduleId());
			exeContext.put(JobParamConstrants.RETARGET_TYPE, scheduleInfo.getRetargetType());
			exeContext.put(JobParamConstrants.RETARGET_PARENT_SCHDL_ID, scheduleInfo.getRetargetParentSchdlId());
			exeContext.put(JobParamConstrants.TARGET_SCHDL_ID, scheduleInfo.getId());
			
			Map<String, String>	targetSqlMap=null;					
			
			// Only an exact RETARGET_PARENT match takes normal targeting; every other retarget
			// type, null included, is built as a retarget.
			if(JobParamConstrants.RETARGET_PARENT.equals(scheduleInfo.getRetargetType())){
				targetSqlMap= getTargetSqlMap(exeContext, scheduleInfo);	
			}else{
				targetSqlMap= getRetargetSqlMap(exeContext, scheduleInfo);
			}
			
			logger.debug("scheduleInfo.getTargetType() : {}", scheduleInfo.getTargetType());

			// Only FILE targets need the file copy, and it runs after the fragments have been
			// built.
			if(FILE.equals(scheduleInfo.getTargetType())){
				logger.debug("FILE TARGETING SQL MAP : {}", targetSqlMap.toString());
				// The temp path is tmpTargetDirPath plus "/" plus the schedule id, for example
				// "/tmp/target/1234" for schedule 1234.
				String targetTmpPath = new StringBuilder(String.valueOf(tmpTargetDirPath)).append("/").append(scheduleInfo.getId()).toString();
	        	logger.info("targetFileTmpPath :{}",targetTmpPath);
	        	createTmpDir(targetTmpPath);
	        	// The temp path is kept in the job execution context next to the other keys.
	        	chunkContext.getStepContext().getStepExecution().getJobExecution()
				.getExecutionContext().put(JobParamConstrants.TMP_FILE_PATH, targetTmpPath);
	        	
		    	// Each returned row must carry a FILE_NAME column, which moveTargetFile resolves
		    	// against targetDirPath.
		    	List<Map<String, Object>> targetFileList= jdbcTemplate.queryForList(selectTargetFile, scheduleInfo.getId());
		    	
		    	//대상자 파일이 xls, xlsx인 경우에는 CSV로 변환한 후 특정 폴더로 이동시킨다.
		    	moveTargetFile(targetFileList, targetTmpPath);
	        	
			}

			// getTargetSqlMap puts a fromClause in every branch, and both builders always put a
			// whereClause.
			exeContext.putString(JobParamConstrants.FROM_CLAUSE, targetSqlMap.get("fromClause"));
			exeContext.putString(JobParamConstrants.WHERE_CLAUSE, targetSqlMap.get("whereClause"));

		} else{
			// Nothing else is stored when no schedule row exists, so FROM_CLAUSE and WHERE_CLAUSE
			// stay unset.
			exeContext.putInt(JobParamConstrants.SCHEDULE_CNT, NOT_EXIST);
			logger.info("target schedule id {} is not exist!!",scheduleId);
		}

		return RepeatStatus.FINISHED;
	}
	
	/**
	 * Builds the fragments for a retarget by retarget type: "R" uses the read base FROM without
	 * schedule or state conditions; "U" uses the not-read FROM with the unread and schedule
	 * conditions; any other type uses the base FROM with the schedule condition, and all but "A"
	 * also get sendStateCond, completed by "= '40'" for "S" or an IN list for "F".
	 */
	private Map<String, String> getRetargetSqlMap(
			ExecutionContext exeContext, TargetSchedule bean) {
	
		Map<String, String>	retargetSqlMap = new HashMap<>();
		StringBuilder where = new StringBuilder();
		StringBuilder from = new StringBuilder();
		String custIdColumnClause;
		where.append(targetDefaultWhere);
		
		if(bean.getRetargetType().equals("R")){
			from.append(retargetReadBaseFromClause);
			from.append(appUserDataFromCaluse);
		}else if (bean.getRetargetType().equals("U")){
			from.append(retargetNotReadFromClause);
			from.append(appUserDataFromCaluse);
			where.append(retargetUnreadCond);
			where.append(scheduleIdCond);
		}else{
			from.append(retargetBaseFromClause);
			from.append(appUserDataFromCaluse);
			where.append(scheduleIdCond);
			
			// sendStateCond is left open, so the comparison text appended just below completes it.
			if(!bean.getRetargetType().equals("A")){
				where.append(sendStateCond);
			}
			
			if(bean.getRetargetType().equals("S")){
				where.append("= '40'");
			}else if(bean.getRetargetType().equals("F")){
				where.append("in ('41','90', '45')");
			}
		}
		
		// Both bounds stay 0 for "R" and whenever the parent schedule has no rows.
		long min=0;
		long max=0;
		// The extra column is kept in the context as SQL text, so the aliases RR and AU it names
		// must exist in the FROM clause built above.
		if(bean.getRetargetType().equals("R")){
			//R 인 경우에는 cust id 변경 여부를 컬럼으로 추출
			custIdColumnClause = "IF(RR.CUST_ID != AU.CUST_ID, 'Y', 'N') ";
			
		}else{
			// Types other than "R" carry a constant 'N' and are bounded by the parent's raw id
			// range through sendRawMinMaxCond.
			custIdColumnClause= "'N' ";
			where.append(sendRawMinMaxCond);
			
	        Map<String,Object> map = null;
	        // queryForMap throws unless exactly one row comes back; an aggregate over no rows
	        // gives one row with a null MIN_ID.
	        map = jdbcTemplate.queryForMap(selectMinMaxId, bean.getRetargetParentSchdlId());
	        // A null MIN_ID leaves min and max at 0; when MIN_ID is present, MAX_ID is parsed as
	        // well and must be present too.
	        if(map.get("MIN_ID")!=null){
	        	min = Long.parseLong(map.get("MIN_ID").toString());
	        	max = Long.parseLong(map.get("MAX_ID").toString());
	        }
	        logger.debug("min :{}, max:{}",min,max);
	        // The bounds are stored even when both are 0, so MIN_RAW_ID and MAX_RAW_ID are always
	        // set for these types.
	        exeContext.putLong(JobParamConstrants.MIN_RAW_ID, min);
			exeContext.putLong(JobParamConstrants.MAX_RAW_ID, max);
		}
		
		exeContext.putString(JobParamConstrants.CUST_ID_CHANGED_COLUMN_CLAUSE, custIdColumnClause);
		
		// Only "Y" selects the marketing condition; any other value, null included, selects the
		// notification condition.
		if("Y".equals(bean.getMktFlag())){
			where.append(marketingFlagCond);
		}else{
			where.append(notiFlagCond);
		}
		
		retargetSqlMap.put("fromClause", from.toString());
		retargetSqlMap.put("whereClause", where.toString());
		
		return retargetSqlMap;
	}
	
	
		
	/**
	 * Recursively removes a directory left from an earlier run of the same schedule so that no
	 * stale files remain, then creates it again. A failed delete is only logged and creation is
	 * still tried. File.mkdir creates only the last path element, so tmpTargetDirPath must already
	 * exist.
	 */
	protected void createTmpDir(String targetTmpPath) {
        File newDir = new File(targetTmpPath);
        if(newDir.exists()){
        	try {
				FileUtils.deleteDirectory(newDir);
				logger.info("delete path : {}",newDir.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("error : {}", e);
				
			}
        }
        newDir.mkdir();
		
	}
	
	/**
	 * Brings every listed target file into targetTmpPath as base name plus ".txt". xls and xlsx
	 * files are first converted to CSV beside the source and then moved, while any other extension
	 * is copied unchanged. The first name that fails the check throws, and files already handled
	 * by then stay in the temp directory.
	 */
	protected void moveTargetFile(
			List<Map<String, Object>> targetFileList, String targetTmpPath) throws Exception{
    	
    	for(Map<String, Object> fileMap : targetFileList){
    		String targetFileName = (String)fileMap.get("FILE_NAME"); 
    		String targetFilePath = new StringBuilder(String.valueOf(targetDirPath)).append("/").append(targetFileName).toString();
    		// indexOf(".") > 0 needs a dot after the first character, so "list.csv" passes and
    		// ".csv" or "list" throw.
    		if(targetFileName.indexOf(".")>0 && FileUtil.isValidFile(targetFilePath)){
    			
           		// Splits at the last dot: "users.v2.XLSX" gives fileName "users.v2" and ext
           		// "xlsx".
           		String fileName= targetFileName.substring(0, targetFileName.lastIndexOf("."));
    			String ext= targetFileName.substring(targetFileName.lastIndexOf(".")+1);
    			ext= ext.toLowerCase();
    			if(ext.equalsIgnoreCase(XLS)){
	       			String csvFilePath = new StringBuilder(String.valueOf(targetDirPath)).append("/").append(fileName).append(".txt").toString();
	        		logger.info("targetFilePath : {}",targetFilePath);
	        		logger.info("csvFilePath : {}",csvFilePath);
	        		ExcelDataConvertor.XSLToCSV(targetFilePath, csvFilePath);
	        		// FileUtils.moveFile fails when the destination exists, so any earlier copy is
	        		// deleted first.
	        		FileUtils.deleteQuietly(new File(new StringBuilder(String.valueOf(targetTmpPath)).append("/").append(fileName).append(".txt").toString()));
	        		FileUtils.moveFile(new File(csvFilePath), new File(new StringBuilder(String.valueOf(targetTmpPath)).append("/").append(fileName).append(".txt").toString()));
       			}else if(ext.equalsIgnoreCase(XLSX)){
       				String csvFilePath = new StringBuilder(String.valueOf(targetDirPath)).append("/").append(fileName).append(".txt").toString();
       			ExcelDataConvertor.XSLXToCSV(targetFilePath,  csvFilePath);
       			FileUtils.deleteQuietly(new File(new StringBuilder(String.valueOf(targetTmpPath)).append("/").append(fileName).append(".txt").toString()));
       			FileUtils.moveFile(new File(csvFilePath), new File(new StringBuilder(String.valueOf(targetTmpPath)).append("/").append(fileName).append(".txt").toString()));
       			}else{
       				
	       			// Non-Excel files keep their content but are renamed, so "users.csv" becomes
	       			// targetTmpPath/users.txt.
	       			String destFile= new StringBuilder(String.valueOf(targetTmpPath)).append("/").append(fileName).append(".txt").toString();
	    			FileUtils.deleteQuietly(new File(destFile));
	       			logger.info("targetFilePath :{}, destFile:{}",targetFilePath, destFile);
	    			FileUtils.copyFile(new File(targetFilePath), new File(destFile));
       			}
    		}else{
    			 throw new Exception(new StringBuilder(targetFileName).append(" is not valid file!!!").toString());
    				
    		}
    	}
	}

	/**
	 * Builds the fragments for a schedule that is not a retarget. The target type chooses the FROM
	 * clause and the extra WHERE parts; the platform filter (for all types except SEGMENT),
	 * masterUserCond and the marketing or notification condition are appended last in every case.
	 * For AMC it also stores the tag values read from targetAmcInfoSql in the context.
	 */
	protected Map<String, String> getTargetSqlMap(
			ExecutionContext exeContext, TargetSchedule bean) {

		Map<String, String> targetSqlMap = new HashMap<>();
		String startDate= bean.getStartDate();
		String endDate= bean.getEndDate();
	

		//WHERE 절 구문
		StringBuilder sb = new StringBuilder();

		// userSessionCondBuf : user 정보에 대한 WHERE 구문 중 하나인 {daily_session_count >= 1 } 와 같은 구문이 담김.
		StringBuilder userSessionCondBuf= new StringBuilder();

		// Every WHERE fragment begins with targetDefaultWhere, so each later piece has to bring
		// its own leading connector.
		sb.append(targetDefaultWhere);

		if(bean.getTargetType().equals(DB)){
			
			// 1. from 절 append
			//DB 타겟팅일 경우, All target이 아니면 날짜 조건으로 검색한다.
			if(DB_COND_TARGET.equals(bean.getAllTargetFlag()) && startDate != null &&  !startDate.equals("") && endDate != null && !endDate.equals("")){
				userSessionCondBuf.append(userSessRawCond);
				targetSqlMap.put("fromClause", new StringBuilder(String.valueOf(baseFromClause)).append(appUserDataFromCaluse).toString());
				
		    	// Rows must carry COLUMN_NAME, OPERATOR, CLASS and VALUE; a null in COLUMN_NAME or
		    	// OPERATOR makes toString throw before the form check.
		    	List<Map<String, Object>> targetConditionList= jdbcTemplate.queryForList(targetConditionSql, bean.getId());
		    	
		    	for(Map<String, Object> targetConditionMap : targetConditionList){
		    		// Any row whose column or operator breaks the forms stops the whole targeting
		    		// with IllegalArgumentException.
		    		if(!targetConditionMap.get(COLUMN_NAME).toString().matches(COLUMN_FORM) || !targetConditionMap.get(OPERATOR).toString().matches(OPERATOR_FORM)){
		    			throw new IllegalArgumentException(new StringBuilder(targetConditionMap.toString()).append(" is not valid condition!!!").toString());
		    		}
		    		userSessionCondBuf.append(" AND ");
		    		// The column goes into the SQL in upper case, while its lower-case form names
		    		// the bind parameter and the context key.
		    		userSessionCondBuf.append(targetConditionMap.get(COLUMN_NAME).toString().toUpperCase());
		    		userSessionCondBuf.append(" " ).append(targetConditionMap.get(OPERATOR)).append(" " );
		    		String userCondKey=targetConditionMap.get(COLUMN_NAME).toString().toLowerCase();
	    		
		    		// USER-class rows always bind one named parameter, whatever the operator.
		    		if(targetConditionMap.get(CLASS).toString().equals(USER)){
		    			userSessionCondBuf.append(new StringBuilder(":").append(userCondKey).toString());
		    			exeContext.putString(userCondKey, targetConditionMap
		    					.get(VALUE).toString());
		    		}else{
			    		if(EQUAL.equals(targetConditionMap.get(OPERATOR))){
				    		userSessionCondBuf.append(":").append(userCondKey);
				    		exeContext.putString(userCondKey, String.valueOf(targetConditionMap.get(VALUE)));
				    	}else if(IN.equals(targetConditionMap.get(OPERATOR).toString().toUpperCase())){
				    		userSessionCondBuf.append("(");
				    		String[] values = targetConditionMap.get(VALUE).toString().split(",");
				    		userSessionCondBuf.append(":").append(userCondKey).append(".0");
				    		exeContext.putString(userCondKey + ".0", values[0]);
				    		for (int i = 1; i < values.length; i++) {
				    			userSessionCondBuf.append(",:").append(userCondKey).append(".").append(i);
				    			exeContext.putString(userCondKey + "." + i, values[i]);
				    		}
				    		userSessionCondBuf.append(")");
				    	}
			    	}

		    	}

				// The row limit is appended only on this filtered path.
				userSessionCondBuf.append(" ").append(rowLimitCond);
	 
				sb.append(userSessionCondBuf.toString());
			} else {
				// Without the "N" flag and both dates, the same FROM is used with no per-row
				// conditions.
				targetSqlMap.put("fromClause", new StringBuilder(String.valueOf(baseFromClause)).append(appUserDataFromCaluse).toString());
				
			}
			
			//로그인 / 비로그인 사용자인 경우 cust id 조건을 넣어 준다.
			if(bean.getAllTargetFlag().equals(LOGIN_USER)) {//Login User
				// "L" requires a cust id and "U" requires none; any other flag adds no cust id
				// check.
				sb.append(custIdCond);
				// Oracle stores an empty string as NULL, so a missing cust id is tested with IS
				// NULL there and with an empty-string comparison elsewhere.
				if (dbType.equalsIgnoreCase("ORACLE")) {
					sb.append(IS_NOT_NULL);
				} else {
					sb.append(IS_NOT_EMPTY);
				}
			} else if (bean.getAllTargetFlag().equals(UN_LOGIN_USER)) {//Un Login
				sb.append(custIdCond);
				if (dbType.equalsIgnoreCase("ORACLE")) {
					sb.append(IS_NULL);
				} else {
					sb.append(IS_EMPTY);
				}
			} // 그 외에는 cust id 조건 없음.
		}  else if(bean.getTargetType().equals(SEGMENT)){
			// SEGMENT adds no WHERE parts here and is also skipped by the platform filter below.
			targetSqlMap.put("fromClause", new StringBuilder(String.valueOf(baseFromClause)).append(appUserDataFromCaluse).toString());
		} else if (bean.getTargetType().equals(AMC)) {
			// queryForMap needs exactly one row, and a NULL in any of the seven columns read below
			// makes toString throw NullPointerException.
			Map<String, Object> amcTargetInfoMap = jdbcTemplate.queryForMap(targetAmcInfoSql, bean.getId());
			logger.info("AmcTargetInfoMap Start.. Parameter: {}", amcTargetInfoMap);
			exeContext.putString(JobParamConstrants.TAG_APP_GRP_KEY, amcTargetInfoMap.get("TAG_APP_GRP_KEY").toString());
			exeContext.putString(JobParamConstrants.TAG_NAME, amcTargetInfoMap.get("TAG_NAME").toString());
			exeContext.putString(JobParamConstrants.TAG_START_DATE, amcTargetInfoMap.get("TAG_START_DATE").toString());
			exeContext.putString(JobParamConstrants.TAG_END_DATE, amcTargetInfoMap.get("TAG_END_DATE").toString());
			exeContext.putString(JobParamConstrants.TAG_SEARCH_TYPE, amcTargetInfoMap.get("TAG_SEARCH_TYPE").toString());
			exeContext.putString(JobParamConstrants.SSO_KEY, amcTargetInfoMap.get("SSO_KEY").toString());
			exeContext.putString(JobParamConstrants.TAG_TYPE, amcTargetInfoMap.get("TAG_TYPE").toString());
			targetSqlMap.put("fromClause", amcTargetFromClause);
			sb.append(amcTargetIdCond);
			
		}else{
			
			// FILE and every unrecognised target type use the file target FROM clause and add no
			// WHERE parts here.
			targetSqlMap.put("fromClause", fileTargetFromClause);
			
		}

		//2. where 절 append
		if(!bean.getTargetType().equals(SEGMENT)){
			// Only "A" or "I" narrows the target to one app; any other USE_PLATFORM value adds no
			// app id condition.
			if(ANDROID.equals(bean.getUsePlatform())){
				sb.append(androidAppIdCond);
			} else if(IOS.equals(bean.getUsePlatform())){
				sb.append(iosAppIdCond);
			}  // 그 외에는 USE_PLATFORM 은 조건비교 안한다.
		}
		// These conditions close every WHERE fragment built by this method.
		sb.append(masterUserCond);
		if("Y".equals(bean.getMktFlag())){
			sb.append(marketingFlagCond);
		}else{
			sb.append(notiFlagCond);
		}

		targetSqlMap.put("whereClause", sb.toString());

		logger.debug(targetSqlMap.toString());

		return targetSqlMap;
	}

	/**
	 * The setters below take the SQL strings, clause fragments and directory paths from
	 * configuration; each must be set before execute, since the fragments are joined as plain text
	 * and an unset one appears as "null" or throws.
	 */
	public void setTargetDirPath(String targetDirPath) {
		this.targetDirPath = targetDirPath;
	}
	
	public void setTmpTargetDirPath(String tmpTargetDirPath) {
		this.tmpTargetDirPath = tmpTargetDirPath;
	}

	public void setSelectTargetFile(String selectTargetFile) {
		this.selectTargetFile = selectTargetFile;
	}
	public void setTargetSchdlInfo(String targetSchdlInfo) {
		this.targetSchdlInfo = targetSchdlInfo;
	}

	public void setUpdateSql(String updateSql) {
		this.updateSql = updateSql;
	}
	
	public void setTargetConditionSql(String targetConditionSql) {
		this.targetConditionSql = targetConditionSql;
	}

	public void setUserSessRawCond(String userSessRawCond) {
		this.userSessRawCond = userSessRawCond;
	}


	public void setTargetDefaultWhere(String targetDefaultWhere) {
		this.targetDefaultWhere = targetDefaultWhere;
	}


	public void setMasterUserCond(String masterUserCond) {
		this.masterUserCond = masterUserCond;
	}
	
	public void setCustIdCond(String custIdCond) {
		this.custIdCond = custIdCond;
	}

	public void setSendStateCond(String sendStateCond) {
		this.sendStateCond = sendStateCond;
	}

	public void setScheduleIdCond(String scheduleIdCond) {
		this.scheduleIdCond = scheduleIdCond;
	}

	public void setRetargetUnreadCond(String retargetUnreadCond) {
		this.retargetUnreadCond = retargetUnreadCond;
	}

	public void setSendRawMinMaxCond(String sendRawMinMaxCond) {
		this.sendRawMinMaxCond = sendRawMinMaxCond;
	}


	public void setFileTargetFromClause(String fileTargetFromClause) {
		this.fileTargetFromClause = fileTargetFromClause;
	}

	public void setBaseFromClause(String baseFromClause) {
		this.baseFromClause = baseFromClause;
	}

	public void setAppUserDataFromCaluse(String appUserDataFromCaluse) {
		this.appUserDataFromCaluse = appUserDataFromCaluse;
	}

	public void setAndroidAppIdCond(String androidAppIdCond) {
		this.androidAppIdCond = androidAppIdCond;
	}

	public void setIosAppIdCond(String iosAppIdCond) {
		this.iosAppIdCond = iosAppIdCond;
	}

	/**
	 * @param deletePrevFileTargetList the deletePrevFileTargetList to set
	 */
	public void setDeletePrevFileTargetList(String deletePrevFileTargetList) {
		this.deletePrevFileTargetList = deletePrevFileTargetList;
	}

	public void setRowLimitCond(String rowLimitCond) {
		this.rowLimitCond = rowLimitCond;
	}

	public void setRetargetReadBaseFromClause(String retargetReadBaseFromClause) {
		this.retargetReadBaseFromClause = retargetReadBaseFromClause;
	}

	public void setRetargetNotReadFromClause(String retargetNotReadFromClause) {
		this.retargetNotReadFromClause = retargetNotReadFromClause;
	}

	public void setRetargetBaseFromClause(String retargetBaseFromClause) {
		this.retargetBaseFromClause = retargetBaseFromClause;
	}

	/**
	 * Used only for retarget types other than "R", to find the parent schedule's raw id range.
	 */
	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}
	
	public void setNotiFlagCond(String notiFlagCond) {
		this.notiFlagCond = notiFlagCond;
	}

	public void setMarketingFlagCond(String marketingFlagCond) {
		this.marketingFlagCond = marketingFlagCond;
	}

	public void setAmcTargetFromClause(String amcTargetFromClause) {
		this.amcTargetFromClause = amcTargetFromClause;
	}

	public void setAmcTargetIdCond(String amcTargetIdCond) {
		this.amcTargetIdCond = amcTargetIdCond;
	}
	
	public void setTargetAmcInfoSql(String targetAmcInfoSql) {
		this.targetAmcInfoSql = targetAmcInfoSql;
	}

	
}
