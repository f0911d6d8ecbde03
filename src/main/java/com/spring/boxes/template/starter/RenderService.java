package com.spring.boxes.template.starter;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;

/**
 * 渲染转换
 */
public interface RenderService {
    /**
     * Default scan pattern, also the default of BoxesTemplateProperties.location. "**" also
     * matches files in subfolders.
     */
    String TEMPLATE_LOCATION = "classpath:META-INF/resources/webjars/template/**";
    /**
     * 渲染
     *
     * @param source 模板内容
     * @param args   模板参数
     * @return
     */
    String rendering(String source, Map<String, Object> args);

    /**
     * 渲染
     *
     * @param resource 模板内容
     * @param args     模板参数
     * @return
     */
    String rendering(Resource resource, Map<String, Object> args);


    /**
     * getSource
     *
     * @param resource
     * @return
     * @throws Exception
     */
    default String getSource(Resource resource) throws Exception {
        // A null resource gives an empty string rather than an exception. The content is always
        // read as UTF-8, and the stream is closed after reading.
        return Objects.nonNull(resource) ? IOUtils.toString(resource::getInputStream, StandardCharsets.UTF_8) : "";
    }

    /**
     * 动态获取资源
     *
     * @param location
     * @return
     * @throws Exception
     */
    default List<Resource> getResources(String location) throws Exception {
        List<Resource> list = Lists.newArrayList();
        GenericApplicationContext context = new GenericApplicationContext();
        // A blank location falls back to TEMPLATE_LOCATION. A new context is built only to resolve
        // the pattern, so every call rescans the classpath.
        Resource[] array = context.getResources(StringUtils.isNotBlank(location) ? location : TEMPLATE_LOCATION);
        if (Objects.nonNull(array)) {
            // Arrays.asList returns a fixed-size list, so callers cannot add to the result.
            list = Arrays.asList(array);
        }
        return list;
    }
}
