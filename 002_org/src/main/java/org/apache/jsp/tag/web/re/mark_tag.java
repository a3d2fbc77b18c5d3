package org.apache.jsp.tag.web.re;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for re:mark, the remark of a tag file: its body documents the file and is not
 * written to the page.
 */
public final class mark_tag extends TagFileSupport {

  /**
   * Writes nothing, so a remark's body never reaches the page, whatever it contains.
   */
  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    // The body fragment is a remark; it is left unevaluated.
  }
}
