/*
 * Event carrying the new password; unlike BleConnectEvent it has no EventBase tag.
 */
package com.jalvera.domain.event;

/**
 * 密码修改
 */
public class PasswordChangeEvent
{
    private String newPassword;

    public PasswordChangeEvent(String newPassword)
    {
        this.newPassword = newPassword;
    }

    public String getNewPassword()
    {
        return newPassword;
    }
}
