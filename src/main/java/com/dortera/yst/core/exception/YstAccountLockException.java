/*
 * Account lock failure that carries the time the account unlocks. Being a LockedException, it is
 * answered by the LockedException handler in GlobalExceptionHandler.
 */
package com.dortera.yst.core.exception;

import java.time.LocalDateTime;

import org.springframework.security.authentication.LockedException;

/**
 * @desc: yst平台账号锁定异常
 */
public class YstAccountLockException extends LockedException {
    //系统默认账号锁一个小时解锁
    private LocalDateTime unLockTime = LocalDateTime.now().plusHours(1);

    /**
     * The unlock time keeps its field default of one hour after construction.
     */
    public YstAccountLockException(String msg) {
        super(msg);
    }

    public YstAccountLockException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * The given time replaces the one-hour default; a null argument is stored as null.
     */
    public YstAccountLockException(String msg, LocalDateTime unLockTime) {
        super(msg);
        this.unLockTime = unLockTime;
    }

    public YstAccountLockException(String msg, LocalDateTime unLockTime,Throwable t) {
        super(msg,t);
        this.unLockTime = unLockTime;
    }
}
