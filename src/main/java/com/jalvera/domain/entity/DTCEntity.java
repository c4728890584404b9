/*
 * Holds one diagnostic trouble code with its failing system and description as three independent
 * strings; nothing checks the code's format, and each unset field reads as null.
 */
package com.jalvera.domain.entity;

/**
 * 封装DTC的实体类
 * 故障码及故障信息对象
 */
public class DTCEntity {
    private String dtcCode;
    private String errorSystem;
    private String errorMessage;// 故障描述

    public String getDtcCode() {
        return dtcCode;
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
    }

    public String getErrorSystem() {
        return errorSystem;
    }

    public void setErrorSystem(String errorSystem) {
        this.errorSystem = errorSystem;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
