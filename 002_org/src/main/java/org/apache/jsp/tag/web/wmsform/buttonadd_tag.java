package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the Add button of a form or dialog; onClick is the script it runs.
 */
public final class buttonadd_tag extends CommonButtonTag {

  /**
   * Uses the same style, icon and label key as the Add buttons the dialogs write directly.
   */
  public buttonadd_tag() {
    super("btn btn-primary", "fa fa-plus", "add", "Add");
  }
}
