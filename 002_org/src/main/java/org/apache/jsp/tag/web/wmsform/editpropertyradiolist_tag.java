/*
 * Renders the radio buttons for the form property obj inside a form-group div: the label, then a
 * Spring RadioButtonsTag bound to obj whose items come from the property obj + "Options", then the
 * field's messages.
 */
package org.apache.jsp.tag.web.wmsform;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.web.servlet.tags.form.RadioButtonsTag;

/**
 * Tag handler for a list of radio buttons bound to the form object's property obj; the choices are
 * its list property obj + "Options".
 */
public final class editpropertyradiolist_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    String obj = getObj();
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(obj) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), obj, null, false);
    // When the options property is missing or is not a Collection, an empty list is passed in its
    // place, so the group shows its label and messages with no buttons.
    Object choices = TagFileHelper.getProperty(jspContext, obj + "Options");
    RadioButtonsTag radios = new RadioButtonsTag();
    radios.setPath(obj);
    radios.setElement("div");
    radios.setCssClass("radio-inline");
    radios.setItems(choices instanceof Collection ? choices : new ArrayList<Object>());
    TagFileHelper.runTag(radios, jspContext, this);
    TagFileHelper.writeFieldMessages(out, jspContext, this, obj);
    out.write("</div>");
  }
}
