/*
 * Carries one bind status int, set by the constructor and read through getBindStatus, with no
 * setter.
 */
package com.jalvera.domain.event;

/**
 * 手机绑定事件
 */
public class PhoneBindEvent
{
    //绑定状态
    private int bindStatus;

    public int getBindStatus()
    {
        return bindStatus;
    }
    public PhoneBindEvent(int bindStatus)
    {
        this.bindStatus = bindStatus;
    }
}
