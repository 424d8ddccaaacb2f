/*
 * Checks how LoginProperties picks a captcha from the code type in CaptchaInfo. getCaptcha builds
 * the easy-captcha types, with arithmetic as the default, while getCaptchaHu builds the hutool
 * types. Asking getCaptcha for a hutool type throws BadConfigurationException.
 */
package com.dortera.yst.core.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.captcha.CircleCaptcha;
import cn.hutool.captcha.LineCaptcha;
import cn.hutool.captcha.ShearCaptcha;

import com.dortera.yst.core.exception.BadConfigurationException;
import com.dortera.yst.core.security.config.properties.CaptchaCodeEnum;
import com.dortera.yst.core.security.config.properties.CaptchaInfo;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.wf.captcha.ArithmeticCaptcha;
import com.wf.captcha.ChineseCaptcha;
import com.wf.captcha.ChineseGifCaptcha;
import com.wf.captcha.GifCaptcha;
import com.wf.captcha.SpecCaptcha;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class LoginPropertiesTest {

    @Test
    void defaultCaptchaIsArithmetic() {
        LoginProperties properties = new LoginProperties();
        // getCaptchaHu returns null for the default type, both before and after getCaptcha, which
        // is expected to report the arithmetic type through getCaptchaInfo.
        assertThat(properties.getCaptchaHu()).isNull();

        ArithmeticCaptcha captcha = (ArithmeticCaptcha) properties.getCaptcha();

        assertThat(captcha.text()).isNotBlank();
        // The expression is one digit, then +, - or x, then one digit, and then "=?".
        assertThat(captcha.getArithmeticString()).matches("\\d[-+x]\\d=\\?");
        assertThat(properties.getCaptchaInfo().getCodeType()).isEqualTo(CaptchaCodeEnum.arithmetic);
        assertThat(properties.getCaptchaHu()).isNull();
    }

    @ParameterizedTest
    @CsvSource({"chinese, com.wf.captcha.ChineseCaptcha", "chinese_gif, com.wf.captcha.ChineseGifCaptcha",
            "gif, com.wf.captcha.GifCaptcha", "spec, com.wf.captcha.SpecCaptcha"})
    void easyCaptchaTypes(CaptchaCodeEnum type, Class<?> expected) {
        // JUnit converts the first CSV column to the enum constant by name and the second to a
        // Class by its fully qualified name. The captcha must be exactly that class, not a
        // subclass.
        assertThat(properties(type).getCaptcha()).isExactlyInstanceOf(expected);
    }

    @ParameterizedTest
    @CsvSource({"line, cn.hutool.captcha.LineCaptcha", "circle, cn.hutool.captcha.CircleCaptcha",
            "shear, cn.hutool.captcha.ShearCaptcha"})
    void hutoolTypesOnlyThroughGetCaptchaHu(CaptchaCodeEnum type, Class<?> expected) {
        LoginProperties properties = properties(type);

        assertThat(properties.getCaptchaHu()).isExactlyInstanceOf(expected);
        // Hutool codes are expected to be five characters long.
        assertThat(properties.getCaptchaHu().getCode()).hasSize(5);
        assertThatThrownBy(properties::getCaptcha).isInstanceOf(BadConfigurationException.class);
    }

    /**
     * Gives each case fresh properties with only the code type set, so no captcha built in an
     * earlier case is reused.
     */
    private LoginProperties properties(CaptchaCodeEnum type) {
        CaptchaInfo info = new CaptchaInfo();
        info.setCodeType(type);
        LoginProperties properties = new LoginProperties();
        properties.setCaptchaInfo(info);
        return properties;
    }
}
