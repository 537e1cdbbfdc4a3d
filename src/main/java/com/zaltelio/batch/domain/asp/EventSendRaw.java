package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.RealtimeSendRaw;

/**
 * <pre>
 * 설  명 : 이벤트 작업의 데이터 RawData
 * </pre>
 */
public class EventSendRaw extends RealtimeSendRaw {

}
