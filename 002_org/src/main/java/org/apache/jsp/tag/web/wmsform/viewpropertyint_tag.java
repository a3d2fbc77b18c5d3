/*
 * Renders a read-only number for the form property obj in a form-group div with its label and a
 * paragraph with id obj + "Value". When bound, the property text is written through escapeHtml,
 * unless it is empty or equals showEmptyValue; in that case showEmptyString is written instead.
 * When bind is false, the paragraph is left empty.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that shows a number of the form object with its label; a missing value, or one equal
 * to showEmptyValue, shows showEmptyString. With bind set to false the value is left for the page
 * script to fill in.
 */
public final class viewpropertyint_tag extends TagFileSupport {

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

  private String cssClassTitle;

  public String getCssClassTitle() {
    return this.cssClassTitle;
  }

  public void setCssClassTitle(String cssClassTitle) {
    this.cssClassTitle = cssClassTitle;
    jspContext.setAttribute("cssClassTitle", cssClassTitle);
  }

  private String showEmptyString;

  public String getShowEmptyString() {
    return this.showEmptyString;
  }

  public void setShowEmptyString(String showEmptyString) {
    this.showEmptyString = showEmptyString;
    jspContext.setAttribute("showEmptyString", showEmptyString);
  }

  /**
   * Compared as text with the property text, so only an exact match counts. For example,
   * showEmptyValue "0" hides the value "0", but "0.0" or " 0" is still shown.
   */
  private String showEmptyValue;

  public String getShowEmptyValue() {
    return this.showEmptyValue;
  }

  public void setShowEmptyValue(String showEmptyValue) {
    this.showEmptyValue = showEmptyValue;
    jspContext.setAttribute("showEmptyValue", showEmptyValue);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), getObj(), getCssClassTitle(), false);
    out.write("<p class=\"form-control-static breakall\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "Value\">");

    // As in the other view tags, an unset bind counts as bound; only a value accepted by
    // TagFileHelper.isFalse skips the lookup.
    if (!TagFileHelper.isFalse(getBind())) {
      String value = TagFileHelper.getPropertyText(jspContext, getObj());
      // When showEmptyValue is unset, equals(null) is false, so only an empty text falls back to
      // showEmptyString.
      if (value.isEmpty() || value.equals(getShowEmptyValue()))
        out.write(TagFileHelper.escapeHtml(getShowEmptyString()));
      else
        out.write(TagFileHelper.escapeHtml(value));
    }

    out.write("</p></div>");
  }
}
