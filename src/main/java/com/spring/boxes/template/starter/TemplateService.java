package com.spring.boxes.template.starter;

import com.spring.boxes.template.starter.service.TemplateType;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 模板总入口接口
 */
public interface TemplateService {

    /**
     * 邮件模板，投递
     *
     * @param type 模板类型
     * @param args 参数
     * @param to   收件人
     * @return
     */
    String template(TemplateType type, Map<String, Object> args, List<String> to);

    /**
     * 邮件模板，投递
     *
     * @param title 模板名字
     * @param args  参数
     * @param to    收件人
     * @return
     */
    String template(String title, Map<String, Object> args, List<String> to);

    /**
     * 邮件模板，投递
     *
     * @param type 模板类型
     * @param args 参数
     * @param from 发件人
     * @param to   收件人
     * @return
     */
    String template(TemplateType type, Map<String, Object> args, String from, List<String> to);

    /**
     * 邮件模板，投递
     *
     * @param title 模板类型
     * @param args  参数
     * @param from  发件人
     * @param to    收件人
     * @return
     */
    String template(String title, Map<String, Object> args, String from, List<String> to);

    /**
     * 邮件模板，投递
     *
     * @param title  模板标题
     * @param args   参数
     * @param attaches 附件
     * @param to     收件人
     * @return
     */
    String template(String title, Map<String, Object> args, List<URL> attaches, List<String> to);

    /**
     * 邮件模板，投递
     *
     * @param title  模板标题
     * @param args   参数
     * @param attaches 附件
     * @param from   发件人
     * @param to     收件人
     * @return
     */
    String template(String title, Map<String, Object> args, List<URL> attaches, String from, List<String> to);
}
