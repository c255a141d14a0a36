/*
 * Spring configuration that applies when Feign is on the classpath and runs before
 * FeignAutoConfiguration, enabling Hystrix and scanning the listed packages for Feign clients. It
 * turns failed responses into FeignRuntimeException carrying the status and body, and builds one
 * OkHttp client with fixed timeouts. When feign.okhttp.enabled is set, that OkHttp bean is
 * injected into a Feign Client so requests go through it.
 */
package me.kiwi.frwk.feign;

import feign.Client;
import feign.Feign;
import feign.Response;
import feign.Util;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import me.kiwi.frwk.feign.exception.FeignRuntimeException;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(Feign.class)
@AutoConfigureBefore(FeignAutoConfiguration.class)
@EnableHystrix
@EnableFeignClients(basePackages = {"me.kiwi.**.feign",
                                     "me.**.feign",
                                     "com.**.feign"})
public class FeignConfig {
    private static final Logger log = LoggerFactory.getLogger(FeignConfig.class);

    // FULL logs headers, bodies and metadata of each request and response, but Feign only writes
    // these when the client's logger is at debug level.
    @Bean
    feign.Logger.Level feignLoggerLevel() {
        return feign.Logger.Level.FULL;
    }

    @Bean
    public ErrorDecoder customErrorDecoder() {
        return new ErrorDecoder() {
            @Override
            public Exception decode( String methodKey, Response response ) {
                // Each branch below assigns ex, so the null start value is never returned.
                Exception ex = null;
                int status = response.status();
                try {
                    // The whole error body is read as UTF-8 text, so the thrown
                    // FeignRuntimeException carries both the HTTP status and the remote payload
                    // (null when the response has no body).
                    String json = response.body() == null ? null
                            : Util.toString(response.body().asReader(StandardCharsets.UTF_8));
                    ex = new FeignRuntimeException(status,
                                                   json);
                } catch ( IOException e ) {
                    log.error(e.getMessage() ,
                              e);
                    // When reading the body throws, the status is kept and that failure is the cause.
                    ex = new FeignRuntimeException(status,
                                                   e.getMessage());
                    // Attaching the IOException as cause keeps its stack trace for whoever catches
                    // the FeignRuntimeException.
                    ex.initCause(e);
                }

                // Feign throws this returned exception from the client method call instead of
                // decoding a result.
                return ex;
            }
        };
    }

    @Bean
    public okhttp3.OkHttpClient client() {
        log.info("config OkHttpClient");
        // Connect may take 180 s and each write 120 s, while a single read waiting over 60 s
        // fails; the no-argument ConnectionPool uses OkHttp's defaults of 5 idle connections kept
        // for 5 minutes.
        return new okhttp3.OkHttpClient.Builder().readTimeout(60,
                                                              TimeUnit.SECONDS)
                .connectTimeout(180,
                                TimeUnit.SECONDS)
                .writeTimeout(120,
                              TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool())
                .build();
    }

    /**
     * FeignAutoConfiguration backs off when an OkHttpClient bean exists, so the feign client over it is made here.
     */
    @Bean
    @ConditionalOnProperty("feign.okhttp.enabled")
    public Client feignClient(okhttp3.OkHttpClient client) {
        // Every Feign request then uses the timeouts and pool above; without the property no
        // Client bean is defined here.
        return new feign.okhttp.OkHttpClient(client);
    }

}
