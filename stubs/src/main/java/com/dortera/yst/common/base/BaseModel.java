// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.base;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 带审计字段的实体基类
 */
@Data
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long createUserId;

    private String creator;

    private LocalDateTime createTime;

    private Long modifyUserId;

    private String updater;

    private LocalDateTime modifyTime;

    private Integer deleteFlag;

    private Long tenantId;
}
