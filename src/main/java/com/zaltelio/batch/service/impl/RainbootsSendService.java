/*
 * Wraps a PushSendClientService that sends protobuf push requests to the servers in serverList.
 * init must run after the setters. It builds the client only when serverList is non-empty and the
 * flag is exactly "Y", and every later method treats a missing client as inactive. request tries
 * one reconnect when inactive, then serializes calls on the client object and returns null on any
 * failure.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.rainboots.client.PushSendClientService;
import com.zaltelio.rainboots.client.PushSendClientServiceImpl;
import com.zaltelio.rainboots.proto.messages.PushProtos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.StringUtils;

public class RainbootsSendService implements RainbootsService<PushProtos.PushResponse,PushProtos.PushRequest> {
    private static Logger logger = LoggerFactory.getLogger(RainbootsSendService.class);

    /**
     * 레인부츠 접속정보
     */
    private String serverList;
    /**
     * 레인부츠 사용여부
     * 'Y'이면 사용
     * 'Y'이외는 사용하지 않음
     */
    private String useRainboots;

    /**
     * 레인부츠를 사용하는 flag
     */
    private final static String USE = "Y";

    /**
     * Passed to the client constructor in init, so a later change does not reach a client that
     * already exists.
     */
    private long sendTimeoutMils;

    private PushSendClientService rainbootsClientService;

    @Override
    public void init() {
        if(StringUtils.isEmpty(serverList) || !USE.equals(useRainboots)) return;
        rainbootsClientService = new PushSendClientServiceImpl(serverList,sendTimeoutMils);
        rainbootsClientService.init();
    }

    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {
        if(USE.equals(useRainboots) && rainbootsClientService != null) {
            rainbootsClientService.disconnect();
        }
    }

    @Override
    public boolean isActive() {
        if(!USE.equals(useRainboots) || rainbootsClientService==null) return false;
        return rainbootsClientService.isActive();
    }

    @Override
    public PushProtos.PushResponse request(PushProtos.PushRequest requestProtoBuf) {
        // One reconnect attempt is made when init made a client. If the service is still inactive,
        // null is returned.
        if(!isActive()) {
            logger.error("rainboots send service is null.... try reconnect...");
            if(rainbootsClientService != null) rainbootsClientService.connect();

            if(!isActive()) {
                logger.error("rainbootsClientService is all down!!!");
                return null;
            }
        }

        PushProtos.PushResponse pushResponse = null;

        // Requests on one instance go through one at a time because they lock the shared client.
        // An exception is logged and leaves pushResponse null.
        try{
            synchronized (rainbootsClientService) {
                pushResponse = rainbootsClientService.request(requestProtoBuf);
            }
        }catch(Exception e){
            e.printStackTrace();
            logger.error("exception : {}", e);
        }

        return pushResponse;
    }

    /**
     * Unlike init and isActive, this check ignores case: with flag "y" it returns true, while init
     * builds no client and request returns null.
     */
    @Override
    public boolean useRainboots() {
        return USE.equalsIgnoreCase(useRainboots);
    }

    @Override
    public void setRunning(boolean isRunning) {
        // do None
    }

    @Override
    public boolean isRunning() {
        //do None
        return false;
    }

    @Required
    @Override
    public void setServerList(String serverlist) {
        this.serverList = serverlist;
    }

    @Required
    @Override
    public void setUseFlag(String useFlag) {
        this.useRainboots = useFlag;
    }

    @Required
    @Override
    public void setSendTimeoutMils(long timeoutMils) {
        this.sendTimeoutMils = timeoutMils;
    }

}
