/*
 * Renders FreeMarker template text against an argument map and returns the output, or an empty
 * string if parsing or processing fails. The text is given either as a string or read from a
 * Spring Resource. Each call builds a fresh Configuration, so no settings or parsed templates
 * carry over between calls.
 */
package com.spring.boxes.template.starter.service;

import com.spring.boxes.template.starter.RenderService;

import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.StringWriter;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.springframework.core.io.Resource;

/**
 * 默认采用Freemarker作为渲染引擎
 *
 */
@AllArgsConstructor
@Slf4j
public class FreemarkerServices implements RenderService {

    @Override
    public String rendering(String source, Map<String, Object> args) {
        try {
            // The template is parsed straight from the source string, so its empty name only
            // appears in error messages.
            Template template = new Template("", source, this.configuration());
            StringWriter stringWriter = new StringWriter();
            template.process(args, stringWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return "";
    }

    @Override
    public String rendering(Resource resource, Map<String, Object> args) {
        try {
            // Uses the file name as the template name so that errors point to the file; getSource
            // reads the body as UTF-8.
            Template template = new Template(FilenameUtils.getName(resource.getFilename()), this.getSource(resource), this.configuration());
            StringWriter stringWriter = new StringWriter();
            template.process(args, stringWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return "";
    }

    public Configuration configuration() {
        Configuration cfg = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        cfg.setDefaultEncoding("UTF-8");
        StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
        TemplateLoader[] loaders = new TemplateLoader[]{stringTemplateLoader};
        MultiTemplateLoader mtl = new MultiTemplateLoader(loaders);
        cfg.setTemplateLoader(mtl);
        // Errors in a template are thrown rather than printed into the output. A missing variable
        // therefore ends in the catch above and gives an empty result instead of partial text.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setLogTemplateExceptions(false);
        cfg.setWrapUncheckedExceptions(true);
        return cfg;
    }
}
