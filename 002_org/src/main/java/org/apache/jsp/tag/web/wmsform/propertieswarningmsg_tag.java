/*
 * Writes an alert-warning div holding the page's locale string propertiesWarning, falling back to
 * the fixed English sentence when the lookup finds none.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the caution shown above advanced properties.
 */
public final class propertieswarningmsg_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div class=\"alert alert-warning\">" + TagFileHelper.getLocaleString(jspContext, getPage(), "propertiesWarning", "Change these properties only when you know their effect on the server.") + "</div>");
  }
}
