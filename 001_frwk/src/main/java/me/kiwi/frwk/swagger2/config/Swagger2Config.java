/*
 * Builds the Swagger 2 API documentation, loaded only when swagger2.enabled is exactly "true".
 * Settings come from a Swagger2Prop bean bound to the swagger2 prefix, which is also injected back
 * into this class. createRestApi assembles one Docket from four helpers: apiInfo for title and
 * contact, securitySchemes for the configured auths, securityContexts for which paths need
 * authorization, and addGlobalHeaders for parameters shown on every operation. Only controller
 * methods annotated with ApiOperation are documented.
 */
package me.kiwi.frwk.swagger2.config;

import com.google.common.collect.Lists;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import springfox.bean.validators.configuration.BeanValidatorPluginsConfiguration;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.ApiKey;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.Parameter;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Swagger2配置文件
 */
@EnableSwagger2
@Configuration
@ConditionalOnProperty(value = "swagger2.enabled", havingValue = "true")
@Import(BeanValidatorPluginsConfiguration.class)
public class Swagger2Config {

    private static final Logger LOG = LoggerFactory.getLogger(Swagger2Config.class);

    /**
     * Defaults to true, and it reads the same property that gates the class. So whenever this
     * configuration is loaded, the Docket is enabled.
     */
    @Value("${swagger2.enabled:true}")
    private Boolean enabledSwagger2;

    /**
     * Receives the bean produced by swagger2Prop below, already filled from the swagger2.*
     * properties.
     */
    @Autowired
    private Swagger2Prop prop;

    @Bean
    @ConfigurationProperties(prefix = "swagger2")
    public Swagger2Prop swagger2Prop(){
        LOG.info("Init swagger2 prop");
        return new Swagger2Prop();
    }

    @Bean
    public Docket createRestApi() {
        // Handlers without ApiOperation are left out even though paths accept any. Default
        // response messages are turned off, so only explicitly declared responses appear.
        return new Docket(DocumentationType.SWAGGER_2)
                .enable(enabledSwagger2)
                .useDefaultResponseMessages(false)
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.withMethodAnnotation(ApiOperation.class))
                .paths(PathSelectors.any())
                .build()
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts())
                .globalOperationParameters(addGlobalHeaders());
    }

    private List<SecurityContext> securityContexts() {
        List<SecurityContext> ctx = new ArrayList<>();
        // The negative lookahead skips any path whose first segment starts with "pub" or "auth".
        // For example, "/pub/x", "/public" and "/auth/login" are excluded, while "/users" gets the
        // Authorization reference.
        ctx.add(SecurityContext.builder().securityReferences(defaultAuth()).forPaths(PathSelectors.regex("^/(?!(pub)|(auth)).*$")).build());
        return ctx;
    }


    private List<SecurityReference> defaultAuth() {
        // One global scope is attached. The reference is linked to a security scheme by name, so
        // it pairs with the configured auth whose name is "Authorization".
        AuthorizationScope authorizationScope = new AuthorizationScope("global", "accessEverything");
        AuthorizationScope[] authorizationScopes = new AuthorizationScope[]{authorizationScope};
        return Lists.newArrayList(new SecurityReference("Authorization", authorizationScopes));
    }

    private List<ApiKey> securitySchemes() {
        // Only the map values of auths are used. Each value's name serves as both the scheme name
        // and the key name, and its paramType says where the key is sent.
        return prop.getAuths().values().stream().map(param -> new ApiKey(param.getName(), param.getName(), param.getParamType()))
                .collect(Collectors.toList());
    }


    private List<Parameter> addGlobalHeaders() {
        // Map keys are ignored. Each globals entry becomes a parameter added to every documented
        // operation, with its required flag, description, model type and location taken from the
        // property values.
        return prop.getGlobals().entrySet().stream().map(entry -> entry.getValue())
                .map(param -> new ParameterBuilder()
                        .required(param.getRequired())
                        .name(param.getName())
                        .description(param.getDescription())
                        .modelRef(new ModelRef(param.getModelRefer()))
                        .parameterType(param.getParamType())
                        .build())
                .collect(Collectors.toList());
    }


    private ApiInfo apiInfo() {
        // The contact's author, url and email are passed positionally as the name, url and email
        // of the Springfox Contact.
        Swagger2Prop.Contact contact = prop.getContact();
        return new ApiInfoBuilder()
                .title(prop.getTitle())
                .termsOfServiceUrl(prop.getTermsOfServiceUrl())
                .contact(new Contact(contact.getAuthor(), contact.getUrl(), contact.getEmail()))
                .version(prop.getVersion())
                .description(prop.getDescription())
                .build();
    }

}
