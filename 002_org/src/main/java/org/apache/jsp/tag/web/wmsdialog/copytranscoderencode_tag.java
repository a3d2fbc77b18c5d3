/*
 * Renders a modal dialog for copying a transcoder encode under a new name, as a simple tag
 * handler. doTag writes fixed HTML and fills in the title, message, prompt and buttons by running
 * child tags that write into the same output. It then stores two localized error texts in page
 * variables through pooled c:set tags. Finally it emits client script that checks the new name and
 * posts a copy request, with server-side URL-encoded vhost, appName, appType and templateName
 * values. _jspInit must run before any helper because the helpers use the pool and annotation
 * processor it sets, and the finally block releases that pool.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class copytranscoderencode_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String); only the expressions
   * that build the copy request's query string pass this mapper, while the others pass null and
   * cannot call the function.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper fnMapper;

  static {
    fnMapper= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  }

  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Tag files this handler depends on, handed to the container through getDependants so it can
   * check them as sources of this handler.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * The wrapper gives this tag its own attribute scope over the caller's context, so attributes
   * such as "page" set here do not land directly in the caller; the null arguments declare no
   * scripting variables to copy back to the caller.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }
  private java.lang.String page;

  public java.lang.String getPage() {
    return this.page;
  }

  /**
   * Also publishes the value as the "page" attribute, so setJspContext must already have run; with
   * jspContext still null this line throws NullPointerException.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called at the start of every doTag, so the pool, expression factory and annotation processor
   * are looked up again for each invocation rather than once per instance.
   */
  private void _jspInit(javax.servlet.ServletConfig config) {
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases the c:set handler pool; doTag calls it from its finally block, so a later doTag works
   * only because _jspInit fetches the pool again.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
  }

  public void doTag() throws JspException, java.io.IOException {
    // The cast holds because jspContext is the JspContextWrapper built in setJspContext, which is
    // a PageContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    this._jspInit(config);
    // Makes EL evaluation inside this tag resolve against the wrapper; the finally block puts the
    // caller's context back so an exception cannot leave the wrapper installed.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
    // Repeats the attribute set done in setPage; when no page was given, nothing is set and
    // ${page} in the child tags resolves to null.
    if ( getPage() != null ) { _jspx_page_context.setAttribute("page", getPage()); }

    try {
      // Each helper below writes its part straight into this output in document order, and a true
      // result ends rendering at once, leaving the markup unfinished.
      out.write("\n\n\n\n\n\n\n\n\n\n<div id=\"copyTranscoderEncodeModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"copyTranscoderEncodeModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form id=\"copyForm\" class=\"form-modal\"><fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:copyTranscoderEncodeClose()\">x</button>\n\t\t\t\t\t<h4 id=\"copyTranscoderEncodeModalLabel\" class=\"modal-title\">");
      if( writeTitle(_jspx_page_context) ) return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t<p class=\"breakall\">");
      if( writeMessage(_jspx_page_context) ) return;
      out.write(" <b><span id=\"copyEncodeName\"></span></b>?</p>\n\t\t\t\t\t\t<label>");
      if( writePrompt(_jspx_page_context) ) return;
      out.write("</label><input id=\"newEncodeName\" path=\"newEncodeName\" value=\"\" class=\"form-control\"/>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t\t<div id=\"newEncodeNameWarnings\" class=\"alert alert-danger\">aaa</div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t   \t");
      if( writeCancelButton(_jspx_page_context) ) return;
      out.write("\n\t\t\t\t\t\t\t");
      if( writeOkButton(_jspx_page_context) ) return;
      out.write("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\t</fieldset></form>\n\t\t</div>\n\t</div>\n</div>\n");
      // The two c:set helpers run before the script is written because the script reads
      // ${blankNameError}; placed after it, the EL lookup would find no variable and insert an
      // empty string.
      if( setDupOverlayNameError(_jspx_page_context) ) return;
      out.write('\n');
      if( setBlankNameError(_jspx_page_context) ) return;
      // Pressing Enter in the form runs doCopy instead of submitting it, and
      // copyTranscoderEncodeShow resets the warning and the name field before each opening of the
      // dialog.
      out.write("\n<script>\n$(document).ready(function() {\n\t$(\"#copyForm\").bind(\"keypress\", function(e) {\n         if (e.keyCode == 13) {   \n        \t doCopy();\n             return false;\n        }\n     });\n});\n\nfunction copyTranscoderEncodeShow() {\n\t$(\"#copyEncodeName\").text(copyEncodeDisplayName);\n\t$('#newEncodeNameWarnings').hide();\n\t$('#newEncodeName').val(\"\");\n\t$('#copyTranscoderEncodeModal').on(\"shown.bs.modal\", function() {\n\t\t$('#newEncodeName').focus();\n\t});\n\t$('#copyTranscoderEncodeModal').modal('show');\n}\n\nfunction copyTranscoderEncodeClose() {\n\t$('#copyTranscoderEncodeModal').modal('hide');\n}\n\nfunction doCopy()\n{\n\tvar ok=true;\n\tif($(\"#newEncodeName\").val().trim()==\"\")\n\t{\n\t\t$('#newEncodeNameWarnings').text(\"");
      // The localized blank-name text is placed inside a script string, shown only when the
      // trimmed new name is empty.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${blankNameError}", String.class, (PageContext)getJspContext(), null, false ));
      out.write("\");\n\t\t$('#newEncodeNameWarnings').show();\n\t\tok=false;\t\t\t\t\t\n\t}\n\tif(ok)\n\t{\n\t\tcreateCopy();\t\t\n\t}\n}\n\nfunction createCopy() {\n\tvar result=$('#newEncodeName').val();\n\tlastTranscoderEncode=result.trim();\n\tlastTranscoderEncodeType=\"");
      // EncodeType is read from the EL scopes and becomes the client's lastTranscoderEncodeType
      // before the copy request is sent.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${EncodeType}", String.class, (PageContext)getJspContext(), null, false ));
      // The request is bound with one() to the dialog's hidden event, so it fires a single time
      // and only after copyTranscoderEncodeClose has finished hiding the dialog.
      out.write("\";\n\tlastTranscoderEncodeSection='main';\n\t$('#copyTranscoderEncodeModal').one('hidden.bs.modal', function() {\n\t\tpostAJAXForm('transcoderencode/copy.htm','vhost=");
      // Server-side values are URL-encoded through fnMapper here, while srcEncode and dstEncode
      // are encoded in the browser with encodeURIComponent because they are known only there.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", String.class, (PageContext)getJspContext(), fnMapper, false ));
      out.write("&appName=");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", String.class, (PageContext)getJspContext(), fnMapper, false ));
      out.write("&appType=");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", String.class, (PageContext)getJspContext(), fnMapper, false ));
      out.write("&templateName=");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(templateName)}", String.class, (PageContext)getJspContext(), fnMapper, false ));
      out.write("&srcEncode='+ encodeURIComponent(copyEncodeName) +'&dstEncode='+encodeURIComponent(result.trim()));\n\t});\n\tcopyTranscoderEncodeClose();\n}\n\n</script>");
    } catch( Throwable t ) {
      // Rethrows checked and container exceptions unchanged so SkipPageException still stops the
      // calling page; any other Throwable is wrapped in a JspException to fit the declared throws
      // clause.
      if( t instanceof javax.servlet.jsp.SkipPageException )
          throw (javax.servlet.jsp.SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof java.lang.IllegalStateException )
          throw (java.lang.IllegalStateException) t;
      if( t instanceof javax.servlet.jsp.JspException )
          throw (javax.servlet.jsp.JspException) t;
      throw new JspException(t);
    } finally {
      // Restores the caller's context in the EL context and copies end-of-tag variables back, then
      // releases the pool, whether rendering finished, returned early or threw.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
    _jspDestroy();
    }
  }

  /**
   * Writes the localized dialog title: a fresh getlocalestring tag is created, given annotation
   * lifecycle callbacks, pointed at this page context and the current ${page} value, and run for
   * the key copyTranscoderEncodeDialog.title. Returns false, so doTag keeps rendering.
   */
  private boolean writeTitle(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new getlocalestring_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
    // The TagAdapter lets the child see this simple tag as its parent through the classic Tag
    // interface.
    _jspx_th_wmsform_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_getlocalestring_0.setPage((java.lang.String)PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_0.setObj("copyTranscoderEncodeDialog.title");
    _jspx_th_wmsform_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
    return false;
  }

  /**
   * Same sequence as writeTitle with the key copyTranscoderEncodeDialog.message; its output sits
   * before the span that the script fills with the source encode name.
   */
  private boolean writeMessage(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new getlocalestring_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_getlocalestring_1.setPage((java.lang.String)PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_1.setObj("copyTranscoderEncodeDialog.message");
    _jspx_th_wmsform_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
    return false;
  }

  /**
   * Same sequence as writeTitle with the key copyTranscoderEncodeDialog.prompt, written as the
   * label of the new-name input.
   */
  private boolean writePrompt(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new getlocalestring_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
    _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_2.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_getlocalestring_2.setPage((java.lang.String)PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_2.setObj("copyTranscoderEncodeDialog.prompt");
    _jspx_th_wmsform_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
    return false;
  }

  /**
   * Writes the cancel button wired to copyTranscoderEncodeClose, which only hides the dialog, so
   * no copy request is made.
   */
  private boolean writeCancelButton(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    buttoncancel_tag _jspx_th_wmsform_buttoncancel_0 = new buttoncancel_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
    _jspx_th_wmsform_buttoncancel_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttoncancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_buttoncancel_0.setOnClick("javascript:copyTranscoderEncodeClose()");
    _jspx_th_wmsform_buttoncancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
    return false;
  }

  /**
   * Writes the OK button wired to doCopy, the same function the Enter key handler calls, so both
   * paths run the same blank-name check.
   */
  private boolean writeOkButton(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonok_tag _jspx_th_wmsform_buttonok_0 = new org.apache.jsp.tag.web.wmsform.buttonok_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonok_0);
    _jspx_th_wmsform_buttonok_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonok_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_buttonok_0.setOnClick("javascript:doCopy()");
    _jspx_th_wmsform_buttonok_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonok_0);
    return false;
  }

  /**
   * Stores the localized duplicate-name text in the page variable dupOverlayNameError. A c:set
   * borrowed from the pool buffers its body, the child tag writes the text into that buffer, and
   * c:set takes the trimmed buffer as the value, so the newline and tab written around it drop
   * out.
   */
  private boolean setDupOverlayNameError(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_c_set_2.setVar("dupOverlayNameError");
    int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
    // When c:set asks for a buffered body, output is redirected to a pushed BodyContent, which
    // must be popped again below so later writes reach the real page output.
    if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_2.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if( writeDupLabel((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_2, _jspx_page_context) ) return true;
        out.write('\n');
        // c:set does not ask to repeat its body, so this loop normally runs once.
        int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // The handler goes back to the pool before SkipPageException is thrown, so stopping the page
    // does not lose a pooled instance.
    if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Parent is the c:set tag rather than this tag, and the page context's current writer is the
   * pushed body, so the localized encodeName.dup text ends up in c:set's buffer instead of the
   * page.
   */
  private boolean writeDupLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_2, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new getlocalestring_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
    _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_3.setParent(_jspx_th_c_set_2);
    _jspx_th_wmsform_getlocalestring_3.setPage((java.lang.String)PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_3.setObj("encodeName.dup");
    _jspx_th_wmsform_getlocalestring_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
    return false;
  }

  /**
   * Same as setDupOverlayNameError but fills blankNameError, the variable the emitted doCopy
   * script shows for an empty name.
   */
  private boolean setBlankNameError(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_3.setPageContext(_jspx_page_context);
    _jspx_th_c_set_3.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_c_set_3.setVar("blankNameError");
    int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
    if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_3.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if( writeEmptyLabel((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_3, _jspx_page_context) ) return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
    return false;
  }

  /**
   * Writes the encodeName.empty text into the buffered body of the c:set that fills
   * blankNameError; returns false, so the body loop continues normally.
   */
  private boolean writeEmptyLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_3, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new getlocalestring_tag();
    org.apache.AnnotationProcessor _jsp_annotationprocessor = this._jsp_annotationprocessor;
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
    _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_4.setParent(_jspx_th_c_set_3);
    _jspx_th_wmsform_getlocalestring_4.setPage((java.lang.String)PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_4.setObj("encodeName.empty");
    _jspx_th_wmsform_getlocalestring_4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
    return false;
  }
}
