/*
 * Builds a QueryDSL predicate that limits an entity query to the rows the current user's data
 * roles allow. It gathers the constraint rows of the enabled roles and keeps those whose domain
 * code and @Table name match the call. For each kept row it checks the field exists on the entity,
 * then asks the MateDataJpaFactory handler for the field's type to build an IN, EQ, BETWEEN or
 * CONTAINS predicate, ANDing the results. Rows dropped for a missing field, handler or predicate
 * are listed in the failure message. The result wraps the predicate with every constraint
 * collected.
 */
package com.dortera.yst.core.security.matedata;

import com.dortera.yst.common.util.ElStringUtils;
import com.dortera.yst.core.enums.MateDataUdcCompropEnum;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysBizDataConstraintVO;
import com.dortera.yst.system.vo.SysDataRoleVO;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.jpa.impl.JPAQuery;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据权限业务SQL组装JPA版
 *
 */
public class DataAuthBusinessJpaUtil {

    /**
     * When true, constraints are collected from every role, whatever that role's businessEnable
     * flag says.
     */
    private boolean dataPermissionEnable = false;

    /**
     * 数据权限业务SQL组装
     *
     * @param jpaQuery         jpaQuery
     * @param entityPathBase   entityPathBase
     * @param domainCode       domainCode
     * @return DataAuthResult<MateDatePredicateVo>
     */
    public DataAuthResult<MateDatePredicateVo> dataAuthBusinessJpaUtil(JPAQuery<?> jpaQuery, EntityPathBase<?> entityPathBase, String domainCode) {

        //获取授权的业务
        GeneralUserDetails user = SecurityUtil.getUser();
        // A missing user or an empty set of data roles ends the call with a plain failure before
        // any constraint is read.
        if (user == null || user.getUser() == null || user.getUser().getSysDataRoleVOS() == null || user.getUser().getSysDataRoleVOS().isEmpty()) {
            return DataAuthResult.fail("没有获取到当前用户权限信息");
        }

        //权限角色集合
        Set<SysDataRoleVO> sysDataRoleVOS = user.getUser().getSysDataRoleVOS();
        //SQL条件与list
        List<SysBizDataConstraintVO> sysBizDataConstraintVOS = new ArrayList<>();
        for (SysDataRoleVO sysDataRoleVO : sysDataRoleVOS) {
            // A role adds its constraints when businessEnable is true or dataPermissionEnable is
            // set; a null flag counts as disabled.
            if ((sysDataRoleVO.getBusinessEnable() != null && sysDataRoleVO.getBusinessEnable()) || this.dataPermissionEnable) {
                if (sysDataRoleVO.getSysBizDataConstraintVO() != null) {
                    sysBizDataConstraintVOS.addAll(sysDataRoleVO.getSysBizDataConstraintVO());
                }
            }
        }
        // Stays null until some constraint yields a predicate; null at the end selects the failure
        // branch.
        Predicate predicate = null;

        // Collects one reason for each constraint that matched this table but could not be turned
        // into a predicate.
        StringBuilder failString = new StringBuilder();
        Class<?> jpaDoClass = entityPathBase.getType();

        PathMetadata metadata = entityPathBase.getMetadata();
        //1.拼接条件
        for (SysBizDataConstraintVO sysBizDataConstraintVO : sysBizDataConstraintVOS) {
            String fieldUdcType = sysBizDataConstraintVO.getFieldUdcType();
            String fieldCode = sysBizDataConstraintVO.getFieldCode();
            String tableCode = sysBizDataConstraintVO.getTableCode();
            String compareOpCode = sysBizDataConstraintVO.getCompareOpCode();
            String domainCodeSys = sysBizDataConstraintVO.getDomainCode();

            // Constraints of another domain, and next those of another table, are skipped silently
            // and never reach failString.
            if (!domainCodeSys.equals(domainCode)) {
                continue;
            }

            //判断表名
            if (!DataAuthBusinessJpaUtil.isTableName(jpaDoClass, tableCode)) {
                continue;
            }

            //判断字段名称
            if (!DataAuthBusinessJpaUtil.isColumnName(jpaDoClass, fieldCode)) {
                failString.append(fieldCode).append("字段没有找到,");
                continue;
            }

            // The handler is chosen by the field's UDC type; a type with no handler gives null and
            // is reported.
            BaseMateDataJpaInterface baseMateDataJpaInterface = MateDataJpaFactory.getNameService(fieldUdcType);
            if (baseMateDataJpaInterface == null) {
                failString.append(fieldUdcType).append("字段类型没有对应处理器,");
                continue;
            }

            Predicate baseMateDataJpaPredicate = this.getDataCompropPredicate(sysBizDataConstraintVO, metadata, baseMateDataJpaInterface);
            if (baseMateDataJpaPredicate == null) {
                // Null here means either an unrecognised compare operator or a handler that does
                // not support it, such as Integer CONTAINS; both are reported the same way.
                failString.append(compareOpCode).append("对应的比较符处理器逻辑错误,");
                continue;
            }

            if(predicate == null){
                predicate = baseMateDataJpaPredicate;
            } else {
                // All surviving constraints are joined with AND, so a row must meet each, e.g. A
                // in (1,2) and B = 5.
                predicate = ExpressionUtils.and(predicate, baseMateDataJpaPredicate);
            }
        }

        // sysBizDataConstraintVOS holds every constraint collected from the roles, including those
        // skipped above.
        MateDatePredicateVo mateDatePredicateVo = MateDatePredicateVo.builder().jpaPredicate(predicate).sysBizDataConstraintVOS(sysBizDataConstraintVOS).build();
        if (predicate != null) {
            return DataAuthResult.ok(mateDatePredicateVo);
        } else {
            // The failure still carries the VO; when no constraint targets this table, failString
            // is empty and the message ends at the colon, and the table name reads null if the
            // entity has no @Table.
            return DataAuthResult.fail(DateAuthResultCode.INVALID, mateDatePredicateVo, DataAuthBusinessJpaUtil.getTableName(jpaDoClass) + "没有找到匹配的配置条件表/字段:" + failString);
        }
    }

