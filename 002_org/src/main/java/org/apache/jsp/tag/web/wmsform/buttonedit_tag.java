package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the Edit button of a view page; onClick loads the edit page.
 */
public final class buttonedit_tag extends CommonButtonTag {

  /**
   * Uses the default rather than the primary style, with a pencil icon and the edit label key.
   */
  public buttonedit_tag() {
    super("btn btn-default", "fa fa-pencil", "edit", "Edit");
  }
}
