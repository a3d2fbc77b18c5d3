package org.apache.jsp.tag.web.wmstable;

import com.lanteza.wms.rest.vhosts.HostPortConfig;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the table of a virtual host's host ports: name, type, address, port and SSL,
 * from the form object's hostPorts.
 */
public final class viewhostports_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<h4>" + TagFileHelper.getLocaleString(jspContext, getPage(), "hostPorts", "Host Ports") + "</h4>\n<table class=\"table table-striped\">\n<tr>");
    for (String column : new String[] {"name", "type", "ipAddress", "port", "sslEnable"})
      out.write("<th>" + TagFileHelper.getLocaleString(jspContext, getPage(), "hostPorts." + column, column) + "</th>");
    out.write("</tr>\n");
    Object hostPorts = TagFileHelper.getProperty(jspContext, "hostPorts");
    if (hostPorts instanceof Collection) {
      for (Object item : (Collection<?>) hostPorts) {
        HostPortConfig port = (HostPortConfig) item;
        out.write("<tr><td class=\"breakall\">" + TagFileHelper.escapeHtml(port.getName()) + "</td><td>" + TagFileHelper.escapeHtml(port.getType()) + "</td><td>" + TagFileHelper.escapeHtml(port.getIpAddress()) + "</td><td>" + TagFileHelper.escapeHtml(port.getPort()) + "</td><td>" + (port.isSslEnable() ? "<i class=\"fa fa-check\"></i>" : "") + "</td></tr>\n");
      }
    }
    out.write("</table>");
  }
}
