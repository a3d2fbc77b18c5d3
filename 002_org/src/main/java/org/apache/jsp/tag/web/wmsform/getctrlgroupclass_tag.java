package org.apache.jsp.tag.web.wmsform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.validation.BindingResult;

/**
 * Tag handler that writes the CSS class of a form field's group: "form-group", with "has-error"
 * when the field failed validation or "has-warning" when it has a warning.
 */
public final class getctrlgroupclass_tag extends TagFileSupport {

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
    String css = "form-group";
    // Errors take precedence: a field with both an error and a warning gets only has-error.
    // Without a binding result, only warnings are checked.
    BindingResult result = TagFileHelper.getBindingResult(jspContext);
    if (result != null && result.hasFieldErrors(getObj()))
      css += " has-error";
    else if (TagFileHelper.getWarning(jspContext, getObj()) != null)
      css += " has-warning";
    // Only the class names are written, with no markup, so the output can stand inside a class
    // attribute.
    out.write(css);
  }
}
