/*
 * Holds JWT claims as plain fields, with Lombok generating accessors, a builder and both
 * constructors. iat and exp are kept as strings, not as numbers or dates.
 */
package com.dortera.yst.core.security.jwt;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JWT 标准载荷
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StdPayload {

    private String aud;

    private String iss;

    private String sub;

    private String iat;

    private String jti;

    private String exp;

    private String username;

    private Long userId;

    private List<String> authorities;
}
