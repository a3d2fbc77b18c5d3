/*
 * Writes a read-only modal with a three-row table of license details, and a script to show and
 * hide it. Each row's heading is a localized string keyed by a property name. Each cell holds that
 * property's text, read through TagFileHelper.getPropertyText and HTML-escaped.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog that shows the server's license: its type, expiry date and
 * restrictions, from the page's form object.
 */
public final class licenseinfo_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div id=\"licenseInfoModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\">\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:licenseInfoClose()\">x</button><h4 class=\"modal-title\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "licenseInfoDialog.title", "License"));
    out.write("</h4></div>\n<div class=\"modal-body\"><table class=\"table\">");
    // Each name is used both as the label key and as the property to read. Adding a row therefore
    // needs a key in the page bundle and a matching property on the form object.
    for (String obj : new String[] {"licenseType", "licenseExpireDate", "wmsRestrictions"})
      out.write("<tr><th>" + TagFileHelper.getLocaleString(jspContext, getPage(), obj, obj) + "</th><td>" + TagFileHelper.escapeHtml(TagFileHelper.getPropertyText(jspContext, obj)) + "</td></tr>");
    out.write("</table></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:licenseInfoClose()");
    // Unlike the editing dialogs, this modal has no form. OK only closes it.
    out.write("</div>\n</div></div></div>\n<script>\nfunction licenseInfoShow() {\n\t$('#licenseInfoModal').modal('show');\n}\n\nfunction licenseInfoClose() {\n\t$('#licenseInfoModal').modal('hide');\n}\n</script>");
  }
}
