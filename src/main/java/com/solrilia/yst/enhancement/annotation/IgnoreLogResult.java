package com.solrilia.yst.enhancement.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配合@AllowLogResult注解使用，@AllowLogResult标记该方法允许LOG打印上送参数和结果，但如果该方法不想打印指定的参数，
 * 则在该注解下再加此注解，即可忽略指定参数的打印
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
public @interface IgnoreLogResult {

}
