package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the Record button of the start-recording dialog.
 */
public final class buttonrecord_tag extends CommonButtonTag {

  public buttonrecord_tag() {
    // Uses the danger style with a circle icon and the record label key.
    super("btn btn-danger", "fa fa-circle", "record", "Record");
  }
}
