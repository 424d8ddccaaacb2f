/*
 * Boots a Spring Boot application that scans three package roots for beans and exposes the Dubbo
 * services found under one of them. The same class is also a REST controller with a single
 * greeting endpoint.
 */
package com.example.yst;

import com.dortera.yst.common.base.ApiResult;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application that brings in the library and serves the UDC stand-in over Dubbo in the same JVM.
 */
@SpringBootApplication(scanBasePackages = {"com.dortera", "com.solrilia", "com.example"})
@EnableDubbo(scanBasePackages = "com.dortera")
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    // GET /hello wraps a greeting in an ApiResult. With no name parameter the default gives the
    // data "hello world".
    @GetMapping("/hello")
    public ApiResult<String> hello(@RequestParam(defaultValue = "world") String name) {
        ApiResult<String> result = new ApiResult<>();
        result.setData("hello " + name);
        return result;
    }
}
