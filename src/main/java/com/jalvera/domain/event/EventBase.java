/*
 * Abstract base that fixes an event ID at construction; the field is private and has no setter, so
 * it never changes afterwards.
 */
package com.jalvera.domain.event;

/**
 * 事件基类
 */
public abstract class EventBase
{
    /**
     *事件ID
     */
    private int eventID;

    public int getEventID()
    {
        return eventID;
    }

    public EventBase(int eventID)
    {
        this.eventID = eventID;
    }
}
