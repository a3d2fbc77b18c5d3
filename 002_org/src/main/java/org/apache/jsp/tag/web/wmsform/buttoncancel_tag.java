package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the Cancel button of a form or dialog; onClick is the script it runs.
 */
public final class buttoncancel_tag extends CommonButtonTag {

  /**
   * Uses the same default style and no icon as the Cancel buttons the dialogs write.
   */
  public buttoncancel_tag() {
    super("btn btn-default", null, "cancel", "Cancel");
  }
}
