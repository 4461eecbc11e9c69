package com.obdenix.sab.event;

/**
 * 此接口的实现类，监听方法onEvent传入的eventObject为ConfigableEventObject类型，
 * 其中包装了事件携带的对象及配置参数
 */
public interface IConfigableApplicationListener extends IApplicationListener {

}
