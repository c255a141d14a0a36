/*
 * Sets up Spring MVC for applications with Hibernate5Module on the classpath. It times requests
 * with a stopwatch interceptor and serves both /static and webjars resources. Jackson converters
 * accept only plain JSON and use the ObjectMapper from objectMapper(), which draws its java.time
 * formats from javaTimeModule() and also registers Hibernate5Module. Unlike MvcConfig, it leaves
 * validation at the MVC default and has no @Order. Calls between @Bean methods return the
 * container's single instance.
 */
package me.kiwi.frwk.webmvc.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kiwi.frwk.DateTimeFormat;
import me.kiwi.frwk.swagger2.config.Swagger2UIConfig;
import me.kiwi.frwk.webmvc.interceptors.StopWatchHandlerInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * This class applies only when Hibernate5Module can be loaded, which is the opposite of
 * MvcConfig's condition.
 */
@ConditionalOnClass(value = { Hibernate5Module.class })
@Configuration
@EnableWebMvc
@Import({ Swagger2UIConfig.class })
public class MvcConfigWithHibernate5 implements WebMvcConfigurer {
   private static final Logger log = LoggerFactory.getLogger(MvcConfigWithHibernate5.class);

   @Value("${config.jackson.register.hibernate5.enabled:false}")
   private Boolean registerJacksonHibernate5Enabled;

   private List<String> excludePathPatterns = Arrays.asList("/webjars/**", "/swagger-resources");

   @Override
   public void addResourceHandlers(ResourceHandlerRegistry registry) {
      log.warn("====>{}", MvcConfigWithHibernate5.class.getSimpleName());
      // Maps the static folder, which MvcConfig does not do, e.g. /static/css/a.css is served from
      // classpath:/static/css/a.css.
      registry.addResourceHandler("/static/**").addResourceLocations("classpath:/static/");
      registry.addResourceHandler("/webjars/**").addResourceLocations("classpath:META-INF/resources/webjars/");
   }

   @Override
   public void addInterceptors(InterceptorRegistry registry) {
      // Every handled request is timed unless its path matches one of excludePathPatterns.
      registry.addInterceptor(new StopWatchHandlerInterceptor()).addPathPatterns("/**").excludePathPatterns(excludePathPatterns);
   }

   @Override
   public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
      // Jackson converters use the shared mapper and accept plain JSON only
      for (HttpMessageConverter<?> converter : converters) {
         if (converter instanceof MappingJackson2HttpMessageConverter) {
            ((MappingJackson2HttpMessageConverter) converter).setObjectMapper(objectMapper());
            List<MediaType> list = new ArrayList<>();
            list.add(MediaType.APPLICATION_JSON);
            ((MappingJackson2HttpMessageConverter) converter).setSupportedMediaTypes(list);
         }
      }
   }

   @Bean
   public ObjectMapper objectMapper() {
      log.info("Init {}", ObjectMapper.class.getName());
      // The mapper matches MvcConfig's, with null properties omitted and dates written as text. It
      // also registers Hibernate5Module so that Jackson handles Hibernate proxy and lazy-loading
      // types.
      return Jackson2ObjectMapperBuilder.json().modules(javaTimeModule()).featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).serializationInclusion(JsonInclude.Include.NON_NULL).build()
            .setDateFormat(DateTimeFormat.DATE_FORMATTER_YYYY_MM_DD_HH_MM_SS).registerModule(new Hibernate5Module());
   }

   @Bean
   public JavaTimeModule javaTimeModule() {
      JavaTimeModule module = new JavaTimeModule();
      // Each java.time type uses the same pattern to write and to read, so input in any other
      // format fails to parse.
      module.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormat.FORMATTER_YYYY_MM_DD_HH_MM_SS)).addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormat.FORMATTER_YYYY_MM_DD_HH_MM_SS))
            .addSerializer(LocalDate.class, new LocalDateSerializer(DateTimeFormat.FORMATTER_YYYY_MM_DD)).addDeserializer(LocalDate.class, new LocalDateDeserializer(DateTimeFormat.FORMATTER_YYYY_MM_DD))
            .addSerializer(LocalTime.class, new LocalTimeSerializer(DateTimeFormat.FORMATTER_HH_MM_SS)).addDeserializer(LocalTime.class, new LocalTimeDeserializer(DateTimeFormat.FORMATTER_HH_MM_SS));
      return module;
   }
}
