package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler for the dialog that shows the server's license: its type, expiry date and
 * restrictions, from the page's form object.
 */
public final class licenseinfo_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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
      out.write("<div id=\"licenseInfoModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\">\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:licenseInfoClose()\">x</button><h4 class=\"modal-title\">");
      out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "licenseInfoDialog.title", "License"));
      out.write("</h4></div>\n<div class=\"modal-body\"><table class=\"table\">");
      for (String obj : new String[] {"licenseType", "licenseExpireDate", "wmsRestrictions"})
        out.write("<tr><th>" + TagFileHelper.getLocaleString(jspContext, getPage(), obj, obj) + "</th><td>" + TagFileHelper.escapeHtml(TagFileHelper.getPropertyText(jspContext, obj)) + "</td></tr>");
      out.write("</table></div>\n<div class=\"modal-footer\">");
      TagFileHelper.writeButton(out, null, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:licenseInfoClose()");
      out.write("</div>\n</div></div></div>\n<script>\nfunction licenseInfoShow() {\n\t$('#licenseInfoModal').modal('show');\n}\n\nfunction licenseInfoClose() {\n\t$('#licenseInfoModal').modal('hide');\n}\n</script>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
