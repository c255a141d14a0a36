/*
 * Boot entry point that starts the example application and scans every package under me.kiwi.
 */
package me.kiwi.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：依赖 001_frwk 与 002_feign，扫描 me.kiwi
 */
@SpringBootApplication(scanBasePackages = "me.kiwi")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
