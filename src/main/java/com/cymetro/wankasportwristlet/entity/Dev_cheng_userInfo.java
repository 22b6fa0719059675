package com.cymetro.wankasportwristlet.entity;

/**
 * 设置用户信息类
 *
 */
public class Dev_cheng_userInfo {
}
