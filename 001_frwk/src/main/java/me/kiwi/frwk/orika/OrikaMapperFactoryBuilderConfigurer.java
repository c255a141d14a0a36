package me.kiwi.frwk.orika;

import ma.glasnost.orika.impl.DefaultMapperFactory;

/**
 * 自定义获取mapper builder
 */
public interface OrikaMapperFactoryBuilderConfigurer {

	/**
	 * 自定义获取mapper builder
	 * 
	 * @param builder
	 *            mapper builder
	 */
	void configure(DefaultMapperFactory.MapperFactoryBuilder<?, ?> builder);
}
