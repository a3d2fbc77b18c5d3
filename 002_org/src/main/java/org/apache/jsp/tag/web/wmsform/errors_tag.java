/*
 * Writes the validation errors for the field named by path by running a Spring ErrorsTag, with a
 * div as its element, within this tag's context.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.ErrorsTag;

/**
 * Tag handler that writes the validation errors of a field of the enclosing form, through the
 * Spring errors tag.
 */
public final class errors_tag extends TagFileSupport {

  private String path;

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
    jspContext.setAttribute("path", path);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    ErrorsTag errors = new ErrorsTag();
    errors.setPath(getPath());
    errors.setElement("div");
    // A given cssClass replaces help-block rather than being combined with it.
    errors.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "help-block" : getCssClass());
    TagFileHelper.runTag(errors, jspContext, this);
  }
}
