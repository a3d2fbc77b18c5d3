/*
 * Renders a five-row text area bound to the form property obj inside a form-group div, between its
 * label and its field messages. The CSS class falls back to form-control, and an autocapitalize
 * attribute is added only when one is given.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.TextareaTag;

/**
 * Tag handler for a multi-line text field bound to the form object's property obj, with its label,
 * errors and warning.
 */
public final class editpropertytextarea_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  private String autocapitalize;

  public String getAutocapitalize() {
    return this.autocapitalize;
  }

  public void setAutocapitalize(String autocapitalize) {
    this.autocapitalize = autocapitalize;
    jspContext.setAttribute("autocapitalize", autocapitalize);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String obj = getObj();
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), obj, null, false);
    TextareaTag textarea = new TextareaTag();
    textarea.setPath(obj);
    textarea.setId(obj);
    textarea.setRows("5");
    // A given cssClass replaces form-control rather than adding to it, so a caller that wants both
    // must pass both, such as "form-control mono".
    textarea.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
    // The value is set as a Spring dynamic attribute with no namespace, so it appears as
    // autocapitalize="..." on the element; when the value is empty, the attribute is left out.
    if (!TagFileHelper.isEmpty(getAutocapitalize()))
      textarea.setDynamicAttribute(null, "autocapitalize", getAutocapitalize());
    TagFileHelper.runTag(textarea, jspContext, this);
    TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    out.write("</div>");
  }
}
