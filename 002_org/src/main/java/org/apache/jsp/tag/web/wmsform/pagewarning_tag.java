/*
 * Writes the form object's warning stored under the key generic as an alert-warning div. It writes
 * nothing when the form object is not a ModelBase or holds no such warning.
 */
package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the form-wide warning of the page's form object.
 */
public final class pagewarning_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    Object model = TagFileHelper.getFormObject(jspContext);
    if (model instanceof ModelBase) {
      String warning = ((ModelBase) model).getWarningMessages().get("generic");
      if (warning != null)
        out.write("<div class=\"alert alert-warning\">" + warning + "</div>");
    }
  }
}
