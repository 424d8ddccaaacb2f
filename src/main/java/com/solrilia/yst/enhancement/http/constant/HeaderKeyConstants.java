/*
 * Holds the request header name under which detailed client information is carried.
 */
package com.solrilia.yst.enhancement.http.constant;

public class HeaderKeyConstants {

    private HeaderKeyConstants() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 详细的客户端信息
     */
    public static final String CLIENT_INFO = "clientInfo";
}
