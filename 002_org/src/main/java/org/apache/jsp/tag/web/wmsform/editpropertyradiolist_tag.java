package org.apache.jsp.tag.web.wmsform;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.springframework.web.servlet.tags.form.RadioButtonsTag;

/**
 * Tag handler for a list of radio buttons bound to the form object's property obj; the choices are
 * its list property obj + "Options".
 */
public final class editpropertyradiolist_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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
      Object choices = TagFileHelper.getProperty(jspContext, obj + "Options");
      RadioButtonsTag radios = new RadioButtonsTag();
      radios.setPath(obj);
      radios.setElement("div");
      radios.setCssClass("radio-inline");
      radios.setItems(choices instanceof Collection ? choices : new ArrayList<Object>());
      TagFileHelper.runTag(radios, jspContext, this);
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
      out.write("</div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
