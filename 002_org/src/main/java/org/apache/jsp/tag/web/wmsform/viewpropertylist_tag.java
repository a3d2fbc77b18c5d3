/*
 * Renders a read-only list for the form property obj in a form-group layout, writing the items
 * into the paragraph obj + "Value" with br tags between them. Items come from a Collection
 * property as they are, or from any other non-null value taken as one item or, with commaList
 * true, split at commas. When there are no items, showEmptyString is written.
 */
package org.apache.jsp.tag.web.wmsform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that shows a list property of the form object, one item a line; with commaList set
 * to true the value is a comma-separated string. An empty list shows showEmptyString.
 */
public final class viewpropertylist_tag extends TagFileSupport {

  private String obj;

  public String getObj() {
    return this.obj;
  }

  public void setObj(String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }

  /**
   * Used only when the property is not a Collection.
   */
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

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div class=\"form-group\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "CtrlGroup\">");
    TagFileHelper.writeLabel(out, jspContext, getPage(), getObj(), getCssClassTitle(), false);
    out.write("<p class=\"form-control-static breakall\" id=\"" + TagFileHelper.escapeHtml(getObj()) + "Value\">");

    List<String> items = new ArrayList<String>();
    Object value = TagFileHelper.getProperty(jspContext, getObj());
    if (value instanceof Collection) {
      // Collection items are not trimmed or filtered, so blank items are kept and a null item
      // becomes the text "null".
      for (Object item : (Collection<?>) value)
        items.add(String.valueOf(item));
    }
    else if (value != null) {
      // With commaList true, "a, ,b" yields "a" and "b", since each piece is trimmed and blank
      // pieces are dropped. Without commaList, the same value gives the single item "a, ,b".
      for (String item : TagFileHelper.isTrue(getCommaList()) ? value.toString().split(",") : new String[] {value.toString()}) {
        if (!item.trim().isEmpty())
          items.add(item.trim());
      }
    }
    // When the list is empty, the loop below writes nothing, so showEmptyString is the paragraph's
    // only content.
    if (items.isEmpty())
      out.write(TagFileHelper.escapeHtml(getShowEmptyString()));
    // The br tag goes only between items; for example, the items x and y write "x<br/>y".
    for (int i = 0; i < items.size(); i++)
      out.write((i > 0 ? "<br/>" : "") + TagFileHelper.escapeHtml(items.get(i)));

    out.write("</p></div>");
  }
}
