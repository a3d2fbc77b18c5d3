/*
 * Renders a read-only HTML page of one application's DRM protection settings. It shows a back
 * link, a page title, an edit button that only admins see, two groups of checkbox and property
 * views, a section shown only for VOD applications, a stream-map table and a help panel chosen by
 * locale. _jspService writes the static markup and calls one private helper per tag, in page
 * order. Each helper returns true when its tag asks to skip the rest of the page, and the caller
 * then returns at once. The queryParam page variable is set first because the edit button's click
 * handler reads it.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.drm_005fverimatrix;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

/**
 * Servlet for the page; the pooled handler fields must be filled by _jspInit before any request
 * reaches _jspService.
 */
public final class ViewBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Any evaluation whose
   * expression calls that function must receive this mapper, which is why only those evaluations
   * pass it and the rest pass null.
   */
  private static ProtectedFunctionMapper urlEncodeMapper;
  static {
    urlEncodeMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class} );
  }

  /**
   * One factory shared by all instances; it hands out and takes back the per-request page contexts
   * and supplies the application context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and tag files this page depends on; filled once in the static block
   * below.
   */
  private static java.util.List<String> _jspx_dependants;

  static {
    // The initial capacity of twelve matches the twelve paths added below.
    _jspx_dependants = new java.util.ArrayList<String>(12);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/viewverimatrixstreammap.tag");
  }

  /**
   * Handler pools for c:set, sec:authorize and c:if, one per kind of pooled tag. Helpers borrow a
   * handler with get and hand it back with reuse on every path that finishes normally.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_sec_authorize_access;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_if_test;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Taken from a servlet context attribute and possibly null. It is passed to AnnotationHelper
   * before and after each simple tag runs.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the same static list built above, not a copy.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Builds the three pools from the servlet config and looks up the expression factory and
   * annotation processor. This must run before _jspService, which reads all of these fields.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_sec_authorize_access = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_if_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases the handlers held by the three pools. Any request served after this call would find
   * released pools.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
    _jspx_tagPool_sec_authorize_access.release();
    _jspx_tagPool_c_if_test.release();
  }

  /**
   * Writes the page in a fixed order. After each helper the method stops writing if that helper
   * reports that the page should be skipped. Every exit, including those early returns, passes
   * through the finally block, which gives the page context back.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments are: no error page URL, a session is needed, an 8192-character buffer, and
      // autoflush on. The buffer is what lets the catch block below throw away partly written
      // output.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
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
      // Must run before the sec:authorize block, because the edit button's onClick reads
      // queryParam, which this call stores.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_wmsform_setPageTitle_0(_jspx_page_context))
        return;
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_wmsform_rightRailHideShow_0(_jspx_page_context))
        return;
      // The back link calls loadApplication with the application name, the application type and
      // the fixed section name 'drm'.
      out.write("\n\t<p><a onclick=\"javascript:loadApplication('");
      // The names sit inside a quoted JavaScript string within an HTML attribute, so every
      // character other than an ASCII letter or digit is written as a JavaScript unicode escape.
      out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)) );
      out.write("', '");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)) );
      out.write("', 'drm')\"><i class=\"fa fa-arrow-left\"></i> Return to DRM Main</a></p>\n\t<p>");
      if (_jspx_meth_wmsform_getLocaleString_0(_jspx_page_context))
        return;
      out.write("</p>\n\t");
      // Writes the edit button only when the current user passes the admin role check; otherwise
      // nothing is written here.
      if (_jspx_meth_sec_authorize_0(_jspx_page_context))
        return;
      out.write("\n    \n\t<label class=\"control-label\">");
      if (_jspx_meth_wmsform_getLocaleString_1(_jspx_page_context))
        return;
      out.write("</label>\n\t");
      if (_jspx_meth_wmsform_viewPropertyCheckbox_0(_jspx_page_context))
        return;
      out.write("\n\t<div class=\"indent1\">\n\t\t");
      if (_jspx_meth_wmsform_viewProperty_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      if (_jspx_meth_wmsform_viewProperty_1(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      // Adds the per-session keys option only when appType equals 'vod'.
      if (_jspx_meth_c_if_0(_jspx_page_context))
        return;
      out.write("\n\t</div>\n\t<label>");
      if (_jspx_meth_wmsform_getLocaleString_3(_jspx_page_context))
        return;
      out.write("</label>\n\t");
      if (_jspx_meth_wmsform_viewPropertyCheckbox_2(_jspx_page_context))
        return;
      out.write("\n\t<div class=\"indent1\">\n\t\t");
      if (_jspx_meth_wmsform_viewProperty_2(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      if (_jspx_meth_wmsform_viewProperty_3(_jspx_page_context))
        return;
      out.write("\n\t</div>\n\t");
      // Writes the stream-map table for the same settings page after both protection groups.
      if (_jspx_meth_wmstable_viewVerimatrixStreamMap_0(_jspx_page_context))
        return;
      out.write("\n\n</div>\n\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // Builds the included path from the locale, so formData.currentLocale "en" gives
      // "HelpBasic_en.jsp", resolved relative to this page. The final true flushes the output
      // written so far before the included page runs.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String)PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, (PageContext)_jspx_page_context, null, false), out, true);
      out.write("\n</div>\n");
    } catch (Throwable t) {
      // A SkipPageException means a tag chose to end the page, so it is not treated as an error.
      // Its output is kept and only the page context is released.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // clearBuffer is only attempted on a buffered writer, because an unbuffered one has
        // nothing to discard. Its IOException is ignored, so the original Throwable still reaches
        // handlePageException.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        // The page context is null only if getPageContext itself failed. In that case the
        // Throwable is neither reported nor rethrown from here.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit path, including the early returns after a helper reports a page skip.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Stores the text "appName=<encoded appName>&vhost=<encoded vhost>", with the body's surrounding
   * newline and tab, as the page variable queryParam. For appName "a" and vhost "b" the body text
   * is "appName=a&vhost=b". Returns true only when the tag's end asks to skip the page.
   */
  private boolean _jspx_meth_c_set_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("queryParam");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    // SKIP_BODY leaves queryParam to whatever the tag does without a body. EVAL_BODY_INCLUDE
    // writes straight to out. Any other result buffers the body so the tag can read it as the
    // value.
    if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // pushBody points out at a new BodyContent until the matching popBody below. The two calls
        // must stay paired, or later page output would land in this buffer.
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      do {
        out.write("\n\tappName=");
        // Both values pass through urlEncode so they can be joined into a query string. That
        // requires the mapper argument here.
        out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeMapper, false) );
        out.write("&vhost=");
        out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeMapper, false) );
        out.write('\n');
        // The body is written again only while doAfterBody returns EVAL_BODY_AGAIN. Any other
        // result leaves the loop after one pass.
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // The handler goes back to the pool on both the skip path and the normal path.
    if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Runs the simple-tag sequence: create a new instance, postConstruct, set the context and
   * attributes, doTag, then preDestroy. The return value is always false, because a simple tag
   * ends the page by throwing SkipPageException, which travels up to the catch in _jspService. The
   * other wmsform and wmstable helpers follow this same shape.
   */
  private boolean _jspx_meth_wmsform_setPageTitle_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:setPageTitle
    org.apache.jsp.tag.web.wmsform.setpagetitle_tag _jspx_th_wmsform_setPageTitle_0 = new org.apache.jsp.tag.web.wmsform.setpagetitle_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_setPageTitle_0);
    _jspx_th_wmsform_setPageTitle_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_setPageTitle_0.setPage("appconfig.drm_verimatrix");
    // The title tag receives the evaluated appName as a String. An unset appName is coerced by EL
    // to an empty string.
    _jspx_th_wmsform_setPageTitle_0.setAppName((String)PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_wmsform_setPageTitle_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_setPageTitle_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_rightRailHideShow_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:rightRailHideShow
    org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag _jspx_th_wmsform_rightRailHideShow_0 = new org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_rightRailHideShow_0);
    _jspx_th_wmsform_rightRailHideShow_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_rightRailHideShow_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_rightRailHideShow_0);
    return false;
  }

  /**
   * Writes the localized text for key "header" of the appconfig.drm_verimatrix page as the intro
   * paragraph.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getLocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0);
    _jspx_th_wmsform_getLocaleString_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_0.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_getLocaleString_0.setObj("header");
    _jspx_th_wmsform_getLocaleString_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_0);
    return false;
  }

  /**
   * Borrows a pooled authorize handler and sets its access expression to hasAnyRole('admin'). A
   * result other than SKIP_BODY means the check passed, and only then is the paragraph with the
   * edit button written. Returns true if the nested button or the tag's end asks to skip the page.
   */
  private boolean _jspx_meth_sec_authorize_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  sec:authorize
    org.springframework.security.taglibs.authz.JspAuthorizeTag _jspx_th_sec_authorize_0 = (org.springframework.security.taglibs.authz.JspAuthorizeTag) _jspx_tagPool_sec_authorize_access.get(org.springframework.security.taglibs.authz.JspAuthorizeTag.class);
    _jspx_th_sec_authorize_0.setPageContext(_jspx_page_context);
    _jspx_th_sec_authorize_0.setParent(null);
    _jspx_th_sec_authorize_0.setAccess("hasAnyRole('admin')");
    int _jspx_eval_sec_authorize_0 = _jspx_th_sec_authorize_0.doStartTag();
    if (_jspx_eval_sec_authorize_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      out.write("\n\t\t<p>");
      if (_jspx_meth_wmsform_buttonEdit_0(_jspx_th_sec_authorize_0, _jspx_page_context))
        return true;
      out.write("</p>\n\t");
    }
    if (_jspx_th_sec_authorize_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
      return true;
    }
    _jspx_tagPool_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
    return false;
  }

  /**
   * The button's parent is the authorize tag, so it is nested inside that check. For appType
   * "live", the onClick becomes
   * "javascript:loadAjaxMainContent('applications/live/drm_verimatrix/edit.htm','<queryParam>')",
   * where <queryParam> is the text stored by the c:set helper. The mapper is passed because the
   * expression calls urlEncode on appType.
   */
  private boolean _jspx_meth_wmsform_buttonEdit_0(javax.servlet.jsp.tagext.JspTag _jspx_th_sec_authorize_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonEdit
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_0 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonEdit_0);
    _jspx_th_wmsform_buttonEdit_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_0.setParent(_jspx_th_sec_authorize_0);
    _jspx_th_wmsform_buttonEdit_0.setOnClick((String)PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('applications/${wmsutil:urlEncode(appType)}/drm_verimatrix/edit.htm','${queryParam}')", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeMapper, false));
    _jspx_th_wmsform_buttonEdit_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonEdit_0);
    return false;
  }

  /**
   * Label text for the first protection group, taken from key "hlsProtection".
   */
  private boolean _jspx_meth_wmsform_getLocaleString_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getLocaleString_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1);
    _jspx_th_wmsform_getLocaleString_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_1.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_getLocaleString_1.setObj("hlsProtection");
    _jspx_th_wmsform_getLocaleString_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_1);
    return false;
  }

  /**
   * Shows the checkbox state of drmVerimatrixProtectCupertinoStreaming, which heads the first
   * indented group.
   */
  private boolean _jspx_meth_wmsform_viewPropertyCheckbox_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewPropertyCheckbox
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_wmsform_viewPropertyCheckbox_0 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_0);
    _jspx_th_wmsform_viewPropertyCheckbox_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewPropertyCheckbox_0.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewPropertyCheckbox_0.setObj("drmVerimatrixProtectCupertinoStreaming");
    _jspx_th_wmsform_viewPropertyCheckbox_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_0);
    return false;
  }

  /**
   * Shows the key server IP address of the first group. The showEmptyString text is the
   * placeholder handed to the tag for an empty value; the port helper below passes the same text.
   */
  private boolean _jspx_meth_wmsform_viewProperty_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewProperty
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewProperty_0 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_0);
    _jspx_th_wmsform_viewProperty_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewProperty_0.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewProperty_0.setObj("drmVerimatrixCupertinoKeyServerIpAddress");
    _jspx_th_wmsform_viewProperty_0.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewProperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_0);
    return false;
  }

  /**
   * Shows the key server port of the first group, directly after the IP address inside the same
   * indented block.
   */
  private boolean _jspx_meth_wmsform_viewProperty_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewProperty
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewProperty_1 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_1);
    _jspx_th_wmsform_viewProperty_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewProperty_1.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewProperty_1.setObj("drmVerimatrixCupertinoKeyServerPort");
    _jspx_th_wmsform_viewProperty_1.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewProperty_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_1);
    return false;
  }

  /**
   * Borrows a pooled c:if handler. For appType "vod" the test is true, and the label and checkbox
   * are written once straight to out, with no pushBody. For "live", or an unset appType, the test
   * is false and nothing is written. Returns true only when a nested helper or the tag's end asks
   * to skip the page.
   */
  private boolean _jspx_meth_c_if_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    // EL compares appType to 'vod' as strings, and the result is cast to Boolean for setTest.
    _jspx_th_c_if_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${appType == 'vod' }", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    if (_jspx_eval_c_if_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t<label class=\"control-label\">");
        if (_jspx_meth_wmsform_getLocaleString_2(_jspx_th_c_if_0, _jspx_page_context))
          return true;
        out.write("</label>\n\t\t\t");
        if (_jspx_meth_wmsform_viewPropertyCheckbox_1(_jspx_th_c_if_0, _jspx_page_context))
          return true;
        out.write('\n');
        out.write('	');
        out.write('	');
        // The loop repeats only if doAfterBody returns EVAL_BODY_AGAIN. Any other result leaves
        // after one pass.
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
      return true;
    }
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
    return false;
  }

  /**
   * Its parent is the c:if tag, so the label is written only inside that condition. The text comes
   * from key "vodSessionOptions".
   */
  private boolean _jspx_meth_wmsform_getLocaleString_2(javax.servlet.jsp.tagext.JspTag _jspx_th_c_if_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getLocaleString_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_2);
    _jspx_th_wmsform_getLocaleString_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_2.setParent(_jspx_th_c_if_0);
    _jspx_th_wmsform_getLocaleString_2.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_getLocaleString_2.setObj("vodSessionOptions");
    _jspx_th_wmsform_getLocaleString_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_2);
    return false;
  }

  /**
   * Also nested under c:if; shows drmVerimatrixCupertinoVODPerSessionKeys, the per-session keys
   * option for VOD applications.
   */
  private boolean _jspx_meth_wmsform_viewPropertyCheckbox_1(javax.servlet.jsp.tagext.JspTag _jspx_th_c_if_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewPropertyCheckbox
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_wmsform_viewPropertyCheckbox_1 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_1);
    _jspx_th_wmsform_viewPropertyCheckbox_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewPropertyCheckbox_1.setParent(_jspx_th_c_if_0);
    _jspx_th_wmsform_viewPropertyCheckbox_1.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewPropertyCheckbox_1.setObj("drmVerimatrixCupertinoVODPerSessionKeys");
    _jspx_th_wmsform_viewPropertyCheckbox_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_1);
    return false;
  }

  /**
   * Label text for the second protection group, taken from key "smoothProtection".
   */
  private boolean _jspx_meth_wmsform_getLocaleString_3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getLocaleString
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getLocaleString_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_3);
    _jspx_th_wmsform_getLocaleString_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getLocaleString_3.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_getLocaleString_3.setObj("smoothProtection");
    _jspx_th_wmsform_getLocaleString_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getLocaleString_3);
    return false;
  }

  /**
   * Shows the checkbox state of drmVerimatrixProtectSmoothStreaming, which heads the second
   * indented group.
   */
  private boolean _jspx_meth_wmsform_viewPropertyCheckbox_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewPropertyCheckbox
    org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag _jspx_th_wmsform_viewPropertyCheckbox_2 = new org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_2);
    _jspx_th_wmsform_viewPropertyCheckbox_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewPropertyCheckbox_2.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewPropertyCheckbox_2.setObj("drmVerimatrixProtectSmoothStreaming");
    _jspx_th_wmsform_viewPropertyCheckbox_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewPropertyCheckbox_2);
    return false;
  }

  /**
   * Shows the second group's key server IP address, with the same placeholder text as the first
   * group.
   */
  private boolean _jspx_meth_wmsform_viewProperty_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewProperty
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewProperty_2 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_2);
    _jspx_th_wmsform_viewProperty_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewProperty_2.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewProperty_2.setObj("drmVerimatrixSmoothKeyServerIpAddress");
    _jspx_th_wmsform_viewProperty_2.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewProperty_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_2);
    return false;
  }

  /**
   * Shows the second group's key server port; the indented block closes after this.
   */
  private boolean _jspx_meth_wmsform_viewProperty_3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewProperty
    org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewProperty_3 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_3);
    _jspx_th_wmsform_viewProperty_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_viewProperty_3.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmsform_viewProperty_3.setObj("drmVerimatrixSmoothKeyServerPort");
    _jspx_th_wmsform_viewProperty_3.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewProperty_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewProperty_3);
    return false;
  }

  /**
   * Writes the stream-map table for the appconfig.drm_verimatrix page. It is set up the same way
   * as the other simple tags, with no attributes beyond the page key.
   */
  private boolean _jspx_meth_wmstable_viewVerimatrixStreamMap_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmstable:viewVerimatrixStreamMap
    org.apache.jsp.tag.web.wmstable.viewverimatrixstreammap_tag _jspx_th_wmstable_viewVerimatrixStreamMap_0 = new org.apache.jsp.tag.web.wmstable.viewverimatrixstreammap_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_viewVerimatrixStreamMap_0);
    _jspx_th_wmstable_viewVerimatrixStreamMap_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_viewVerimatrixStreamMap_0.setPage("appconfig.drm_verimatrix");
    _jspx_th_wmstable_viewVerimatrixStreamMap_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_viewVerimatrixStreamMap_0);
    return false;
  }
}
