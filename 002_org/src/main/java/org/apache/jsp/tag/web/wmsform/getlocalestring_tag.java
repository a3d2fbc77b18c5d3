package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that writes the localized string page.obj, or defaultStr when there is none. With
 * quotes set to true it is written as a quoted JavaScript string.
 */
public final class getlocalestring_tag extends TagFileSupport {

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

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The key is obj as given, looked up for the current page. defaultStr is used when no string
    // is found.
    String text = TagFileHelper.getLocaleString(jspContext, getPage(), getObj(), getDefaultStr());
    // The quoted form is escaped for a JavaScript string literal. The unquoted form is written as
    // the lookup returns it.
    if (TagFileHelper.isTrue(getQuotes()))
      out.write("\"" + TagFileHelper.escapeJs(text) + "\"");
    else
      out.write(text);
  }
}
