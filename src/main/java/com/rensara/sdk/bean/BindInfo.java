package com.rensara.sdk.bean;

/**
 * 绑定信息（EGLoginBindMgr.mBindInfo），getCPUserInfo 接收但不读取
 */
public class BindInfo {
}
