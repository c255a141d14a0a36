/*
 * Feign client that sends GET /notes/ping to the example.self-url address and returns the body as
 * text.
 */
package me.kiwi.example.feign;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * 调用示例应用自身，地址来自 example.self-url
 */
@FeignClient(name = "self", url = "${example.self-url}")
public interface SelfClient {

    @GetMapping("/notes/ping")
    String ping();
}
