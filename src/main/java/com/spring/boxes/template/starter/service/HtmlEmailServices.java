/*
 * Sends email through Spring's JavaMailSenderImpl for the DeliveryService contract. Each delivery
 * and shorter sendEmail overload fills in defaults and ends in the seven-argument sendEmail. The
 * defaults are an empty sender, an empty attachment list, an empty cc list and HTML set to true.
 * That method checks its input, builds a UTF-8 multipart MIME message and sends it. The mail
 * sender can only be supplied through the all-arguments constructor, and the method returns the
 * content on success or an empty string on failure.
 */
package com.spring.boxes.template.starter.service;

import com.google.common.collect.Lists;
import com.spring.boxes.template.starter.DeliveryService;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.mail.internet.MimeMessage;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.FileUrlResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

@Slf4j
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class HtmlEmailServices implements DeliveryService {

  /**
   * Has no setter, so an instance made with the no-argument constructor throws "Empty
   * JavaMailSender." on every send.
   */
  private JavaMailSenderImpl javaMailSender;

  @Override
  public String delivery(String subject, String content, List<String> to) {
    // An empty sender is later replaced by the mail sender's username.
    return this.delivery(subject, content, "", to);
  }

  @Override
  public String delivery(String subject, String content, String from, List<String> to) {
    // The four-argument sendEmail adds an empty cc list and HTML true.
    return this.sendEmail(subject, content, from, to);
  }

  @Override
  public String delivery(String subject, String content, List<String> to, List<String> cc) {
    return this.delivery(subject, content, "", to, cc);
  }

  @Override
  public String delivery(String subject, String content, String from, List<String> to, List<String> cc) {
    // With no flag given, content is sent as HTML.
    return this.delivery(subject, content, from, to, cc, true);
  }

  @Override
  public String delivery(String subject, String content, List<String> to, List<String> cc, boolean isHtml) {
    return this.delivery(subject, content, "", to, cc, isHtml);
  }

  @Override
  public String delivery(String subject, String content, String from, List<String> to, List<String> cc, boolean isHtml) {
    return this.sendEmail(subject, content, from, to, cc, isHtml);
  }

  @Override
  public String delivery(String subject, String content, List<URL> attaches, List<String> to, List<String> cc, boolean isHtml) {
    return this.delivery(subject, content, attaches, "", to, cc, isHtml);
  }

  @Override
  public String delivery(String subject, String content, List<URL> attaches, String from, List<String> to, List<String> cc, boolean isHtml) {
    return this.sendEmail(subject, content, attaches, from, to, cc, isHtml);
  }

  public String sendEmail(String subject, String content, String from, List<String> to, List<String> cc, boolean isHtml) {
    // An empty attachment list makes the attachment loop skip entirely.
    return this.sendEmail(subject, content, Lists.newArrayList(), from, to, cc, isHtml);
  }

  public String sendEmail(String subject, String content, String from, List<String> to, List<String> cc) {
    return this.sendEmail(subject, content, from, to, cc, true);
  }

  public String sendEmail(String subject, String content, String from, List<String> to) {
    return this.sendEmail(subject, content, from, to, Lists.newArrayList());
  }

  public String sendEmail(String subject, String content, List<URL> attaches, String from, List<String> to) {
    return this.sendEmail(subject, content, attaches, from, to, Lists.newArrayList());
  }

  public String sendEmail(String subject, String content, List<URL> attaches, String from, List<String> to, List<String> cc) {
    return this.sendEmail(subject, content, attaches, from, to, cc, true);
  }

  public String sendEmail(String subject, String content, List<URL> attaches, String from, List<String> to, List<String> cc, boolean isHtml) {
    // These checks run before the try block, so bad arguments or a missing sender reach the caller
    // as exceptions instead of an empty result.
    if (CollectionUtils.isEmpty(to) || StringUtils.isBlank(subject) || StringUtils.isBlank(content)) {
      throw new RuntimeException("参数错误");
    }

    if (null == javaMailSender) {
      throw new RuntimeException("Empty JavaMailSender.");
    }

    // For example, the "" passed by the delivery overloads without a sender becomes the configured
    // username.
    from = StringUtils.isNotBlank(from) ? from : this.javaMailSender.getUsername();

    log.debug("[邮件-标题]:{}", subject);
    log.debug("[邮件-内容]:{}", content);
    log.debug("[邮件-发自]:{}", from);
    log.debug("[邮件-抄送]:{}", cc);
    log.debug("[邮件-接受]:{}", to);
    log.debug("[邮件-html]:{}", isHtml);

    // Any exception from here on is logged and turned into an empty result, including a send
    // failure or a null cc list failing at toArray.
    try {
      MimeMessage mimeMessage = this.javaMailSender.createMimeMessage();
      // Multipart mode (true) is required for addAttachment to work; the charset covers subject
      // and body text.
      MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, true, StandardCharsets.UTF_8.name());
      // 发自(发件人)
      messageHelper.setFrom(from);
      // 标题
      messageHelper.setSubject(subject);
      // 内容
      messageHelper.setText(content, isHtml);
      // 附件
      if (CollectionUtils.isNotEmpty(attaches)) {
        for (URL attach : attaches) {
          // The attachment name comes from the URL path, so file:/tmp/a.pdf is attached as
          // "a.pdf".
          FileUrlResource file = new FileUrlResource(attach);
          messageHelper.addAttachment(file.getFilename(), file);
        }
      }
      // 抄送
      messageHelper.setCc(cc.toArray(new String[0]));
      // 接受
      messageHelper.setTo(to.toArray(new String[0]));
      this.sendMimeMessage(mimeMessage);
      // Content was checked non-blank above, so a non-empty result means the send succeeded.
      return content;
    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      return "";
    }
  }

  private void sendMimeMessage(MimeMessage mimeMessage) {
    // Failures from the sender propagate to the catch block in sendEmail.
    this.javaMailSender.send(mimeMessage);
  }

}
