/*
 * After the application has started, installs the shared CustomTaskDecorator on every
 * ThreadPoolTaskExecutor bean so that tasks run with the submitting thread's context. run logs the
 * arguments and then calls addCustomTaskDecorator, which rebuilds each pool with the decorator.
 */
package com.dortera.yst.core.config;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * description 自定义ApplicationRunner
 **/
@Component
public class CustomApplicationRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(CustomApplicationRunner.class);

    @Autowired
    private CustomTaskDecorator customTaskDecorator;

    @Autowired(required = false)
    private List<ThreadPoolTaskExecutor> threadPoolTaskExecutors;

    /**
     * Callback used to run the bean.
     *
     * @param args incoming application arguments
     * @throws Exception on error
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        log.info("customApplicationRunner method run args:{}", args);

        //添加自定义任务装饰器,主要为了设置用户信息到子线程
        addCustomTaskDecorator();
    }

    /**添加自定义任务装饰器*/
    private void addCustomTaskDecorator() {
        log.info("customApplicationRunner method addCustomTaskDecorator customTaskDecorator:{}", customTaskDecorator);
        // Covers both a null field and an empty list; in either case nothing is changed.
        if (ObjectUtils.isEmpty(threadPoolTaskExecutors)) {
            return;
        }
        threadPoolTaskExecutors.forEach(threadPoolTaskExecutor -> {
            threadPoolTaskExecutor.setTaskDecorator(customTaskDecorator);
            //重新销毁进行初始化
            threadPoolTaskExecutor.destroy();
            threadPoolTaskExecutor.initialize();
            log.info("customApplicationRunner method addCustomTaskDecorator {}", threadPoolTaskExecutor.getThreadNamePrefix());
        });
    }
}
