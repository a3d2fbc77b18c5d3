package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;

/**
 * Tag handler that writes the localized string page.obj, or defaultStr when there is none. With
 * quotes set to true it is written as a quoted JavaScript string.
 */
public final class getlocalestring_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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

  private String defaultStr;

  public String getDefaultStr() {
    return this.defaultStr;
  }

  public void setDefaultStr(String defaultStr) {
    this.defaultStr = defaultStr;
    jspContext.setAttribute("defaultStr", defaultStr);
  }

  private String quotes;

  public String getQuotes() {
    return this.quotes;
  }

  public void setQuotes(String quotes) {
    this.quotes = quotes;
    jspContext.setAttribute("quotes", quotes);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws JspException, java.io.IOException {
    PageContext _jspx_page_context = (PageContext) jspContext;
    JspWriter out = jspContext.getOut();
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    try {
      String text = TagFileHelper.getLocaleString(jspContext, getPage(), getObj(), getDefaultStr());
      if (TagFileHelper.isTrue(getQuotes()))
        out.write("\"" + TagFileHelper.escapeJs(text) + "\"");
      else
        out.write(text);
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
