/*
 * Creates statistics rows for every app group. One query lists the group ids, and for each id the
 * device-stat insert runs first, then the OS-stat insert, each taking the group id as its only
 * parameter. All three SQL strings come in through the setters. If the query returns no groups,
 * the step finishes without inserting anything.
 */
package com.zaltelio.batch.tasklet;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <pre>
 * Batch 통계 데이터 초기화 tasklet
 * 1. 앱그룹별 Device 통계 데이터 생성
 * 2. 앱그룹별 OS 통계 데이터 생성
 * </pre>
 *
 */
public class InsertStatInfoTasklet implements Tasklet {
	
	private static Logger logger = LoggerFactory.getLogger(InsertStatInfoTasklet.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/** 전체 앱에 대한 APP GROUP ID 조회 SQL */
	private String selectAppGrpIdSql;
	/** device 생성 SQL */
	private String insertDeviceStatInfoSql;
	/** OS 생성 SQL */
	private String insertOSstatInfoSql;
	
	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.debug("Start InsertStatInfoTask");
		Integer grpId = null; 
		// The empty array binds no parameters, so selectAppGrpIdSql must have no placeholders.
		List<Map<String, Object>> list = jdbcTemplate.queryForList(this.selectAppGrpIdSql, new Object[]{});
		// Logs the whole result list, one map per group, at debug level.
		logger.debug("Start InsertStatInfoTask appGrpInfoList : "+list.toString());
		for(Map<String, Object> map : list) {
			// The ID column is read through toString, so any numeric type parses, but a null ID or
			// a value outside int range throws and stops the remaining groups.
			grpId = Integer.parseInt(map.get("ID").toString());
			jdbcTemplate.update(this.insertDeviceStatInfoSql, new Object[]{grpId});
			jdbcTemplate.update(this.insertOSstatInfoSql, new Object[]{grpId});
		}
		return RepeatStatus.FINISHED;
	}

	public void setSelectAppGrpIdSql(String selectAppGrpIdSql) {
		this.selectAppGrpIdSql = selectAppGrpIdSql;
	}
	
	public void setInsertDeviceStatInfoSql(String insertDeviceStatInfoSql) {
		this.insertDeviceStatInfoSql = insertDeviceStatInfoSql;
	}
	
	public void setInsertOSstatInfoSql(String insertOSstatInfoSql) {
		this.insertOSstatInfoSql = insertOSstatInfoSql;
	}
	

}
