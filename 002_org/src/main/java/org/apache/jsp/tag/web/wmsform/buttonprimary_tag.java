/*
 * Writes one primary-styled anchor button whose id, name and label key all come from obj. Each
 * setter stores its value in a field and also publishes it as a JspContext attribute of the same
 * name. writeBody reads the fields through the getters.
 */
package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for a primary button labelled with the localized string page.obj; icon and iconRight
 * are icon classes shown before and after the label.
 */
public final class buttonprimary_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  /**
   * This setter writes to jspContext, so setJspContext must already have been called, as the
   * container does before it sets attributes.
   */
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

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // A null onClick gives an empty onClick attribute. id and name both carry obj.
    out.write("<a class=\"btn btn-primary\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "\" name=\"" + TagFileHelper.escapeHtml(getObj()) + "\" onClick=\"" + (getOnClick() == null ? "" : getOnClick()) + "\">");
    if (!TagFileHelper.isEmpty(getIcon()))
      out.write("<i class=\"" + TagFileHelper.escapeHtml(getIcon()) + "\"></i> ");
    // The label key is obj in the page's bundle, passed with null as the last argument, so no
    // English text is supplied.
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), getObj(), null));
    // iconRight goes after the label with the space before it. icon is the mirror case, with the
    // space after it.
    if (!TagFileHelper.isEmpty(getIconRight()))
      out.write(" <i class=\"" + TagFileHelper.escapeHtml(getIconRight()) + "\"></i>");
    out.write("</a>");
  }
}
