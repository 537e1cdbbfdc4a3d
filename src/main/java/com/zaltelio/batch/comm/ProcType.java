/*
 * Single-letter codes for the processing channel (web, agent, API), plus a check for the agent
 * code.
 */
package com.zaltelio.batch.comm;

public class ProcType {
    public static final String WEB = "W";
    public static final String AGENT = "T";
    public static final String API = "A";

    /**
     * True only for the exact code "T"; null or any other value gives false.
     */
    public static boolean isAgentSendType(String procType) {
        if(AGENT.equals(procType))
            return true;
        else
            return false;
    }
}
