/*
 * Holds one state value in a package-private field, set only by the constructor.
 */
package com.jalvera.domain.event;

/**
 * 蓝牙状态事件
 */
public class BleEvent
{
    int state;
    public BleEvent(int state)
    {
        this.state = state;
    }
}
