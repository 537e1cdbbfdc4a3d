/*
 * Runs the daily account maintenance for paying web users, but only when the payment service flag
 * is on. It loads users due for recharge and writes back each one's recharge count and status. It
 * then loads expired or pending users, updates their app group, and updates the user record only
 * when the app group update changed rows. execute is overridden without calling the parent's, so
 * no parent logic runs here.
 */
package com.zaltelio.batch.tasklet.asp;

import com.zaltelio.batch.domain.asp.ContractWebUser;
import com.zaltelio.batch.tasklet.DailyBatchSummaryTasklet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AspDailyBatchTasklet extends DailyBatchSummaryTasklet {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String selectReChargeContractWebUsers;
	private String updateContractWebUser;
	private String selectExpiredOrPeddingWebUsers;
	private String updateExpireOrPenddingAppGrp;
	/**
	 * Defaults to false, in which case execute only logs and finishes without touching the
	 * database.
	 */
	private boolean usePaymentService = false;
	
	/**
	 * An instance field rather than static, so each tasklet instance creates its own logger.
	 */
	Logger logger = LoggerFactory.getLogger(AspDailyBatchTasklet.class);

	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
	    logger.info("usePaymentService is :{}",usePaymentService);
	    
	    if(usePaymentService){
    		// The query must return WEB_USER_ID, PAY_UID, USER_STATUS and RECHARGE_SEND_COUNT; a
    		// missing column makes mapRow throw SQLException.
    		List<ContractWebUser> contractWebUserList = jdbcTemplate.query(selectReChargeContractWebUsers, new RowMapper<ContractWebUser>() {
			    
    			@Override
    			public ContractWebUser mapRow(ResultSet rs, int rowNum) throws SQLException {
    			    ContractWebUser user = new ContractWebUser();
    			    user.setWebUserId(rs.getLong("WEB_USER_ID"));
    			    user.setPayUid(rs.getString("PAY_UID"));
    			    user.setUserStatus(rs.getString("USER_STATUS"));
    			    user.setReChargeCount(rs.getInt("RECHARGE_SEND_COUNT"));
    			    return user;
    			}
    		});
    		logger.info("today recharge contract webUser count :{}",contractWebUserList.size());
    		for (ContractWebUser contractWebUser : contractWebUserList) {
    			logger.info("update recharge send count [chargeCount:{}, webUserId:{}]",contractWebUser.getReChargeCount(),contractWebUser.getWebUserId());
    			// The update binds recharge count, status and web user id in that order; each user
    			// is updated separately, with no batching.
    			jdbcTemplate.update(updateContractWebUser, new Object[]{ contractWebUser.getReChargeCount(), contractWebUser.getUserStatus(), contractWebUser.getWebUserId()});
    		}
    		
    		
    		// Uses the same column mapping as the recharge query, so this SQL must return the same
    		// four columns.
    		List<ContractWebUser> expireOrPeddingWebUserList = jdbcTemplate.query(selectExpiredOrPeddingWebUsers, new RowMapper<ContractWebUser>() {
			    
    			@Override
    			public ContractWebUser mapRow(ResultSet rs, int rowNum) throws SQLException {
    			    ContractWebUser user = new ContractWebUser();
    			    user.setWebUserId(rs.getLong("WEB_USER_ID"));
    			    user.setPayUid(rs.getString("PAY_UID"));
    			    user.setUserStatus(rs.getString("USER_STATUS"));
    			    user.setReChargeCount(rs.getInt("RECHARGE_SEND_COUNT"));
    			    return user;
    			}
    		});
    		
    		logger.info("today expired or pendding webUser count :{}",expireOrPeddingWebUserList.size());
    		
    		for (ContractWebUser contractWebUser : expireOrPeddingWebUserList) {
    			logger.info("update expired or pendding AppGrp [appLicense:{}, webUserId:{}]",contractWebUser.getUserStatus(),contractWebUser.getWebUserId());
    			// Binds the user's status and web user id, so the app group takes the user's
    			// status value.
    			int cnt = jdbcTemplate.update(updateExpireOrPenddingAppGrp, new Object[]{ contractWebUser.getUserStatus(), contractWebUser.getWebUserId()});
    			// Users whose app group update matched no rows keep their contract record
    			// unchanged.
    			if(cnt > 0){
    				jdbcTemplate.update(updateContractWebUser, new Object[]{ contractWebUser.getReChargeCount(), contractWebUser.getUserStatus(), contractWebUser.getWebUserId()});
    			}
    			
    		}
	    }
		
		return RepeatStatus.FINISHED;
	}

	public void setSelectReChargeContractWebUsers(
		String selectReChargeContractWebUsers) {
	    this.selectReChargeContractWebUsers = selectReChargeContractWebUsers;
	}

	public void setUpdateContractWebUser(String updateContractWebUser) {
	this.updateContractWebUser = updateContractWebUser;
	}

	public void setSelectExpiredOrPeddingWebUsers(
		String selectExpiredOrPeddingWebUsers) {
	    this.selectExpiredOrPeddingWebUsers = selectExpiredOrPeddingWebUsers;
	}

	public void setUpdateExpireOrPenddingAppGrp(String updateExpireOrPenddingAppGrp) {
	this.updateExpireOrPenddingAppGrp = updateExpireOrPenddingAppGrp;
	}

	public void setUsePaymentService(boolean usePaymentService) {
	    this.usePaymentService = usePaymentService;
	}

}
