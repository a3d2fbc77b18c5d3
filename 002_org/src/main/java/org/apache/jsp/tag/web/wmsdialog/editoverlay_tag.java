/*
 * Renders a Bootstrap modal for adding or editing one image overlay, followed by a jQuery script
 * that fills the modal from a client-side overlay table, checks the input and writes the result
 * back. doTag writes fixed markup in document order. Between chunks it calls one private helper
 * per embedded tag: getlocalestring helpers print localized labels, property and button helpers
 * print form controls, and eleven c:set helpers store localized error texts in page variables. The
 * script chunks that follow read those variables through EL, so the c:set calls must stay ahead of
 * the script. The page attribute given to setPage is kept in the wrapped context, where most
 * helpers resolve ${page} to pick their string bundle.
 */
package org.apache.jsp.tag.web.wmsdialog;

/**
 * As a simple tag handler, one instance serves one invocation: the container calls setJspContext,
 * then attribute setters such as setPage, then doTag once. Through JspSourceDependent it also
 * reports, via getDependants, the tag files whose markup this handler depends on.
 */
public final class editoverlay_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared factory from the servlet container; _jspInit uses it only to reach the application's
   * expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of twelve tag files, filled once by the static block and handed out unchanged by
   * getDependants; the one list is shared by every instance of this class.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Class objects resolved lazily with Class.forName and cached here for later calls. If two
   * threads race on the first lookup, each stores the same Class, so the only cost is a repeated
   * lookup.
   */
  static java.lang.Class class$org$apache$AnnotationProcessor;
  static java.lang.Class class$java$lang$String;

  static {
    // The initial capacity of 12 matches the number of paths added below, so the list never has to
    // grow.
    _jspx_dependants = new java.util.ArrayList(12);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  /**
   * The wrapper built in setJspContext. Output, EL evaluation and page-scope attributes of this
   * tag live here rather than in the caller's context, including the "page" attribute and every
   * variable set by the c:set helpers.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;

  /**
   * Pool of JSTL SetTag handlers, created by _jspInit at the start of doTag and released by
   * _jspDestroy in its finally block. Each c:set helper borrows one with get and gives it back
   * with reuse, on the SKIP_PAGE path as well as the normal one.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar;

  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Processor fetched from the servlet context in _jspInit. Every nested custom tag is passed to
   * AnnotationHelper.postConstruct right after it is created and to preDestroy right after its
   * doTag returns.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Wraps the caller's context so this tag has its own page scope, and the variables it sets do
   * not land in the caller's page. The three variable lists are null, so no scripting variables
   * are declared for copying back when doTag's finally block calls syncEndTagFile. The container
   * calls this before any attribute setter, and setPage relies on that order.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    // The wrapper replaces the stored context for all later use; getJspContext returns it and
    // doTag casts it to PageContext.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper, not the context the superclass holds. Every ${...} evaluation in this
   * class passes this result, so lookups see the wrapper's page scope, where "page" and the c:set
   * variables are stored.
   */
  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }


  /**
   * Bundle name for this dialog's localized strings, forwarded to most nested tags through
   * ${page}; it stays null when the caller omits the attribute.
   */
  private java.lang.String page;

  public java.lang.String getPage() {
    return page;
  }

  /**
   * Keeps the value in the field and also as page attribute "page" of the wrapper, because that
   * attribute, not the field, is what ${page} resolves to. jspContext must already be set,
   * otherwise the setAttribute call throws a NullPointerException.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }


  /**
   * Returns the shared static list itself, the same object for every instance.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Prepares the per-call state the helpers need: the SetTag pool used by the c:set helpers and
   * the annotation processor used around each nested custom tag. doTag calls it before any helper,
   * passing the page's ServletConfig.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    // A new pool is built on each doTag call and released at the end of that call, so handlers are
    // pooled only within one rendering.
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    javax.servlet.ServletContext servletContext = config.getServletContext();
    java.lang.Class _jsp_annotationprocessor_class;
    // The processor's Class is loaded once and cached in the static field; a missing class turns
    // the ClassNotFoundException into a NoClassDefFoundError carrying the same message.
    if (class$org$apache$AnnotationProcessor == null) {
      try {
        _jsp_annotationprocessor_class = class$org$apache$AnnotationProcessor = java.lang.Class.forName("org.apache.AnnotationProcessor");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_annotationprocessor_class = class$org$apache$AnnotationProcessor;
    }
    // The processor is stored in the servlet context under its fully qualified class name. When no
    // such attribute exists, this field is null and is passed on as null to AnnotationHelper.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext.getAttribute(_jsp_annotationprocessor_class.getName());
  }

  /**
   * Releases the SetTag pool. doTag calls this from its finally block, so a pool lives for one
   * doTag call and a later call builds a new one through _jspInit.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.release();
  }

  /**
   * Writes the dialog in one pass: markup chunks alternate with helper calls in document order, so
   * moving a call moves its output in the page. A helper result of true would stop rendering at
   * that point; the helpers here return false and report failure by throwing, which the catch
   * block sorts into the exception types doTag declares.
   */
  public void doTag()
      throws javax.servlet.jsp.JspException, java.io.IOException {
    // The wrapper set in setJspContext extends PageContext, so this cast holds. From it come the
    // request, session and config objects a page would see; config is the one passed on to
    // _jspInit.
    javax.servlet.jsp.PageContext _jspx_page_context = (javax.servlet.jsp.PageContext)jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)_jspx_page_context.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse)_jspx_page_context.getResponse();
    javax.servlet.http.HttpSession session = _jspx_page_context.getSession();
    javax.servlet.ServletContext application = _jspx_page_context.getServletContext();
    javax.servlet.ServletConfig config = _jspx_page_context.getServletConfig();
    javax.servlet.jsp.JspWriter out = jspContext.getOut();
    // Must come before the first helper call, because the c:set helpers take handlers from the
    // pool it creates and every helper hands the processor it fetches to AnnotationHelper.
    _jspInit(config);
    javax.el.ELContext elContext = jspContext.getELContext();
    // Makes EL expressions evaluated during this tag resolve against the wrapper; the finally
    // block puts the caller's context back so later expressions on the calling page are
    // unaffected.
    elContext.putContext(javax.servlet.jsp.JspContext.class,jspContext);
    // Republishes the attribute in the wrapper just before rendering. When the caller gave none,
    // nothing is stored, and ${page} in the helpers, which ask for a String, coerces the missing
    // value to an empty string.
    if (getPage() != null)
      _jspx_page_context.setAttribute("page", getPage());




    try {
      // The header holds two titles, filled with the bundle's addHeader and editHeader texts;
      // overlayEditShow shows the first when adding and the second when editing. The x button
      // calls overlayEditClose.
      out.write("\n\n\n\n\n\n\n\n\n<div id=\"overlayEditModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"overlayEditModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<fieldset>\n\t\t\t\t<div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:overlayEditClose()\">x</button>\n\t\t\t\t\t<h4 id=\"addOverlayEditModalLabel\" class=\"modal-title\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t\t<h4 id=\"editOverlayEditModalLabel\" class=\"modal-title\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      // Two help spans filled with the decodeInfo and encodeInfo texts; overlayEditShow shows one
      // of them according to its second argument and then hides both.
      out.write("</h4>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"modal-body\">\n\t\t\t\t\t<span class=\"help-block\" id=\"decodeInfo\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</span>\n\t\t\t\t\t<span class=\"help-block\" id=\"encodeInfo\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f3(_jspx_page_context))
        return;
      // The tab bar switches between the TabImageEdit and TabImageEditPlacement panes through
      // showImageEditTab and showImageEditPlacementTab, which also move the active class between
      // the two list items. Both panes start with display:none, and the document-ready handler
      // opens the Image pane, so that pane is the one visible after the page loads.
      out.write("</span>\n\t\t\t  \n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t\t\t<ul class=\"nav nav-tabs\" >\n\t\t\t\t\t\t\t\t<li id=\"ImageEdit\" >\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showImageEditTab()\">Image</a>\n\t\t\t\t\t\t\t\t</li>\n\t\t\t\t\t\t\t\t<li id=\"ImageEditPlacement\" >\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showImageEditPlacementTab()\">Image Placement</a>\n\t\t\t\t\t\t\t\t</li>\n\t\t\t\t\t\t\t</ul>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>    \n\t\t\t\t\t<div class=\"row\" id=\"tabContent\">\n\t\t\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t\t\t<div id=\"ViewMode\">\n\t\t\t\t\t\t\t\t<div id=\"TabImageEdit\" style=\"display:none\">\n\t\t\t\t\t\t\t\t\t");
      // The overlay name is rendered twice: a read-only view, shown when editing an existing
      // overlay, and a required input, shown when adding. overlayEditShow switches between their
      // control groups, overlayNameCtrlGroup and overlayNameEditCtrlGroup.
      if (_jspx_meth_wmsform_005fviewproperty_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005feditproperty_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t\t\t");
      // The image path input that the script reads as #imagePath; overlaySave rewrites its slashes
      // with fixFilePathSlashes before checking it with isValidPath.
      if (_jspx_meth_wmsform_005feditproperty_005f1(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t<h5 class=\"control-label\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f4(_jspx_page_context))
        return;
      out.write("</h5>\n\t\t\t\t\t\t\t\t\t");
      // The checkbox that the script reads as #checkForUpdates; overlaySave stores its checked
      // state as a boolean on the overlay item, and a new overlay starts unchecked.
      if (_jspx_meth_wmsform_005feditpropertycheckbox_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\n\t\t\t\t\t\t\t\t\t<div class=\"form-group\">\n\t\t\t\t\t\t\t\t\t\t<h5 class=\"control-label\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f5(_jspx_page_context))
        return;
      // Width choice: the radio value "width" keeps the source image's width, and "pixels" enables
      // the overlayWidth input next to it. The change handler runs toggleWidth, and overlaySave
      // reads which radio is checked to decide between storing a number and storing the
      // ${ImageWidth} token.
      out.write("</h5>\n\t\t\t\t\t\t\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"widthRadio\" value=\"width\">\n\t\t\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f6(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"widthRadio\" value=\"pixels\">\n\t\t\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005feditproperty_005f2(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t\t<div class=\"form-group\">\n\t\t\t\t\t\t\t\t\t\t<h5 class=\"control-label\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f7(_jspx_page_context))
        return;
      // Same pair of radios for height, driving toggleHeight and the overlayHeight input; the
      // value "height" keeps the source image's height.
      out.write("</h5>\n\t\t\t\t\t\t\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"heightRadio\" value=\"height\">\n\t\t\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f8(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t\t<div class=\"radio\">\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"heightRadio\" value=\"pixels\">\n\t\t\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005feditproperty_005f3(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t");
      // The opacity input; overlaySave accepts whole numbers from 0 to 100, and a new overlay
      // starts at 100.
      if (_jspx_meth_wmsform_005feditproperty_005f4(_jspx_page_context))
        return;
      out.write("\n\t\t\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t<div  id=\"TabImageEditPlacement\" style=\"display:none\">\n\t\t\n\t\t\t\t\t\t\t\t\t<h5 class=\"control-label\">");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f9(_jspx_page_context))
        return;
      // Nine alignment radios in a three-by-three table. Each value joins a horizontal term (left,
      // hcenter, right) and a vertical term (top, vcenter, bottom) with a comma. overlaySave
      // stores the checked value as the overlay's align string, and overlayEditShow rebuilds such
      // a value from a stored string to check the matching radio.
      out.write("</h5>\n\t\t\t\t\t\t\t\t\t<div class=\"overlay-location form-group\">\n\t\t\t\t\t\t\t\t\t\t<table class=\"overlay-location-table\">\n\t\t\t\t\t\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"left,top\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-center\">\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"hcenter,top\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-right\">\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"right,top\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"left,vcenter\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-center\">\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"hcenter,vcenter\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-right\">\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"right,vcenter\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"left,bottom\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-center\">\n");
      out.write("\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"hcenter,bottom\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t\t<td class=\"text-right\">\n\t\t\t\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"alignRadio\" value=\"right,bottom\">\n\t\t\t\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t\t\t\t</table>\n\t\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t\t\t");
      // The x and y offset inputs, read as #xLocation and #yLocation; new overlays start at 0, and
      // overlaySave rejects negatives and non-numbers.
      if (_jspx_meth_wmsform_005feditproperty_005f5(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005feditproperty_005f6(_jspx_page_context))
        return;
      // The footer holds the hidden overlayImageDialogError alert, which overlaySave fills with
      // the summary text when any field fails and which overlayEditShow empties and hides on
      // opening.
      out.write("\n\t\t\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"modal-footer\">\n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t\t<div id=\"overlayImageDialogError\" class=\"alert alert-danger\" style=\"display:none\"></div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t\t");
      // Cancel closes the modal without saving. Add and Apply both call overlaySave;
      // overlayEditShow shows Add for a new overlay and Apply for an existing one, so only one is
      // visible at a time.
      if (_jspx_meth_wmsform_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonprimary_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_005fbuttonprimary_005f1(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t</fieldset>\n\t\t</div>\n\t</div>\n</div>\n");
      // Each c:set call stores one localized error text in a page variable of the wrapper and
      // prints nothing but the newline written after it. These calls must precede the script
      // chunks below, whose ${...} evaluations read the variables; moved after them, the lookups
      // would print empty messages.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f1(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f2(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f3(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f4(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f5(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f6(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f7(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f8(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f9(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f10(_jspx_page_context))
        return;
      // The script's ready handler opens the Image tab and hooks toggleWidth and toggleHeight to
      // the radio groups. Each toggle enables its size input and sets it to '0' when "pixels" is
      // checked, otherwise disables and empties it. Any code that sets a size value must therefore
      // do so after calling the toggle, or the toggle overwrites it.
      out.write("\n\n<script>\n\n$(document).ready(function() {\n\tshowImageEditTab();\t\n\t$(\"input[name='widthRadio']\").change(function() {\n\t\ttoggleWidth();\n\t});\n\t$(\"input[name='heightRadio']\").change(function() {\n\t\ttoggleHeight();\n\t});\n});\n\nfunction toggleWidth()\n{\n    if( $(\"input[name='widthRadio']:checked\").val()=='pixels')\n    {\n\t\t$(\"#overlayWidth\").attr(\"disabled\", false);\n    \t$('#overlayWidth').val('0');\n    }\n    else \n    {\n\t\t$(\"#overlayWidth\").attr(\"disabled\", true);\n    \t$('#overlayWidth').val('');\n    }\n}\n\nfunction toggleHeight()\n{\n    if( $(\"input[name='heightRadio']:checked\").val()=='pixels')\n    {\n\t\t$(\"#overlayHeight\").attr(\"disabled\", false);\n    \t$('#overlayHeight').val('0');\n    }\n    else \n    {\n\t\t$(\"#overlayHeight\").attr(\"disabled\", true);\n    \t$('#overlayHeight').val('');\n    }\n}\nfunction showImageEditTab() {\n\t$('#TabImageEdit').show();\n\t$('#TabImageEditPlacement').hide();\n\t$('#ImageEdit').addClass('active');\n\t$('#ImageEditPlacement').removeClass();\n}\n\nfunction showImageEditPlacementTab() {\n\t$('#TabImageEdit').hide();\n");
      // overlayEditShow(orgIdx, decodeOverlay) stores orgIdx in the global editIdx, which
      // overlaySave later reads. A negative orgIdx means a new overlay: every field is reset,
      // opacity to "100", sizes to follow the image, alignment to hcenter,vcenter and offsets to
      // "0", and the Add button and add title are shown. Otherwise the fields are loaded from
      // tblDataOverlay[orgIdx], so orgIdx must be a valid index there.
      out.write("\t$('#TabImageEditPlacement').show();\n\t$('#ImageEdit').removeClass();\n\t$('#ImageEditPlacement').addClass('active');\t\n}\n\n\nfunction overlayEditShow(orgIdx,decodeOverlay) {\n\t$('#overlayModal').remove();\t\n\teditIdx=orgIdx;\n\tif(decodeOverlay)\n\t{\n\t\t$('#decodeInfo').show();\t\t\n\t\t$('#encodeInfo').hide();\n\t}\n\telse \n\t{\n\t\t$('#encodeInfo').show();\n\t\t$('#decodeInfo').hide();\t\t\n\t}\n\t\n\t//test to see if we don't want these.  If so, remove the div/span tags\n\t$('#decodeInfo').hide();\t\t\n\t$('#encodeInfo').hide();\n\n\tif(orgIdx<0)\n\t{\n\t\t$('#overlayNameCtrlGroup').hide();\n\t\t$('#overlayNameEditCtrlGroup').show();\n\n\t\t$('#overlayNameEdit').val(\"\");\n\t\t$('#imagePath').val(\"\");\n\t\t$('#checkForUpdates').prop('checked', false);\n\t\t$('#opacity').val(\"100\");\n\t\t$('#overlayWidth').val(\"\");\n\t\t$(\"input[name='widthRadio'][value=width]\").prop(\"checked\", true);\n\t\ttoggleWidth();\n\t\t$('#overlayHeight').val(\"\");\n\t\t$(\"input[name='heightRadio'][value=height]\").prop(\"checked\", true);\n\t\ttoggleHeight();\n\t\t$(\"input[name='alignRadio'][value='hcenter,vcenter']\").prop(\"checked\", true);\n");
      // For an existing overlay the name goes both to the read-only view and to the hidden input,
      // so the name checks in overlaySave still see a value. A stored width equal to the token
      // ${ImageWidth}, which the JavaScript concatenation spells out, checks the "width" radio.
      // Any other value checks "pixels", runs toggleWidth, which writes '0', and only then writes
      // the stored width, for example 640, over it.
      out.write("\t\t$('#xLocation').val(\"0\");\n\t\t$('#yLocation').val(\"0\");\n\n\t\t$('#applyOverlay').hide();\n\t\t$('#addOverlay').show();\n\t\t$('#editOverlayEditModalLabel').hide();\n\t\t$('#addOverlayEditModalLabel').show();\n\t}\n\telse \n\t{\n\t\t$('#overlayNameCtrlGroup').show();\n\t\t$('#overlayNameEditCtrlGroup').hide();\n\n\t\t$('#overlayNameValue').text(tblDataOverlay[orgIdx].overlayName);\n\t\t$('#overlayNameEdit').val(tblDataOverlay[orgIdx].overlayName);\n\n\t\t$('#imagePath').val(tblDataOverlay[orgIdx].imagePath);\n\t\t$('#checkForUpdates').prop('checked', tblDataOverlay[orgIdx].checkForUpdates);\n\t\t$('#opacity').val(tblDataOverlay[orgIdx].opacity);\n\t\tif(tblDataOverlay[orgIdx].width == \"$\"+\"{ImageWidth}\")\n\t\t{\n\t\t\t$(\"input[name='widthRadio'][value=width]\").prop(\"checked\", true);\n\t\t\ttoggleWidth();\n\t\t\t$('#overlayWidth').val(\"\");\n\t\t}\n\t\telse \n\t\t{\n\t\t\t$(\"input[name='widthRadio'][value=pixels]\").prop(\"checked\", true);\n\t\t\ttoggleWidth();\n\t\t\t$('#overlayWidth').val(tblDataOverlay[orgIdx].width);\n\t\t}\n\t\tif(tblDataOverlay[orgIdx].height == \"$\"+\"{ImageHeight}\")\n\t\t{\n\t\t\t$(\"input[name='heightRadio'][value=height]\").prop(\"checked\", true);\n");
      // The alignment radio is rebuilt from the lowercased stored string: the first of left,
      // hcenter, right that occurs gives the horizontal part, and the first of top, vcenter,
      // bottom adds a comma and the vertical part. For example "RIGHT,BOTTOM" becomes
      // "right,bottom". When the result has no comma, as with "middle", which gives "", the
      // hcenter,vcenter radio is checked instead.
      out.write("\t\t\ttoggleHeight();\n\t\t\t$('#overlayHeight').val(\"\");\n\t\t}\n\t\telse \n\t\t{\n\t\t\t$(\"input[name='heightRadio'][value=pixels]\").prop(\"checked\", true);\n\t\t\ttoggleHeight();\n\t\t\t$('#overlayHeight').val(tblDataOverlay[orgIdx].height);\n\t\t}\n\n\t\talignRdBtn=\"\";\n\t\tif(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"left\")>=0)\n\t\t{\n\t\t\talignRdBtn=\"left\";\n\t\t}\n\t\telse if(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"hcenter\")>=0)\n\t\t{\n\t\t\talignRdBtn=\"hcenter\";\n\t\t}\n\t\telse if(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"right\")>=0)\n\t\t{\n\t\t\talignRdBtn=\"right\";\n\t\t}\n\t\tif(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"top\")>=0)\n\t\t{\n\t\t\talignRdBtn+=\",top\";\n\t\t}\n\t\telse if(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"vcenter\")>=0)\n\t\t{\n\t\t\talignRdBtn+=\",vcenter\";\n\t\t}\n\t\telse if(tblDataOverlay[orgIdx].align.toLowerCase().indexOf(\"bottom\")>=0)\n\t\t{\n\t\t\talignRdBtn+=\",bottom\";\n\t\t}\n\t\tif(alignRdBtn.indexOf(\",\")<0)\n\t\t{\n\t\t\t$(\"input[name='alignRadio'][value='hcenter,vcenter']\").prop(\"checked\", true);\t\n\t\t}\n\t\telse \n\t\t{\n\t\t\t$(\"input[name='alignRadio'][value='\"+alignRdBtn+\"']\").prop(\"checked\", true);\t\t\t\n");
      // Both modes end by clearing every has-error class, field message and the summary alert left
      // from an earlier save attempt, then open the modal with Bootstrap's modal('show').
      out.write("\t\t}\n\t\t$('#xLocation').val(tblDataOverlay[orgIdx].xLocation);\n\t\t$('#yLocation').val(tblDataOverlay[orgIdx].yLocation);\n\n\t\t$('#applyOverlay').show();\n\t\t$('#addOverlay').hide();\n\t\t$('#editOverlayEditModalLabel').show();\n\t\t$('#addOverlayEditModalLabel').hide();\n\t}\n\t\n\t\n\t$('#overlayNameEditCtrlGroup').attr('class', 'form-group');\n\t$('#overlayNameEditErrorMsg').html(\"\");\n\t$('#overlayNameEditErrorMsg').hide();\n\t$('#imagePathCtrlGroup').attr('class', 'form-group');\n\t$('#imagePathErrorMsg').html(\"\");\n\t$('#imagePathErrorMsg').hide();\n\t$('#overlayWidthCtrlGroup').attr('class', 'form-group');\n\t$('#overlayWidthErrorMsg').html(\"\");\n\t$('#overlayWidthErrorMsg').hide();\n\t$('#overlayHeightCtrlGroup').attr('class', 'form-group');\n\t$('#overlayHeightErrorMsg').html(\"\");\n\t$('#overlayHeightErrorMsg').hide();\n\t$('#opacityCtrlGroup').attr('class', 'form-group');\n\t$('#opacityErrorMsg').html(\"\");\n\t$('#opacityErrorMsg').hide();\n\t$('#xLocationCtrlGroup').attr('class', 'form-group');\n\t$('#xLocationErrorMsg').html(\"\");\n\t$('#xLocationErrorMsg').hide();\n");
      // overlaySave starts by clearing the same error markers, so a second attempt does not show
      // messages from the first. After that each check runs in turn; a failing check marks its
      // group with has-error, shows its message and sets ok to false without returning, so all
      // field errors appear together.
      out.write("\t$('#yLocationCtrlGroup').attr('class', 'form-group');\n\t$('#yLocationErrorMsg').html(\"\");\n\t$('#yLocationErrorMsg').hide();\n\t$(\"#overlayImageDialogError\").text(\"\");\n\t$(\"#overlayImageDialogError\").hide();\n\t\n\t$('#overlayEditModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#overlayEditModal').modal('show');\t\n}\n\nfunction overlayEditClose() {\n\t$('#overlayEditModal').modal('hide');\n}\n\n\nfunction overlaySave() {\n\tvar ok=true;\n\t$('#overlayNameEditCtrlGroup').attr('class', 'form-group');\n\t$('#overlayNameEditErrorMsg').html(\"\");\n\t$('#overlayNameEditErrorMsg').hide();\n\t$('#imagePathCtrlGroup').attr('class', 'form-group');\n\t$('#imagePathErrorMsg').html(\"\");\n\t$('#imagePathErrorMsg').hide();\n\t$('#overlayWidthCtrlGroup').attr('class', 'form-group');\n\t$('#overlayWidthErrorMsg').html(\"\");\n\t$('#overlayWidthErrorMsg').hide();\n\t$('#overlayHeightCtrlGroup').attr('class', 'form-group');\n\t$('#overlayHeightErrorMsg').html(\"\");\n\t$('#overlayHeightErrorMsg').hide();\n\t$('#opacityCtrlGroup').attr('class', 'form-group');\n\t$('#opacityErrorMsg').html(\"\");\n");
      // An empty #overlayNameEdit fails first; the message inside html("...") is printed in at
      // render time from the overlayNameEmptyError variable by the steps that follow.
      out.write("\t$('#opacityErrorMsg').hide();\n\t$('#xLocationCtrlGroup').attr('class', 'form-group');\n\t$('#xLocationErrorMsg').html(\"\");\n\t$('#xLocationErrorMsg').hide();\n\t$('#yLocationCtrlGroup').attr('class', 'form-group');\n\t$('#yLocationErrorMsg').html(\"\");\n\t$('#yLocationErrorMsg').hide();\n\n\tif($('#overlayNameEdit').val() ==\"\")\n\t{\n\t\t$('#overlayNameEditCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#overlayNameEditErrorMsg').html(\"");
      // The expected type for the evaluation below; the static field is filled on first use and
      // reused by every later lookup in this class, including those inside the helpers.
      java.lang.Class _jsp_array$1_10 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$1_10 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$1_10 = class$java$lang$String;
      }
      // Evaluates the variable set by the first c:set call against this tag's wrapper and writes
      // the text directly into the JavaScript string literal, so the browser receives the
      // localized message itself rather than an expression.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${overlayNameEmptyError}", _jsp_array$1_10, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Next the name must pass isValidStreamName. This error writes into the same message element
      // as the empty-name check, so when both fail, the later message, from
      // overlayNameInvalidError, is the one left showing.
      out.write("\");\n\t\t$('#overlayNameEditErrorMsg').show();\n\t\tok=false;\n\t}\n\tif (!isValidStreamName($('#overlayNameEdit').val()))\n\t{\n\t\t$('#overlayNameEditCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#overlayNameEditErrorMsg').html(\"");
      java.lang.Class _jsp_array$2_11 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$2_11 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$2_11 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${overlayNameInvalidError}", _jsp_array$2_11, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Only when adding, with editIdx negative, the name is compared with each overlay not marked
      // removed; an exact string match fails with the dupOverlayNameError text. When editing, this
      // comparison is skipped.
      out.write("\");\n\t\t$('#overlayNameEditErrorMsg').show();\n\t\tok=false;\n\t}\t\n\tif(editIdx<0)\n\t{\n\t\tfor (tblItem in tblDataOverlay) {\n\t\t\tif(!tblDataOverlay[tblItem].removed)\n\t\t\t{\n\t\t\t\tif(tblDataOverlay[tblItem].overlayName==$(\"#overlayNameEdit\").val())\n\t\t\t\t{\n\t\t\t\t\t$('#overlayNameEditCtrlGroup').attr('class', 'form-group has-error');\n\t\t\t\t\t$('#overlayNameEditErrorMsg').html(\"");
      java.lang.Class _jsp_array$3_12 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$3_12 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$3_12 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${dupOverlayNameError}", _jsp_array$3_12, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // An empty image path fails with imagePathEmptyError. The path is then passed through
      // fixFilePathSlashes and written back to the field before isValidPath checks it, so the
      // field keeps the rewritten form even if other checks fail.
      out.write("\");\n\t\t\t\t\t$('#overlayNameEditErrorMsg').show();\n\t\t\t\t\tok=false;\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t}\n\n\tif($(\"#imagePath\").val() ==\"\")\n\t{\n\t\t$('#imagePathCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#imagePathErrorMsg').html(\"");
      java.lang.Class _jsp_array$1_14 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$1_14 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$1_14 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${imagePathEmptyError}", _jsp_array$1_14, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // A path rejected by isValidPath shows the common bundle's invalid-path text through
      // imagePathInvalidError, replacing any empty-path message set just before.
      out.write("\");\n\t\t$('#imagePathErrorMsg').show();\n\t\tok=false;\n\t}\n\t$(\"#imagePath\").val(fixFilePathSlashes($(\"#imagePath\").val()));\n\tif (!isValidPath($(\"#imagePath\").val()))\n\t{\n\t\t$('#imagePathCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#imagePathErrorMsg').html(\"");
      java.lang.Class _jsp_array$2_15 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$2_15 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$2_15 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${imagePathInvalidError}", _jsp_array$2_15, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Opacity must parse to a number from 0 to 100: "" and "abc" give NaN and fail, "150" fails,
      // "75" passes. parseInt also accepts leading digits, so "75%" passes as 75.
      out.write("\");\n\t\t$('#imagePathErrorMsg').show();\n\t\tok=false;\n\t}\n\tvar op = parseInt($(\"#opacity\").val());\n\tif(isNaN(op) || op<0 || op>100)\n\t{\n\t\t$('#opacityCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#opacityErrorMsg').html(\"");
      java.lang.Class _jsp_array$3_16 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$3_16 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$3_16 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${opacityError}", _jsp_array$3_16, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Width is checked only when "pixels" is chosen. Prefixing "0" turns an empty field into 0
      // instead of NaN: "" gives 0 and "03" gives 3, both below 4, so both fail, while "640"
      // passes. A failing width is set back to NaN so the sum check below skips it.
      out.write("\");\n\t\t$('#opacityErrorMsg').show();\n\t\tok=false;\n\t}\n\tvar width = NaN;\n    if( $(\"input[name='widthRadio']:checked\").val()=='pixels')\n    {\n    \twidth = parseInt(\"0\"+$('#overlayWidth').val());\n\t\tif(width < 4)\n\t\t{\n\t\t\t$('#overlayWidthCtrlGroup').attr('class', 'form-group has-error');\n\t\t\t$('#overlayWidthErrorMsg').html(\"");
      java.lang.Class _jsp_array$4_17 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$4_17 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$4_17 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${widthError}", _jsp_array$4_17, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Height follows the same rule as width, with its own heightError text and the same reset to
      // NaN on failure.
      out.write("\");\n\t\t\t$('#overlayWidthErrorMsg').show();\n\t\t\twidth = NaN;\n\t\t\tok=false;\n\t\t}\n    }\n\tvar height = NaN;\n    if( $(\"input[name='heightRadio']:checked\").val()=='pixels')\n    {\n    \theight = parseInt(\"0\"+$('#overlayHeight').val());\n    \tif(height < 4)\n\t\t{\n\t\t\t$('#overlayHeightCtrlGroup').attr('class', 'form-group has-error');\n\t\t\t$('#overlayHeightErrorMsg').html(\"");
      java.lang.Class _jsp_array$5_18 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$5_18 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$5_18 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${heightError}", _jsp_array$5_18, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // When both sizes are pixel values that passed, their sum must be even: 640+480=1120 passes,
      // 640+481=1121 fails. The error is shown under the height field, and it is skipped when
      // either size follows the image.
      out.write("\");\n\t\t\t$('#overlayHeightErrorMsg').show();\n\t\t\theight = NaN;\n\t\t\tok=false;\n\t\t}\n    }\n\n    if (!isNaN(height) && !isNaN(width) && ((height+width)%2 != 0))\n    {\n\t\t$('#overlayHeightCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#overlayHeightErrorMsg').html(\"");
      java.lang.Class _jsp_array$6_19 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$6_19 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$6_19 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${heightWidthSumError}", _jsp_array$6_19, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // parseInt reads the x offset: "" gives NaN and "-5" gives -5, both failing, while "12"
      // passes. The input filter admits a leading minus, so this is where negative offsets are
      // refused.
      out.write("\");\n\t\t$('#overlayHeightErrorMsg').show();\n   \t\tok=false;\n    }\n    \n    var location = parseInt($('#xLocation').val());\n\tif(isNaN(location) || (location<0))\n\t{\n\t\t$('#xLocationCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#xLocationErrorMsg').html(\"");
      java.lang.Class _jsp_array$7_20 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$7_20 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$7_20 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${offsetError}", _jsp_array$7_20, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // The y offset gets the same check and prints the same offsetError text.
      out.write("\");\n\t\t$('#xLocationErrorMsg').show();\n\t\tok=false;\n\t}\n    location = parseInt($('#yLocation').val());\n\tif(isNaN(location) || (location<0))\n\t{\n\t\t$('#yLocationCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#yLocationErrorMsg').html(\"");
      java.lang.Class _jsp_array$8_21 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$8_21 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$8_21 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${offsetError}", _jsp_array$8_21, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // If any check failed, the summary alert shows the common formErrorTabs text and the
      // function returns before touching tblDataOverlay, so a failed save leaves the table
      // unchanged.
      out.write("\");\n\t\t$('#yLocationErrorMsg').show();\n\t\tok=false;\n\t}\n\n\tif(!ok)\n\t{\n\t\t$('#overlayImageDialogError').html(\"");
      java.lang.Class _jsp_array$9_23 = null;
      if (class$java$lang$String == null) {
        try {
          _jsp_array$9_23 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
      } else {
        _jsp_array$9_23 = class$java$lang$String;
      }
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${overlayError}", _jsp_array$9_23, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // A new overlay takes orgIdx from the global counter, which is then incremented: with
      // tblIdxOverlay at 2, orgIdx is 2 and order and index are 3. The item is pushed and editIdx
      // set to its orgIdx, so the write-back that follows addresses tblDataOverlay by orgIdx and
      // needs that position to hold the pushed item. Sizes store a number or the
      // ${ImageWidth}/${ImageHeight} token, and opacity "75" becomes "075", stored as 75.
      out.write("\");\n\t\t$('#overlayImageDialogError').show();\n\t\treturn;\t\n\t}\n\tif(editIdx<0)\n\t{\n\t\tvar newItem = new Object();\n\t\tnewItem.orgIdx = tblIdxOverlay++;\n\t\tnewItem.order = tblIdxOverlay;\n\t\tnewItem.index= tblIdxOverlay;\n\t\tnewItem.removed=false;\n\t\tnewItem.overlayName=$(\"#overlayNameEdit\").val();\n\t\ttblDataOverlay.push(newItem);\n\t\teditIdx=newItem.orgIdx;\n\t}\n\ttblDataOverlay[editIdx].imagePath=$(\"#imagePath\").val();\n\ttblDataOverlay[editIdx].checkForUpdates = $('#checkForUpdates').prop('checked');\n\n    if( $(\"input[name='widthRadio']:checked\").val()=='pixels')\n    {\n    \ttblDataOverlay[editIdx].width=parseInt(\"0\"+$('#overlayWidth').val());\n    }\n    else \n    {\n    \ttblDataOverlay[editIdx].width=\"$\"+\"{ImageWidth}\";    \t\n    }\n    if( $(\"input[name='heightRadio']:checked\").val()=='pixels')\n    {\n    \ttblDataOverlay[editIdx].height=parseInt(\"0\"+$('#overlayHeight').val());\n    }\n    else \n    {\n    \ttblDataOverlay[editIdx].height=\"$\"+\"{ImageHeight}\";    \t\n    }\n\ttblDataOverlay[editIdx].opacity=parseInt(\"0\"+$('#opacity').val());\n\ttblDataOverlay[editIdx].align=$(\"input[name='alignRadio']:checked\").val();\n");
      // The offsets are stored as numbers, then the modal closes and updateTableOverlay is called
      // with the table already updated.
      out.write("\ttblDataOverlay[editIdx].xLocation=parseInt($('#xLocation').val());\n\ttblDataOverlay[editIdx].yLocation=parseInt($('#yLocation').val());\n    \n\toverlayEditClose();\n\tupdateTableOverlay();\n}\n</script>");
    } catch( java.lang.Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException pass through
      // unchanged; any other Throwable, such as one from a nested tag's doTag, is wrapped in a
      // JspException so doTag still throws only what it declares.
      if (t instanceof javax.servlet.jsp.SkipPageException)
          throw (javax.servlet.jsp.SkipPageException) t;
      if (t instanceof java.io.IOException)
          throw (java.io.IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof javax.servlet.jsp.JspException)
          throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Runs whether rendering finished or threw: the caller's context is put back into the EL
      // context so expressions after this tag resolve against the calling page.
      elContext = jspContext.getELContext();
      elContext.putContext(javax.servlet.jsp.JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
      // Releases the pool last, after any c:set helper has given its handler back.
      _jspDestroy();
    }
  }

  /**
   * Prints the addHeader text of the ${page} bundle into the add-mode title. Like the other custom
   * nested tags here, it is created fresh, given the wrapper as context and a TagAdapter around
   * this handler as parent, run once, then handed to preDestroy; these handlers are not pooled.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    // postConstruct runs on the bare instance, before any context or attribute is set on it.
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    // The TagAdapter presents this simple tag handler as a classic Tag, so the nested tag gets a
    // parent of the type setParent expects.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    // Same cached String class lookup as in doTag; it only supplies the expected type for the
    // ${page} evaluation.
    java.lang.Class _jsp_array$10_23 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$10_23 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$10_23 = class$java$lang$String;
    }
    // ${page} is evaluated against this handler's wrapper, so the nested tag receives the bundle
    // name that setPage or doTag stored there.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$10_23, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    // The obj attribute picks the string key within that bundle; the nested doTag then writes the
    // text to the writer current in the wrapper.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("addHeader");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    // False lets doTag go on to the next markup chunk.
    return false;
  }

  /**
   * Prints the editHeader text for the edit-mode title, set up the same way as the addHeader
   * helper with its own ${page} evaluation.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$11_22 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$11_22 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$11_22 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$11_22, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("editHeader");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Prints the decodeInfo help text into its span; the key is looked up in the ${page} bundle.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$12_21 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$12_21 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$12_21 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$12_21, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("decodeInfo");
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Prints the encodeInfo help text into its span, from the ${page} bundle.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
    _jspx_th_wmsform_005fgetlocalestring_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$13_20 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$13_20 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$13_20 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$13_20, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f3.setObj("encodeInfo");
    _jspx_th_wmsform_005fgetlocalestring_005f3.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
    return false;
  }

  /**
   * Renders the read-only overlayName view with the control-label title style and bind "false";
   * when editing, the script writes the current name into #overlayNameValue and shows
   * overlayNameCtrlGroup.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f0 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$14_19 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$14_19 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$14_19 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fviewproperty_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$14_19, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fviewproperty_005f0.setObj("overlayName");
    _jspx_th_wmsform_005fviewproperty_005f0.setCssClassTitle("control-label");
    _jspx_th_wmsform_005fviewproperty_005f0.setBind("false");
    _jspx_th_wmsform_005fviewproperty_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fviewproperty_005f0);
    return false;
  }

  /**
   * Renders the required overlayNameEdit input used when adding. overlaySave reads
   * #overlayNameEdit and marks #overlayNameEditCtrlGroup and #overlayNameEditErrorMsg, so this key
   * and those ids must stay in step.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f0 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    _jspx_th_wmsform_005feditproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$15_18 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$15_18 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$15_18 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$15_18, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f0.setObj("overlayNameEdit");
    _jspx_th_wmsform_005feditproperty_005f0.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f0.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f0.setRequired("true");
    _jspx_th_wmsform_005feditproperty_005f0.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f0);
    return false;
  }

  /**
   * Renders the required imagePath input; the same pairing holds between this key and #imagePath,
   * #imagePathCtrlGroup and #imagePathErrorMsg in the script.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f1 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    _jspx_th_wmsform_005feditproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$16_17 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$16_17 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$16_17 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$16_17, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f1.setObj("imagePath");
    _jspx_th_wmsform_005feditproperty_005f1.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f1.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f1.setRequired("true");
    _jspx_th_wmsform_005feditproperty_005f1.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f1);
    return false;
  }

  /**
   * Prints the imageOptions heading that sits above the checkForUpdates checkbox.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f4(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
    _jspx_th_wmsform_005fgetlocalestring_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$17_16 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$17_16 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$17_16 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f4.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$17_16, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f4.setObj("imageOptions");
    _jspx_th_wmsform_005fgetlocalestring_005f4.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
    return false;
  }

  /**
   * Renders the checkForUpdates checkbox with bind "false" and no styling attributes;
   * overlayEditShow sets its checked property directly.
   */
  private boolean _jspx_meth_wmsform_005feditpropertycheckbox_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag _jspx_th_wmsform_005feditpropertycheckbox_005f0 = new org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f0);
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$18_15 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$18_15 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$18_15 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$18_15, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setObj("checkForUpdates");
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.setBind("false");
    _jspx_th_wmsform_005feditpropertycheckbox_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditpropertycheckbox_005f0);
    return false;
  }

  /**
   * Prints the width heading for the width radio group.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f5(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f5);
    _jspx_th_wmsform_005fgetlocalestring_005f5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f5.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$19_14 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$19_14 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$19_14 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f5.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$19_14, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f5.setObj("width");
    _jspx_th_wmsform_005fgetlocalestring_005f5.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f5);
    return false;
  }

  /**
   * Prints the sameWidth label beside the "width" radio, the choice that stores the ${ImageWidth}
   * token instead of a number.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f6(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f6 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f6);
    _jspx_th_wmsform_005fgetlocalestring_005f6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f6.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$20_13 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$20_13 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$20_13 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f6.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$20_13, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f6.setObj("sameWidth");
    _jspx_th_wmsform_005fgetlocalestring_005f6.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f6);
    return false;
  }

  /**
   * Renders the overlayWidth input beside the "pixels" radio: no title, the "integer" input
   * filter, and the row-radioinput and field-radioinput classes that place it in the radio row.
   * toggleWidth enables or disables it by its id, and overlaySave needs at least 4 in it.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f2 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f2);
    _jspx_th_wmsform_005feditproperty_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$21_12 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$21_12 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$21_12 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$21_12, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f2.setObj("overlayWidth");
    _jspx_th_wmsform_005feditproperty_005f2.setCssRow("row row-radioinput");
    _jspx_th_wmsform_005feditproperty_005f2.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f2.setShowTitle("false");
    _jspx_th_wmsform_005feditproperty_005f2.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f2.setCssSize("col-md-2 field-radioinput");
    _jspx_th_wmsform_005feditproperty_005f2.setInputFilter("integer");
    _jspx_th_wmsform_005feditproperty_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f2);
    return false;
  }

  /**
   * Prints the height heading for the height radio group.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f7(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f7 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f7);
    _jspx_th_wmsform_005fgetlocalestring_005f7.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f7.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$22_11 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$22_11 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$22_11 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f7.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$22_11, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f7.setObj("height");
    _jspx_th_wmsform_005fgetlocalestring_005f7.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f7);
    return false;
  }

  /**
   * Prints the sameHeight label beside the "height" radio, the choice that stores the
   * ${ImageHeight} token.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f8(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f8 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f8);
    _jspx_th_wmsform_005fgetlocalestring_005f8.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f8.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$23_10 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$23_10 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$23_10 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f8.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$23_10, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f8.setObj("sameHeight");
    _jspx_th_wmsform_005fgetlocalestring_005f8.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f8);
    return false;
  }

  /**
   * Renders the overlayHeight input with the same settings as overlayWidth; toggleHeight drives it
   * and the sum check in overlaySave reports under it.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f3 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f3);
    _jspx_th_wmsform_005feditproperty_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$24_9 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$24_9 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$24_9 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$24_9, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f3.setObj("overlayHeight");
    _jspx_th_wmsform_005feditproperty_005f3.setCssRow("row row-radioinput");
    _jspx_th_wmsform_005feditproperty_005f3.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f3.setShowTitle("false");
    _jspx_th_wmsform_005feditproperty_005f3.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f3.setCssSize("col-md-2 field-radioinput");
    _jspx_th_wmsform_005feditproperty_005f3.setInputFilter("integer");
    _jspx_th_wmsform_005feditproperty_005f3.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f3);
    return false;
  }

  /**
   * Renders the opacity input with the "integer" filter and col-md-2 size; no title style is
   * passed here.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f4(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f4 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f4);
    _jspx_th_wmsform_005feditproperty_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$25_8 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$25_8 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$25_8 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f4.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$25_8, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f4.setObj("opacity");
    _jspx_th_wmsform_005feditproperty_005f4.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f4.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f4.setCssSize("col-md-2");
    _jspx_th_wmsform_005feditproperty_005f4.setInputFilter("integer");
    _jspx_th_wmsform_005feditproperty_005f4.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f4);
    return false;
  }

  /**
   * Prints the align heading above the placement table.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f9(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f9 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f9);
    _jspx_th_wmsform_005fgetlocalestring_005f9.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f9.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$26_7 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$26_7 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$26_7 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f9.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$26_7, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f9.setObj("align");
    _jspx_th_wmsform_005fgetlocalestring_005f9.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f9);
    return false;
  }

  /**
   * Renders the xLocation input with a filter pattern that admits an optional leading minus
   * followed by digits; overlaySave still rejects negative values, so the filter alone does not
   * bound the offset.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f5(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f5 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f5);
    _jspx_th_wmsform_005feditproperty_005f5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f5.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$27_6 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$27_6 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$27_6 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f5.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$27_6, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f5.setObj("xLocation");
    _jspx_th_wmsform_005feditproperty_005f5.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f5.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f5.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f5.setCssSize("col-md-2");
    _jspx_th_wmsform_005feditproperty_005f5.setInputFilter("^-?[0-9]*$");
    _jspx_th_wmsform_005feditproperty_005f5.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f5);
    return false;
  }

  /**
   * Renders the yLocation input with the same settings and filter as xLocation.
   */
  private boolean _jspx_meth_wmsform_005feditproperty_005f6(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_005feditproperty_005f6 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f6);
    _jspx_th_wmsform_005feditproperty_005f6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005feditproperty_005f6.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$28_5 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$28_5 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$28_5 = class$java$lang$String;
    }
    _jspx_th_wmsform_005feditproperty_005f6.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$28_5, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005feditproperty_005f6.setObj("yLocation");
    _jspx_th_wmsform_005feditproperty_005f6.setCssClassTitle("control-label");
    _jspx_th_wmsform_005feditproperty_005f6.setCssClass("form-control");
    _jspx_th_wmsform_005feditproperty_005f6.setBind("false");
    _jspx_th_wmsform_005feditproperty_005f6.setCssSize("col-md-2");
    _jspx_th_wmsform_005feditproperty_005f6.setInputFilter("^-?[0-9]*$");
    _jspx_th_wmsform_005feditproperty_005f6.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005feditproperty_005f6);
    return false;
  }

  /**
   * Renders the cancel button wired to overlayEditClose(); it takes no page attribute, so no
   * String lookup or evaluation happens here.
   */
  private boolean _jspx_meth_wmsform_005fbuttoncancel_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));


    _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick("overlayEditClose()");
    _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Renders the addOverlay button with a plus icon. It calls overlaySave(), which treats the save
   * as an add because overlayEditShow left editIdx negative.
   */
  private boolean _jspx_meth_wmsform_005fbuttonprimary_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.buttonprimary_tag _jspx_th_wmsform_005fbuttonprimary_005f0 = new org.apache.jsp.tag.web.wmsform.buttonprimary_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonprimary_005f0);
    _jspx_th_wmsform_005fbuttonprimary_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonprimary_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$29_4 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$29_4 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$29_4 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fbuttonprimary_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$29_4, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fbuttonprimary_005f0.setObj("addOverlay");
    _jspx_th_wmsform_005fbuttonprimary_005f0.setOnClick("javascript:overlaySave()");
    _jspx_th_wmsform_005fbuttonprimary_005f0.setIcon("fa fa-plus icon-white");
    _jspx_th_wmsform_005fbuttonprimary_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonprimary_005f0);
    return false;
  }

  /**
   * Renders the applyOverlay button, which also calls overlaySave(); it is the one shown when
   * editing, with editIdx holding the overlay's index.
   */
  private boolean _jspx_meth_wmsform_005fbuttonprimary_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.buttonprimary_tag _jspx_th_wmsform_005fbuttonprimary_005f1 = new org.apache.jsp.tag.web.wmsform.buttonprimary_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonprimary_005f1);
    _jspx_th_wmsform_005fbuttonprimary_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbuttonprimary_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    java.lang.Class _jsp_array$30_3 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$30_3 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$30_3 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fbuttonprimary_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$30_3, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fbuttonprimary_005f1.setObj("applyOverlay");
    _jspx_th_wmsform_005fbuttonprimary_005f1.setOnClick("javascript:overlaySave()");
    _jspx_th_wmsform_005fbuttonprimary_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonprimary_005f1);
    return false;
  }

  /**
   * Runs a JSTL c:set that stores the localized empty-name message in the wrapper's page variable
   * overlayNameEmptyError. The body, a newline and tab around the nested getlocalestring output,
   * is captured rather than printed, and JSTL trims body content, so the variable holds just the
   * message. The other ten c:set helpers follow this same lifecycle with different variables and
   * keys.
   */
  private boolean _jspx_meth_c_005fset_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    // The handler comes from the pool created in _jspInit and is given back through reuse on both
    // the normal and the SKIP_PAGE exit.
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f0.setVar("overlayNameEmptyError");
    // The start result picks the path: SKIP_BODY skips the body, EVAL_BODY_INCLUDE writes it
    // straight to the current writer, and any other value buffers it in a BodyContent pushed here,
    // which the tag reads when it ends.
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      // The body is written once per pass and repeated only while doAfterBody asks for
      // EVAL_BODY_AGAIN.
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f10((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f0, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Pops the buffer pushed above, restoring the previous writer before doEndTag runs; each
      // pushBody must be matched by this pop or later output would go into the buffer.
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    // On SKIP_PAGE the handler is returned to the pool first, then SkipPageException stops the
    // rest of the output; doTag's catch block rethrows it unchanged.
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  /**
   * Prints the overlayName.empty text of the ${page} bundle into the c:set body; its parent is the
   * enclosing c:set handler rather than a TagAdapter around this class.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f10(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f10 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f10);
    _jspx_th_wmsform_005fgetlocalestring_005f10.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f10.setParent(_jspx_th_c_005fset_005f0);

    java.lang.Class _jsp_array$31_2 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$31_2 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$31_2 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f10.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$31_2, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f10.setObj("overlayName.empty");
    _jspx_th_wmsform_005fgetlocalestring_005f10.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f10);
    return false;
  }

  /**
   * Stores the invalid-name message in overlayNameInvalidError, which the isValidStreamName check
   * in overlaySave prints.
   */
  private boolean _jspx_meth_c_005fset_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f1.setVar("overlayNameInvalidError");
    int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
    if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f1.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f11((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
    return false;
  }

  /**
   * Prints invalidStreamName from the fixed "common" bundle, so, unlike the ${page} helpers, it
   * needs no String lookup or evaluation.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f11(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f1, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f11 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f11);
    _jspx_th_wmsform_005fgetlocalestring_005f11.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f11.setParent(_jspx_th_c_005fset_005f1);

    _jspx_th_wmsform_005fgetlocalestring_005f11.setPage("common");

    _jspx_th_wmsform_005fgetlocalestring_005f11.setObj("invalidStreamName");
    _jspx_th_wmsform_005fgetlocalestring_005f11.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f11);
    return false;
  }

  /**
   * Stores the duplicate-name message in dupOverlayNameError, printed only by the add-mode name
   * comparison.
   */
  private boolean _jspx_meth_c_005fset_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f2.setVar("dupOverlayNameError");
    int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
    if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f2.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f12((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f2, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f2);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f2);
    return false;
  }

  /**
   * Prints overlayName.dup from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f12(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f2, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f12 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f12);
    _jspx_th_wmsform_005fgetlocalestring_005f12.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f12.setParent(_jspx_th_c_005fset_005f2);

    java.lang.Class _jsp_array$32_1 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$32_1 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$32_1 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f12.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$32_1, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f12.setObj("overlayName.dup");
    _jspx_th_wmsform_005fgetlocalestring_005f12.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f12);
    return false;
  }

  /**
   * Stores the empty-path message in imagePathEmptyError for the first image path check.
   */
  private boolean _jspx_meth_c_005fset_005f3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f3.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f3.setVar("imagePathEmptyError");
    int _jspx_eval_c_005fset_005f3 = _jspx_th_c_005fset_005f3.doStartTag();
    if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f3.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f13((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f3, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f3);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f3);
    return false;
  }

  /**
   * Prints imagePath.empty from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f13(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f3, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f13 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f13);
    _jspx_th_wmsform_005fgetlocalestring_005f13.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f13.setParent(_jspx_th_c_005fset_005f3);

    java.lang.Class _jsp_array$33_1 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$33_1 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$33_1 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f13.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$33_1, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f13.setObj("imagePath.empty");
    _jspx_th_wmsform_005fgetlocalestring_005f13.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f13);
    return false;
  }

  /**
   * Stores the invalid-path message in imagePathInvalidError for the isValidPath check.
   */
  private boolean _jspx_meth_c_005fset_005f4(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f4.setVar("imagePathInvalidError");
    int _jspx_eval_c_005fset_005f4 = _jspx_th_c_005fset_005f4.doStartTag();
    if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f4.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f14((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f4, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
    return false;
  }

  /**
   * Prints invalidPathName from the fixed "common" bundle, so no ${page} evaluation is needed.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f14(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f4, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f14 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f14);
    _jspx_th_wmsform_005fgetlocalestring_005f14.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f14.setParent(_jspx_th_c_005fset_005f4);

    _jspx_th_wmsform_005fgetlocalestring_005f14.setPage("common");

    _jspx_th_wmsform_005fgetlocalestring_005f14.setObj("invalidPathName");
    _jspx_th_wmsform_005fgetlocalestring_005f14.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f14);
    return false;
  }

  /**
   * Stores the width message in widthError, shown for pixel widths below 4.
   */
  private boolean _jspx_meth_c_005fset_005f5(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f5 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f5.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f5.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f5.setVar("widthError");
    int _jspx_eval_c_005fset_005f5 = _jspx_th_c_005fset_005f5.doStartTag();
    if (_jspx_eval_c_005fset_005f5 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f5.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f5.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f15((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f5, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f5.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f5);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f5);
    return false;
  }

  /**
   * Prints width.invalid from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f15(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f5, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f15 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f15);
    _jspx_th_wmsform_005fgetlocalestring_005f15.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f15.setParent(_jspx_th_c_005fset_005f5);

    java.lang.Class _jsp_array$34_0 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$34_0 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$34_0 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f15.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$34_0, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f15.setObj("width.invalid");
    _jspx_th_wmsform_005fgetlocalestring_005f15.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f15);
    return false;
  }

  /**
   * Stores the height message in heightError, shown for pixel heights below 4.
   */
  private boolean _jspx_meth_c_005fset_005f6(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f6 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f6.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f6.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f6.setVar("heightError");
    int _jspx_eval_c_005fset_005f6 = _jspx_th_c_005fset_005f6.doStartTag();
    if (_jspx_eval_c_005fset_005f6 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f6.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f6.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f16((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f6, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f6.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f6);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f6);
    return false;
  }

  /**
   * Prints height.invalid from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f16(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f6, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f16 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f16);
    _jspx_th_wmsform_005fgetlocalestring_005f16.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f16.setParent(_jspx_th_c_005fset_005f6);

    java.lang.Class _jsp_array$35_0 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$35_0 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$35_0 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f16.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$35_0, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f16.setObj("height.invalid");
    _jspx_th_wmsform_005fgetlocalestring_005f16.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f16);
    return false;
  }

  /**
   * Stores the odd-sum message in heightWidthSumError, shown under the height field.
   */
  private boolean _jspx_meth_c_005fset_005f7(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f7 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f7.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f7.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f7.setVar("heightWidthSumError");
    int _jspx_eval_c_005fset_005f7 = _jspx_th_c_005fset_005f7.doStartTag();
    if (_jspx_eval_c_005fset_005f7 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f7.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f7.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f17((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f7, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f7.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f7);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f7);
    return false;
  }

  /**
   * Prints heightWidthSum.invalid from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f17(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f7, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f17 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f17);
    _jspx_th_wmsform_005fgetlocalestring_005f17.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f17.setParent(_jspx_th_c_005fset_005f7);

    java.lang.Class _jsp_array$36_0 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$36_0 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$36_0 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f17.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$36_0, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f17.setObj("heightWidthSum.invalid");
    _jspx_th_wmsform_005fgetlocalestring_005f17.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f17);
    return false;
  }

  /**
   * Stores the opacity message in opacityError, shown for values that are not numbers or lie
   * outside 0 to 100.
   */
  private boolean _jspx_meth_c_005fset_005f8(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f8 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f8.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f8.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f8.setVar("opacityError");
    int _jspx_eval_c_005fset_005f8 = _jspx_th_c_005fset_005f8.doStartTag();
    if (_jspx_eval_c_005fset_005f8 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f8.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f8.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f18((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f8, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f8.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f8);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f8);
    return false;
  }

  /**
   * Prints opacity.wrongValue from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f18(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f8, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f18 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f18);
    _jspx_th_wmsform_005fgetlocalestring_005f18.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f18.setParent(_jspx_th_c_005fset_005f8);

    java.lang.Class _jsp_array$37_0 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$37_0 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$37_0 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f18.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$37_0, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f18.setObj("opacity.wrongValue");
    _jspx_th_wmsform_005fgetlocalestring_005f18.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f18);
    return false;
  }

  /**
   * Stores the offset message in offsetError; the x and y checks both print this one variable.
   */
  private boolean _jspx_meth_c_005fset_005f9(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f9 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f9.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f9.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f9.setVar("offsetError");
    int _jspx_eval_c_005fset_005f9 = _jspx_th_c_005fset_005f9.doStartTag();
    if (_jspx_eval_c_005fset_005f9 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f9.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f9.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f19((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f9, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f9.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f9);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f9);
    return false;
  }

  /**
   * Prints offset.invalid from the ${page} bundle into the c:set body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f19(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f9, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f19 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f19);
    _jspx_th_wmsform_005fgetlocalestring_005f19.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f19.setParent(_jspx_th_c_005fset_005f9);

    java.lang.Class _jsp_array$38_0 = null;
    if (class$java$lang$String == null) {
      try {
        _jsp_array$38_0 = class$java$lang$String = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    } else {
      _jsp_array$38_0 = class$java$lang$String;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f19.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", _jsp_array$38_0, (javax.servlet.jsp.PageContext)getJspContext(), null, false));

    _jspx_th_wmsform_005fgetlocalestring_005f19.setObj("offset.invalid");
    _jspx_th_wmsform_005fgetlocalestring_005f19.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f19);
    return false;
  }

  /**
   * Stores the summary text in overlayError, written into the footer alert when any check in
   * overlaySave fails.
   */
  private boolean _jspx_meth_c_005fset_005f10(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f10 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f10.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f10.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));

    _jspx_th_c_005fset_005f10.setVar("overlayError");
    int _jspx_eval_c_005fset_005f10 = _jspx_th_c_005fset_005f10.doStartTag();
    if (_jspx_eval_c_005fset_005f10 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f10 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f10.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f10.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f20((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_005fset_005f10, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f10.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f10 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f10);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f10);
    return false;
  }

  /**
   * Prints formErrorTabs from the fixed "common" bundle, the last of the localized texts the
   * script relies on.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f20(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f10, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f20 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f20);
    _jspx_th_wmsform_005fgetlocalestring_005f20.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f20.setParent(_jspx_th_c_005fset_005f10);

    _jspx_th_wmsform_005fgetlocalestring_005f20.setPage("common");

    _jspx_th_wmsform_005fgetlocalestring_005f20.setObj("formErrorTabs");
    _jspx_th_wmsform_005fgetlocalestring_005f20.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f20);
    return false;
  }
}
