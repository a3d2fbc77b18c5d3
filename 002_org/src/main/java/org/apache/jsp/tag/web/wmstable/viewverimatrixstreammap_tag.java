package org.apache.jsp.tag.web.wmstable;

import com.lanteza.wms.rest.application.drm.VerimatrixStreamMapsConfig.VerimatrixStreamMapConfig;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the table of Verimatrix stream maps of an application: stream name, resource ID
 * and position count, from the form object's verimatrixStreamMapList.
 */
public final class viewverimatrixstreammap_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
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
  }
}
