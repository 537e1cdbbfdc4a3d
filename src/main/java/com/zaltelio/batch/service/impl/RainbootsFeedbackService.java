/*
 * Stands in for the feedback client: it stores only the use flag and a running flag. init,
 * connect, disconnect and the server-list and timeout setters do nothing, and request always
 * returns null. isActive and useRainboots give the same answer, true only for the exact flag "Y".
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.rainboots.proto.messages.FeedbackProtos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 *
 * 레인부츠에게 피드백요청하는 인터페이스 서비스
 */
public class RainbootsFeedbackService implements RainbootsService<FeedbackProtos.FeedbackResponse,FeedbackProtos.FeedbackRequest>{

    private final static String USE = "Y";

    private static Logger logger = LoggerFactory.getLogger(RainbootsFeedbackService.class);

    private String useRainboots;

    /**
     * Starts false and changes only through setRunning; isActive does not consult it.
     */
    boolean isRunning = false;

    public RainbootsFeedbackService() {
        logger.info("GENERATE RainbootsFeedbackService!!!!");
    }

    @Override
    public void init(){ }

    @Override
    public void connect() {

    }

    @Override
    public boolean isActive() {
        if (!USE.equals(useRainboots)) return false;
        return true;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public FeedbackProtos.FeedbackResponse request(FeedbackProtos.FeedbackRequest request) {
        return null;
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public boolean useRainboots() {
        return USE.equals(useRainboots);
    }

    @Override
    @Required
    public void setServerList(String serverList) {

    }

    @Override
    @Required
    public void setUseFlag(String useFlag) {
        this.useRainboots = useFlag;

    }

    @Override
    public void setSendTimeoutMils(long sendTimeoutMils) {

    }
}
