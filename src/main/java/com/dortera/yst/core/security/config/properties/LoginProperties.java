/*
 * Holds login settings bound from dortera.login and builds captcha images from the captcha
 * settings. getCaptchaHu serves the three hutool types and returns null otherwise. getCaptcha
 * serves the other five types and throws BadConfigurationException for the hutool ones, so callers
 * pick the method by the configured type. getCaptcha also fills in an arithmetic default when no
 * captcha settings exist, and later calls of either method then see that default.
 */
package com.dortera.yst.core.security.config.properties;

import cn.hutool.captcha.AbstractCaptcha;
import cn.hutool.captcha.CaptchaUtil;

import com.dortera.yst.core.exception.BadConfigurationException;
import com.wf.captcha.ArithmeticCaptcha;
import com.wf.captcha.ChineseCaptcha;
import com.wf.captcha.ChineseGifCaptcha;
import com.wf.captcha.GifCaptcha;
import com.wf.captcha.SpecCaptcha;
import com.wf.captcha.base.Captcha;

import java.util.Objects;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 应用程序安全相关属性。
 */
@Data
@ConfigurationProperties(prefix = "dortera.login")
public class LoginProperties {

    /**
     * 是否单地点登录
     */
    private Boolean isSingleLogin;

    /**
     * 是否需要验证码验证
     */
    private Boolean isCaptchaNeeded;

    /**
     * Code type, width, height and length read by both factory methods; null when not configured.
     */
    private CaptchaInfo captchaInfo;

    /**
     * hutool 验证码（line / circle / shear），
     * 其他类型或未配置时返回 null
     * @return
     */
    public AbstractCaptcha getCaptchaHu() {
        if (Objects.isNull(this.captchaInfo)) {
            return null;
        }

        // A null or non-hutool code type fails these comparisons and yields null, so only the
        // three hutool types reach the switch.
        if (captchaInfo.getCodeType() == CaptchaCodeEnum.line || captchaInfo.getCodeType() == CaptchaCodeEnum.circle || captchaInfo.getCodeType() == CaptchaCodeEnum.shear) {
            switch (captchaInfo.getCodeType()) {
                // 扭曲干扰 - 一些弯曲
                case shear:
                    // Each hutool captcha uses only the configured width and height; length is not
                    // applied here.
                    return CaptchaUtil.createShearCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                // 产生随机圆圈干扰
                case circle:
                    return CaptchaUtil.createCircleCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                // 生成随机直线干扰
                case line:
                default:
                    return CaptchaUtil.createLineCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
            }
        }
        else {
            return null;
        }


    }
    /**
     * 初始化验证码图形，
     * 未配置时默认使用算术验证码
     *
     * @return
     */
    public Captcha getCaptcha() {
        if (Objects.isNull(this.captchaInfo)) {
            // The default object is stored on this instance, so later calls reuse it instead of
            // making a new one.
            this.captchaInfo = new CaptchaInfo();
            if (Objects.isNull(captchaInfo.getCodeType())) {
                captchaInfo.setCodeType(CaptchaCodeEnum.arithmetic);
            }
        }
        return switchCaptcha(this.captchaInfo);
    }

    /**
     * 设置请应验证码类型
     * @param captchaInfo 验证码类型
     * @return 对应的Captcha
     */
    private Captcha switchCaptcha(CaptchaInfo captchaInfo) {
        Captcha captcha;
        // Locks on this instance, so concurrent callers build captchas one at a time.
        synchronized (this) {
            // Switching on a null code type throws NullPointerException; line, circle and shear
            // reach the default branch and throw BadConfigurationException.
            switch (captchaInfo.getCodeType()) {
                case arithmetic:
                    captcha = new ArithmeticCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                    captcha.setLen(captchaInfo.getLength());
                    break;
                case chinese:
                    captcha = new ChineseCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                    captcha.setLen(captchaInfo.getLength());
                    break;
                case chinese_gif:
                    captcha = new ChineseGifCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                    captcha.setLen(captchaInfo.getLength());
                    break;
                case gif:
                    captcha = new GifCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                    captcha.setLen(captchaInfo.getLength());
                    break;
                case spec:
                    captcha = new SpecCaptcha(captchaInfo.getWidth(), captchaInfo.getHeight());
                    captcha.setLen(captchaInfo.getLength());
                    break;
                default:
                    throw new BadConfigurationException("验证码配置信息错误！！！正确配置查看 com.dortera.yst.common.property.CaptchaCodeEnum ");
            }
        }
        return captcha;
    }
}
