package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that shows a true-or-false property of the form object as a checkbox that cannot be
 * changed. With bind set to false the page script sets it.
 */
public final class viewpropertycheckbox_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  private String bind;

  public String getBind() {
    return this.bind;
  }

  public void setBind(String bind) {
    this.bind = bind;
    jspContext.setAttribute("bind", bind);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The box is checked only when bound and the text is exactly "true", so "TRUE" or "yes" leaves
    // it unchecked.
    boolean checked = !TagFileHelper.isFalse(getBind()) && "true".equals(TagFileHelper.getPropertyText(jspContext, getObj()));
    out.write("<div class=\"checkbox\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "CtrlGroup\"><label>");
    // Disabled so it cannot be changed. Its id, obj + "Value", is what the page script sets.
    out.write("<input type=\"checkbox\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "Value\" disabled" + (checked ? " checked" : "") + "> ");
    // The label is the localized string obj, with no default.
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), getObj(), null));
    out.write("</label></div>");
  }
}
