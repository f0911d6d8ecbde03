/*
 * Exercises the template starter inside a Spring Boot context. Templates are picked by title or by
 * type, rendered with Freemarker and mailed, and the mail captured by an in-process GreenMail SMTP
 * server is read back to check subject, sender, body, copies and attachments. A separate context
 * runner checks that the services appear only when the enable property is set. The body helper
 * walks multipart mail so that the strings the services return can be compared with what was
 * actually sent.
 */
package com.spring.boxes.template.starter;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.spring.boxes.template.starter.example.ExampleApplication;
import com.spring.boxes.template.starter.service.BoxesTemplateServices;
import com.spring.boxes.template.starter.service.FreemarkerServices;
import com.spring.boxes.template.starter.service.HtmlEmailServices;
import com.spring.boxes.template.starter.service.TemplateType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.mail.MailSenderAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@SpringBootTest(classes = ExampleApplication.class)
class TemplateStarterTest {

    /**
     * In-process SMTP server on the GreenMail test setup. Each test reads received messages from
     * index zero, so it relies on the inbox holding only that test's mail.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    private static final List<String> TO = Lists.newArrayList("someone@example.com");

    @Autowired
    private TemplateService templateService;
    @Autowired
    private BoxesTemplateServices boxesTemplateServices;
    @Autowired
    private FreemarkerServices freemarkerServices;
    @Autowired
    private HtmlEmailServices htmlEmailServices;

    @Configuration
    @EnableTemplate
    static class Enabled {
    }

    @Test
    void switchedOnByProperty() {
        // Base runner with mail auto-configuration and the annotated config class; the mail host
        // property gives the sender something to be built from.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(MailSenderAutoConfiguration.class))
                .withUserConfiguration(Enabled.class)
                .withPropertyValues("spring.mail.host=127.0.0.1");
        // With the enable property set, the beans exist and the prefix, location and default-args
        // properties are bound into the services.
        runner.withPropertyValues("spring.boxes.template.enabled=true", "spring.boxes.template.subject-prefix=[T]",
                "spring.boxes.template.location=file:/mails/**", "spring.boxes.template.default-args.site=S").run(context -> {
            assertThat(context).hasSingleBean(FreemarkerServices.class).hasSingleBean(HtmlEmailServices.class);
            BoxesTemplateServices services = context.getBean(BoxesTemplateServices.class);
            assertThat(services.getSubjectPrefix()).isEqualTo("[T]");
            assertThat(services.getTemplateLocation()).isEqualTo("file:/mails/**");
            assertThat(services.getDefaultArgs()).containsEntry("site", "S");
        });
        // The same runner without the enable property yields none of the three services, so the
        // feature is off unless switched on.
        runner.run(context -> assertThat(context).doesNotHaveBean(BoxesTemplateServices.class)
                .doesNotHaveBean(FreemarkerServices.class).doesNotHaveBean(HtmlEmailServices.class));
    }

    @Test
    void sendsTemplateByTitleAndByType() throws Exception {
        // The lookup by title passes its own site value, which must win over any default: the body
        // is expected to say Mine.
        String byTitle = templateService.template("用户注册", ImmutableMap.of("name", "张三", "site", "Mine"), TO);
        String byType = templateService.template(TemplateType.TEMPLATE02, ImmutableMap.of("code", "8848"), "admin@example.com", TO);

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).hasSize(2);
        // The expected prefix comes from the example application's configuration, not from this
        // call.
        assertThat(messages[0].getSubject()).isEqualTo("[Boxes]用户注册");
        assertThat(messages[0].getFrom()[0].toString()).isEqualTo("boxes@example.com");
        // The returned string equals the sent body, so the services return exactly the rendered
        // HTML they mailed.
        assertThat(byTitle).contains("张三").contains("欢迎注册Mine").isEqualTo(body(messages[0]).getContent());
        assertThat(messages[1].getSubject()).isEqualTo("[Boxes]密码找回");
        // An explicit from address replaces the default sender seen on the first message.
        assertThat(messages[1].getFrom()[0].toString()).isEqualTo("admin@example.com");
        assertThat(byType).contains("<b>8848</b>").isEqualTo(body(messages[1]).getContent());

        // Null arguments are accepted; the expected text still shows Boxes, which no caller
        // supplied here.
        assertThat(templateService.template(TemplateType.TEMPLATE01, null, TO)).contains("欢迎注册Boxes");
    }

    @Test
    void sendsAttachments(@TempDir Path dir) throws Exception {
        // A real file URL is needed because attachments are given as URLs.
        File file = Files.writeString(dir.resolve("report.txt"), "attached").toFile();
        List<URL> attaches = Lists.newArrayList(file.toURI().toURL());
        assertThat(templateService.template("系统通知", ImmutableMap.of("message", "备份完成"), attaches, TO)).contains("备份完成");

        Multipart multipart = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        // The attachment is expected as the last body part, after the rendered body.
        Part attachment = multipart.getBodyPart(multipart.getCount() - 1);
        assertThat(attachment.getFileName()).isEqualTo("report.txt");
        assertThat(new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("attached");
    }

    @Test
    void sendsWithOwnSubject() throws Exception {
        // An empty from string falls back to the default sender, and the configured prefix is put
        // before the caller's subject.
        boxesTemplateServices.templateWithSubject(TemplateType.TEMPLATE04, ImmutableMap.of("job", "Java"), "新职位", "", TO);
        // A hand-built service with null location and default args still sends, using its own
        // prefix instead of the configured one.
        new BoxesTemplateServices("【盒子】", null, null, freemarkerServices, htmlEmailServices).templateWithSubject(TemplateType.TEMPLATE04, null, "新职位", "", TO);
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages[0].getSubject()).isEqualTo("[Boxes]新职位");
        assertThat(messages[1].getSubject()).isEqualTo("【盒子】新职位");
    }

    @Test
    void rendersStringAndResource() {
        Map<String, Object> args = ImmutableMap.of("name", "李四");
        assertThat(freemarkerServices.rendering("Hi ${name}", args)).isEqualTo("Hi 李四");
        assertThat(freemarkerServices.rendering(new ClassPathResource("META-INF/resources/webjars/template/测试文件.ftl"), args))
                .contains("这是一封测试邮件，李四。");

        // The flag records whether rendering a Resource closes the stream it opened.
        AtomicBoolean closed = new AtomicBoolean();
        Resource tracked = new ByteArrayResource("Hi ${name}".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(getByteArray()) {
                    @Override
                    public void close() {
                        closed.set(true);
                    }
                };
            }
        };
        assertThat(freemarkerServices.rendering(tracked, args)).isEqualTo("Hi 李四");
        assertThat(closed).isTrue();
    }

    @Test
    void deliversDirectlyWithCcAndPlainText() throws Exception {
        // The call returns the content unchanged. GreenMail stores one copy per recipient, so the
        // To and Cc addresses give two messages.
        assertThat(htmlEmailServices.delivery("抄送", "<b>cc</b>", TO, Lists.newArrayList("copy@example.com"), false)).isEqualTo("<b>cc</b>");

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).hasSize(2);
        assertThat(messages[0].getRecipients(Message.RecipientType.CC)[0].toString()).isEqualTo("copy@example.com");
        // The false flag sends the content as plain text, even though it holds HTML tags.
        assertThat(body(messages[0]).isMimeType("text/plain")).isTrue();
    }

    @Test
    void findsTitleIgnoringCaseAndRendersBrokenTemplateEmpty(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("Welcome.ftl"), "Hello ${site}");
        // The service scans the temp directory directly. The lowercase title still finds
        // Welcome.ftl, and site comes from the default args given here.
        BoxesTemplateServices services = new BoxesTemplateServices("", "file:" + dir + "/**", ImmutableMap.of("site", "Boxes"), freemarkerServices, htmlEmailServices);
        assertThat(services.template("welcome", null, TO)).isEqualTo("Hello Boxes");

        // An unknown title renders empty and sends nothing; the single received message is the one
        // from the lookup above.
        assertThat(templateService.template("没有这个模板", null, TO)).isEmpty();
        assertThat(greenMail.getReceivedMessages()).hasSize(1);
        // A template that fails to parse yields an empty string instead of an exception.
        assertThat(freemarkerServices.rendering("${", null)).isEmpty();
    }

    @Test
    void sendEmailRejectsBadInputAndReportsFailedSend() throws Exception {
        // An empty recipient list, a blank subject and empty content are each rejected with the
        // same message.
        assertThatThrownBy(() -> htmlEmailServices.sendEmail("标题", "内容", "", Lists.newArrayList())).hasMessage("参数错误");
        assertThatThrownBy(() -> htmlEmailServices.sendEmail(" ", "内容", "", TO)).hasMessage("参数错误");
        assertThatThrownBy(() -> htmlEmailServices.sendEmail("标题", "", "", TO)).hasMessage("参数错误");
        // A service built without a mail sender refuses to send.
        assertThatThrownBy(() -> new HtmlEmailServices().sendEmail("标题", "内容", "", TO)).hasMessage("Empty JavaMailSender.");

        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the send is sure to fail.
        JavaMailSenderImpl closed = new JavaMailSenderImpl();
        try (ServerSocket socket = new ServerSocket(0)) {
            closed.setPort(socket.getLocalPort());
        }
        closed.setHost("127.0.0.1");
        // A failed send is reported as an empty result rather than thrown.
        assertThat(new HtmlEmailServices(closed).sendEmail("标题", "内容", "boxes@example.com", TO)).isEmpty();
    }

    /**
     * The first text part of a mail: its body, ahead of any attachment.
     */
    private static Part body(Part part) throws Exception {
        // Depth first: for multipart/mixed holding multipart/alternative then an attachment, the
        // first text part inside the alternative is returned.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = body(multipart.getBodyPart(i));
                if (found != null) {
                    return found;
                }
            }
            // No text part anywhere in this multipart, so the caller keeps searching its siblings.
            return null;
        }
        return part.isMimeType("text/*") ? part : null;
    }
}
