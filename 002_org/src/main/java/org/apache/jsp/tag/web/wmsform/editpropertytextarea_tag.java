package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.springframework.web.servlet.tags.form.TextareaTag;

/**
 * Tag handler for a multi-line text field bound to the form object's property obj, with its label,
 * errors and warning.
 */
public final class editpropertytextarea_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  private String autocapitalize;

  public String getAutocapitalize() {
    return this.autocapitalize;
  }

  public void setAutocapitalize(String autocapitalize) {
    this.autocapitalize = autocapitalize;
    jspContext.setAttribute("autocapitalize", autocapitalize);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      String obj = getObj();
      out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
      TagFileHelper.writeLabel(out, jspContext, getPage(), obj, null, false);
      TextareaTag textarea = new TextareaTag();
      textarea.setPath(obj);
      textarea.setId(obj);
      textarea.setRows("5");
      textarea.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
      if (!TagFileHelper.isEmpty(getAutocapitalize()))
        textarea.setDynamicAttribute(null, "autocapitalize", getAutocapitalize());
      TagFileHelper.runTag(textarea, jspContext, this);
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
      out.write("</div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
