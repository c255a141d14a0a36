/*
 * Declares an empty Spring configuration class that defines no beans.
 */
package me.kiwi.frwk.webmvc.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class JacksonConfig {
}
