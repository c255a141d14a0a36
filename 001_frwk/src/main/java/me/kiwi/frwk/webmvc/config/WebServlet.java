/*
 * Turns on servlet, filter and listener annotation scanning from this package downward.
 */
package me.kiwi.frwk.webmvc.config;

import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ServletComponentScan
public class WebServlet {
}
