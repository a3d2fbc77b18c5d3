/*
 * Renders a form-group row with an optional label, an optional size wrapper and one text input.
 * The input is either a Spring form input bound to obj, or a hand-written input that only shares
 * the id. The bound branch gets its value and error messages through the form binding. The plain
 * branch writes an empty, hidden error span for client script to fill. Attributes arrive as
 * strings through setters that also mirror each value into the JspContext, and writeBody
 * interprets them with TagFileHelper's isEmpty, isTrue and isFalse.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.InputTag;

/**
 * Tag handler for a text field with its label, errors and warning. The field is bound to the form
 * object's property obj; with bind set to false it is a plain input with the id obj, which a
 * dialog script reads, and an obj + "ErrorMsg" element for its message. inputFilter is kept on the
 * field for the page script that filters typing.
 */
public final class editproperty_tag extends TagFileSupport {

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

  /**
   * bind stays a string. Only a value that isFalse accepts switches to the plain input, so leaving
   * bind unset keeps the binding.
   */
  public void setBind(String bind) {
    this.bind = bind;
    jspContext.setAttribute("bind", bind);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  private String cssClassTitle;

  public String getCssClassTitle() {
    return this.cssClassTitle;
  }

  public void setCssClassTitle(String cssClassTitle) {
    this.cssClassTitle = cssClassTitle;
    jspContext.setAttribute("cssClassTitle", cssClassTitle);
  }

  private String cssRow;

  public String getCssRow() {
    return this.cssRow;
  }

  public void setCssRow(String cssRow) {
    this.cssRow = cssRow;
    jspContext.setAttribute("cssRow", cssRow);
  }

  private String cssSize;

  public String getCssSize() {
    return this.cssSize;
  }

  public void setCssSize(String cssSize) {
    this.cssSize = cssSize;
    jspContext.setAttribute("cssSize", cssSize);
  }

  private String inputFilter;

  public String getInputFilter() {
    return this.inputFilter;
  }

  public void setInputFilter(String inputFilter) {
    this.inputFilter = inputFilter;
    jspContext.setAttribute("inputFilter", inputFilter);
  }

  private String required;

  public String getRequired() {
    return this.required;
  }

  public void setRequired(String required) {
    this.required = required;
    jspContext.setAttribute("required", required);
  }

  private String showTitle;

  public String getShowTitle() {
    return this.showTitle;
  }

  public void setShowTitle(String showTitle) {
    this.showTitle = showTitle;
    jspContext.setAttribute("showTitle", showTitle);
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
    String obj = getObj();
    // An empty cssClass falls back to form-control in both branches.
    String css = TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass();
    // The title uses key obj + ".tooltip", for example port.tooltip. The tooltip attribute, or an
    // empty string when it is null, is passed as the last argument.
    String title = TagFileHelper.getLocaleString(jspContext, getPage(), obj + ".tooltip", getTooltip() == null ? "" : getTooltip());
    // The wrapper id obj + "CtrlGroup" follows the naming that dialog scripts use when they set or
    // clear has-error on a group.
    out.write("<div class=\"" + (TagFileHelper.isEmpty(getCssRow()) ? "form-group" : TagFileHelper.escapeHtml(getCssRow())) + "\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    // The label is shown unless showTitle is explicitly false. The required flag is true only when
    // isTrue accepts the attribute.
    if (!TagFileHelper.isFalse(getShowTitle()))
      TagFileHelper.writeLabel(out, jspContext, getPage(), obj, getCssClassTitle(), TagFileHelper.isTrue(getRequired()));
    // The size div wraps only the input and its messages, not the label. The closing div below
    // uses the same test, so the tags stay balanced.
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
    if (TagFileHelper.isFalse(getBind())) {
      // All values written into attributes are HTML-escaped. The plain field has no value, so its
      // content comes from the user or from a dialog script.
      out.write("<input type=\"text\" id=\"" + TagFileHelper.escapeHtml(obj) + "\" name=\"" + TagFileHelper.escapeHtml(obj) + "\" class=\"" + TagFileHelper.escapeHtml(css) + "\" title=\"" + TagFileHelper.escapeHtml(title) + "\"");
      if (!TagFileHelper.isEmpty(getInputFilter()))
        out.write(" data-input-filter=\"" + TagFileHelper.escapeHtml(getInputFilter()) + "\"");
      out.write(">");
      // The span starts hidden and empty. Its id, obj + "ErrorMsg", lets scripts find it, in the
      // same way as newListenerBaseClassErrorMsg in the listener dialog.
      out.write("<span id=\"" + TagFileHelper.escapeHtml(obj) + "ErrorMsg\" class=\"help-block\" style=\"display:none\"></span>");
    }
    else {
      // A new Spring InputTag is configured the way its JSP attributes would configure it. path
      // binds it to property obj of the form object, so it renders that property's current value.
      InputTag input = new InputTag();
      input.setPath(obj);
      input.setId(obj);
      input.setCssClass(css);
      input.setTitle(title);
      if (!TagFileHelper.isEmpty(getInputFilter()))
        input.setDynamicAttribute(null, "data-input-filter", getInputFilter());
      // runTag executes the Spring tag with this handler as its parent. The field's binding
      // messages are written straight after it.
      TagFileHelper.runTag(input, jspContext, this);
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    }
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("</div>");
    out.write("</div>");
  }
}
