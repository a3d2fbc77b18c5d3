package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Tag handler that writes the form-wide error of the page: the errors on the form object's
 * errorMessage field and the message it holds.
 */
public final class pageerror_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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
      List<String> messages = new ArrayList<String>();
      BindingResult result = TagFileHelper.getBindingResult(jspContext);
      if (result != null) {
        for (FieldError error : result.getFieldErrors("errorMessage")) {
          String code = error.getCode();
          messages.add(TagFileHelper.getLocaleString(jspContext, null, code, error.getDefaultMessage() != null ? error.getDefaultMessage() : code));
        }
      }
      Object model = TagFileHelper.getFormObject(jspContext);
      if (model instanceof ModelBase && !TagFileHelper.isEmpty(((ModelBase) model).getErrorMessage()))
        messages.add(TagFileHelper.escapeHtml(((ModelBase) model).getErrorMessage()));
      if (!messages.isEmpty()) {
        out.write("<div class=\"alert alert-danger\">");
        for (int i = 0; i < messages.size(); i++)
          out.write((i > 0 ? "<br/>" : "") + messages.get(i));
        out.write("</div>");
      }
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
