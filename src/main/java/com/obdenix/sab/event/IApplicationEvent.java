package com.obdenix.sab.event;

/**
 * 通用事件应用接口，框架不做任何实现，仅做约定使用
 */
public interface IApplicationEvent {

	/**
	 * 返回事件携带的对象
	 * 
	 * @return 事件携带的对象
	 */
	public Object getEventObject();

}
