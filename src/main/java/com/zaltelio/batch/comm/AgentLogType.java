/*
 * Single-letter codes naming the kinds of agent log events: register, send, arrive, read and
 * click.
 */
package com.zaltelio.batch.comm;

public class AgentLogType {
    public final static String REGISTER = "G";
    public final static String SEND = "S";
    public final static String ARRIVE = "A";
    public final static String READ = "R";
    public final static String CLICK = "C";
}
