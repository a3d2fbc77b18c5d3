/*
 * Collects form-wide error text from two sources, the binding result's errors on the field
 * errorMessage and the form object's own error message, and writes them in one alert-danger div
 * separated by br tags. When both sources are empty, nothing is written.
 */
package org.apache.jsp.tag.web.wmsform;

import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Tag handler that writes the form-wide error of the page: the errors on the form object's
 * errorMessage field and the message it holds.
 */
public final class pageerror_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    List<String> messages = new ArrayList<String>();
    BindingResult result = TagFileHelper.getBindingResult(jspContext);
    if (result != null) {
      for (FieldError error : result.getFieldErrors("errorMessage")) {
        String code = error.getCode();
        // Each error code is looked up as a locale key with no page. The fallback is the error's
        // default message, or the code itself when there is no default message.
        messages.add(TagFileHelper.getLocaleString(jspContext, null, code, error.getDefaultMessage() != null ? error.getDefaultMessage() : code));
      }
    }
    Object model = TagFileHelper.getFormObject(jspContext);
    if (model instanceof ModelBase && !TagFileHelper.isEmpty(((ModelBase) model).getErrorMessage()))
      messages.add(TagFileHelper.escapeHtml(((ModelBase) model).getErrorMessage()));
    if (!messages.isEmpty()) {
      out.write("<div class=\"alert alert-danger\">");
      for (int i = 0; i < messages.size(); i++)
        out.write((i > 0 ? "<br/>" : "") + messages.get(i));
      out.write("</div>");
    }
  }
}
