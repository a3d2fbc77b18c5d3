package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler that sets the browser title to the localized page.title, followed by the application
 * or item name when one is given.
 */
public final class setpagetitle_tag extends TagFileSupport {

  private String appName;

  public String getAppName() {
    return this.appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
    jspContext.setAttribute("appName", appName);
  }

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The default is empty, so a page without a title string falls back to appName alone.
    String title = TagFileHelper.getLocaleString(jspContext, getPage(), "title", "");
    if (!TagFileHelper.isEmpty(getAppName()))
      title = TagFileHelper.isEmpty(title) ? getAppName() : title + " - " + getAppName();
    // Escaped because the title is placed inside a double-quoted script string.
    out.write("<script>document.title = \"" + TagFileHelper.escapeJs(title) + "\";</script>");
  }
}
