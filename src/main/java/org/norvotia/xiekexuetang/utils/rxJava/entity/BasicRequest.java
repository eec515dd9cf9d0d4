package org.norvotia.xiekexuetang.utils.rxJava.entity;

/**
 * 基本请求对象
 *
 */
public class BasicRequest {

}
