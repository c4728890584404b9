/*
 * Carries a changed user name, set only by the constructor and read through getUserName.
 */
package com.jalvera.domain.event;

/**
 * 用户名发生变化事件
 */
public class UserNameChangeEvent
{
    //用户昵称
    private String userName;

    public String getUserName()
    {
        return userName;
    }

    public UserNameChangeEvent(String userName)
    {
        this.userName = userName;
    }
}
