/*
 * Renders a label, two radio buttons and a text field for one tuning property, all bound through
 * Spring form tags under the path obj. The property is read first. When it is an AutoTuneProperty,
 * the label of the automatic choice shows the value that getAutoValue reports; for any other type
 * the label is plain. Field messages for obj are written after the optional size wrapper closes.
 */
package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.AutoTuneProperty;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.InputTag;
import org.springframework.web.servlet.tags.form.RadioButtonTag;

/**
 * Tag handler for a tuning value that is either automatic or set by hand: two radio buttons bound
 * to obj.setAutomatically, the automatic one showing the value the server picks, and a text field
 * bound to obj.value.
 */
public final class editpropertyautotune_tag extends TagFileSupport {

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

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String obj = getObj();
    // getProperty reads obj from the page's bound values. A null or any other type fails the
    // instanceof test and leaves autoValue null.
    Object property = TagFileHelper.getProperty(jspContext, obj);
    String autoValue = property instanceof AutoTuneProperty ? ((AutoTuneProperty) property).getAutoValue() : null;
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), obj, null, false);
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
    RadioButtonTag automatic = new RadioButtonTag();
    automatic.setPath(obj + ".setAutomatically");
    // Both radios share the path obj.setAutomatically and differ only in value, so Spring checks
    // the one that equals the current boolean.
    automatic.setValue(Boolean.TRUE);
    // An autoValue of "4" turns the label into the localized word followed by " (4)", for example
    // "Automatic (4)". Without a value only the word is shown.
    automatic.setLabel(TagFileHelper.getLocaleString(jspContext, "common", "automatic", "Automatic") + (autoValue == null ? "" : " (" + autoValue + ")"));
    TagFileHelper.runTag(automatic, jspContext, this);
    RadioButtonTag manual = new RadioButtonTag();
    manual.setPath(obj + ".setAutomatically");
    manual.setValue(Boolean.FALSE);
    manual.setLabel(TagFileHelper.getLocaleString(jspContext, "common", "manual", "Manual"));
    TagFileHelper.runTag(manual, jspContext, this);
    InputTag value = new InputTag();
    // The text field is bound to obj.value whichever radio is chosen.
    value.setPath(obj + ".value");
    value.setCssClass(TagFileHelper.isEmpty(getCssClass()) ? "form-control" : getCssClass());
    TagFileHelper.runTag(value, jspContext, this);
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("</div>");
    // Messages are looked up for obj itself, not for the obj.value or obj.setAutomatically paths.
    TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    out.write("</div>");
  }
}
