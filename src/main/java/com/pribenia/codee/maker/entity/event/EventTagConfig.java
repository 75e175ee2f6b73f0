package com.pribenia.codee.maker.entity.event;

/**
 * EventBus标识类型
 */
public interface EventTagConfig
{
    //刷新用户状态
    int TAG_REFRESH_USER_STATUS = 10000;
}
