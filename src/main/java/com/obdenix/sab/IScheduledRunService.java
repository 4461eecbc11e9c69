package com.obdenix.sab;

import com.obdenix.sab.exception.ObdenixBaseException;

/**
 * 需要被定时调度执行的服务类，需要实现此接口。
 *
 */
public interface IScheduledRunService {
	
	/**
	 * 执行调度工作。
	 * @throws ObdenixBaseException 任何异常抛出，统一向上抛出
	 */
	public void scheduledRun(boolean includeSub) throws ObdenixBaseException;
	
}
