/*
 * Renders a confirmation dialog for starting a virtual host: a Bootstrap modal with a localized
 * title, message and warning, cancel and OK buttons, and an inline script that shows, hides and
 * submits it. The setters store page and vhost in the wrapped context built by setJspContext, and
 * doTag copies them into the page context again, so ${page} and ${vhost} resolve while the tag
 * renders. doTag writes the static markup in order and hands each localized string and button to a
 * helper method that runs a fresh nested tag. setJspContext must run before either setter, because
 * the setters write into the wrapper it creates.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;

/**
 * A simple tag with two string attributes; each doTag call writes the complete dialog markup and
 * script to the current output.
 */
public final class startvhost_tag extends javax.servlet.jsp.tagext.SimpleTagSupport implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the four tag files this tag uses; getDependants returns this list, which the
   * JspSourceDependent interface asks for.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Holds the JspContextWrapper made in setJspContext. getJspContext returns it instead of the
   * caller's context, and doTag and the EL evaluations work against it.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet context attribute in _jspx_initialize_jsp_instance and passed to
   * postConstruct and preDestroy around every nested tag.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  public startvhost_tag() {
    super();
  }

  @Override
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    // The wrapper is built around the caller's context, and the attribute setters below store
    // their values in this wrapper.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  private java.lang.String page;

  public java.lang.String getPage() {
    return this.page;
  }

  public void setPage(java.lang.String page) {
    this.page = page;
    // jspContext stays null until setJspContext has run, so this setter depends on that call
    // coming first.
    jspContext.setAttribute("page", page);
  }

  private java.lang.String vhost;

  public java.lang.String getVhost() {
    return this.vhost;
  }

  public void setVhost(java.lang.String vhost) {
    this.vhost = vhost;
    jspContext.setAttribute("vhost", vhost);
  }

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  private void _jspx_initialize_jsp_instance(javax.servlet.ServletConfig config) {
    // Runs at the start of every doTag, so both fields are fetched again on each rendering.
    this._el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast works because the wrapper built in setJspContext is a PageContext.
    final javax.servlet.jsp.PageContext _jspx_page_context = (javax.servlet.jsp.PageContext)jspContext;
    final javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest) _jspx_page_context.getRequest();
    final javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) _jspx_page_context.getResponse();
    final javax.servlet.http.HttpSession session = _jspx_page_context.getSession();
    final javax.servlet.ServletContext application = _jspx_page_context.getServletContext();
    final javax.servlet.ServletConfig config = _jspx_page_context.getServletConfig();
    final javax.servlet.jsp.JspWriter out = jspContext.getOut();
    _jspx_initialize_jsp_instance(config);
    // Makes EL evaluation during rendering resolve JspContext to this tag's wrapper; the finally
    // block puts the caller's context back.
    this.jspContext.getELContext().putContext(JspContext.class,this.jspContext);


    // Only non-null attribute values are copied into the page context.
    if (getPage() != null) _jspx_page_context.setAttribute("page", getPage());
    if (getVhost() != null) _jspx_page_context.setAttribute("vhost", getVhost());

    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"startVHostModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"startVHostModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:startVHostClose()\">x</button>\n\t\t\t\t\t<h4 id=\"startVHostModalLabel\" class=\"modal-title\">");
      // A helper that returns true would end doTag before the rest of the markup is written. Every
      // helper here returns false, so rendering always continues.
      if (_jspx_meth_wms_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_wms_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      // ${vhost} is evaluated as a String against this tag's own context and written directly
      // after the localized message. For example, with vhost "host1" the paragraph reads the
      // message text followed by host1.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${vhost}", java.lang.String.class, (PageContext)this.getJspContext(), null, false));
      out.write("</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wms_005fgetlocalestring_005f2(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
      // Cancel calls startVHostClose, which only hides the modal. OK calls dostart, which also
      // posts the start request once the modal is hidden.
      if (_jspx_meth_wms_005fbuttoncancel_005f0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t");
      if (_jspx_meth_wms_005fbuttonok_005f0(_jspx_page_context))
        return;
      // The OK button's dostart waits for the modal's hidden event before posting to
      // vhost/start.htm, so the request goes out only after the dialog has closed.
      // startVHostShow adds another empty shown handler each call; the dostart handler runs once and is then removed.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\nfunction startVHostShow() {\n\t$('#startVHostModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#startVHostModal').modal('show');\t\n}\n\nfunction startVHostClose() {\n\t$('#startVHostModal').modal('hide');\n}\n\nfunction dostart() {\n\t$('#startVHostModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('vhost/start.htm','');\n\t});\n\tstartVHostClose();\n}\n\n</script>");
    } catch( java.lang.Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException are rethrown
      // unchanged, so callers can still tell them apart. Any other Throwable is wrapped in a new
      // JspException.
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
      // Runs on normal completion, early return and exceptions alike. It hands the EL context back
      // to the caller's JspContext and then calls syncEndTagFile on the wrapper.
      this.jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
    }
  }

  /**
   * Writes the dialog title. It creates a new getlocalestring tag, applies postConstruct, gives
   * the tag the page context, and sets its parent to a TagAdapter around this simple tag. It then
   * sets the page attribute and the key, runs doTag to write the string, and applies preDestroy.
   * The return value is always false.
   */
  private boolean _jspx_meth_wms_005fgetlocalestring_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f0);
    _jspx_th_wms_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wms_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // ${page} is evaluated against this tag's wrapper rather than the page context passed in, so
    // the nested tag receives the page attribute given to this tag.
    _jspx_th_wms_005fgetlocalestring_005f0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)this.getJspContext(), null, false));
    _jspx_th_wms_005fgetlocalestring_005f0.setObj("startVHostDialog.title");
    _jspx_th_wms_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Follows the same steps as the title helper, using the message key; its output comes right
   * before the vhost value.
   */
  private boolean _jspx_meth_wms_005fgetlocalestring_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f1);
    _jspx_th_wms_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wms_005fgetlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_005fgetlocalestring_005f1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)this.getJspContext(), null, false));
    _jspx_th_wms_005fgetlocalestring_005f1.setObj("startVHostDialog.message");
    _jspx_th_wms_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Follows the same steps as the title helper, using the warning key, which is shown in the
   * text-warning paragraph.
   */
  private boolean _jspx_meth_wms_005fgetlocalestring_005f2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f2);
    _jspx_th_wms_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wms_005fgetlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_005fgetlocalestring_005f2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)this.getJspContext(), null, false));
    _jspx_th_wms_005fgetlocalestring_005f2.setObj("startVHostDialog.warning");
    _jspx_th_wms_005fgetlocalestring_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Adds the cancel button through a nested buttoncancel tag. Its click handler only closes the
   * modal, so no request is sent. Always returns false.
   */
  private boolean _jspx_meth_wms_005fbuttoncancel_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wms_005fbuttoncancel_005f0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_005fbuttoncancel_005f0);
    _jspx_th_wms_005fbuttoncancel_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wms_005fbuttoncancel_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_005fbuttoncancel_005f0.setOnClick("javascript:startVHostClose()");
    _jspx_th_wms_005fbuttoncancel_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_005fbuttoncancel_005f0);
    return false;
  }

  /**
   * Adds the OK button through a nested buttonok tag. Its click handler is dostart, the only path
   * in this markup that posts to vhost/start.htm. Always returns false.
   */
  private boolean _jspx_meth_wms_005fbuttonok_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonok
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wms_005fbuttonok_005f0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_005fbuttonok_005f0);
    _jspx_th_wms_005fbuttonok_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wms_005fbuttonok_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_005fbuttonok_005f0.setOnClick("javascript:dostart()");
    _jspx_th_wms_005fbuttonok_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_005fbuttonok_005f0);
    return false;
  }
}
