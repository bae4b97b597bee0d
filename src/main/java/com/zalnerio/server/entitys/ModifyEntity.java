/*
 * Immutable carrier of phone, password and token, set once in the constructor; it exposes no
 * getters.
 */
package com.zalnerio.server.entitys;

/**
 * 修改密码、手机号后的账号信息（EventBus事件）
 */
public class ModifyEntity {

    private String phone;
    private String password;
    private String token;

    public ModifyEntity(String phone, String password, String token) {
        this.phone = phone;
        this.password = password;
        this.token = token;
    }
}
