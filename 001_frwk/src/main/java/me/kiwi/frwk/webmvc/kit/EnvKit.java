/*
 * Reports whether "prod" is an active Spring profile. It fetches the Environment from the context
 * holder on every call and logs the profiles it finds.
 */
package me.kiwi.frwk.webmvc.kit;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.kiwi.spring.SpringContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class EnvKit {

	private static final Logger log = LoggerFactory.getLogger(EnvKit.class);

	public static boolean isProd() {
		Environment env = SpringContextHolder.getBean(Environment.class);
		String[] profiles = env.getActiveProfiles();
		log.info("{}", profiles);
		List<String> list = Stream.of(profiles).collect(Collectors.toList());
		// Exact, case-sensitive match. The default profile is not counted, because only explicitly
		// active profiles are listed.
		return list.contains("prod");
	}
}
