package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the warning of a field, shown when the form object holds one.
 */
public final class warnings_tag extends TagFileSupport {

  private String path;

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
    jspContext.setAttribute("path", path);
  }

  /**
   * TagFileHelper.writeWarning writes the warning for the field named by path.
   */
  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    TagFileHelper.writeWarning(out, jspContext, getPath());
  }
}