    /**
     * 通过表名，比较条件名，匹配值，构建条件
     *
     * @param sysBizDataConstraintVO sysBizDataConstraintVO
     * @param metadata               metadata
     * @param baseMateDataJpaInterface  baseMateDataJpaInterface
     * @return Predicate
     */
    private Predicate getDataCompropPredicate(SysBizDataConstraintVO sysBizDataConstraintVO, PathMetadata metadata, BaseMateDataJpaInterface baseMateDataJpaInterface){
        MateDataPredicateParam mateDataPredicateParam = this.buildMateDataPredicateParam(metadata, sysBizDataConstraintVO);

        // Operator codes are compared with the enum constants' toString; any other code leaves
        // this null.
        Predicate baseMateDataJpaPredicate = null;
        //批量
        if (MateDataUdcCompropEnum.IN.toString().equals(sysBizDataConstraintVO.getCompareOpCode())) {
            baseMateDataJpaPredicate = baseMateDataJpaInterface.mateDataPredicateJpaIn(mateDataPredicateParam);
        }
        //精确
        else if (MateDataUdcCompropEnum.EQ.toString().equals(sysBizDataConstraintVO.getCompareOpCode())) {
            baseMateDataJpaPredicate = baseMateDataJpaInterface.mateDataPredicateJpaEq(mateDataPredicateParam);
        }
        //区间
        else if (MateDataUdcCompropEnum.BETWEEN.toString().equals(sysBizDataConstraintVO.getCompareOpCode())) {
            baseMateDataJpaPredicate = baseMateDataJpaInterface.mateDataPredicateJpaBetween(mateDataPredicateParam);
        }
        //模糊
        else if (MateDataUdcCompropEnum.CONTAINS.toString().equals(sysBizDataConstraintVO.getCompareOpCode())) {
            baseMateDataJpaPredicate = baseMateDataJpaInterface.mateDataPredicateJpaContains(mateDataPredicateParam);
        }

        return baseMateDataJpaPredicate;
    }
    /**
     * 构建参数传递参数包
     *
     * @param metadata                 metadata
     * @param sysBizDataConstraintVO   sysBizDataConstraintVO
     * @return MateDataPredicateParam
     */
    private MateDataPredicateParam buildMateDataPredicateParam(PathMetadata metadata, SysBizDataConstraintVO sysBizDataConstraintVO) {

        MateDataPredicateParam mateDataPredicateParam = new MateDataPredicateParam();
        mateDataPredicateParam.setMetadata(metadata);
        mateDataPredicateParam.setTableCode(sysBizDataConstraintVO.getTableCode());
        // Converted with ElStringUtils.toCamelCase, just as isColumnName converts it, so the
        // handler's path names the same property that passed that check.
        mateDataPredicateParam.setFieldCode(ElStringUtils.toCamelCase(sysBizDataConstraintVO.getFieldCode()));
        // constraintValues is passed on as one string; the handlers split it on commas with
        // splitFieldValue.
        mateDataPredicateParam.setFieldValue(sysBizDataConstraintVO.getConstraintValues());
        mateDataPredicateParam.setFieldUdcType(sysBizDataConstraintVO.getFieldUdcType());

        return mateDataPredicateParam;
    }

