/*
 * Writes a modal with a select of three stream types. Its script waits, on confirm, for the modal
 * to finish hiding and then loads the stream edit page for a new stream of the chosen type. The
 * edit URL and most of its query are built on the server from the page's appType, vhost, smilName
 * and appName values. Only the chosen type is appended in the browser.
 */
package org.apache.jsp.tag.web.wmsdialog;

import com.lanteza.util.TaglibUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog that starts a new stream of a SMIL file: the chosen stream type opens
 * the new stream's edit page.
 */
public final class addsmilstream_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div id=\"addSMILStreamModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\"><form class=\"form-modal\"><fieldset>\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:addSMILStreamClose()\">x</button><h4 class=\"modal-title\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "addStream", "Add Stream"));
    out.write("</h4></div>\n<div class=\"modal-body\"><div class=\"form-group\"><label class=\"control-label\" for=\"newSMILStreamType\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "streamType", "Stream Type"));
    out.write("</label><select id=\"newSMILStreamType\" class=\"form-control\">");
    // Each option's value is the raw type, which the edit page receives as smilType. The label key
    // is streamType.<type>, with the type itself passed as the last argument.
    for (String type : new String[] {"video", "audio", "textstream"})
      out.write("<option value=\"" + type + "\">" + TagFileHelper.getLocaleString(jspContext, getPage(), "streamType." + type, type) + "</option>");
    out.write("</select></div></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-default", null, TagFileHelper.getLocaleString(jspContext, "common", "cancel", "Cancel"), "javascript:addSMILStreamClose()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-primary", "fa fa-plus", TagFileHelper.getLocaleString(jspContext, "common", "add", "Add"), "javascript:doAddSMILStream()");
    out.write("</div>\n</fieldset></form></div></div></div>\n");
    String appType = TagFileHelper.evaluate(jspContext, "${appType}");
    // A blank appType selects the server-level path. Otherwise appType live, for example, gives
    // applications/live/smilfile/stream/edit.htm.
    String url = TagFileHelper.isEmpty(appType) ? "server/vhost/smilfile/stream/edit.htm" : "applications/" + appType + "/smilfile/stream/edit.htm";
    String query = "vhost=" + TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${vhost}")) + "&smilFile=" + TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${smilName}"));
    // appName is sent only together with the application path chosen above.
    if (!TagFileHelper.isEmpty(appType))
      query += "&appName=" + TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${appName}"));
    // The query deliberately ends with smilType= so the browser can append the encoded type
    // directly.
    query += "&idx=-1&action=new&smilType=";
    // Loading waits for the hidden.bs.modal event, which is bound with one so the handler runs
    // once. This way the content swap starts only after the modal and its backdrop are gone.
    out.write("<script>\nfunction addSMILStreamShow() {\n\t$('#addSMILStreamModal').modal('show');\n}\n\nfunction addSMILStreamClose() {\n\t$('#addSMILStreamModal').modal('hide');\n}\n\nfunction doAddSMILStream() {\n\tvar type = $('#newSMILStreamType').val();\n\t$('#addSMILStreamModal').one('hidden.bs.modal', function() {\n");
    // Both server-built parts are escaped for the single-quoted script literals.
    // encodeURIComponent encodes the type that is picked in the browser.
    out.write("\t\tloadAjaxMainContent('" + TagFileHelper.escapeJs(url) + "','" + TagFileHelper.escapeJs(query) + "'+encodeURIComponent(type));\n");
    out.write("\t});\n\taddSMILStreamClose();\n}\n</script>");
  }
}
