/*
 * Fills audit fields on BaseModel entities when Spring Data auditing marks them created or
 * modified; any other object is returned unchanged. Both hooks look up the logged-in user through
 * SecurityUtil and take its id and username, and creation also takes its tenant id. Creation fills
 * only fields that are still empty, while modification always overwrites the modifier and the
 * modify time.
 */
package com.dortera.yst.core.security.config.auditing;

import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.auditing.AuditingHandler;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.PersistentProperty;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.data.mapping.context.PersistentEntities;

/**
 * 审计字段处理器
 */
public class CustomAuditHandler extends AuditingHandler {
    private static final Logger log = LoggerFactory.getLogger(CustomAuditHandler.class);

    private final boolean defaultSecInitEnable = false;

    public CustomAuditHandler(MappingContext<? extends PersistentEntity<?, ?>, ? extends PersistentProperty<?>> mappingContext) {
        super(mappingContext);
    }

    public CustomAuditHandler(PersistentEntities entities) {
        super(entities);
    }


    /* *
    * 创建实体类 填充审计字段
    * 防错处理，
    * 当前用户信息缺失的情况下 创建人ID默认为0
    * */
    @Override
    public <T> T markCreated(@Nonnull T source) {
        if (source instanceof BaseModel) {
            BaseModel entity = (BaseModel) source;
            // One timestamp is taken, so a fresh entity gets equal create and modify times when
            // both are filled here.
            LocalDateTime now = LocalDateTime.now();
            Long currentUserId = 0L;
            String currentUsername = null;
            Long tenantId = null;
            GeneralUserDetails user = currentUser();
            if (user != null && user.getUser() != null) {
                currentUserId = user.getUser().getId();
                currentUsername = user.getUsername();
                tenantId = user.getUser().getTenantId();

            }
            // Both creator fields are filled only when the id is null and the name is blank, so
            // setting either one beforehand keeps the pair as given.
            if (entity.getCreateUserId() == null && StringUtils.isBlank(entity.getCreator())) {
                entity.setCreateUserId(currentUserId);
                entity.setCreator(currentUsername);
            }
            if (entity.getCreateTime() == null) {
                entity.setCreateTime(now);
            }
            // The modifier pair follows the same rule, so a new entity normally starts with its
            // creator as its modifier.
            if (entity.getModifyUserId() == null && StringUtils.isBlank(entity.getUpdater())) {
                entity.setModifyUserId(currentUserId);
                entity.setUpdater(currentUsername);
            }
            if (entity.getModifyTime() == null) {
                entity.setModifyTime(now);
            }
            // A null delete flag defaults to 0 on both create and modify.
            if (entity.getDeleteFlag() == null) {
                entity.setDeleteFlag(0);
            }

            // 填充租户ID
            if (tenantId != null) {
                entity.setTenantId(tenantId);
            }
        }
        return source;
    }

    /* *
    * 修改实体类 更新审计信息
    * 防错处理，
    * 当前用户信息缺失的情况下 保留实体原有的修改人信息
    * */
    @Override
    public <T> T markModified(@Nonnull T source) {
        if (source instanceof BaseModel) {
            BaseModel entity = (BaseModel) source;
            LocalDateTime now = LocalDateTime.now();
            // Starting from the entity's own values means the setters below write them back
            // unchanged when no user is logged in; the modify time is refreshed either way.
            Long currentUserId = entity.getModifyUserId();
            String currentUsername = entity.getUpdater();

            GeneralUserDetails user = currentUser();
            if (user != null && user.getUser() != null) {
                currentUserId = user.getUser().getId();
                currentUsername = user.getUsername();
            }
            entity.setModifyUserId(currentUserId);
            entity.setUpdater(currentUsername);
            entity.setModifyTime(now);

            if (entity.getDeleteFlag() == null) {
                entity.setDeleteFlag(0);
            }
        }
        return source;
    }

    /**
     * 获取当前登录用户
     */
    private GeneralUserDetails currentUser() {
        // Both callers handle a null result and a null inner user.
        return SecurityUtil.getUser();
    }

    /**
     * 判断是否 Dubbo 服务提供者
     */
    private boolean isProviderSide() {
        try {
            RpcContext rpcContext = RpcContext.getContext();
            return rpcContext.getUrl() != null && rpcContext.isProviderSide();
        } catch (Exception e) {
            log.error("审计字段 - Dubbo 获取 RpcContext 异常:" + e.getMessage());
            return false;
        }
    }
}
