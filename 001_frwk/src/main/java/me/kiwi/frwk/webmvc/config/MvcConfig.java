/*
 * Sets up Spring MVC for applications without Hibernate5Module on the classpath. It times requests
 * with a stopwatch interceptor, serves webjars, and restricts Jackson converters to plain JSON.
 * The converters get the ObjectMapper from objectMapper(), which takes its java.time formats from
 * javaTimeModule(). MVC validation goes through getValidator(), which wraps the fail-fast
 * validator from validator(). Because these are @Bean methods in a @Configuration class, calls
 * between them return the container's single instance rather than building new ones.
 */
package me.kiwi.frwk.webmvc.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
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

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import me.kiwi.frwk.DateTimeFormat;
import me.kiwi.frwk.swagger2.config.Swagger2UIConfig;
import me.kiwi.frwk.webmvc.interceptors.StopWatchHandlerInterceptor;

import org.hibernate.validator.HibernateValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.validation.beanvalidation.SpringValidatorAdapter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The missing-class condition is the exact opposite of the one on MvcConfigWithHibernate5, so the
 * two classes never apply together.
 */
@Order(100)
@ConditionalOnMissingClass(value = { "com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module" })
@Configuration
@EnableWebMvc
@Import({ Swagger2UIConfig.class })
public class MvcConfig implements WebMvcConfigurer {
   private static final Logger log = LoggerFactory.getLogger(MvcConfig.class);

   @Value("${config.jackson.register.hibernate5.enabled:false}")
   private Boolean registerJacksonHibernate5Enabled;

   private List<String> excludePathPatterns = Arrays.asList("/webjars/**", "/swagger-resources");

   @Override
   public void addResourceHandlers(ResourceHandlerRegistry registry) {
      log.warn("====>{}", MvcConfig.class.getSimpleName());
      // A request path is mapped onto the classpath folder, e.g. /webjars/lib/a.js is read from
      // META-INF/resources/webjars/lib/a.js.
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

   // This replaces the default MVC validator, and the Spring adapter lets the Bean Validation
   // validator report into binding Errors.
   @Override
   public org.springframework.validation.Validator getValidator() {
      // @Valid arguments are checked by the fail-fast validator below as well.
      return new SpringValidatorAdapter(validator());
   }

   @Bean
   public Validator validator() {
      // With fail_fast, validation stops at the first violated constraint, so a bean with two
      // invalid fields reports only one error.
      ValidatorFactory validatorFactory = Validation.byProvider(HibernateValidator.class).configure().addProperty("hibernate.validator.fail_fast", "true").buildValidatorFactory();
      return validatorFactory.getValidator();
   }

   @Bean
   public ObjectMapper objectMapper() {
      log.info("Init {}", ObjectMapper.class.getName());
      // Disabling timestamps writes dates as text. NON_NULL leaves null properties out of the
      // output instead of writing them as null. The setDateFormat pattern applies to
      // java.util.Date values, which the JavaTimeModule does not cover.
      return Jackson2ObjectMapperBuilder.json().modules(javaTimeModule()).featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).serializationInclusion(JsonInclude.Include.NON_NULL).build()
            .setDateFormat(DateTimeFormat.DATE_FORMATTER_YYYY_MM_DD_HH_MM_SS);
   }

   @Bean
   public JavaTimeModule javaTimeModule() {
      JavaTimeModule module = new JavaTimeModule();
      // Each type uses one pattern for both writing and reading, so values round-trip unchanged.
      // Input in any other shape fails to deserialize.
      module.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormat.FORMATTER_YYYY_MM_DD_HH_MM_SS)).addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormat.FORMATTER_YYYY_MM_DD_HH_MM_SS))
            .addSerializer(LocalDate.class, new LocalDateSerializer(DateTimeFormat.FORMATTER_YYYY_MM_DD)).addDeserializer(LocalDate.class, new LocalDateDeserializer(DateTimeFormat.FORMATTER_YYYY_MM_DD))
            .addSerializer(LocalTime.class, new LocalTimeSerializer(DateTimeFormat.FORMATTER_HH_MM_SS)).addDeserializer(LocalTime.class, new LocalTimeDeserializer(DateTimeFormat.FORMATTER_HH_MM_SS));
      return module;
   }
}
