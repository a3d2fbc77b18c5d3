package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the notice of a newer server version, hidden; it carries the running
 * version, the form object's property obj, for the page script that checks for updates.
 */
public final class updateavailable_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The notice starts hidden with display:none. data-version carries the HTML-escaped property
    // text of obj.
    out.write("<div id=\"updateAvailable\" class=\"alert alert-info\" style=\"display:none\" data-version=\"" + TagFileHelper.escapeHtml(TagFileHelper.getPropertyText(jspContext, getObj())) + "\">");
    // Looks up the key updateAvailable, with the English sentence as the default.
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "updateAvailable", "A newer version is available."));
    out.write("</div>");
  }
}
