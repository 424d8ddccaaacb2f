package com.dortera.yst.core.security.config.properties;

public enum CaptchaCodeEnum {
    arithmetic,
    chinese,
    chinese_gif,
    gif,
    spec,
    // 下面为 cn.hutool.captcha.CaptchaUtil 内置验证码（上面几种为 EasyCaptcha 内置验证码）
    line,
    circle,
    shear
    ;
}
