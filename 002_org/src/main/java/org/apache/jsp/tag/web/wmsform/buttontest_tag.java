package org.apache.jsp.tag.web.wmsform;

import org.apache.jsp.tag.web.CommonButtonTag;

/**
 * Tag handler for the button that opens the test players.
 */
public final class buttontest_tag extends CommonButtonTag {

  public buttontest_tag() {
    // Uses the same style, icon and key as the Test Players button in the application buttons.
    super("btn btn-default", "fa fa-play-circle", "testPlayers", "Test Players");
  }
}
