// Stand-in for the maker's security module (com.dortera.yst.security): not the real class.
package com.dortera.yst.security.entity;

import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysUserDTO;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class GeneralUserDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private SysUserDTO user;

    private SysTenantDTO tenant;

    private String token;

    private LocalDateTime loginExpiredAt;

    private List<String> roleCodes;

    public String getUsername() {
        return user == null ? null : user.getUsername();
    }
}
