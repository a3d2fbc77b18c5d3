package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the script showing the warnings of every form model of the request: each
 * warning goes into the element whose id is its field followed by ".warnings", such as
 * "generic.warnings".
 */
public final class setwarnings_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // setFieldWarning is defined before any call to it. It ignores ids missing from the page and
    // unhides the elements it fills.
    out.write("<script>\nfunction setFieldWarning(node, text) {\n\tvar el = document.getElementById(node + '.warnings');\n\tif (el != null) {\n\t\tel.innerHTML = text;\n\t\tel.style.display = '';\n\t}\n}\n");
    // Every request-scope attribute that is a ModelBase is scanned, not only the form object.
    Enumeration<String> names = jspContext.getAttributeNamesInScope(PageContext.REQUEST_SCOPE);
    while (names.hasMoreElements()) {
      Object model = jspContext.getAttribute(names.nextElement(), PageContext.REQUEST_SCOPE);
      if (model instanceof ModelBase) {
        // Both the key and the text are escaped for single-quoted script strings.
        for (Map.Entry<String, String> warning : ((ModelBase) model).getWarningMessages().entrySet())
          out.write("setFieldWarning('" + TagFileHelper.escapeJs(warning.getKey()) + "','" + TagFileHelper.escapeJs(warning.getValue()) + "');\n");
      }
    }
    out.write("</script>");
  }
}
