/*
 * Binds the spring.boxes.template settings. Enabled defaults to false, so the auto-configured
 * beans stay off until it is set to true, and location falls back to the default template scan
 * pattern.
 */
package com.spring.boxes.template.starter.configure;

import com.spring.boxes.template.starter.RenderService;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(value = "spring.boxes.template")
public class BoxesTemplateProperties implements Serializable {
    /**
     * 是否可用
     */
    private boolean enabled = false;
    /**
     * 标题前缀
     */
    private String subjectPrefix;
    /**
     * 默认参数
     */
    private Map<String, String> defaultArgs;
    /**
     * 模板地址
     */
    private String location = RenderService.TEMPLATE_LOCATION;
}
