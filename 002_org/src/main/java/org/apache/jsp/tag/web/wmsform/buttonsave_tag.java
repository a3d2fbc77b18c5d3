package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the Save button of an edit form; onClick posts the form.
 */
public final class buttonsave_tag extends CommonButtonTag {

  public buttonsave_tag() {
    // Uses the primary style like Add, but with no icon.
    super("btn btn-primary", null, "save", "Save");
  }
}
