package org.apache.jsp.tag.web.wmstable;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the advanced properties of the page's formDataAdv, one table a section. In the
 * section being edited each property has a checkbox that turns it on and a value field, bound to
 * advancedTables; the other sections are shown with a link that edits them.
 */
public final class editadvanced_tag extends TagFileSupport {

  private String appType;

  public String getAppType() {
    return this.appType;
  }

  public void setAppType(String appType) {
    this.appType = appType;
    jspContext.setAttribute("appType", appType);
  }

  private String appSection;

  public String getAppSection() {
    return this.appSection;
  }

  public void setAppSection(String appSection) {
    this.appSection = appSection;
    jspContext.setAttribute("appSection", appSection);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String editUrl = TagFileHelper.getEditAdvancedUrl(jspContext, getAppType(), getAppSection());
    Object model = jspContext.getAttribute("formDataAdv", PageContext.REQUEST_SCOPE);
    if (!(model instanceof ModelBaseAdv))
      return;
    ModelBaseAdv adv = (ModelBaseAdv) model;
    String editing = adv.getAdvSection();
    for (Map.Entry<String, List<AdvancedSetting>> table : adv.getAdvancedTables().entrySet()) {
      String section = table.getKey();
      boolean edit = section.equals(editing);
      out.write("<div class=\"row advanced-table-title\"><div class=\"col-md-10\"><h4 id=\"" + TagFileHelper.escapeHtml(section) + "TableAnchor\">" + TagFileHelper.getLocaleString(jspContext, getPage(), section, section) + "</h4>");
      if (!edit)
        TagFileHelper.writeButton(out, "btn btn-default", "fa fa-pencil", TagFileHelper.getLocaleString(jspContext, "common", "edit", "Edit"), "javascript:loadAjaxMainContent('" + editUrl + "&advSection=" + TagFileHelper.escapeHtml(section) + "')");
      out.write("</div></div>\n<table class=\"table table-striped\">\n");
      int idx = 0;
      for (AdvancedSetting setting : table.getValue()) {
        String path = "advancedTables[" + section + "][" + idx + "]";
        out.write("<tr><td>");
        if (edit) {
          out.write("<input type=\"hidden\" name=\"" + TagFileHelper.escapeHtml(path) + ".name\" value=\"" + TagFileHelper.escapeHtml(setting.name) + "\">");
          out.write("<input type=\"hidden\" name=\"" + TagFileHelper.escapeHtml(path) + ".sectionName\" value=\"" + TagFileHelper.escapeHtml(setting.sectionName) + "\">");
          out.write("<input type=\"hidden\" name=\"" + TagFileHelper.escapeHtml(path) + ".type\" value=\"" + TagFileHelper.escapeHtml(setting.type) + "\">");
          out.write("<input type=\"hidden\" name=\"_" + TagFileHelper.escapeHtml(path) + ".enabled\" value=\"on\">");
          out.write("<input type=\"checkbox\" name=\"" + TagFileHelper.escapeHtml(path) + ".enabled\"" + (setting.enabled ? " checked" : "") + ">");
        }
        else if (setting.enabled)
          out.write("<i class=\"fa fa-check\"></i>");
        out.write("</td><td class=\"breakall\">" + TagFileHelper.escapeHtml(setting.name) + "</td><td>");
        if (edit) {
          if (setting.type != null && setting.type.equalsIgnoreCase("boolean")) {
            out.write("<input type=\"hidden\" name=\"_" + TagFileHelper.escapeHtml(path) + ".uiBooleanValue\" value=\"on\">");
            out.write("<input type=\"checkbox\" name=\"" + TagFileHelper.escapeHtml(path) + ".uiBooleanValue\"" + (setting.uiBooleanValue ? " checked" : "") + ">");
          }
          else
            out.write("<input type=\"text\" class=\"form-control\" name=\"" + TagFileHelper.escapeHtml(path) + ".value\" value=\"" + TagFileHelper.escapeHtml(setting.value) + "\">");
        }
        else
          out.write(TagFileHelper.escapeHtml(setting.value));
        out.write("</td></tr>\n");
        idx++;
      }
      out.write("</table>\n");
    }
  }
}
