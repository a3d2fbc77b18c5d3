/*
 * Renders a modal dialog that asks the user to confirm deleting a SMIL file stream, followed by
 * the script that shows, hides and submits it. doTag writes the markup in fixed order. Between the
 * static chunks it calls one helper per nested tag: localized title, message and warning strings,
 * then cancel and OK buttons. Each helper writes into the same output stream. The delete request's
 * query string is filled in on the server by URL-encoding vhost, appName, appType and smilName
 * through EL. The index is appended in the browser. setJspContext must run before setPage, since
 * setPage stores into the wrapper that setJspContext creates.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.io.IOException;
import java.io.Writer;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonok_tag;

public final class deletesmilfilestream_tag
        extends javax.servlet.jsp.tagext.SimpleTagSupport
        implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the four tag files this tag depends on, filled once in the static block and returned
   * unchanged by getDependants.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<>(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * The wrapper built in setJspContext, not the raw context passed in; doTag, getJspContext and
   * setPage all go through this wrapper.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  /**
   * Set on each doTag call by _jspInit; not read elsewhere in this class.
   */
  private ExpressionFactory _el_expressionfactory;
  /**
   * Fetched from a servlet-context attribute keyed by the AnnotationProcessor class name, then
   * handed to AnnotationHelper around every nested tag's lifecycle.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  public deletesmilfilestream_tag() {
    super();
  }

  /**
   * Wraps the caller's context in a JspContextWrapper with no fragment or variable lists, so
   * attributes this tag sets, such as page, go to the wrapper rather than straight to the caller's
   * context.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList<String> fragmentList = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, fragmentList, null, null, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }

  private String page;

  public String getPage() {
    return page;
  }

  /**
   * Also publishes the value as the "page" attribute; this dereferences jspContext, so a call
   * before setJspContext throws NullPointerException.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag, so both values are looked up again on each render rather
   * than once.
   */
  private void _jspInit(ServletConfig config) {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void doTag() throws JspException, IOException {
    // The cast succeeds because the wrapper stored by setJspContext is itself a PageContext.
    PageContext pageContext = (PageContext) jspContext;
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
    // The session and servlet context are fetched but their results are discarded.
    pageContext.getSession();
    pageContext.getServletContext();
    ServletConfig config = pageContext.getServletConfig();
    JspWriter out = jspContext.getOut();
    _jspInit(config);
    // Points EL evaluation at the wrapper for the body, so the urlEncode expressions below resolve
    // vhost, appName, appType and smilName through it; the finally block restores the outer
    // context.
    jspContext.getELContext().putContext(JspContext.class, jspContext);
    // A null page leaves the attribute unset here; setPage has already stored any non-null value,
    // so this repeats that store.
    if (getPage() != null) pageContext.setAttribute("page", getPage());
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"deleteSMILFileStreamModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deleteSMILFileStreamModalLabel\" aria-hidden=\"true\">\n" +
              "\t<div class=\"modal-dialog\">\n" +
              "\t\t<div class=\"modal-content\">\n" +
              "\t\t\t<form class=\"form-modal\">\n" +
              "\t\t\t\t<fieldset>\n" +
              "\t\t\t\t\t  <div class=\"modal-header\">\n" +
              "\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deleteSMILFileStreamClose()\">x</button>\n" +
              "\t\t\t\t\t\t<h4 id=\"deleteSMILFileStreamModalLabel\" class=\"modal-title\">");
      // Every helper in this class returns false, so these early returns are never taken; they
      // would stop output midway if a helper returned true.
      if (_jspx_meth_re_getlocalestring_005f0(pageContext)) return;
      out.write("</h4>\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t\t  <div class=\"modal-body\">\n" +
              "\t\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_re_getlocalestring_005f1(pageContext)) return;
      // The span stays empty on the server; deleteSMILFileStreamShow fills it in the browser from
      // a page-level variable that this markup does not define.
      out.write(" <b><span id=\"deleteSMILFileStreamName\"></span></b>?</p>\n" +
              "\t\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_re_getlocalestring_005f2(pageContext)) return;
      out.write("</p>\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t\t  <div class=\"modal-footer\">\n" +
              "\t\t\t\t\t\t");
      if (_jspx_meth_buttoncancel_005f1(pageContext)) return;
      out.write("\n" +
              "\t\t\t\t\t\t");
      if (_jspx_meth_buttonok_005f1(pageContext)) return;
      out.write("\n" +
              "\t\t\t\t\t  </div>\n" +
              "\t\t\t\t</fieldset>\n" +
              "\t\t\t</form>\n" +
              "\t\t</div>\n" +
              "\t</div>\n" +
              "</div>\n" +
              "\n" +
              "<script>\n" +
              "\n" +
              "function deleteSMILFileStreamShow() {\n" +
              "\t$('#deleteSMILFileStreamName').html(deleteSMILFileStreamName);\n" +
              "\t//document.getElementById(\"deleteSMILFileStreamName\").innerHTML=deleteSmileFileName;\n" +
              "\t$('#deleteSMILFileStreamModal').on(\"shown.bs.modal\", function() {\n" +
              "\t});\n" +
              "\t$('#deleteSMILFileStreamModal').modal('show');\t\n" +
              "}\n" +
              "\n" +
              "function deleteSMILFileStreamClose() {\n" +
              "\t$('#deleteSMILFileStreamModal').modal('hide');\n" +
              "}\n" +
              "\n" +
              "function doDelete() {\n" +
              "\t$('#deleteSMILFileStreamModal').one('hidden.bs.modal', function() {\n" +
              "\t\tloadAjaxMainContent(\"server/vhost/smilfile/stream/delete.htm\", \"vhost=");
      // Each expression calls TaglibUtils.urlEncode through urlEncodeMapper. For vhost V, appName
      // A, appType T and smilName S, the script ends up calling loadAjaxMainContent with
      // "vhost=V&appName=A&appType=T&smilFile=S&idx=" plus the encoded forms of those values, then
      // the browser-side index.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext) getJspContext(), urlEncodeMapper, false));
      out.write("&appName=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext) getJspContext(), urlEncodeMapper, false));
      out.write("&appType=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class, (PageContext) getJspContext(), urlEncodeMapper, false));
      out.write("&smilFile=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(smilName)}", java.lang.String.class, (PageContext) getJspContext(), urlEncodeMapper, false));
      // The closing quote ends the JavaScript string, so deleteSMILFileStreamIdx is concatenated
      // in the browser when doDelete runs. The request is sent from a one-time hidden.bs.modal
      // handler, only after the close call below has finished hiding the dialog.
      out.write("&idx=\"+deleteSMILFileStreamIdx);\n" +
              "\t});\n" +
              "\tdeleteSMILFileStreamClose();\n" +
              "\treturn;\n" +
              "}\n" +
              "\n" +
              "</script>");
    } catch (Throwable t) {
      // Known page, I/O, state and JSP exceptions are rethrown as they are; anything else, such as
      // a runtime exception from a nested tag, is wrapped in a JspException.
      if (t instanceof SkipPageException) throw (SkipPageException) t;
      if (t instanceof java.io.IOException) throw (java.io.IOException) t;
      if (t instanceof IllegalStateException) throw (IllegalStateException) t;
      if (t instanceof JspException) throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Runs on success and on every exception path, so the EL context never keeps pointing at
      // this tag's wrapper after the tag ends.
      jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    }
  }

  /**
   * Each helper creates a new nested tag instance per render and passes it the caller's page
   * context (this tag's wrapper) and a parent adapter around this tag. It sets attributes and runs
   * doTag, so the tag's output lands at the current position in the stream. The annotation
   * processor runs before setup and after doTag. This one asks for the "title" key of the
   * deleteSMILFileStreamDialog page.
   */
  private boolean _jspx_meth_re_getlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f0);
    _jspx_th_re_getlocalestring_005f0.setJspContext(pageContext);
    _jspx_th_re_getlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_005f0.setPage("deleteSMILFileStreamDialog");
    _jspx_th_re_getlocalestring_005f0.setObj("title");
    _jspx_th_re_getlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f0);
    return false;
  }

  /**
   * Same lifecycle as the title helper, but with the "message" key; its output comes just before
   * the bold file-name span.
   */
  private boolean _jspx_meth_re_getlocalestring_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f1);
    _jspx_th_re_getlocalestring_005f1.setJspContext(pageContext);
    _jspx_th_re_getlocalestring_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_005f1.setPage("deleteSMILFileStreamDialog");
    _jspx_th_re_getlocalestring_005f1.setObj("message");
    _jspx_th_re_getlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f1);
    return false;
  }

  /**
   * Same lifecycle again, with the "warning" key, rendered inside the text-warning paragraph.
   */
  private boolean _jspx_meth_re_getlocalestring_005f2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f2);
    _jspx_th_re_getlocalestring_005f2.setJspContext(pageContext);
    _jspx_th_re_getlocalestring_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_getlocalestring_005f2.setPage("deleteSMILFileStreamDialog");
    _jspx_th_re_getlocalestring_005f2.setObj("warning");
    _jspx_th_re_getlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_005f2);
    return false;
  }

  /**
   * Cancel only hides the dialog via deleteSMILFileStreamClose from the script below; no request
   * is sent.
   */
  private boolean _jspx_meth_buttoncancel_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  buttoncancel
    buttoncancel_tag _jspx_th_buttoncancel_005f1 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_buttoncancel_005f1);
    _jspx_th_buttoncancel_005f1.setJspContext(pageContext);
    _jspx_th_buttoncancel_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_buttoncancel_005f1.setOnClick("javascript:deleteSMILFileStreamClose()");
    _jspx_th_buttoncancel_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_buttoncancel_005f1);
    return false;
  }

  /**
   * OK triggers doDelete, which hides the dialog and sends the delete request once hiding
   * completes.
   */
  private boolean _jspx_meth_buttonok_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  buttonok
    buttonok_tag _jspx_th_buttonok_005f1 = new buttonok_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_buttonok_005f1);
    _jspx_th_buttonok_005f1.setJspContext(pageContext);
    _jspx_th_buttonok_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_buttonok_005f1.setOnClick("javascript:doDelete()");
    _jspx_th_buttonok_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_buttonok_005f1);
    return false;
  }

  /**
   * Binds the EL function wmsutil:urlEncode to the static urlEncode(String) method of TaglibUtils;
   * it is built once when the class loads and shared by all four expressions in doTag.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper urlEncodeMapper;

  static {
    urlEncodeMapper = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[]{java.lang.String.class});
  }
}
