/*
 * Dubbo filter run on both consumer and provider calls that, on the consumer side, copies the
 * logged-in user's id and, when present, the user's token into the call's attachments before
 * passing the call on. Each call is logged before and after the attachment step. Any exception is
 * logged and rethrown, so the call still fails as it would without the filter.
 */
package com.dortera.yst.core.security.config.auditing;

import com.dortera.yst.core.security.config.constant.DubboFilterConstant;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;

import org.apache.dubbo.common.constants.CommonConstants;
import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 设置 Dubbo RPC 调用上下文请求参数
 */
@Activate(group = {CommonConstants.CONSUMER, CommonConstants.PROVIDER}, order = Integer.MAX_VALUE)
public class DubboAuditFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(DubboAuditFilter.class);

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) {
        try {
            RpcContext rpcContext = RpcContext.getContext();
            log.info("DubboAuditFilter isConsumerSide:{} methodName:{} arguments:{} url:{}", rpcContext.isConsumerSide(), rpcContext.getMethodName(), rpcContext.getArguments(), rpcContext.getUrl());
            // Only a consumer with a non-null URL adds attachments; the provider side and a null
            // URL only log.
            if (rpcContext.getUrl() != null && rpcContext.isConsumerSide()) {
                // 调用方获取 Dubbo 参数空，则将当前登录用户ID，存入 参数域
                if (rpcContext.getObjectAttachment(DubboFilterConstant.CURRENT_USER_ID) == null) {
                    GeneralUserDetails user = SecurityUtil.getUser();
                    if (user != null && user.getUser() != null) {
                        // The id goes in as text; for example, user id 42 becomes "42".
                        rpcContext.setObjectAttachment(DubboFilterConstant.CURRENT_USER_ID, user.getUser().getId().toString());
                        // The token is attached only together with a user id, and only when it has
                        // non-whitespace text.
                        String token = SecurityUtil.currentTokenValue();
                        if (StringUtils.hasText(token)) {
                            rpcContext.setAttachment(DubboFilterConstant.CURRENT_AUTH_TOKEN, token);
                        }
                    }

                }


            }
            log.info("DubboAuditFilter isConsumerSide:{} userId:{}", rpcContext.isConsumerSide(), rpcContext.getObjectAttachment(DubboFilterConstant.CURRENT_USER_ID));

            return invoker.invoke(invocation);
        } catch (Exception e) {
            log.error("DubboAuditFilter 异常:" + e.getMessage());
            throw e;
        }
    }

}
