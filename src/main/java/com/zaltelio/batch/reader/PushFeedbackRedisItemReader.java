/*
 * Pulls push delivery feedback for every app key from a Redis-backed DataStore and hands it to
 * Spring Batch as Feedback items. beforeStep loads the app keys with selectAppKeySql. read calls
 * doRead, which refills through doMoreFeedbackList whenever every collected item has been
 * returned. A refill asks the store once per app key for up to feedbackCount JSON strings and
 * turns each into a Feedback, skipping any entry that fails to parse. Items are appended to one
 * list kept across refills, and read returns null once a refill adds nothing.
 */
package com.zaltelio.batch.reader;

import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.rainboots.datastore.DataStore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

/**
 * The Class PushFeedbackRedisItemReader.
 */
public class PushFeedbackRedisItemReader implements ItemReader<Feedback>, StepExecutionListener {
	
    /** The Constant APP_KEY. */
    private static final String APP_KEY = "APP_KEY";
    
    /** The logger. */
    protected Logger logger = LoggerFactory.getLogger(PushFeedbackRedisItemReader.class);
    
    /** The jdbc template. */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
	/**
	 * Source of the per-app-key feedback lists read in doMoreFeedbackList.
	 */
	@Autowired
	private DataStore redisDataStore;
	
    /** The results. */
    private List<Feedback> results;    // current fetched feedback info list
    
    /** The feedback count. */
    private int feedbackCount;       // feedback request count
    
    /** The current read count. */
    private int currentReadCount = 0;      // current read count
    
    /** The current item count. */
    private int currentItemCount = 0;      // current response item count
    
    /** The max item count. */
    private int maxItemCount = Integer.MAX_VALUE;
    
    /** The app key list. */
    private List<String> appKeyList;
    
    /** The select app key sql. */
    private String selectAppKeySql;
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public void beforeStep(StepExecution stepExecution) {
    	appKeyList = jdbcTemplate.query(selectAppKeySql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(APP_KEY);
			}});
    }
    
    /* (non-Javadoc)
     * @see org.springframework.batch.item.ItemReader#read()
     */
    @Override
    public Feedback read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
        if (currentItemCount >= maxItemCount) {
            return null;
        }

        return doRead();
    }

    /**
     * @return the feedback
     * @throws Exception the exception
     */
    private synchronized Feedback doRead() throws Exception {

        if (results == null || currentReadCount >= currentItemCount) {
            doMoreFeedbackList();

            if (results != null) {
                logger.debug("reader size : {}", currentItemCount);
            }
            
        }

        int next = currentReadCount++;
        if (results == null || next >= results.size()) {
            return null;
        }

        return results.get(next);
        
    }

    /**
     * Makes one call per app key on each refill; unlike PushFeedbackItemReader, it does not keep
     * requesting a key whose answer came back full.
     */
    public void doMoreFeedbackList() {
        
    	if (results == null) {
            results = new CopyOnWriteArrayList<Feedback>();
        	currentItemCount = 0;
        }
        
		List<String> feedbackList = null;
		
		// The formatter is local to the refill, which runs inside the synchronized doRead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		for (String appKey : appKeyList) {
			// Asks for at most feedbackCount entries for this key per refill; the returned list is
			// used without a null check.
			feedbackList = redisDataStore.popFeedbackList(appKey, feedbackCount);
			
			// A key with no entries is skipped.
			if (feedbackList.isEmpty()) {
				continue;
			}
			
			if(feedbackList.size() > 0) {
				logger.info("appKey : {}, res size : {}", appKey, feedbackList.size());
			}
			
			for (String jsonStr : feedbackList) {
				
				logger.debug("jsonStr : {}", jsonStr);
				
				try {
					// Malformed JSON gives a null or non-object value; the resulting exception is
					// caught below and the entry skipped.
					JSONObject json = (JSONObject) JSONValue.parse(jsonStr);

					// Kept as the status when "status" is missing, is not a String or does not
					// parse. json-simple parses JSON numbers as Long, so a numeric status fails
					// the String cast and keeps this value.
					int status = 3105;
					
					try {
						status = Integer.parseInt((String) json.get("status"));
					} catch (Exception e) {
						logger.error("Integer.parseInt error : [jsonStr:{}]", json.toString());
					}
					
					String recvTime = (String) json.get("recv_time");
					String sendTime = (String) json.get("send_time");
					
					if(!StringUtils.isEmpty(recvTime)) {
						// An unparseable time becomes null instead of dropping the entry; valid
						// epoch milliseconds become yyyyMMddHHmmss in the default time zone.
						try {
							recvTime = sdf.format(new Date(Long.parseLong(recvTime)));
						} catch (Exception e) {
							recvTime = null;
						}
					}

					if(!StringUtils.isEmpty(sendTime)) {
						try {
							sendTime = sdf.format(new Date(Long.parseLong(sendTime)));
						} catch (Exception e) {
							sendTime = null;
						}
					}

					
					// A missing request_id throws and skips the entry. "ab_12_34" uses the
					// String-first constructor and "12_34" the two-long constructor.
					String id[] = ((String) json.get("request_id")).split("_");
					if(id.length > 2) {
						results.add(new Feedback(id[0], Long.parseLong(id[1]), Long.parseLong(id[2]), status, recvTime, sendTime));
					}
					else {
						results.add(new Feedback(Long.parseLong(id[0]), Long.parseLong(id[1]), status, recvTime, sendTime));
					}
					// Counted only after the item was added, so skipped entries do not advance
					// currentItemCount.
					currentItemCount++;
					
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("FEEDBACK parse error skip feedback info : {}", jsonStr);
				}
				
			} // end jsonStr for
			
		} // end appKey for
    	
    }    
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
 	   	logger.info("step read count : {}, currentReadCount : {}, currentItemCount : {} result size : {}", 
				   stepExecution.getReadCount(), currentReadCount, currentItemCount, (results == null?0:results.size())); 
    	return stepExecution.getExitStatus();
    }
    
    /**
     * Sets the select app key sql.
     *
     * @param selectAppKeySql the new select app key sql
     */
    public void setSelectAppKeySql(String selectAppKeySql) {
    	this.selectAppKeySql = selectAppKeySql;
	}

	/**
	 * Sets the feedback count.
	 *
	 * @param feedbackCount the new feedback count
	 */
	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	
}
