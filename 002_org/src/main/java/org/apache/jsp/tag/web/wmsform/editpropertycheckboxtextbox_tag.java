package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.springframework.web.servlet.tags.form.CheckboxTag;
import org.springframework.web.servlet.tags.form.InputTag;

/**
 * Tag handler for a checkbox bound to the form object's property obj together with the text field
 * txtObj that it enables, such as a limit and its value.
 */
public final class editpropertycheckboxtextbox_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String txtObj;

  public String getTxtObj() {
    return this.txtObj;
  }

  public void setTxtObj(String txtObj) {
    this.txtObj = txtObj;
    jspContext.setAttribute("txtObj", txtObj);
  }

  private String cssClass;

  public String getCssClass() {
    return this.cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
    jspContext.setAttribute("cssClass", cssClass);
  }

  private String cssSize;

  public String getCssSize() {
    return this.cssSize;
  }

  public void setCssSize(String cssSize) {
    this.cssSize = cssSize;
    jspContext.setAttribute("cssSize", cssSize);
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
      out.write("<div class=\"checkbox\"><label>");
      CheckboxTag check = new CheckboxTag();
      check.setPath(obj);
      check.setId(obj);
      TagFileHelper.runTag(check, jspContext, this);
      out.write(" " + TagFileHelper.getLocaleString(jspContext, getPage(), obj, null) + "</label></div>");
      if (!TagFileHelper.isEmpty(getCssSize()))
        out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
      InputTag text = new InputTag();
      text.setPath(getTxtObj());
      text.setId(getTxtObj());
      text.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
      TagFileHelper.runTag(text, jspContext, this);
      if (!TagFileHelper.isEmpty(getCssSize()))
        out.write("</div>");
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
      TagFileHelper.writeFieldMessages(out, jspContext, this, getTxtObj());
      out.write("</div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
