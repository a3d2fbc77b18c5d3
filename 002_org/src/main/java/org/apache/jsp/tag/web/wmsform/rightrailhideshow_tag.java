package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the control showing and hiding the help rail at the right of the page.
 */
public final class rightrailhideshow_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // Defines toggleRightRail on every use of the tag. It toggles the element with id rightRail
    // through jQuery's $.
    out.write("<a href=\"javascript:toggleRightRail()\" class=\"pull-right\"><i class=\"fa fa-question-circle fa-lg\"></i></a>\n<script>\nfunction toggleRightRail() {\n\t$('#rightRail').toggle();\n}\n</script>");
  }
}
