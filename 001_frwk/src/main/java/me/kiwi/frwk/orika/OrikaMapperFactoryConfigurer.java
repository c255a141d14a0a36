package me.kiwi.frwk.orika;

import ma.glasnost.orika.MapperFactory;

/**
 * 自定义获取mapper factory
 */
public interface OrikaMapperFactoryConfigurer {

	/**
	 * 自定义获取mapper factory
	 * @param factory mapper factory
	 */
	void configure(MapperFactory factory);
}
