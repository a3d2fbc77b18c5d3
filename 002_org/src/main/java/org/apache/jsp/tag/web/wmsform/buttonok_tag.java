package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the OK button of a confirmation dialog; onClick is the script it runs.
 */
public final class buttonok_tag extends CommonButtonTag {

  /**
   * Uses the same style, no icon and the same key as the dialogs' OK buttons.
   */
  public buttonok_tag() {
    super("btn btn-primary", null, "ok", "OK");
  }
}
