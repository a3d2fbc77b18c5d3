package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler for a primary button labelled with the localized string page.obj; icon and iconRight
 * are icon classes shown before and after the label.
 */
public final class buttonprimary_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String onClick;

  public String getOnClick() {
    return this.onClick;
  }

  public void setOnClick(String onClick) {
    this.onClick = onClick;
    jspContext.setAttribute("onClick", onClick);
  }

  private String icon;

  public String getIcon() {
    return this.icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
    jspContext.setAttribute("icon", icon);
  }

  private String iconRight;

  public String getIconRight() {
    return this.iconRight;
  }

  public void setIconRight(String iconRight) {
    this.iconRight = iconRight;
    jspContext.setAttribute("iconRight", iconRight);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      out.write("<a class=\"btn btn-primary\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "\" name=\"" + TagFileHelper.escapeHtml(getObj()) + "\" onClick=\"" + (getOnClick() == null ? "" : getOnClick()) + "\">");
      if (!TagFileHelper.isEmpty(getIcon()))
        out.write("<i class=\"" + TagFileHelper.escapeHtml(getIcon()) + "\"></i> ");
      out.write(TagFileHelper.getLocaleString(jspContext, getPage(), getObj(), null));
      if (!TagFileHelper.isEmpty(getIconRight()))
        out.write(" <i class=\"" + TagFileHelper.escapeHtml(getIconRight()) + "\"></i>");
      out.write("</a>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
