package org.apache.jsp.tag.web.wmstable;

import com.lanteza.wms.rest.application.drm.VerimatrixStreamMapsConfig.VerimatrixStreamMapConfig;

import java.util.Collection;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler for the table of Verimatrix stream maps of an application: stream name, resource ID
 * and position count, from the form object's verimatrixStreamMapList.
 */
public final class viewverimatrixstreammap_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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
      out.write("<h4 class=\"control-label\">" + TagFileHelper.getLocaleString(jspContext, getPage(), "verimatrixStreamMaps", "Stream Maps") + "</h4>\n<table class=\"table table-striped\">\n<tr>");
      for (String column : new String[] {"streamName", "resID", "posCount"})
        out.write("<th>" + TagFileHelper.getLocaleString(jspContext, getPage(), "verimatrixStreamMapList." + column, column) + "</th>");
      out.write("</tr>\n");
      Object maps = TagFileHelper.getProperty(jspContext, "verimatrixStreamMapList");
      if (maps instanceof Collection) {
        for (Object item : (Collection<?>) maps) {
          VerimatrixStreamMapConfig map = (VerimatrixStreamMapConfig) item;
          out.write("<tr><td class=\"breakall\">" + TagFileHelper.escapeHtml(map.getStreamName()) + "</td><td>" + TagFileHelper.escapeHtml(map.getResID()) + "</td><td>" + map.getPosCount() + "</td></tr>\n");
        }
      }
      out.write("</table>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
