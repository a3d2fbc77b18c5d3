package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler that writes the script showing the warnings of every form model of the request: each
 * warning goes into the element whose id is its field followed by ".warnings", such as
 * "generic.warnings".
 */
public final class setwarnings_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      out.write("<script>\nfunction setFieldWarning(node, text) {\n\tvar el = document.getElementById(node + '.warnings');\n\tif (el != null) {\n\t\tel.innerHTML = text;\n\t\tel.style.display = '';\n\t}\n}\n");
      Enumeration<String> names = _jspx_page_context.getAttributeNamesInScope(PageContext.REQUEST_SCOPE);
      while (names.hasMoreElements()) {
        Object model = _jspx_page_context.getAttribute(names.nextElement(), PageContext.REQUEST_SCOPE);
        if (model instanceof ModelBase) {
          for (Map.Entry<String, String> warning : ((ModelBase) model).getWarningMessages().entrySet())
            out.write("setFieldWarning('" + TagFileHelper.escapeJs(warning.getKey()) + "','" + TagFileHelper.escapeJs(warning.getValue()) + "');\n");
        }
      }
      out.write("</script>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
