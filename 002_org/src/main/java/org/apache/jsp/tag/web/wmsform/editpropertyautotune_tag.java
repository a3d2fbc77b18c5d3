package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.AutoTuneProperty;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jsp.tag.web.TagFileHelper;
import org.springframework.web.servlet.tags.form.InputTag;
import org.springframework.web.servlet.tags.form.RadioButtonTag;

/**
 * Tag handler for a tuning value that is either automatic or set by hand: two radio buttons bound
 * to obj.setAutomatically, the automatic one showing the value the server picks, and a text field
 * bound to obj.value.
 */
public final class editpropertyautotune_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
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
      Object property = TagFileHelper.getProperty(jspContext, obj);
      String autoValue = property instanceof AutoTuneProperty ? ((AutoTuneProperty) property).getAutoValue() : null;
      out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
      TagFileHelper.writeLabel(out, jspContext, getPage(), obj, null, false);
      if (!TagFileHelper.isEmpty(getCssSize()))
        out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
      RadioButtonTag automatic = new RadioButtonTag();
      automatic.setPath(obj + ".setAutomatically");
      automatic.setValue(Boolean.TRUE);
      automatic.setLabel(TagFileHelper.getLocaleString(jspContext, "common", "automatic", "Automatic") + (autoValue == null ? "" : " (" + autoValue + ")"));
      TagFileHelper.runTag(automatic, jspContext, this);
      RadioButtonTag manual = new RadioButtonTag();
      manual.setPath(obj + ".setAutomatically");
      manual.setValue(Boolean.FALSE);
      manual.setLabel(TagFileHelper.getLocaleString(jspContext, "common", "manual", "Manual"));
      TagFileHelper.runTag(manual, jspContext, this);
      InputTag value = new InputTag();
      value.setPath(obj + ".value");
      value.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
      TagFileHelper.runTag(value, jspContext, this);
      if (!TagFileHelper.isEmpty(getCssSize()))
        out.write("</div>");
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
      out.write("</div>");
    } finally {
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }
}
