package com.dortera.yst.core.security.config.properties;

import lombok.Data;

/**
 * 验证码配置
 */
@Data
public class CaptchaInfo {

    /**
     * 验证码类型
     */
    private CaptchaCodeEnum codeType;

    /**
     * 图片宽度
     */
    private int width = 111;

    /**
     * 图片高度
     */
    private int height = 36;

    /**
     * 验证码长度（算术验证码为参与运算的数字个数）
     */
    private int length = 2;
}
