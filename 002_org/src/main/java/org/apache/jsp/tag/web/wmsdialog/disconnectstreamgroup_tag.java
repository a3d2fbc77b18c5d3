/*
 * Renders a confirmation dialog for disconnecting a stream group, together with the browser script
 * that opens it and posts the disconnect request. doTag writes the markup in a fixed order and
 * calls one helper per nested tag to fill in the localized title, message and warning text and the
 * cancel and OK buttons. The page value given to setPage is stored in this tag's wrapped context
 * so that the ${page} expressions can resolve; vhost, appType and appSection are looked up by EL
 * while the script is written. In the browser, disconnectStreamGroupShow fills in the group name
 * and remembers the app, instance and group, and the OK button's doDisconnectStreamGroup posts the
 * request after the modal has hidden.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonok_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class disconnectstreamgroup_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();


  /**
   * The tag files this tag uses, in a fixed list built once per class; getDependants hands it to
   * the container under the JspSourceDependent contract.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;

  /**
   * Wraps the caller's context so that attributes this tag sets, such as "page", go into the
   * wrapper instead of straight onto the caller's context. setPage and doTag both use this field,
   * so this call must come first; if setPage runs before it, jspContext is null and setPage throws
   * NullPointerException.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  private String page;

  public String getPage() {
    return page;
  }

  /**
   * Keeps the value in the field and also publishes it as the "page" attribute, which is what the
   * ${page} expressions in doTag read.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Looks up the EL expression factory and the annotation processor from the servlet context. The
   * processor is whatever is stored under its class name, and it may be null if nothing is stored;
   * each child-tag helper passes it to AnnotationHelper.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;

  static {
    // Binds the EL function wmsutil:urlEncode to the static urlEncode(String) method. Only the
    // vhost and appType evaluations pass this mapper; the others pass null because they call no
    // function.
    _jspx_fnmap_0= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  }

  public void doTag() throws JspException, java.io.IOException {
    // This cast works because the wrapper set in setJspContext is a PageContext; request, response
    // and config are all read through it.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Runs on every doTag, before any helper needs the annotation processor.
    _jspInit(config);
    // Makes EL expressions evaluate against this tag's wrapped context; the finally block puts the
    // caller's context back, even when rendering throws.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
    // Stores the page attribute again for this run; if page is null, the attribute is left as it
    // is.
    if( getPage() != null ) _jspx_page_context.setAttribute("page", getPage());
    try {
      // The element ids written here (disconnectStreamGroupModal, disconnectGroupName) are the
      // ones the script at the end looks up. The header close button calls the same close function
      // as the cancel button.
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"disconnectStreamGroupModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"disconnectStreamGroupModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:disconnectStreamGroupClose()\">x</button>\n\t\t\t\t\t<h4 id=\"disconnectStreamGroupModalLabel\" class=\"modal-title\">");
      // A helper returning true would end rendering at that point, but every helper below always
      // returns false, so none of these early returns is taken.
      if (_jspx_meth_re_getlocalestring_0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_re_getlocalestring_1(_jspx_page_context))
        return;
      // The empty span is filled in by the browser with the group name when the dialog is shown,
      // which completes the localized question.
      out.write(" <b><span id=\"disconnectGroupName\"></span></b>?</p>\n\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_re_getlocalestring_2(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t");
      if (_jspx_meth_wms_buttonCancel_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t");
      if (_jspx_meth_wms_buttonOk_0(_jspx_page_context))
        return;
      // doDisconnectStreamGroup registers a one-time hidden handler and only then hides the modal,
      // so the POST goes out after the modal has finished closing. The URL and form string mix
      // values written here on the server with values appended in the browser.
      out.write("\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n<script>\nvar currentInstance;\nvar currentStream;\nvar currentApp;\n\nfunction disconnectStreamGroupShow(app, appInstance, streamGroup) {\n\t$('#disconnectGroupName').text(streamGroup);\n\tcurrentApp=app;\n\tcurrentInstance=appInstance;\n\tcurrentGroup=streamGroup;\n\t$('#disconnectStreamGroupModal').on(\"shown.bs.modal\", function() {});\n\t$('#disconnectStreamGroupModal').modal('show');\t\n}\n\nfunction disconnectStreamGroupClose() {\n\t$('#disconnectStreamGroupModal').modal('hide');\n}\n\nfunction doDisconnectStreamGroup() {\n\t$('#disconnectStreamGroupModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('groups/");
      // ${page} is written into the URL and into returnPage as is. Only vhost and appType go
      // through wmsutil:urlEncode. App, instance and group names are encoded client-side with
      // encodeURIComponent.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("/disconnectGroup.htm','vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appName='+encodeURIComponent(currentApp)+'&appType=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appSection=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appSection}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("&instanceName='+encodeURIComponent(currentInstance)+'&group='+encodeURIComponent(currentGroup)+'&returnPage=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("');\n\t});\n\tdisconnectStreamGroupClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      if( t instanceof SkipPageException )
          throw (SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Gives the caller's context back to the EL context and lets the wrapper sync its state with
      // the invoking page at the end of the tag file, whether rendering succeeded or not.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Builds a new getlocalestring_tag for this one use. It gets the page context, and a TagAdapter
   * wrapping this tag as its parent because this tag is a SimpleTag. The child is asked for the
   * "title" entry under the "disconnectStreamGroupDialog" key and writes the text itself. The
   * annotation pre-destroy callback runs only if doTag returns normally.
   */
  private boolean _jspx_meth_re_getlocalestring_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_re_getlocalestring_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_0);
    _jspx_th_re_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_re_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_0.setPage("disconnectStreamGroupDialog");
    _jspx_th_re_getlocalestring_0.setObj("title");
    _jspx_th_re_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_0);
    return false;
  }

  /**
   * Same steps as the title helper, but it asks for the "message" entry, which is the text written
   * in front of the group-name span.
   */
  private boolean _jspx_meth_re_getlocalestring_1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_re_getlocalestring_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_1);
    _jspx_th_re_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_re_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_1.setPage("disconnectStreamGroupDialog");
    _jspx_th_re_getlocalestring_1.setObj("message");
    _jspx_th_re_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_1);
    return false;
  }

  /**
   * Same steps again, for the "warning" entry shown in the text-warning paragraph.
   */
  private boolean _jspx_meth_re_getlocalestring_2(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_re_getlocalestring_2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_2);
    _jspx_th_re_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_re_getlocalestring_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_2.setPage("disconnectStreamGroupDialog");
    _jspx_th_re_getlocalestring_2.setObj("warning");
    _jspx_th_re_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_2);
    return false;
  }

  /**
   * The cancel button only hides the modal through disconnectStreamGroupClose; no request is sent.
   */
  private boolean _jspx_meth_wms_buttonCancel_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    buttoncancel_tag _jspx_th_wms_buttonCancel_0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_buttonCancel_0);
    _jspx_th_wms_buttonCancel_0.setJspContext(_jspx_page_context);
    _jspx_th_wms_buttonCancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_buttonCancel_0.setOnClick("javascript:disconnectStreamGroupClose()");
    _jspx_th_wms_buttonCancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_buttonCancel_0);
    return false;
  }

  /**
   * The OK button runs doDisconnectStreamGroup, the only path in this dialog that posts the
   * disconnect request.
   */
  private boolean _jspx_meth_wms_buttonOk_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    buttonok_tag _jspx_th_wms_buttonOk_0 = new buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_buttonOk_0);
    _jspx_th_wms_buttonOk_0.setJspContext(_jspx_page_context);
    _jspx_th_wms_buttonOk_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wms_buttonOk_0.setOnClick("javascript:doDisconnectStreamGroup()");
    _jspx_th_wms_buttonOk_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_buttonOk_0);
    return false;
  }
}
