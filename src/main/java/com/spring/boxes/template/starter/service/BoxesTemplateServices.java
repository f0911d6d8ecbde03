/*
 * Looks up a template file by name, fills it with merged arguments, renders it through a pluggable
 * RenderService and sends the result as HTML mail through a pluggable DeliveryService. Every
 * name-based overload resolves the resource with findResource and then funnels into the
 * seven-argument template method. That method adds the subject prefix, merges defaultArgs under
 * the caller's args, renders, and delivers with an empty cc list. The rendering and delivery
 * methods only forward to the two held services. Failures are logged and turned into an empty
 * string rather than thrown.
 */
package com.spring.boxes.template.starter.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.spring.boxes.template.starter.DeliveryService;
import com.spring.boxes.template.starter.RenderService;
import com.spring.boxes.template.starter.TemplateService;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

/**
 * 默认的模板服务，采用Freemarker作为渲染引擎，HTML邮件作为默认投递方式
 * <p>
 * 1、定义渲染引擎
 * 2、定义投递方式
 * 3、模板资源加载位置
 * 4、模板默认参数填充
 * 5、标题前缀
 */
@Data
@AllArgsConstructor
@Slf4j
public class BoxesTemplateServices implements TemplateService, RenderService, DeliveryService {

    /**
     * The field order sets the Lombok all-args constructor that the auto-configuration calls:
     * prefix, location, defaults, renderer, sender. The prefix is put before every subject, and
     * null or blank means no prefix.
     */
    private String subjectPrefix;
    /**
     * This is the resource pattern that findResource scans; null or blank falls back to
     * TEMPLATE_LOCATION.
     */
    private String templateLocation;
    /**
     * Base arguments; caller-supplied args override them on matching keys.
     */
    private Map<String, String> defaultArgs;
    private RenderService renderService;
    private DeliveryService deliveryService;

    public BoxesTemplateServices() {
    }

    /**
     * Leaves prefix, location and defaultArgs null, which the template path treats as no prefix,
     * the default location and no base arguments.
     */
    public BoxesTemplateServices(RenderService renderService, DeliveryService deliveryService) {
        this.renderService = renderService;
        this.deliveryService = deliveryService;
    }

    @Override
    public String template(String title, Map<String, Object> args, List<String> to) {
        // The template name doubles as the subject, and an empty string is passed as the sender.
        return this.template(title, args, "", to);
    }

    public String template(TemplateType type, Map<String, Object> args, List<String> to) {
        return this.template(type.getTitle(), args, to);
    }

    public String template(String title, Map<String, Object> args, String from, List<String> to) {
        Resource resource = this.findResource(title);
        return this.templateWithSubject(resource, args, title, from, to);
    }

    @Override
    public String template(String title, Map<String, Object> args, List<URL> attaches, List<String> to) {
        return this.template(title, args, attaches, "", to);
    }

    @Override
    public String template(String title, Map<String, Object> args, List<URL> attaches, String from, List<String> to) {
        Resource resource = this.findResource(title);
        return this.templateWithSubject(resource, args, title, attaches, from, to);
    }

    public String template(TemplateType type, Map<String, Object> args, String from, List<String> to) {
        return template(type.getTitle(), args, from, to);
    }

    /**
     * Unlike template, this lets the caller give a subject separate from the template name.
     */
    public String templateWithSubject(String title, Map<String, Object> args, String subject, List<String> to) {
        Resource resource = this.findResource(title);
        return this.templateWithSubject(resource, args, subject, "", to);
    }

    public String templateWithSubject(String title, Map<String, Object> args, String subject, String from, List<String> to) {
        Resource resource = this.findResource(title);
        return this.templateWithSubject(resource, args, subject, from, to);
    }

    public String templateWithSubject(String title, Map<String, Object> args, String subject, List<URL> attaches, String from, List<String> to) {
        Resource resource = this.findResource(title);
        return this.templateWithSubject(resource, args, subject, attaches, from, to);
    }

    public String templateWithSubject(TemplateType type, Map<String, Object> args, String subject, String from, List<String> to) {
        Resource resource = this.findResource(type.getTitle());
        return this.templateWithSubject(resource, args, subject, from, to);
    }

    public String templateWithSubject(Resource resource, Map<String, Object> args, String subject, String from, List<String> to) {
        // Sends with an empty attachment list.
        return this.templateWithSubject(resource, args, subject, Lists.newArrayList(), from, to);
    }

