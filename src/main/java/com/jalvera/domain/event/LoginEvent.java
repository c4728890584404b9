/*
 * Event with ID LOGIN carrying a customer ID, user name and password, all fixed at construction,
 * plus an exhibition time that can be set afterwards.
 */
package com.jalvera.domain.event;

/**
 * 登录事件
 */
public class LoginEvent extends EventBase
{
    /**
     * 用户ID
     */
    private int customerID;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 密码
     */
    private String passWord;


    private int exhibitionTime = 0;

    public int getCustomerID()
    {
        return customerID;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassWord()
    {
        return passWord;
    }


    public LoginEvent(int customerID, String userName, String passWord)
    {
        super(EventConstants.LOGIN);
        this.customerID = customerID;
        this.userName = userName;
        this.passWord = passWord;
    }

    public int getExhibitionTime()
    {
        return exhibitionTime;
    }

    public void setExhibitionTime(int exhibitionTime)
    {
        this.exhibitionTime = exhibitionTime;
    }

    /**
     * Any nonzero exhibitionTime counts as exhibition mode, negative values included; the default
     * 0 does not.
     */
    public boolean isExhibitionMode()
    {
        return 0 != exhibitionTime;
    }
}
