// Stand-in for the maker's context module (com.dortera.cloudt.context): not the real class.
// It runs every tenant's work in a transaction on the one data source it has.
package com.dortera.cloudt.context.transaction;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 在租户的事务中执行
 */
@Component
public class TransactionWrapper {

    private static final Logger log = LoggerFactory.getLogger(TransactionWrapper.class);

    private final TransactionTemplate transactionTemplate;

    public TransactionWrapper(PlatformTransactionManager transactionManager) {
        this.transactionTemplate = new TransactionTemplate(transactionManager);
    }

    /**
     * tenant 为 null 时为默认租户；callable 的异常原样抛出
     */
    public <T> T apply(Callable<T> callable, Object tenant) throws Exception {
        log.debug("transaction for tenant {}", tenant);
        try {
            return transactionTemplate.execute(status -> {
                try {
                    return callable.call();
                } catch (Exception e) {
                    throw new CallableFailure(e);
                }
            });
        } catch (CallableFailure e) {
            throw (Exception) e.getCause();
        }
    }

    private static class CallableFailure extends RuntimeException {

        private static final long serialVersionUID = 1L;

        CallableFailure(Exception cause) {
            super(cause);
        }
    }
}
