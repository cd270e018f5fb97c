package com.calvivio.imc.Bean;

/**
 * 用户当前的状态
 */
public enum TypeUserStatus {
    /**
     * There is no id field, so only declaration order gives these constants an ordinal.
     */
    NORMAL,//正常
    UNLOGIN,//未登录
    UNJOIN// 未加入战队
}
