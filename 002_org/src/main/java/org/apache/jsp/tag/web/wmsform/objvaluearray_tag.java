/*
 * Writes each item of the form property obj through TagFileHelper.escapeHtml, with the newline
 * separator between items but not before the first item or after the last.
 */
package org.apache.jsp.tag.web.wmsform;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the items of the form object's list property obj, HTML-escaped and
 * separated by newline.
 */
public final class objvaluearray_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  private String newline;

  public String getNewline() {
    return this.newline;
  }

  public void setNewline(String newline) {
    this.newline = newline;
    jspContext.setAttribute("newline", newline);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    Object value = TagFileHelper.getProperty(jspContext, getObj());
    // A property that is null or is not a Collection writes nothing at all.
    if (value instanceof Collection) {
      boolean first = true;
      for (Object item : (Collection<?>) value) {
        // For items a, b and c with newline unset, the output is "a\nb\nc". A given separator such
        // as "<br/>" is written as it is, without escaping.
        if (!first)
          out.write(getNewline() == null ? "\n" : getNewline());
        out.write(TagFileHelper.escapeHtml(item));
        first = false;
      }
    }
  }
}
