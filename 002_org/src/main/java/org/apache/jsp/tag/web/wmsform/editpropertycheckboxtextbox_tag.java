/*
 * Renders one form-group with a Spring checkbox bound to obj and labelled by key obj. Below it
 * comes a Spring text input bound to txtObj, optionally wrapped in a cssSize div. Both controls
 * run as nested Spring tags under this handler. Field messages for obj and then for txtObj are
 * written at the end, inside the same group.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.CheckboxTag;
import org.springframework.web.servlet.tags.form.InputTag;

/**
 * Tag handler for a checkbox bound to the form object's property obj together with the text field
 * txtObj that it enables, such as a limit and its value.
 */
public final class editpropertycheckboxtextbox_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  /**
   * txtObj is both the property path of the text field and its id. The text field has no label of
   * its own.
   */
  private String txtObj;

  public String getTxtObj() {
    return this.txtObj;
  }

  public void setTxtObj(String txtObj) {
    this.txtObj = txtObj;
    jspContext.setAttribute("txtObj", txtObj);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  private String cssSize;

  public String getCssSize() {
    return this.cssSize;
  }

  public void setCssSize(String cssSize) {
    this.cssSize = cssSize;
    jspContext.setAttribute("cssSize", cssSize);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String obj = getObj();
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    out.write("<div class=\"checkbox\"><label>");
    // The checkbox is placed inside the label element, so clicking the label text also toggles it.
    // Its id is obj.
    CheckboxTag check = new CheckboxTag();
    check.setPath(obj);
    check.setId(obj);
    TagFileHelper.runTag(check, jspContext, this);
    // The label key is obj in the page's bundle, passed with null as the last argument.
    out.write(" " + TagFileHelper.getLocaleString(jspContext, getPage(), obj, null) + "</label></div>");
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
    InputTag text = new InputTag();
    text.setPath(getTxtObj());
    text.setId(getTxtObj());
    // An empty cssClass again falls back to form-control.
    text.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
    TagFileHelper.runTag(text, jspContext, this);
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("</div>");
    // Both sets of messages come after the size div closes: the checkbox's first, then the text
    // field's.
    TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    TagFileHelper.writeFieldMessages(out, jspContext, this, getTxtObj());
    out.write("</div>");
  }
}
