/*
 * Builds the Orika MapperFactory in two phases. First each builder configurer adjusts the
 * DefaultMapperFactory.Builder, then each factory configurer works on the built factory, for
 * example by registering class maps. The MapperFacade bean is taken from that one factory.
 */
package me.kiwi.frwk.orika;

import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 通过 OrikaMapperFactoryBuilderConfigurer 与 OrikaMapperFactoryConfigurer 构建 MapperFactory 和 MapperFacade
 */
@Configuration
public class OrikaConfig {

	@Bean
	public MapperFactory orikaMapperFactory(ObjectProvider<OrikaMapperFactoryBuilderConfigurer> builderConfigurers,
			ObjectProvider<OrikaMapperFactoryConfigurer> factoryConfigurers) {
		DefaultMapperFactory.Builder builder = new DefaultMapperFactory.Builder();
		builderConfigurers.orderedStream().forEach(configurer -> configurer.configure(builder));
		MapperFactory factory = builder.build();
		// Factory configurers run after build() because class maps are registered on the finished
		// factory; both streams follow the beans' Ordered or @Order ranking.
		factoryConfigurers.orderedStream().forEach(configurer -> configurer.configure(factory));
		return factory;
	}

	@Bean
	public MapperFacade orikaMapperFacade(MapperFactory orikaMapperFactory) {
		return orikaMapperFactory.getMapperFacade();
	}
}
