package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the notices of the page's form object, such as a saved confirmation.
 */
public final class pageinformation_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    Object model = TagFileHelper.getFormObject(jspContext);
    // Each message gets its own success box. A form object that is not a ModelBase writes nothing.
    if (model instanceof ModelBase) {
      for (String message : ((ModelBase) model).getGenericMessages())
        out.write("<div class=\"alert alert-success\">" + message + "</div>");
    }
  }
}
