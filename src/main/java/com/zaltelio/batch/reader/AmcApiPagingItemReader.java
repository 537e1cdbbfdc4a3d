/*
 * Reads customer ids for one AMC target query and hands them to Spring Batch one at a time.
 * afterPropertiesSet builds the client and a single TargetRequest from the injected tag, date and
 * type settings, so every setter it reads must be called first. doRead fetches once, when results
 * is empty, through doReadPage, which lowercases, drops empty ids and removes duplicates. After
 * that doRead hands out items from results by index until it runs out and returns null. A shared
 * lock makes the fetch and the index update one step when several threads read.
 */
package com.zaltelio.batch.reader;

import com.zaltelio.amc.client.AmcClient;
import com.zaltelio.amc.client.constant.Action;
import com.zaltelio.amc.client.constant.Platform;
import com.zaltelio.amc.client.constant.TargetType;
import com.zaltelio.amc.client.model.Page;
import com.zaltelio.amc.client.model.Response;
import com.zaltelio.amc.client.model.request.TargetForm;
import com.zaltelio.amc.client.model.request.TargetRequest;
import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.database.AbstractPagingItemReader;
import org.springframework.beans.factory.InitializingBean;

public class AmcApiPagingItemReader<T> extends AbstractPagingItemReader<T> implements InitializingBean {
	private static final Logger log = LoggerFactory.getLogger(AmcApiPagingItemReader.class);
	private static Logger logger = LoggerFactory.getLogger(AmcApiPagingItemReader.class);
    private AmcClient client;
    private int getItemSize;
    private String baseUrl;
    private String tagAppGrpKey;
    private String tagStartDate;
    private String tagEndDate;
    private String tagNames;
    private String tagSearchType;
    //AMC SSO Key
    private String tagSsoKey;
    // AMC Type (intag, outtag)
    private String tagType; 
    private String targetSchdlId; //log

    /**
     * Guards doRead so that filling results and advancing current happen together when the reader
     * is shared between threads.
     */
    Object lock = new Object();

    /**
     * Index of the next item to return from results; it is volatile but only changed inside the
     * lock.
     */
    protected volatile int current = 0;

    private int requestTimeoutMillisecond = -1;

    /**
     * Built once in afterPropertiesSet and reused for every fetch, so afterPropertiesSet must run
     * before any read.
     */
    TargetRequest req = new TargetRequest();
	
    
	@Override
	public void afterPropertiesSet() throws Exception {
		// tagSsoKey is read here, so it must be set before the bean is initialised.
		client = AmcClient.newBuilder()
                .setServiceIdAndPassword("YOUR_SERVICE_ID", "YOUR_SERVICE_PASSWORD")
                .setUserId(tagSsoKey)
                .build();

		req.setTimeout(120000);
		req.setSiteKey(tagAppGrpKey);
        
		TargetForm form = new TargetForm();
		
		//tagType check (intag, outtag)
		if ("intag".equals(tagType)) {
			form.setType(TargetType.TRK);	
		} else {
			form.setType(TargetType.OUTTAG);
		}
		
		//tagSearchType check (open, click)
		if ("open".equals(tagSearchType)) {
			form.addAction(Action.OPEN);
		} else {
			form.addAction(Action.CLICK);
		}

        // tagNames must be non-null; the names are split on commas without trimming, so "a, b"
        // gives the tags "a" and " b".
        String[] arrTagName = tagNames.split(",");
        // Only the first name is checked: if it equals ALL_TAG_SELECT, no tag is added even when
        // more names follow, and the query is not filtered by tag.
        if (JobParamConstrants.ALL_TAG_SELECT.equals(arrTagName[0])) {
            // all tags: no tag filter
        } else {
            for (String tagName: arrTagName) {
                form.addTag(tagName);
            }
        }

		form.setStartDate(tagStartDate);
		form.setEndDate(tagEndDate);
		
		//Platform 	
		form.addPlatform(Platform.ANDROID);
		form.addPlatform(Platform.iOS);		
		req.setTarget(form);
		// Page 0 with size Integer.MAX_VALUE asks for every id in one response, which is why
		// doRead fetches only once.
		req.setPage(0);
		req.setSize(Integer.MAX_VALUE);
	}
	
	@Override
    protected T doRead() throws Exception {
        synchronized(lock) {
            // The list is fetched only while it is empty. Once filled, it is drained by index and
            // never fetched again, so the read after the last id returns null. A failed fetch
            // leaves it empty, and the first read then returns null.
            if (results == null || results.isEmpty()) {
                doReadPage();
                // current is reset only when it has reached getItemSize; with getItemSize 0 it is
                // reset on every fetch.
                if (current >= getItemSize) {
		                current = 0;
                }
            }
		        int next = current++;
            if (next < results.size()) {
                return results.get(next);
            } else {
                return null;
            }
        }
    }
	
	@Override
	@SuppressWarnings("unchecked")
	protected void doReadPage() {
		// The existing list is cleared rather than replaced, so the results reference stays the
		// same.
		if (results == null) {
			results = new CopyOnWriteArrayList<T>();
		} else {
			results.clear();
		}
		
		//** get custIds **//
        long start = System.currentTimeMillis();
        Response<Page<String>> response = client.target.getIds(req);

		// A failed response adds nothing and throws nothing; only the elapsed time is logged.
		if (response.isSucccess()) {
			Page<String> page = response.get();
			List<String> custIdList = page.getContent();

			List<String> lowerCustList = new ArrayList<String>();
			// Empty ids are dropped and the rest lowercased so that case variants count as one,
			// e.g. ["Abc","abc",""] becomes ["abc","abc"] and then ["abc"] after the HashSet,
			// which does not keep the order.
			for(String custId :  custIdList){
				if(!custId.isEmpty()) lowerCustList.add(custId.toLowerCase());
			}

			List<String> uniqueCustIdList = new ArrayList<String>( new HashSet(lowerCustList) );

			logger.info("AMCApiPagingItemReader targetSchdlId: {}, rawSize: {}", targetSchdlId, uniqueCustIdList.size());

			// The items are Strings put in through an unchecked cast, so T must be String for the
			// step that consumes them.
			results.addAll((Collection<? extends T>) uniqueCustIdList);
		}
		logger.info("AMCApiPagingItemReader elapse time : {}",( System.currentTimeMillis() - start ) );
	}

	@Override
	protected void doJumpToPage(int itemIndex) {
	}

	public void setGetItemSize(int getItemSize) {
		this.getItemSize =getItemSize;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setTagAppGrpKey(String tagAppGrpKey) {
		this.tagAppGrpKey = tagAppGrpKey;
	}

	public void setTagStartDate(String tagStartDate) {
		this.tagStartDate = tagStartDate;
	}

	public void setTagEndDate(String tagEndDate) {
		this.tagEndDate = tagEndDate;
	}

	public void setTagNames(String tagNames) {
		this.tagNames = tagNames;
	}

	public void setTagSearchType(String tagSearchType) {
		this.tagSearchType = tagSearchType;
	}

	public void setTagSsoKey(String tagSsoKey) {
		this.tagSsoKey = tagSsoKey;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public void setTargetSchdlId(String targetSchdlId) {
		this.targetSchdlId = targetSchdlId;
	}

    public void setRequestTimeoutMillisecond(int requestTimeoutMillisecond) {
        this.requestTimeoutMillisecond = requestTimeoutMillisecond;
    }
}
