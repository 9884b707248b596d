/*
 * Template description: id, thumbnail, background image or color string, background group and the
 * element list.
 */
package com.velnoza.logomaker.bean.entity;

import java.util.List;

public class LogoTemplate {

    public int templateId;
    public boolean isChinese;
    public String thumbnailPath;
    public String bgImageName;
    public String bgColorStr;
    public boolean isNewTemplate;
    public String bgGroup;
    public List<LogoTemplateElement> elements;
}
