/*
 * Plain unit tests that start no Spring context. They cover CustomAuditHandler filling audit
 * fields on BaseModel, and DataAuthBusinessJpaUtil turning the logged-in user's data-role
 * constraints into a Querydsl predicate. Both read the current user from SecurityContextHolder:
 * login() puts user 7 "alice" there and logout() clears it after each test, so no authentication
 * carries over. Order is a small entity mapped to t_order, and order is its Querydsl path, which
 * the constraint predicates are built against.
 */
package com.dortera.yst.core.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.core.security.config.auditing.CustomAuditHandler;
import com.dortera.yst.core.security.matedata.DataAuthBusinessJpaUtil;
import com.dortera.yst.core.security.matedata.DataAuthResult;
import com.dortera.yst.core.security.matedata.DateAuthResultCode;
import com.dortera.yst.core.security.matedata.MateDatePredicateVo;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysBizDataConstraintVO;
import com.dortera.yst.system.vo.SysDataRoleVO;
import com.querydsl.core.types.dsl.EntityPathBase;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.persistence.Table;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.mapping.context.PersistentEntities;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class AuditAndDataPermissionTest {

    /**
     * Constraint tableCode values are matched against this table name. Field code order_type is
     * expected to resolve to the orderType property, as the predicate text below shows.
     */
    @Table(name = "t_order")
    static class Order extends BaseModel {
        private Integer status;
        private Integer orderType;
    }

    /**
     * Built with an empty PersistentEntities, so the handler is used directly instead of through
     * JPA auditing.
     */
    private final CustomAuditHandler auditHandler = new CustomAuditHandler(PersistentEntities.of());

    private final EntityPathBase<Order> order = new EntityPathBase<>(Order.class, "order");

    @AfterEach
    void logout() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void createdEntityGetsUserTenantTimesAndDeleteFlag() {
        login(null);
        // With a logged-in user, both creator and modifier become user 7 and "alice", the tenant
        // 100 comes from that user, create and modify times are equal, and the delete flag is 0.
        BaseModel entity = auditHandler.markCreated(new BaseModel());

        assertThat(entity.getCreateUserId()).isEqualTo(7L);
        assertThat(entity.getCreator()).isEqualTo("alice");
        assertThat(entity.getModifyUserId()).isEqualTo(7L);
        assertThat(entity.getTenantId()).isEqualTo(100L);
        assertThat(entity.getCreateTime()).isNotNull().isEqualTo(entity.getModifyTime());
        assertThat(entity.getDeleteFlag()).isZero();
    }

    @Test
    void createdWithoutUserOrWithGivenCreatorKeepsRules() {
        // With no authentication, createUserId is expected to be 0, while creator and tenant stay
        // null.
        BaseModel anonymous = auditHandler.markCreated(new BaseModel());
        assertThat(anonymous.getCreateUserId()).isZero();
        assertThat(anonymous.getCreator()).isNull();
        assertThat(anonymous.getTenantId()).isNull();

        login(null);
        BaseModel given = new BaseModel();
        given.setCreator("importer");
        given.setDeleteFlag(1);
        // When a creator is already set, the handler is expected to leave createUserId null and
        // keep both the given creator and the delete flag of 1.
        auditHandler.markCreated(given);
        assertThat(given.getCreateUserId()).isNull();
        assertThat(given.getCreator()).isEqualTo("importer");
        assertThat(given.getDeleteFlag()).isEqualTo(1);
    }

    @Test
    void modifiedEntityTakesUserOrKeepsItsModifier() {
        BaseModel entity = new BaseModel();
        entity.setModifyUserId(3L);
        entity.setUpdater("bob");
        LocalDateTime old = LocalDateTime.now().minusDays(1);
        entity.setModifyTime(old);

        // With no user, the existing modifier id and updater stay as they are, but the modify time
        // is refreshed and the delete flag is set to 0.
        auditHandler.markModified(entity);
        assertThat(entity.getModifyUserId()).isEqualTo(3L);
        assertThat(entity.getUpdater()).isEqualTo("bob");
        assertThat(entity.getModifyTime()).isAfter(old);
        assertThat(entity.getDeleteFlag()).isZero();

        login(null);
        auditHandler.markModified(entity);
        assertThat(entity.getModifyUserId()).isEqualTo(7L);
        assertThat(entity.getUpdater()).isEqualTo("alice");
    }

    @Test
    void intConstraintsBuildPredicate() {
        // Of the four constraints, only the first two apply: status IN 1,2 and order_type EQ with
        // values 5,6, where EQ uses only the first value, 5. The t_other and crm-domain ones are
        // left out of the predicate, yet all four come back in the constraint list.
        login(role(true, constraint("status", "INT", "IN", "1,2"), constraint("order_type", "INT", "EQ", "5,6"),
                constraint("status", "INT", "EQ", "9", "t_other"), constraint("status", "INT", "EQ", "9", "t_order", "crm")));

        DataAuthResult<MateDatePredicateVo> result = new DataAuthBusinessJpaUtil().dataAuthBusinessJpaUtil(null, order, "sales");

        assertThat(result.getCode()).isEqualTo(DateAuthResultCode.SUCCESS);
        assertThat(result.getData().getJpaPredicate()).hasToString("order.status in [1, 2] && order.orderType = 5");
        assertThat(result.getData().getSysBizDataConstraintVOS()).hasSize(4);
    }

    @Test
    void unusableConstraintsGiveFailureText() {
        login(role(true, constraint("missing", "INT", "EQ", "1"), constraint("status", "STR", "EQ", "1"),
                constraint("status", "INT", "BETWEEN", "1,2"), constraint("status", "INT", "IN", "")));

        DataAuthResult<MateDatePredicateVo> result = new DataAuthBusinessJpaUtil().dataAuthBusinessJpaUtil(null, order, "sales");

        assertThat(result.getCode()).isEqualTo(DateAuthResultCode.INVALID);
        // Each unusable constraint adds its own comma-terminated message after the table prefix:
        // an unknown field, an unhandled STR type, BETWEEN with two values, and IN with no values.
        assertThat(result.getMsg()).isEqualTo("t_order没有找到匹配的配置条件表/字段:missing字段没有找到,STR字段类型没有对应处理器,"
                + "BETWEEN对应的比较符处理器逻辑错误,IN对应的比较符处理器逻辑错误,");
    }

    @Test
    void missingUserRolesOrDisabledRoleFail() {
        // No user is logged in here, so only the message asserted below comes back.
        assertThat(new DataAuthBusinessJpaUtil().dataAuthBusinessJpaUtil(null, order, "sales").getMsg())
                .isEqualTo("没有获取到当前用户权限信息");

        login(role(false, constraint("status", "INT", "EQ", "1")));
        DataAuthBusinessJpaUtil util = new DataAuthBusinessJpaUtil();
        // A role with businessEnable false gives INVALID. After setDataPermissionEnable(true), the
        // same role yields the status = 1 predicate.
        assertThat(util.dataAuthBusinessJpaUtil(null, order, "sales").getCode()).isEqualTo(DateAuthResultCode.INVALID);

        util.setDataPermissionEnable(true);
        assertThat(util.dataAuthBusinessJpaUtil(null, order, "sales").getData().getJpaPredicate()).hasToString("order.status = 1");
    }

    private static SysDataRoleVO role(boolean businessEnable, SysBizDataConstraintVO... constraints) {
        SysDataRoleVO role = new SysDataRoleVO();
        role.setBusinessEnable(businessEnable);
        role.setSysBizDataConstraintVO(List.of(constraints));
        return role;
    }

    /**
     * The trailing varargs are an optional table code and then an optional domain code, which
     * default to t_order and sales.
     */
    private static SysBizDataConstraintVO constraint(String field, String type, String op, String values, String... tableAndDomain) {
        SysBizDataConstraintVO constraint = new SysBizDataConstraintVO();
        constraint.setFieldCode(field);
        constraint.setFieldUdcType(type);
        constraint.setCompareOpCode(op);
        constraint.setConstraintValues(values);
        constraint.setTableCode(tableAndDomain.length > 0 ? tableAndDomain[0] : "t_order");
        constraint.setDomainCode(tableAndDomain.length > 1 ? tableAndDomain[1] : "sales");
        return constraint;
    }

    /**
     * The user is always id 7 "alice". A data role is attached only when one is given, so
     * login(null) leaves the user without roles.
     */
    private static void login(SysDataRoleVO role) {
        GeneralUserDetails user = TestApp.user(7L, "alice");
        if (role != null) {
            user.getUser().setSysDataRoleVOS(Set.of(role));
        }
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "token-7", List.of()));
    }
}
