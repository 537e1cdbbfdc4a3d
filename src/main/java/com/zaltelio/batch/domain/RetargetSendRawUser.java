/*
 * Extends SendRawUser with two change flags, masterFlagChanged and custIdChanged, and appends both
 * to the parent's toString output.
 */
package com.zaltelio.batch.domain;

public class RetargetSendRawUser extends SendRawUser{

    String masterFlagChanged; // master 변경 플래그
    /**
     * This flag starts as "N", while masterFlagChanged starts as null, so toString prints "null"
     * for the master flag until it is set.
     */
    String custIdChanged="N"; // custid 변경 플래그

    public String getMasterFlagChanged() {
        return masterFlagChanged;
    }

    public void setMasterFlagChanged(String masterFlagChanged) {
        this.masterFlagChanged = masterFlagChanged;
    }

    public String getCustIdChanged() {
        return custIdChanged;
    }

    public void setCustIdChanged(String custIdChanged) {
        this.custIdChanged = custIdChanged;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        // No separator comes before or between the labels, so this text runs straight on from the
        // parent's string.
        stringBuilder.append("masterFlagChanged :").append(masterFlagChanged);
        stringBuilder.append("custIdChanged :").append(custIdChanged);

        return stringBuilder.toString();
    }
}
