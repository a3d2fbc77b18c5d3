/*
 * Writes an empty modal shell for listing the applications that use an add-on, plus functions to
 * show and hide it. The list itself is not produced here. The title ends in an empty addonType
 * span and the body is an empty addonapps list. A caller's script must fill both before calling
 * addonAppsShow.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog that lists the applications using an add-on; the home page fills
 * #addonType and #addonapps before calling addonAppsShow.
 */
public final class viewaddonsapplications_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div id=\"addonAppsModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\">\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:addonAppsClose()\">x</button><h4 class=\"modal-title\">");
    // The title string is followed directly by the addonType span, so the translation has to read
    // as a lead-in to the add-on name.
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "addonApplications", "Applications using the"));
    out.write("<span id=\"addonType\"></span></h4></div>\n<div class=\"modal-body\"><ul id=\"addonapps\"></ul></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:addonAppsClose()");
    out.write("</div>\n</div></div></div>\n<script>\nfunction addonAppsShow() {\n\t$('#addonAppsModal').modal('show');\n}\n\nfunction addonAppsClose() {\n\t$('#addonAppsModal').modal('hide');\n}\n</script>");
  }
}
