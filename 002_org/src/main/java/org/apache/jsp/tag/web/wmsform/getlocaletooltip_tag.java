package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the tooltip of a form field: the localized string page.obj.tooltip, or
 * the tooltip attribute when there is none.
 */
public final class getlocaletooltip_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  private String tooltip;

  public String getTooltip() {
    return this.tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
    jspContext.setAttribute("tooltip", tooltip);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // For example, obj "port" looks up port.tooltip. A null tooltip attribute becomes an empty
    // default, and the result is HTML-escaped.
    out.write(TagFileHelper.escapeHtml(TagFileHelper.getLocaleString(jspContext, getPage(), getObj() + ".tooltip", getTooltip() == null ? "" : getTooltip())));
  }
}
