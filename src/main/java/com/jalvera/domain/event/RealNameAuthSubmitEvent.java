package com.jalvera.domain.event;

/**
 * 实名认证提交事件
 */

public class RealNameAuthSubmitEvent
{
}
