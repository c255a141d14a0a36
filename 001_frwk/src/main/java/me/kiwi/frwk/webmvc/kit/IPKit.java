/*
 * Static helper that reads the client address from a servlet request.
 */
package me.kiwi.frwk.webmvc.kit;

import javax.servlet.http.HttpServletRequest;

public class IPKit {

	/**
	 * 客户端地址：有 X-Forwarded-For 时取其第一个，否则取 remoteAddr
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
