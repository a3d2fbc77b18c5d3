package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler for the dialog shown when statistics are turned off on the server setup page;
 * cancelling turns them back on.
 */
public final class disablestats_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(0);
  }

  private JspContext jspContext;

  @Override
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  @Override
  public JspContext getJspContext() {
    return this.jspContext;
  }

  private String page;

  public String getPage() {
    return this.page;
  }

  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      out.write("<div id=\"disableStatsModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\"><form class=\"form-modal\"><fieldset>\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:disableStatsCancel()\">x</button><h4 class=\"modal-title\">");
      out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "disableStatsDialog.title", "Turn Off Statistics"));
      out.write("</h4></div>\n<div class=\"modal-body\"><p class=\"text-warning\">");
      out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "disableStatsDialog.message", "Without statistics the monitoring pages show no data."));
      out.write("</p></div>\n<div class=\"modal-footer\">");
      TagFileHelper.writeButton(out, null, "btn btn-default", null, TagFileHelper.getLocaleString(jspContext, "common", "cancel", "Cancel"), "javascript:disableStatsCancel()");
      out.write(" ");
      TagFileHelper.writeButton(out, null, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:disableStatsClose()");
      out.write("</div>\n</fieldset></form></div></div></div>\n");
      out.write("<script>\nfunction disableStatsShow() {\n\tif (!$('#statsEnabled').is(':checked'))\n\t\t$('#disableStatsModal').modal('show');\n}\n\nfunction disableStatsClose() {\n\t$('#disableStatsModal').modal('hide');\n}\n\nfunction disableStatsCancel() {\n\t$('#statsEnabled').prop('checked', true);\n\tdisableStatsClose();\n}\n</script>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
