// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 UDC 编码字段：sys 为领域，mod 为 UDC 编码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SysCode {

    String sys();

    String mod();
}
