/*
 * Registers a Supplier bean of String messages named defaultSupplierProducer. Every call returns
 * null, so it yields no message; the configuration carries the highest @Order precedence.
 */
package com.dortera.yst.core.config;

import java.util.function.Supplier;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.messaging.Message;

@Configuration
@Order(Integer.MIN_VALUE)
public class DisableProducerInMemorySwaggerResourcesProvider {

    @Bean
    public Supplier<Message<String>> defaultSupplierProducer(){
        return () -> {
            return null;
        };
    }

}
