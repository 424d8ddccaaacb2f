/*
 * Dubbo filter that passes each call to the next invoker and returns its result unchanged. It
 * changes neither the invocation nor the result.
 */
package com.dortera.yst.core.logInfo.filter;

import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述:
 * dubbo过滤器
 */
public class TraceIdDubboFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(TraceIdDubboFilter.class);

    private static final String GENERAL_USER_DETAILS = "user";

    /**
     * 重写filter的方法
     *
     * @param invoker    相当于一个上下文环境
     * @param invocation 调用之间的那些方法名，参数
     * @return 调用结果
     * @throws RpcException
     */
    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // The filter chain goes on only through this call, so any work done before or after a call
        // would go around it.
        return invoker.invoke(invocation);
    }

}
