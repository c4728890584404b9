package com.jalvera.domain.event;

/**
 * Event常量定义
 */
public class EventConstants
{
    /**
     *登录
     */
    public final static int LOGIN = 1;

    /**
     *注销
     */
    public final static int LOGOUT = 2;

    /**
     *车辆切换
     */
    public final static int VEHICLE_SWITCH = 6;

    /**
     * APP到前台
     */
    public final static int APP_IN = 4;

    /**
     * APP到后台
     */
    public final static int APP_OUT = 5;

    /**
     * 蓝牙连接状态
     */
    public final static int BLUETOOTH_STATE = 7;


    /**
     *蓝牙调试信息发送到服务器
     */
    public final static int BLUETOOTH_DEBUGGING_2_SERVER = 8;

    /**
     * 蓝牙调试信息发送到显示终端
     */
    public final static int BLUETOOTH_DEBUGGING_2_TERMINAL = 9;

    /**
     * TCP登录成功
     */
    public final static int TCP_LOGIN = 10;
}