    /**
     * 加上配置的标题前缀后渲染并投递模板
     *
     * @param resource 模板内容
     * @param args     模板参数
     * @param subject  标题
     * @param attaches 附件
     * @param from     发件人
     * @param to       收件人
     * @return
     */
    public String templateWithSubject(Resource resource, Map<String, Object> args, String subject, List<URL> attaches, String from, List<String> to) {
        // A blank prefix becomes empty, so the concatenation never yields the text null before the
        // subject.
        String prefix = StringUtils.isNotBlank(this.subjectPrefix) ? this.subjectPrefix : "";
        return this.template(resource, args, prefix, subject, attaches, from, to);
    }

    public String template(Resource resource, Map<String, Object> args, String subjectPrefix, String subject, List<URL> attaches, String from, List<String> to) {
        try {
            // A name with no matching file arrives here as null and yields an empty result without
            // sending anything.
            if (null == resource) {
                return "";
            }
            String source = this.getSource(resource);

            Map<String, Object> mapping = Maps.newHashMap();
            // Defaults go in first so that args put afterwards win on duplicate keys. For example,
            // defaultArgs {site=A} with args {site=B} renders site as B.
            if (MapUtils.isNotEmpty(this.defaultArgs)) {
                mapping.putAll(this.defaultArgs);
            }
            if (MapUtils.isNotEmpty(args)) {
                mapping.putAll(args);
            }
            String content = this.rendering(source, mapping);

            // The filename is URL-decoded before its base name is taken, so the log shows the same
            // name that findResource matched.
            log.debug("[模版-标题]:{}", FilenameUtils.getBaseName(URLDecoder.decode(resource.getFilename(), "UTF-8")));
            log.debug("[模版-内容]:{}", source);
            log.debug("[模版-渲染]:{}", content);

            // Sends as HTML with no cc. For example, prefix [Ops] and subject Alert give the
            // subject [Ops]Alert, with no separator added.
            return delivery(subjectPrefix + subject, content, attaches, from, to, Lists.newArrayList(), true);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return "";
    }

    public Resource findResource(String title) {
        try {
            // Scans every resource matching the pattern on each call; nothing is cached between
            // lookups.
            List<Resource> list = this.getResources(StringUtils.isNotBlank(this.templateLocation) ? this.templateLocation : TEMPLATE_LOCATION);
            for (Resource resource : list) {
                // Decodes URL escapes, then drops the folder and extension. A file named
                // Welcome%20Mail.ftl yields Welcome Mail, which matches the title welcome mail
                // case-insensitively.
                String name = FilenameUtils.getBaseName(URLDecoder.decode(resource.getFilename(), "UTF-8"));
                if (title.equalsIgnoreCase(name)) {
                    // If several files share a base name, for example in different subfolders, the
                    // first match in scan order wins.
                    return resource;
                }
            }
        } catch (Exception e) {
            // A null title or a decode failure ends the scan here, and the lookup returns null.
            log.error(e.getLocalizedMessage(), e);
        }
        return null;
    }

    @Override
    public String rendering(String source, Map<String, Object> args) {
        // Forwards to the held renderer, so the class can be used wherever a RenderService is
        // expected.
        return this.renderService.rendering(source, args);
    }

    @Override
    public String rendering(Resource resource, Map<String, Object> args) {
        return this.renderService.rendering(resource, args);
    }

    @Override
    public String delivery(String subject, String content, List<String> to) {
        // Every delivery overload forwards its arguments unchanged to the held delivery service.
        return this.deliveryService.delivery(subject, content, to);
    }

    @Override
    public String delivery(String subject, String content, String from, List<String> to) {
        return this.deliveryService.delivery(subject, content, from, to);
    }

    @Override
    public String delivery(String subject, String content, List<String> to, List<String> cc) {
        return this.deliveryService.delivery(subject, content, to, cc);
    }

    @Override
    public String delivery(String subject, String content, String from, List<String> to, List<String> cc) {
        return this.deliveryService.delivery(subject, content, from, to, cc);
    }

    @Override
    public String delivery(String subject, String content, List<String> to, List<String> cc, boolean isHtml) {
        return this.deliveryService.delivery(subject, content, to, cc, isHtml);
    }

    @Override
    public String delivery(String subject, String content, String from, List<String> to, List<String> cc, boolean isHtml) {
        return this.deliveryService.delivery(subject, content, from, to, cc, isHtml);
    }

    @Override
    public String delivery(String subject, String content, List<URL> attaches, List<String> to, List<String> cc, boolean isHtml) {
        return this.deliveryService.delivery(subject, content, attaches, to, cc, isHtml);
    }

    @Override
    public String delivery(String subject, String content, List<URL> attaches, String from, List<String> to, List<String> cc, boolean isHtml) {
        return this.deliveryService.delivery(subject, content, attaches, from, to, cc, isHtml);
    }
}
