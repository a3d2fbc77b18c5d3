/*
 * Renders a read-only HTML view of one application's DRM settings. The page is a main-content
 * column followed by a right-rail help include chosen by locale. _jspService writes the markup in
 * a fixed order and calls one helper per tag. Each helper returns true when a classic tag's
 * doEndTag asks for SKIP_PAGE, and the service method then returns at once. A simple tag stops the
 * page by throwing SkipPageException instead, which the catch block swallows. The c:set helper
 * must run before the admin-only edit button, because it stores the page variable queryParam that
 * the button's onclick later reads.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.drm_005fbuydrm;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class ViewBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String) so the expressions
   * that build queryParam can call it.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;
  static {
    _jspx_fnmap_0= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  }

  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_1;
  static {
    _jspx_fnmap_1= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:escapeHtml", com.lanteza.util.TaglibUtils.class, "escapeHtml", new Class[] {java.lang.String.class});
  }

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Holds the twelve taglib and tag file paths this page draws on, and getDependants hands them to
   * the container. The capacity of 12 matches the number of adds below.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<String>(12);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/viewbuydrmstreammap.tag");
  }

  /**
   * Handler pools for the two classic tags used, c:set and sec:authorize. They are filled in
   * _jspInit, released in _jspDestroy, and each handler is returned with reuse after doEndTag.
   * Simple tg: tags are not pooled: each use builds a fresh instance.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody;
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Encodes a value for a single-quoted JavaScript string literal inside an HTML attribute
  private static String jsString(String s) {
    // A null value becomes an empty string, so a missing EL variable yields an empty JS argument
    // rather than the text null.
    if (s == null)
      return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '_' || c == '-' || c == '.' || c == '/' || c == ' ')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  public void _jspInit() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    // Cached once per servlet instance. The annotation processor is read from a context attribute
    // and is passed to every simple tag's postConstruct and preDestroy.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody.release();
    _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Requests a session, an 8192-character buffer and autoflush. Because output is buffered,
      // the error path below can still discard what was written before a failure.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Runs first so that queryParam exists before the authorize block builds the edit button's
      // onclick from it.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_tg_005fsetpagetitle_005f0(_jspx_page_context))
        return;
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_tg_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      out.write("\n\t<p><a onclick=\"javascript:loadApplication('");
      out.write(jsString((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)));
      out.write("', '");
      out.write(jsString((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)));
      out.write("', 'drm')\"><i class=\"fa fa-arrow-left\"></i> Return to DRM Main</a></p>\n\t<p>");
      if (_jspx_meth_tg_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t");
      // Writes the edit button only for users granted hasAnyRole('admin'). Other users get the
      // surrounding whitespace and no button.
      if (_jspx_meth_sec_005fauthorizeAccess_005f0(_jspx_page_context))
        return;
      out.write("\n\n\t");
      if (_jspx_meth_tg_005fviewproperty_005f0(_jspx_page_context))
        return;
      out.write("\n\t<label class=\"control-label\">");
      if (_jspx_meth_tg_005fgetlocalestring_005f1(_jspx_page_context))
        return;
      out.write("</label>\n\t");
      if (_jspx_meth_tg_005fviewpropertycheckbox_005f0(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_tg_005fviewpropertycheckbox_005f1(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_tg_005fviewpropertycheckbox_005f2(_jspx_page_context))
        return;
      out.write("\n\t\n\t");
      if (_jspx_meth_tg_005fviewbuydrmstreammap_005f0(_jspx_page_context))
        return;
      out.write("\n\n\t<br>\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // The include path is built from the locale in formData. For example, currentLocale en
      // includes HelpBasic_en.jsp, resolved relative to this page. The final true flushes the
      // buffered output before the include runs.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, (PageContext)_jspx_page_context, null, false), out, true);
      out.write("\n</div>\n");
    } catch (Throwable t) {
      // SkipPageException is a deliberate stop by a tag, so it is neither reported nor cleared.
      // Whatever was already buffered stays and is sent.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // out is still null if the failure came before getOut. A zero-size buffer has nothing to
        // discard. Otherwise the partial page is cleared so the error handler's output is not
        // appended to half-written markup.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after SKIP_PAGE, so the page context is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Sets the page variable queryParam to "appName=...&vhost=..." for the edit link
  private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
          throws Throwable {
    // The local pageContext is never read here. The body writes go through out, which is swapped
    // for a BodyContent while the body runs.
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(null);
    _jspx_th_c_005fset_005f0.setVar("queryParam");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    // SKIP_BODY leaves queryParam to whatever the tag does without a body. For any result other
    // than EVAL_BODY_INCLUDE, the body is pushed into a BodyContent so SetTag can capture the text
    // as the variable's value instead of sending it to the response.
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        out.write("\n\tappName=");
        // Both query values are URL-encoded through the mapped function before they are joined
        // with = and &. A value containing & or = therefore cannot add extra parameters.
        out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        out.write("&vhost=");
        out.write((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        // Repeats the body only while doAfterBody asks for EVAL_BODY_AGAIN. Any other answer ends
        // the loop after one pass.
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // Restores the page writer. Without the pop, every later write on the page would go into
        // the captured body.
        out = _jspx_page_context.popBody();
      }
    }
    // The handler goes back to the pool on both branches. Only SKIP_PAGE reports true, so the
    // caller abandons the rest of the page.
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody.reuse(_jspx_th_c_005fset_005f0);
      return true;
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fnobody.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fsetpagetitle_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    // The page title tag is keyed by the resource bundle page appconfig.drm_buydrm and the current
    // appName. This helper always returns false, since a simple tag can only stop the page by
    // throwing.
    org.apache.jsp.tag.web.wmsform.setpagetitle_tag _jspx_th_tg_005fsetpagetitle_005f0 = new org.apache.jsp.tag.web.wmsform.setpagetitle_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fsetpagetitle_005f0);
    _jspx_th_tg_005fsetpagetitle_005f0.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fsetpagetitle_005f0.setPage("appconfig.drm_buydrm");
    _jspx_th_tg_005fsetpagetitle_005f0.setAppName((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_tg_005fsetpagetitle_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fsetpagetitle_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005frightrailhideshow_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    // Takes no attributes; it writes its markup through the shared page context.
    org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag _jspx_th_tg_005frightrailhideshow_005f0 = new org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005frightrailhideshow_005f0);
    _jspx_th_tg_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    _jspx_th_tg_005frightrailhideshow_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005frightrailhideshow_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    // Reads the header entry of appconfig.drm_buydrm. That text becomes the paragraph under the
    // back link.
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_tg_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fgetlocalestring_005f0);
    _jspx_th_tg_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fgetlocalestring_005f0.setPage("appconfig.drm_buydrm");
    _jspx_th_tg_005fgetlocalestring_005f0.setObj("header");
    _jspx_th_tg_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fgetlocalestring_005f0);
    return false;
  }

  private boolean _jspx_meth_sec_005fauthorizeAccess_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.springframework.security.taglibs.authz.JspAuthorizeTag _jspx_th_sec_005fauthorizeAccess_005f0 = (org.springframework.security.taglibs.authz.JspAuthorizeTag) _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody.get(org.springframework.security.taglibs.authz.JspAuthorizeTag.class);
    _jspx_th_sec_005fauthorizeAccess_005f0.setPageContext(_jspx_page_context);
    _jspx_th_sec_005fauthorizeAccess_005f0.setParent(null);
    // The access expression is checked by the Spring Security tag in doStartTag. SKIP_BODY means
    // the user lacks the role, so the button markup is not written.
    _jspx_th_sec_005fauthorizeAccess_005f0.setAccess("hasAnyRole('admin')");
    int _jspx_eval_sec_005fauthorizeAccess_005f0 = _jspx_th_sec_005fauthorizeAccess_005f0.doStartTag();
    if (_jspx_eval_sec_005fauthorizeAccess_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      out.write("\n\t\t<p>");
      // A true result from the nested tag is passed straight up, so _jspService also returns
      // early.
      if (_jspx_meth_tg_005fbuttonedit_005f0(_jspx_th_sec_005fauthorizeAccess_005f0, _jspx_page_context))
        return true;
      out.write("</p>\n    ");
    }
    // Same contract as the c:set helper: the handler is reused, and SKIP_PAGE turns into a true
    // result.
    if (_jspx_th_sec_005fauthorizeAccess_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody.reuse(_jspx_th_sec_005fauthorizeAccess_005f0);
      return true;
    }
    _005fjspx_005ftagPool_005fsec_005fauthorizeAccess_0026_005faccess_005fnobody.reuse(_jspx_th_sec_005fauthorizeAccess_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fbuttonedit_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_sec_005fauthorizeAccess_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_tg_005fbuttonedit_005f0 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fbuttonedit_005f0);
    _jspx_th_tg_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // Sets the authorize tag as parent, so the button tag can reach its enclosing tag.
    _jspx_th_tg_005fbuttonedit_005f0.setParent(_jspx_th_sec_005fauthorizeAccess_005f0);
    _jspx_th_tg_005fbuttonedit_005f0.setOnClick("javascript:loadAjaxMainContent('applications/"
        + jsString((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)_jspx_page_context, null, false))
        + "/drm_buydrm/edit.htm','"
        + jsString((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${queryParam}", java.lang.String.class, (PageContext)_jspx_page_context, null, false))
        + "')");
    _jspx_th_tg_005fbuttonedit_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fbuttonedit_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fviewproperty_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_tg_005fviewproperty_005f0 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fviewproperty_005f0);
    _jspx_th_tg_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fviewproperty_005f0.setPage("appconfig.drm_buydrm");
    // Shows the drmBuyDRMUserKey property of appconfig.drm_buydrm and passes -Not Set- as the
    // showEmptyString attribute.
    _jspx_th_tg_005fviewproperty_005f0.setObj("drmBuyDRMUserKey");
    _jspx_th_tg_005fviewproperty_005f0.setShowEmptyString("-Not Set-");
    _jspx_th_tg_005fviewproperty_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fviewproperty_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fgetlocalestring_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_tg_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fgetlocalestring_005f1);
    _jspx_th_tg_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fgetlocalestring_005f1.setPage("appconfig.drm_buydrm");
    // Supplies the label text that precedes the three protection checkboxes, from the
    // streamProtection entry.
    _jspx_th_tg_005fgetlocalestring_005f1.setObj("streamProtection");
    _jspx_th_tg_005fgetlocalestring_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fgetlocalestring_005f1);
    return false;
  }

  private boolean _jspx_meth_tg_005fviewpropertycheckbox_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_tg_005fviewpropertycheckbox_005f0 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f0);
    _jspx_th_tg_005fviewpropertycheckbox_005f0.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fviewpropertycheckbox_005f0.setPage("appconfig.drm_buydrm");
    // The first of three checkbox views that differ only in the property name. Their call order
    // fixes the order in which they appear under the label.
    _jspx_th_tg_005fviewpropertycheckbox_005f0.setObj("drmBuyDRMProtectCupertinoStreaming");
    _jspx_th_tg_005fviewpropertycheckbox_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f0);
    return false;
  }

  private boolean _jspx_meth_tg_005fviewpropertycheckbox_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_tg_005fviewpropertycheckbox_005f1 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f1);
    _jspx_th_tg_005fviewpropertycheckbox_005f1.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fviewpropertycheckbox_005f1.setPage("appconfig.drm_buydrm");
    // Second checkbox view, bound to drmBuyDRMProtectSmoothStreaming.
    _jspx_th_tg_005fviewpropertycheckbox_005f1.setObj("drmBuyDRMProtectSmoothStreaming");
    _jspx_th_tg_005fviewpropertycheckbox_005f1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f1);
    return false;
  }

  private boolean _jspx_meth_tg_005fviewpropertycheckbox_005f2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_tg_005fviewpropertycheckbox_005f2 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f2);
    _jspx_th_tg_005fviewpropertycheckbox_005f2.setJspContext(_jspx_page_context);
    _jspx_th_tg_005fviewpropertycheckbox_005f2.setPage("appconfig.drm_buydrm");
    // Third checkbox view, bound to drmBuyDRMProtectMpegDashStreaming. The stream map table
    // follows it.
    _jspx_th_tg_005fviewpropertycheckbox_005f2.setObj("drmBuyDRMProtectMpegDashStreaming");
    _jspx_th_tg_005fviewpropertycheckbox_005f2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fviewpropertycheckbox_005f2);
    return false;
  }

  private boolean _jspx_meth_tg_005fviewbuydrmstreammap_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmstable.viewbuydrmstreammap_tag _jspx_th_tg_005fviewbuydrmstreammap_005f0 = new org.apache.jsp.tag.web.wmstable.viewbuydrmstreammap_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_tg_005fviewbuydrmstreammap_005f0);
    _jspx_th_tg_005fviewbuydrmstreammap_005f0.setJspContext(_jspx_page_context);
    // The stream map table gets only the bundle page name. It closes the main-content column
    // before the help rail is written.
    _jspx_th_tg_005fviewbuydrmstreammap_005f0.setPage("appconfig.drm_buydrm");
    _jspx_th_tg_005fviewbuydrmstreammap_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_tg_005fviewbuydrmstreammap_005f0);
    return false;
  }
}
