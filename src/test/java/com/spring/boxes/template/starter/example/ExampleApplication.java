/*
 * Command-line runner: starts the context, turns the third argument onward into template
 * arguments, renders and mails the template named by the first argument to the single recipient in
 * the second, then prints the rendered content.
 */
package com.spring.boxes.template.starter.example;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.spring.boxes.template.starter.EnableTemplate;
import com.spring.boxes.template.starter.TemplateService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例：模板标题 收件人 [name=value ...]
 */
@SpringBootApplication
@EnableTemplate
public class ExampleApplication {

    public static void main(String[] args) {
        // Try-with-resources closes the context once the content is printed.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class)) {
            Map<String, Object> mapping = Maps.newHashMap();
            for (int i = 2; i < args.length; i++) {
                // Splits at the first "=", so "a=b=c" maps a to "b=c". An argument without "="
                // maps its whole text to an empty value.
                mapping.put(StringUtils.substringBefore(args[i], "="), StringUtils.substringAfter(args[i], "="));
            }
            String content = context.getBean(TemplateService.class).template(args[0], mapping, Lists.newArrayList(args[1]));
            System.out.println(content);
        }
    }
}
