/*
 * Renders a confirmation dialog for deleting a named encode, as HTML with an embedded script.
 * doTag writes fixed markup and calls five helper methods in order: three fill the title, message
 * and warning text through a nested tag given a message key, and two emit the cancel and OK
 * buttons wired to script functions. The script's doDeleteEncode builds a delete_encode.htm
 * request from the vhost, appType, appName and templateName variables, URL-encoded on the server,
 * plus a client-side deleteEncode value. setJspContext must run before setPage and doTag, because
 * both use the wrapped context it stores. initServices must run before the helpers, since each
 * passes the annotation processor it loads to its nested tag.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.io.Writer;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

public final class deletetranscoderencode_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every instance: binds the EL prefix wmsutil:urlEncode to
   * TaglibUtils.urlEncode(String), so the four query-string expressions in doTag can call it.
   */
  private static ProtectedFunctionMapper urlEncodeFunctions = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] { String.class});

  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
  /**
   * Paths of the four tag files this tag calls, filled once in the static block and returned
   * unchanged by getDependants.
   */
  private static java.util.List dependants;
  /**
   * Holds the wrapper built in setJspContext, not the caller's context; getJspContext, setPage and
   * doTag all read and write through it.
   */
  private JspContext jspContext;
  private Writer sout;
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;
  private java.lang.String page;

  static {
    dependants = new java.util.ArrayList(4);
    dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    dependants.add("/WEB-INF/tags/re/mark.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  public void setJspContext(JspContext ctx)
  {
    super.setJspContext(ctx);
    // Attributes set from here on land in the wrapper, so page and EL lookups are kept apart from
    // the caller's context until syncEndTagFile runs in doTag's finally block.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  public JspContext getJspContext()
  {
    return this.jspContext;
  }

  public java.lang.String getPage()
  {
    return this.page;
  }

  public void setPage(java.lang.String page)
  {
    this.page = page;
    // Also stores the value as the page attribute, so ${page} in the helpers sees it; a call
    // before setJspContext would fail on the null jspContext.
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return dependants;
  }

  private void initServices(ServletConfig config)
  {
    // Loads the EL expression factory and the annotation processor from the servlet context on
    // each doTag; a missing processor attribute leaves the field null.
    this._el_expressionfactory = jspFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    this._jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy()
  {
  }

  public void doTag() throws JspException, java.io.IOException {
    // The wrapper is a PageContext, so this cast succeeds once setJspContext has run.
    PageContext _jspx_page_context = (PageContext) jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    initServices(config);

    // Makes EL evaluation inside this tag resolve against the wrapper; the finally block puts the
    // caller's context back, even when an exception is thrown.
    jspContext.getELContext().putContext(JspContext.class, jspContext);

    // A null page leaves the attribute as set earlier, so ${page} in the helpers may evaluate to
    // null.
    if(getPage() != null) _jspx_page_context.setAttribute("page", getPage());

    try {
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"deleteEncodeModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"deleteEncodeModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form class=\"form-modal\">\n\t\t\t\t<fieldset>\n\t\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:deleteEncodeClose()\">x</button>\n\t\t\t\t\t\t<h4 id=\"deleteEncodeModalLabel\" class=\"modal-title\">");
      // Each helper returns false on every path, so these early returns are never taken; a failing
      // nested tag throws instead, and the catch below handles it.
      if (_jspx_meth_wms_getLocaleString_0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t\t<p class=\"breakall\">");
      if (_jspx_meth_wms_getLocaleString_1(_jspx_page_context))
        return;
      out.write(" <b><span id=\"deleteEncode\"></span></b>?</p>\n\t\t\t\t\t\t\t<p class=\"text-warning\">");
      if (_jspx_meth_wms_getLocaleString_2(_jspx_page_context))
        return;
      out.write("</p>\n\t\t\t\t\t  </div>\n\t\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t\t");
      if (_jspx_meth_wms_buttonCancel_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t");
      if (_jspx_meth_wms_buttonOK_0(_jspx_page_context))
        return;
      // Sets the label with jQuery text(), not html(). doDeleteEncode binds a one-time hidden
      // handler before closing, so the content load starts only after the modal has finished
      // hiding.
      out.write("\n\t\t\t\t\t  </div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\t\n</div>\n\n<script>\n\nfunction deleteEncodeShow() {\n\t$('#deleteEncode').text(deleteEncode);\n\t$('#deleteEncodeModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#deleteEncodeModal').modal('show');\t\n}\n\nfunction deleteEncodeClose() {\n\t$('#deleteEncodeModal').modal('hide');\n}\n\nfunction doDeleteEncode() {\n\t$('#deleteEncodeModal').one('hidden.bs.modal', function() {\n\t\tloadAjaxMainContent('server/transcodertemplate/delete_encode.htm','vhost=");
      // Each of the four values is passed through urlEncode on the server, and the results are
      // joined as vhost=…&appType=…&appName=…&templateName=…&encodeName=…, with the last part
      // encoded in the browser.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&appType=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&appName=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      out.write("&templateName=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(templateName)}", java.lang.String.class, (PageContext)getJspContext(), urlEncodeFunctions, false));
      // deleteEncode is read as a page-level script variable that this markup never declares.
      out.write("&encodeName='+encodeURIComponent(deleteEncode));\n\t});\n\tdeleteEncodeClose();\n\treturn;\n}\n\n</script>");
    }
    catch( Throwable t ) {
      // SkipPageException, IOException, IllegalStateException and JspException are rethrown as
      // they are; any other Throwable, including errors from the nested tags, is wrapped in a new
      // JspException.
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
      // Runs on success and on failure, so the caller's EL context is restored and the wrapper's
      // attributes are synced back.
      this.jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
    }
  }

  /**
   * Emits the dialog title: builds a fresh nested tag and runs its setup, page, key and doTag
   * steps in this order. The call to getOut has no effect on the result, and the method always
   * returns false.
   */
  private boolean _jspx_meth_wms_getLocaleString_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_getLocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
      _jspx_th_wms_getLocaleString_0.setJspContext(_jspx_page_context);
      _jspx_th_wms_getLocaleString_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
      // ${page} is evaluated against this tag's wrapper, where setPage or doTag placed it; no
      // function mapper is needed, so null is passed.
      _jspx_th_wms_getLocaleString_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      _jspx_th_wms_getLocaleString_0.setObj("deleteEncodeDialog.title");
      _jspx_th_wms_getLocaleString_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
    return false;
  }

  /**
   * Same sequence as the title helper, but with the message key; its output goes before the bold
   * deleteEncode span.
   */
  private boolean _jspx_meth_wms_getLocaleString_1(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_getLocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
      _jspx_th_wms_getLocaleString_0.setJspContext(_jspx_page_context);
      _jspx_th_wms_getLocaleString_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
      _jspx_th_wms_getLocaleString_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      _jspx_th_wms_getLocaleString_0.setObj("deleteEncodeDialog.message");
      _jspx_th_wms_getLocaleString_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
    return false;
  }

  /**
   * Same sequence again with the warning key, filling the paragraph styled text-warning.
   */
  private boolean _jspx_meth_wms_getLocaleString_2(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wms_getLocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
      _jspx_th_wms_getLocaleString_0.setJspContext(_jspx_page_context);
      _jspx_th_wms_getLocaleString_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
      _jspx_th_wms_getLocaleString_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      _jspx_th_wms_getLocaleString_0.setObj("deleteEncodeDialog.warning");
      _jspx_th_wms_getLocaleString_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_getLocaleString_0);
    return false;
  }

  /**
   * Emits the cancel button, whose click runs deleteEncodeClose and only hides the modal.
   */
  private boolean _jspx_meth_wms_buttonCancel_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    
      org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wms_buttonCancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_buttonCancel_0);
      _jspx_th_wms_buttonCancel_0.setJspContext(_jspx_page_context);
      _jspx_th_wms_buttonCancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
      _jspx_th_wms_buttonCancel_0.setOnClick("javascript:deleteEncodeClose()");
      _jspx_th_wms_buttonCancel_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_buttonCancel_0);
    return false;
  }

  /**
   * Emits the OK button, whose click runs doDeleteEncode, the only path in the emitted script that
   * requests delete_encode.htm.
   */
  private boolean _jspx_meth_wms_buttonOK_0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    
      org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wms_buttonOK_0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wms_buttonOK_0);
      _jspx_th_wms_buttonOK_0.setJspContext(_jspx_page_context);
      _jspx_th_wms_buttonOK_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
      _jspx_th_wms_buttonOK_0.setOnClick("javascript:doDeleteEncode()");
      _jspx_th_wms_buttonOK_0.doTag();
      // preDestroy is reached only if doTag returns normally; if it throws, the exception passes
      // up to doTag's catch without this call.
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wms_buttonOK_0);
    return false;
  }
}
