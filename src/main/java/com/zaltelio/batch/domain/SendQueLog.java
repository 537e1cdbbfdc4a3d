/*
 * Holds one send result record: id, request uid, biz id, customer id, result type, result code,
 * returned data and result date. Each is a plain field with a getter and setter. The S, O and C
 * constants are result-type values, and the other constants are strings equal to their own names.
 */
package com.zaltelio.batch.domain;

public class SendQueLog {

    /** 발송결과 성공 */
    public static final String SEND_RESULT      = "S";
    /**
     * O and C match the open and click codes listed for the result type; the class itself never
     * compares them against rtnType.
     */
    public static final String OPEN_RESULT      = "O";
    public static final String CLICK_RESULT     = "C";

    public static final String ID               = "ID";
    public static final String REQ_UID          = "REQ_UID";
    public static final String BIZ_ID           = "BIZ_ID";
    public static final String CUST_ID          = "CUST_ID";
    /**
     * The setter stores any string, so a code outside S, R, O, F and C is kept as given.
     */
    public static final String RTN_TYPE         = "RTN_TYPE";      // 결과 타입 (S:단말 발송, R:수신, O:오픈, F:실패, C:클릭)
    public static final String RES_CD           = "RES_CD";        // 결과 코드

    public static final String DATA             = "DATA";          // GCM/APNS MESSAGE ID

    public static final String RES_DATE         = "RES_DATE";      // 결과 날짜

    /**
     * Defaults to 0 until setId is called.
     */
    private long id;
    private String reqUId;      // 발송 UID
    private String bizId;       // 비즈 아이디
    private String custId;
    private String rtnType;     // 결과 타입 (S:단말 발송, R:수신, O:오픈, F:실패, C:클릭)
    private String resCd;       // 결과 코드
    private String data;        // GCM/APNS MESSAGEID
    private String resDate;     // 결과 수신 날짜

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getReqUId() {
        return reqUId;
    }

    /**
     * setReqUid and setReqUId both write the same reqUId field, so either spelling works. The only
     * getter is getReqUId.
     */
    public void setReqUid(String reqUId) {
        this.reqUId = reqUId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getResCd() {
        return resCd;
    }

    public void setResCd(String resCd) {
        this.resCd = resCd;
    }

    public String getResDate() {
        return resDate;
    }

    public void setResDate(String resDate) {
        this.resDate = resDate;
    }

    /**
     * This is a second setter for reqUId with identical behaviour to setReqUid above.
     */
    public void setReqUId(String reqUId) {
        this.reqUId = reqUId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRtnType() {
        return rtnType;
    }

    public void setRtnType(String rtnType) {
        this.rtnType = rtnType;
    }
}
