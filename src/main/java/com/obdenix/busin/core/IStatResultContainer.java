package com.obdenix.busin.core;

/**
 * 标注接口
 *
 */
public interface IStatResultContainer {
	//用于统计结果自动转换为bean的容器
}
