package org.apache.jsp.tag.web.wmsform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler that shows a list property of the form object, one item a line; with commaList set
 * to true the value is a comma-separated string. An empty list shows showEmptyString.
 */
public final class viewpropertylist_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String commaList;

  public String getCommaList() {
    return this.commaList;
  }

  public void setCommaList(String commaList) {
    this.commaList = commaList;
    jspContext.setAttribute("commaList", commaList);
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

      List<String> items = new ArrayList<String>();
      Object value = TagFileHelper.getProperty(jspContext, getObj());
      if (value instanceof Collection) {
        for (Object item : (Collection<?>) value)
          items.add(String.valueOf(item));
      }
      else if (value != null) {
        for (String item : TagFileHelper.isTrue(getCommaList()) ? value.toString().split(",") : new String[] {value.toString()}) {
          if (!item.trim().isEmpty())
            items.add(item.trim());
        }
      }
      if (items.isEmpty())
        out.write(TagFileHelper.escapeHtml(getShowEmptyString()));
      for (int i = 0; i < items.size(); i++)
        out.write((i > 0 ? "<br/>" : "") + TagFileHelper.escapeHtml(items.get(i)));

      out.write("</p></div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
