package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the value of the form object's property obj. The models build these
 * values as page text, so it is written as it is.
 */
public final class objvalue_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  /**
   * Writes only the property text of obj, with no surrounding element.
   */
  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write(TagFileHelper.getPropertyText(jspContext, getObj()));
  }
}
