/*
 * Writes a warning modal tied to the statsEnabled checkbox of the hosting page. disableStatsShow
 * opens it only when the box is unchecked at that moment, so it can run on every change and still
 * warn only when statistics are turned off. OK just closes the dialog and leaves the box cleared.
 * Cancel and the header close button tick the box again before closing.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog shown when statistics are turned off on the server setup page;
 * cancelling turns them back on.
 */
public final class disablestats_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The header close button calls disableStatsCancel, not disableStatsClose, so dismissing the
    // dialog with x also restores the checkbox.
    out.write("<div id=\"disableStatsModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\"><form class=\"form-modal\"><fieldset>\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:disableStatsCancel()\">x</button><h4 class=\"modal-title\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "disableStatsDialog.title", "Turn Off Statistics"));
    out.write("</h4></div>\n<div class=\"modal-body\"><p class=\"text-warning\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "disableStatsDialog.message", "Without statistics the monitoring pages show no data."));
    out.write("</p></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-default", null, TagFileHelper.getLocaleString(jspContext, "common", "cancel", "Cancel"), "javascript:disableStatsCancel()");
    out.write(" ");
    // OK only hides the modal. The checkbox stays cleared, as the user set it.
    TagFileHelper.writeButton(out, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:disableStatsClose()");
    out.write("</div>\n</fieldset></form></div></div></div>\n");
    out.write("<script>\nfunction disableStatsShow() {\n\tif (!$('#statsEnabled').is(':checked'))\n\t\t$('#disableStatsModal').modal('show');\n}\n\nfunction disableStatsClose() {\n\t$('#disableStatsModal').modal('hide');\n}\n\nfunction disableStatsCancel() {\n\t$('#statsEnabled').prop('checked', true);\n\tdisableStatsClose();\n}\n</script>");
  }
}
