/*
 * Registers the template mail beans, each only when spring.boxes.template.enabled is exactly true.
 * They are a Freemarker renderer, an HTML mail sender built on the context's JavaMailSenderImpl,
 * and a BoxesTemplateServices that joins the two with the bound properties.
 */
package com.spring.boxes.template.starter.configure;

import com.spring.boxes.template.starter.service.BoxesTemplateServices;
import com.spring.boxes.template.starter.service.FreemarkerServices;
import com.spring.boxes.template.starter.service.HtmlEmailServices;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mail.javamail.JavaMailSenderImpl;

@Configuration
@EnableConfigurationProperties(BoxesTemplateProperties.class)
public class BoxesTemplateAutoConfiguration {

    @Autowired
    private ApplicationContext applicationContext;

    @Bean
    @ConditionalOnProperty(prefix = "spring.boxes.template", value = "enabled", havingValue = "true")
    public HtmlEmailServices htmlEmailServices() {
        // The sender is looked up from the context when this bean is created. If no
        // JavaMailSenderImpl bean is registered, getBean throws and startup fails.
        JavaMailSenderImpl javaMailSender = applicationContext.getBean(JavaMailSenderImpl.class);
        return new HtmlEmailServices(javaMailSender);
    }

    @Bean
    @ConditionalOnProperty(prefix = "spring.boxes.template", value = "enabled", havingValue = "true")
    public FreemarkerServices freemarkerServices() {
        return new FreemarkerServices();
    }

    @Bean
    @ConditionalOnProperty(prefix = "spring.boxes.template", value = "enabled", havingValue = "true")
    public BoxesTemplateServices boxesTemplateService(BoxesTemplateProperties templateProperties) {
        // Inside a @Configuration class these method calls return the container's singleton beans
        // rather than new instances. The facade therefore shares the renderer and sender
        // registered above.
        return new BoxesTemplateServices(templateProperties.getSubjectPrefix(), templateProperties.getLocation(), templateProperties.getDefaultArgs(), freemarkerServices(), htmlEmailServices());
    }
}
