/*
 * Named list of template names, deserialized with unknown JSON fields ignored.
 */
package com.velnoza.logomaker.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateGroup {

    public String name;
    public List<String> templates;

    public TemplateGroup() {
    }

    public TemplateGroup(String name, List<String> templates) {
        this.name = name;
        this.templates = templates;
    }
}