    /**
     * 反射获取类的@Table注解name属性
     *
     * @param clazz clazz
     * @return 表名，没有注解时为null
     */
    private static String getTableName(Class<?> clazz) {
        Table annotation = clazz.getAnnotation(Table.class);
        if (annotation != null) {
            // Returns the name attribute as written, so an empty name comes back empty rather than
            // null.
            return annotation.name();
        }
        return null;
    }

    /**
     * 通过表名，匹配这个实体类，判断表名是否和这个实体类表名匹配
     *
     * @param clazz   clazz
     * @param tableCode tableCode
     * @return boolean
     */
    private static boolean isTableName(Class<?> clazz, String tableCode) {
        String tableDoName = DataAuthBusinessJpaUtil.getTableName(clazz);
        // A null or empty tableCode never matches, even when the class has no @Table and its name
        // is null.
        return tableCode != null && !tableCode.equals("") && tableCode.equals(tableDoName);
    }

    /**
     * 通过字段名，匹配这个对象字段，判断字段是否和这个对象字段匹配
     *
     * @param clazz     clazz
     * @param fieldName fieldName
     * @return boolean
     */
    private static boolean isColumnName(Class<?> clazz, String fieldName) {
        Field[] fields = clazz.getDeclaredFields();
        List<Field> fieldsList = new ArrayList<>();
        Collections.addAll(fieldsList, fields);

        //遍历父类的属性
        Class<?> pc = clazz.getSuperclass();
        // Only the class's own fields and those of its direct superclass are searched; fields
        // declared higher up the hierarchy are not found.
        if (pc != null) {
            Field[] pFields = pc.getDeclaredFields();
            Collections.addAll(fieldsList, pFields);
        }

        String columnName = ElStringUtils.toCamelCase(fieldName);
        boolean isColumn = false;
        for (Field field : fieldsList) {
            if (columnName.equals(field.getName())) {
                isColumn = true;
                break;
            }
        }
        return isColumn;
    }

    /**
     * 文本分隔
     *
     * @param fieldValue fieldValue
     * @return String[]
     */
    public static String[] splitFieldValue(String fieldValue) {
        // Null or empty input returns null rather than an empty array, so callers must check for
        // null.
        if (StringUtils.isEmpty(fieldValue)) {
            return null;
        }

        // String.split drops trailing empty parts, so "1,2," gives ["1","2"], while ",1" gives
        // ["","1"].
        return fieldValue.split(",");
    }

    public boolean isDataPermissionEnable() {
        return dataPermissionEnable;
    }

    public void setDataPermissionEnable(boolean dataPermissionEnable) {
        this.dataPermissionEnable = dataPermissionEnable;
    }
}
