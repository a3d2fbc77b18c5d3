/*
 * Builds a labelled select control for the form property obj. writeBody first gathers the choice
 * values from one of two sources: the options attribute split at commas, or, when that is empty,
 * the form property obj + "Options" if it is a Collection. It then maps each trimmed value to its
 * display text in a LinkedHashMap, so the options keep their source order. The markup is a
 * form-group div holding the label, an optional sizing div, and either a hand-written select or a
 * Spring SelectTag bound to obj followed by the field messages. Each setter also copies its value
 * into jspContext as an attribute of the same name.
 */
package org.apache.jsp.tag.web.wmsform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.SelectTag;

/**
 * Tag handler for a drop-down list with its label. The choices are the comma-separated options, or
 * else the form object's list property obj + "Options"; with getLocalString set to true each is
 * shown by its localized string page.obj.choice. With bind set to false it is a plain list with
 * the id obj, which a dialog script reads.
 */
public final class editpropertydropdown_tag extends TagFileSupport {

  /**
   * Name of the form property; it also forms the element ids, the label lookup, the name of the
   * options property and the prefix of the locale keys.
   */
  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  /**
   * Comma-separated choices; when TagFileHelper.isEmpty rejects it, they take precedence over the
   * property obj + "Options".
   */
  private String options;

  public String getOptions() {
    return this.options;
  }

  public void setOptions(String options) {
    this.options = options;
    jspContext.setAttribute("options", options);
  }

  private String getLocalString;

  public String getGetLocalString() {
    return this.getLocalString;
  }

  public void setGetLocalString(String getLocalString) {
    this.getLocalString = getLocalString;
    jspContext.setAttribute("getLocalString", getLocalString);
  }

  private String bind;

  public String getBind() {
    return this.bind;
  }

  public void setBind(String bind) {
    this.bind = bind;
    jspContext.setAttribute("bind", bind);
  }

  private String required;

  public String getRequired() {
    return this.required;
  }

  public void setRequired(String required) {
    this.required = required;
    jspContext.setAttribute("required", required);
  }

  private String cssClassTitle;

  public String getCssClassTitle() {
    return this.cssClassTitle;
  }

  public void setCssClassTitle(String cssClassTitle) {
    this.cssClassTitle = cssClassTitle;
    jspContext.setAttribute("cssClassTitle", cssClassTitle);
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
    Map<String, String> choices = new LinkedHashMap<String, String>();
    List<Object> values = new ArrayList<Object>();
    // Split pieces keep their spaces until the trim below; for example, "a, b" splits into "a" and
    // " b", which become the keys "a" and "b".
    if (!TagFileHelper.isEmpty(getOptions()))
      values.addAll(Arrays.asList(getOptions().split(",")));
    else if (TagFileHelper.getProperty(jspContext, obj + "Options") instanceof Collection)
      values.addAll((Collection<?>) TagFileHelper.getProperty(jspContext, obj + "Options"));
    for (Object value : values) {
      String choice = String.valueOf(value).trim();
      // Keys are the trimmed strings, so a repeated value makes one entry that keeps its first
      // position and takes the later display text. With getLocalString true, obj "level" and
      // choice "b" look up "level.b", falling back to "b" itself.
      choices.put(choice, TagFileHelper.isTrue(getGetLocalString()) ? TagFileHelper.getLocaleString(jspContext, getPage(), obj + "." + choice, choice) : choice);
    }
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), obj, getCssClassTitle(), TagFileHelper.isTrue(getRequired()));
    // This check and the one before the closing tag test the same value, so the sizing div is
    // opened and closed together.
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("<div class=\"" + TagFileHelper.escapeHtml(getCssSize()) + "\">");
    // When bind is false, the select carries id and name obj, marks no option as selected and
    // writes no field messages.
    if (TagFileHelper.isFalse(getBind())) {
      out.write("<select id=\"" + TagFileHelper.escapeHtml(obj) + "\" name=\"" + TagFileHelper.escapeHtml(obj) + "\" class=\"form-control\">");
      for (Map.Entry<String, String> choice : choices.entrySet())
        out.write("<option value=\"" + TagFileHelper.escapeHtml(choice.getKey()) + "\">" + TagFileHelper.escapeHtml(choice.getValue()) + "</option>");
      out.write("</select>");
    }
    else {
      // For any other bind value, including unset, Spring binds the select to obj, using the map
      // keys as option values and the map values as labels.
      SelectTag select = new SelectTag();
      select.setPath(obj);
      select.setId(obj);
      select.setCssClass("form-control");
      select.setItems(choices);
      TagFileHelper.runTag(select, jspContext, this);
      // The messages are written after the select, still inside the sizing div when there is one.
      TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    }
    if (!TagFileHelper.isEmpty(getCssSize()))
      out.write("</div>");
    out.write("</div>");
  }
}
