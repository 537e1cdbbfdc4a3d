/*
 * Collects APNS feedback, meaning device tokens reported back for each push group, and hands them
 * to Spring Batch as ApnsFeedback items. beforeStep loads the group ids with selectGrpSql. read
 * then calls doRead, which refills through doMoreFeedbackList whenever every collected item has
 * been returned. A refill walks all groups, loads each group's certificate and decrypted password,
 * asks APNS for its feedback devices and appends one item per device. results, currentReadCount
 * and currentItemCount persist across refills and are reported in afterStep.
 */
package com.zaltelio.batch.reader;

import com.zaltelio.batch.domain.ApnsFeedback;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.comm.security.ZaltelioDecryptor;
import com.zaltelio.comm.util.FileUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javapns.Push;
import javapns.devices.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

/**
 * The Class ApnsFeedbackItemReader.
 */
public class ApnsFeedbackItemReader implements ItemReader<ApnsFeedback>, StepExecutionListener {
	
    /** The logger. */
    protected Logger logger = LoggerFactory.getLogger(ApnsFeedbackItemReader.class);
    
    /** The jdbc template. */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    /** The results. */
    private List<ApnsFeedback> results;    // current fetched feedback info list
    
    /** The current read count. */
    private int currentReadCount = 0;      // current read count
    
    /** The current item count. */
    private int currentItemCount = 0;      // current response item count
    
    /** The max item count. */
    private int maxItemCount = Integer.MAX_VALUE;
    
    /** The grp list. */
    private List<Long> grpList;
    
    /** The select grp sql. */
    private String selectGrpSql;
    
    /**
     * Key used to decrypt each group's stored APNS password.
     */
    @Value("${enc.key}")
    protected String encKey;	

    @Autowired
    private PushInfoService<App, PushMsg> pushInfoService;
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public void beforeStep(StepExecution stepExecution) {
    	// beforeStep must run before the first read, because doMoreFeedbackList iterates grpList.
    	grpList = jdbcTemplate.query(selectGrpSql, new RowMapper<Long>() {
			@Override
			public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
				return Long.valueOf(rs.getLong("GRP_ID"));
			}});
    }
    
    /* (non-Javadoc)
     * @see org.springframework.batch.item.ItemReader#read()
     */
    @Override
    public ApnsFeedback read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
        // With maxItemCount at Integer.MAX_VALUE, this only stops reading once that many items
        // have been collected.
        if (currentItemCount >= maxItemCount) {
            return null;
        }

        return doRead();
    }

    /**
     * Do read.
     *
     * @return the feedback
     * @throws Exception the exception
     */
    private synchronized ApnsFeedback doRead() throws Exception {

        // A refill happens when every collected item has been returned. It polls every group again
        // and appends to the same list, so indices keep growing, and a refill that adds nothing
        // makes this read return null.
        if (results == null || currentReadCount >= currentItemCount) {
            doMoreFeedbackList();

            if (results != null) {
                logger.debug("reader size : {}", currentItemCount);
            }
            
        }

        // Example: the first refill adds 3 items, and reads return indices 0 to 2. The fourth read
        // triggers a refill; if it adds nothing, next is 3 and the size is 3, so null is returned.
        int next = currentReadCount++;
        if (results == null || next >= results.size()) {
            return null;
        }

        return results.get(next);
        
    }

    /**
     * Do more feedback list.
     */
    public void doMoreFeedbackList() {
        
    	// The list is created once and kept across refills; currentItemCount is zeroed only at
    	// that point.
    	if (results == null) {
            results = new CopyOnWriteArrayList<ApnsFeedback>();
        	currentItemCount = 0;
        }

    	for (Long grpId : grpList) {
    		// Looked up per group on every refill.
    		App appInfo = pushInfoService.getAppInfo(grpId, true);
			
			String apnsCert;
			String apnsPwd;	
				
			apnsCert = appInfo.getApnsPushCert();
			apnsPwd = appInfo.getApnsPushPwd();
			
			// A group is skipped when its certificate path or password is empty, or when the path
			// is not a valid file.
			if (StringUtils.isEmpty(apnsCert) || StringUtils.isEmpty(apnsPwd) || !(FileUtil.isValidFile(apnsCert)) ) {
				continue;
			}

			// apns feedback start
			try {
				try {
					// If decryption throws, the error is logged and the stored value is passed on
					// unchanged to Push.feedback.
					apnsPwd = ZaltelioDecryptor.decrypt(apnsPwd, encKey);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("ZaltelioDecryptor exception : {}", e);
				}

				List<Device> feedbackList = Push.feedback(apnsCert, apnsPwd, true);
				// Each reported device becomes one item holding the group id and token; the device
				// id is only logged.
				for (Device device : feedbackList) {
					String unActiveToken = device.getToken();
					String deviceId = device.getDeviceId();
					
					logger.debug("APNS Feedback [grpId:{}, token:{}, deviceId:{}]", grpId, unActiveToken, deviceId);
					results.add(new ApnsFeedback(grpId, unActiveToken));
					currentItemCount++;
				}				
			} catch (Exception e) {
				// A failure for one group is logged and the loop moves on to the next group.
				logger.error("Apns error[apnsCert:{}] : {}", apnsCert, e);
			}
			
		} // end grp for
    	
    }    
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
 	   	// The step's read count can be checked against currentReadCount and currentItemCount here,
 	   	// since both grow across refills.
 	   	logger.info("APNS Feedback read count : {}, currentReadCount : {}, currentItemCount : {} result size : {}", 
				   stepExecution.getReadCount(), currentReadCount, currentItemCount, ( results == null?0: results.size())); 
    	return stepExecution.getExitStatus();
    }
    
    /**
     * Sets the select grp sql.
     *
     * @param selectGrpSql the new select grp sql
     */
    public void setSelectGrpSql(String selectGrpSql) {
    	this.selectGrpSql = selectGrpSql;
	}


}
