/*
 * Lists message template kinds, each with a numeric code and a display title; codes run 1 to 11,
 * one above each constant's ordinal.
 */
package com.spring.boxes.template.starter.service;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
public enum TemplateType {

  TEMPLATE01(1, "用户注册"),
  TEMPLATE02(2, "密码找回"),
  TEMPLATE03(3, "企业认证"),
  TEMPLATE04(4, "职位通知"),
  TEMPLATE05(5, "系统通知"),
  /**
   * Titles repeat from here on, so only the value tells these constants apart.
   */
  TEMPLATE06(6, "测试文件"),
  TEMPLATE07(7, "测试文件"),
  TEMPLATE08(8, "测试文件"),
  TEMPLATE09(9, "测试文件"),
  TEMPLATE10(10, "测试文件"),
  TEMPLATE11(11, "测试文件");

  private int value;
  private String title;

}
