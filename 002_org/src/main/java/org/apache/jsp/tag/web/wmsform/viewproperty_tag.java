package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler that shows a property of the form object with its label; an empty value shows
 * showEmptyString. With bind set to false the value is left for the page script to fill in.
 */
public final class viewproperty_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String bind;

  public String getBind() {
    return this.bind;
  }

  public void setBind(String bind) {
    this.bind = bind;
    jspContext.setAttribute("bind", bind);
  }

  private String cssClassTitle;

  public String getCssClassTitle() {
    return this.cssClassTitle;
  }

  public void setCssClassTitle(String cssClassTitle) {
    this.cssClassTitle = cssClassTitle;
    jspContext.setAttribute("cssClassTitle", cssClassTitle);
  }

  private String showEmptyString;

  public String getShowEmptyString() {
    return this.showEmptyString;
  }

  public void setShowEmptyString(String showEmptyString) {
    this.showEmptyString = showEmptyString;
    jspContext.setAttribute("showEmptyString", showEmptyString);
  }

  private String prefix;

  public String getPrefix() {
    return this.prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
    jspContext.setAttribute("prefix", prefix);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "CtrlGroup\">");
      TagFileHelper.writeLabel(out, jspContext, getPage(), getObj(), getCssClassTitle(), false);
      out.write("<p class=\"form-control-static breakall\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "Value\">");

      if (!TagFileHelper.isFalse(getBind())) {
        String value = TagFileHelper.getPropertyText(jspContext, getObj());
        if (value.isEmpty())
          out.write(TagFileHelper.escapeHtml(getShowEmptyString()));
        else
          out.write((TagFileHelper.isEmpty(getPrefix()) ? "" : TagFileHelper.escapeHtml(getPrefix()) + " ") + TagFileHelper.escapeHtml(value));
      }

      out.write("</p></div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
