// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.base;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PagingVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> records;
}
