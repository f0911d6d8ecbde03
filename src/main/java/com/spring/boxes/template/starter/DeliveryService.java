package com.spring.boxes.template.starter;

import java.net.URL;
import java.util.List;

/**
 * 消息投递条件:
 * <p>
 * 1、自定义实现消息投递接口
 *
 */
public interface DeliveryService {

    /**
     * 邮件发放接口
     *
     * @param subject 标题
     * @param content 内容
     * @param to      收件人
     * @return
     */
    String delivery(String subject, String content, List<String> to);

    /**
     * 邮件发放接口
     *
     * @param subject 标题
     * @param content 内容
     * @param from    发件人
     * @param to      收件人
     * @return
     */
    String delivery(String subject, String content, String from, List<String> to);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param to      收件人
     * @param cc      抄送人
     * @return
     */
    String delivery(String subject, String content, List<String> to, List<String> cc);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param from    发件人
     * @param to      收件人
     * @param cc      抄送人
     * @return
     */
    String delivery(String subject, String content, String from, List<String> to, List<String> cc);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param to      收件人
     * @param cc      抄送人
     * @param isHtml  是否HTML邮件
     * @return
     */
    String delivery(String subject, String content, List<String> to, List<String> cc, boolean isHtml);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param from    发件人
     * @param to      收件人
     * @param cc      抄送人
     * @param isHtml  是否HTML邮件
     * @return
     */
    String delivery(String subject, String content, String from, List<String> to, List<String> cc, boolean isHtml);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param attaches  附件
     * @param to      收件人
     * @param cc      抄送人
     * @param isHtml  是否HTML邮件
     * @return
     */
    String delivery(String subject, String content, List<URL> attaches, List<String> to, List<String> cc, boolean isHtml);

    /**
     * 邮件发放接口cc/to
     *
     * @param subject 标题
     * @param content 内容
     * @param attaches  附件
     * @param from    发件人
     * @param to      收件人
     * @param cc      抄送人
     * @param isHtml  是否HTML邮件
     * @return
     */
    String delivery(String subject, String content, List<URL> attaches, String from, List<String> to, List<String> cc, boolean isHtml);
}
