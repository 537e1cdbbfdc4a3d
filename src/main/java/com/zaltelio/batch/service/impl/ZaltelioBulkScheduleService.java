package com.zaltelio.batch.service.impl;

/**
 * 대량 발송 service hook 클래스
 */
public class ZaltelioBulkScheduleService extends BulkScheduleService {

}
