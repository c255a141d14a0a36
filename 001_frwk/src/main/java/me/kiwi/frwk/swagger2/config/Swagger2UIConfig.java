/*
 * Registers one MVC resource handler, so a request for swagger-ui.html is answered with that file
 * from classpath:/META-INF/resources/. No other static path is added here.
 */
package me.kiwi.frwk.swagger2.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * {@code @EnableWebMvc} 关闭了 Spring Boot 的静态资源映射，这里映射 swagger-ui.html
 */
@Configuration
public class Swagger2UIConfig implements WebMvcConfigurer {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("swagger-ui.html").addResourceLocations("classpath:/META-INF/resources/");
    }
}
