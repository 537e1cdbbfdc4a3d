package com.zaltelio.batch.domain;

/**
 * These strings are the literal payload key names. Changing any value changes the keys of every
 * payload built with them.
 */
public class PushPayload {
    
    public static final String MSG_TYPE = "t";       // 메시지 타입
    public static final String MSG_ID = "i";       // MSG ID
    public static final String PUSH_DATA = "d";       // PUSH DATA
    
    public static final String PUSH_RICH_CONTENT = "message";  // RICH PUSH MESSAGE
    public static final String PUSH_NOTI_MSG = "notiMsg";   // NOTIFICATION MESSAGE
    public static final String PUSH_NOTI_TITLE = "notiTitle";  // NOTIFICATION TITLE
    public static final String PUSH_NOTI_IMG = "notiImg";     // NOTIFICATION IMAGE PATH
    public static final String PUSH_SOUND = "sound";          // 사운드
    
    public static final String POPUP_FLAG = "popupFlag";   // 팝업 사용 유무
    
}
