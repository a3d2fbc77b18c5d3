/*
 * Writes the four action buttons of an application page, runs the restart dialog tag inline, and
 * emits the copy and delete scripts. The test and restart buttons call functions defined
 * elsewhere; restartApplicationShow comes from the nested restart tag. Copy prompts for a new name
 * and delete asks for confirmation. Both then post to the server with virtual host and application
 * values that are encoded here from page values.
 */
package org.apache.jsp.tag.web.wmsform;

import com.lanteza.util.TaglibUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.apache.jsp.tag.web.wmsdialog.restartapplication_tag;

/**
 * Tag handler for the action buttons of an application's page: test players, restart, copy and
 * delete. Copy asks for the new name and delete asks for confirmation before posting.
 */
public final class applicationbuttons_tag extends TagFileSupport {

  /**
   * Holds the tag file this handler pulls in. getDependants returns this same static list on every
   * call, for the container's dependency tracking.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(1);
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/restartapplication.tag");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div class=\"col-md-7\" id=\"AppButtons\"><div class=\"pull-right\">");
    TagFileHelper.writeButton(out, "btn btn-default", "fa fa-play-circle", TagFileHelper.getLocaleString(jspContext, "common", "testPlayers", "Test Players"), "javascript:testApplicationShow()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-default", "fa fa-refresh", TagFileHelper.getLocaleString(jspContext, "common", "restart", "Restart"), "javascript:restartApplicationShow()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-default", "fa fa-copy", TagFileHelper.getLocaleString(jspContext, "common", "copy", "Copy"), "javascript:copyApplication()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-danger", "fa fa-trash-o", TagFileHelper.getLocaleString(jspContext, "common", "delete", "Delete"), "javascript:deleteApplication()");
    out.write("</div></div>\n");
    // The nested tag is set up as the container would set it up: the same JspContext, this handler
    // wrapped in a TagAdapter as its parent, and the same page name so its strings come from this
    // page's bundle. It writes its modal in place, right after the buttons.
    restartapplication_tag restart = new restartapplication_tag();
    restart.setJspContext(jspContext);
    restart.setParent(new TagAdapter(this));
    restart.setPage(getPage());
    restart.doTag();
    // vhost is encoded once and reused by both scripts. appName and appType are encoded separately
    // at each use.
    String vhost = TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${vhost}"));
    out.write("\n<script>\nfunction copyApplication() {\n\tvar dstApp = prompt(" + "\"" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "copyApplicationDialog.message", "Name of the new application:")) + "\"" + ");\n");
    // A cancelled prompt returns null, and an empty answer is ignored, so in both cases nothing is
    // posted. The new name is encoded in the browser. The other values were encoded on the server
    // and then escaped for the single-quoted literal.
    out.write("\tif (dstApp != null && dstApp != '')\n\t\tpostAJAXForm('applications/copy.htm','vhostName=" + TagFileHelper.escapeJs(vhost) + "&srcApp=" + TagFileHelper.escapeJs(TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${appName}"))) + "&appType=" + TagFileHelper.escapeJs(TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${appType}"))) + "&dstApp='+encodeURIComponent(dstApp));\n}\n");
    // confirm must return true before anything is posted. The application's name is sent as
    // appName here but as srcApp in the copy request.
    out.write("function deleteApplication() {\n\tif (confirm(" + "\"" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage(), "deleteApplicationDialog.message", "Delete this application?")) + "\"" + "))\n\t\tpostAJAXForm('applications/delete.htm','vhostName=" + TagFileHelper.escapeJs(vhost) + "&appName=" + TagFileHelper.escapeJs(TaglibUtils.urlEncode(TagFileHelper.evaluate(jspContext, "${appName}"))) + "');\n}\n</script>");
  }
}
