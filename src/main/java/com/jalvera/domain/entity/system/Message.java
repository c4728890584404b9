package com.jalvera.domain.entity.system;

/**
 * 消息中心消息
 */
public class Message {
}
