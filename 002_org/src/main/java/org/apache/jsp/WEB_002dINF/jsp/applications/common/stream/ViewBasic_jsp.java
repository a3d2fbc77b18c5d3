/*
 * Renders an HTML page for one stream of an application. It stores a URL query string in the page
 * variable queryParam, sets the page title, and writes a main column that repeats the stream name
 * under several status headings with their action buttons. A locale-specific help fragment is then
 * included in a right rail. _jspService drives the whole request and calls the helper methods in a
 * fixed order; a helper returns true only when its tag asks to skip the rest of the page, and the
 * service method then returns at once. The c:set helper must run before the edit-button helper,
 * because the button's onClick expression reads queryParam. The pool of set-tag handlers is shared
 * by all requests; it is created in _jspInit and released in _jspDestroy.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.stream;

import com.lanteza.util.TaglibUtils;

import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;

public final class ViewBasic_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only the evaluations
   * inside the c:set body pass this mapper; every other evaluation here passes null, so the
   * function can be called only from that body.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 =
          ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});

  /**
   * JSP factory that hands out and takes back the PageContext for each request, and supplies the
   * application's expression factory at init.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the page and tag files this page depends on, filled once when the class loads.
   * getDependants returns this same list object, not a copy.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The initial capacity of 6 matches the six paths added below.
    _jspx_dependants = new java.util.ArrayList(6);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
  }

  /**
   * Pool of handlers for c:set tags with a var attribute and no body attribute. Handlers are taken
   * with get and returned with reuse in _jspx_meth_c_005fset_005f0, so instances are recycled
   * across requests.
   */
  private org.apache.jasper.runtime.TagHandlerPool _002fc_005fset_005fvar_005fnobody;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet-context attribute keyed by the AnnotationProcessor class name, and so null
   * if no such attribute is present. It is handed to AnnotationHelper around each simple tag's
   * lifetime.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served, so the pool and the annotation processor are ready by
   * the time _jspService or the helpers use them.
   */
  public void _jspInit() {
    _002fc_005fset_005fvar_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases every pooled set-tag handler; the pool must not be used after this.
   */
  public void _jspDestroy() {
    _002fc_005fset_005fvar_005fnobody.release();
  }

  /**
   * Writes the page in document order: leading markup, the c:set, the page title, the right-rail
   * toggle, the main column with the edit button, and then the help include. Each early return
   * after a helper still passes through the finally block, so the page context is always released.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      // The content type is set before getPageContext, because that call obtains the response
      // writer.
      response.setContentType("text/html");
      // Arguments: no error page URL, a session is required, an 8192-byte output buffer, and
      // auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Must come before the edit-button helper, which reads the queryParam variable set here.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_wmsform_005fsetpagetitle_005f0(_jspx_page_context))
        return;
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_wmsform_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      out.write("\n\t<p><a href=\"javascript:loadApplication('");
      // appName and appType are placed inside single-quoted JavaScript string arguments of an
      // href, so they pass through escapeJs before being written.
      out.write(TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)));
      out.write("', '");
      out.write(TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)_jspx_page_context, null, false)));
      out.write("', 'incomingstreams')\"><i class=\"fa fa-arrow-left\"></i> Return to Incoming Streams Page</a></p>\n\t<p class=\"text-danger\"><strong>Not Connected (clicked from Stream Files section of previous page, not Active Streams section)</strong></p>\n\t<button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-video-camera\"></i> Connect</button>\n    ");
      // Renders the edit button, whose onClick uses appType and the queryParam set earlier.
      if (_jspx_meth_wmsform_005fbuttonedit_005f0(_jspx_page_context))
        return;
      out.write("\n    <span class=\"pull-right\"><button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-trash-o-o\"></i> Delete Stream</button></span>\n    <h5>Stream Name</h5>\n\t<div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n                ");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${streamName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\n            </div>\n        </div>\n    </div>\n    <h5>Stream URI</h5>\n    <div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n\t\t\t\tudp://192.168.1.100:10000\n            </div>\n        </div>\n    </div>\n    <h5>Stream Options</h5>\n    <label class=\"checkbox\">\n      <input type=\"checkbox\" disabled=\"disabled\" value=\"true\"> Connect to stream when server starts\n    </label>\n    <h5 class=\"indent1\">Start up Connection Instance</h5>\n    <div class=\"form-group\">\n\t\t<div class=\"controls\">\n            <div class=\"value\">    \t\n            \t<span class=\"indent1\">Default Instance (_definst_)</span>\n            </div>\n        </div>\n\t</div>\n    <p class=\"text-muted\"><small>Developer note: If we can't detect type from the URI, then add a field for \"Stream Type\" above \"Stream URI\"</small></p> \n    <hr />\n    <p class=\"text-danger\"><strong>Active - Pulled</strong></p>\n    <div class=\"btn-group\">\n      <a class=\"btn btn-default\" href=\"#\"><i class=\"fa fa-play-circle-o\"></i> Record...</a>\n      <a class=\"btn dropdown-toggle\" data-toggle=\"dropdown\" href=\"#\"><span class=\"caret\"></span></a>\n");
      out.write("      <ul class=\"dropdown-menu\">\n        <li><a href=\"#\"><i class=\"fa fa-hdd-o\"></i> Record and Segment by Size...</a></li>\n        <li><a href=\"#\"><i class=\"fa fa-clock-o\"></i> Record and Segment by Duration...</a></li>\n        <li><a href=\"#\"><i class=\"fa fa-calendar\"></i> Record and Segment by Schedule...</a></li>\n      </ul>\n   \t</div>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-remove\"></i> Disconnect</button>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-refresh\"></i> Reset</button>\n    <h5>Stream Name</h5>\n\t<div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n                ");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${streamName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\n            </div>\n        </div>\n    </div>\n    <h5>Stream URI</h5>\n    <div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n\t\t\t\tudp://192.168.1.100:10000\n            </div>\n        </div>\n    </div>\n    <h5>Stream Options</h5>\n    <label class=\"checkbox\">\n      <input type=\"checkbox\" disabled=\"disabled\" value=\"true\"> Connect to stream when server starts\n    </label>\n    <h5 class=\"indent1\">Start up Connection Instance</h5>\n    <div class=\"form-group\">\n\t\t<div class=\"controls\">\n            <div class=\"value\">    \t\n            \t<span class=\"indent1\">Default Instance (_definst_)</span>\n            </div>\n        </div>\n\t</div>\n    <p class=\"text-muted\"><small>Developer note: If we can't detect type from the URI, then add a field for \"Stream Type\" above \"Stream URI\"</small></p> \n    <hr />\n    <p class=\"text-danger\"><strong>Active - Pulled - Recording</strong></p>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-stop\"></i> Stop Recording</button>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-share-square-o\"></i> Split Recording</button>\n");
      out.write("    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-remove\"></i> Disconnect</button>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-refresh\"></i> Reset</button>\n    <h5>Stream Name</h5>\n\t<div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n                ");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${streamName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\n            </div>\n        </div>\n    </div>\n    <h5>Stream URI</h5>\n    <div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n\t\t\t\tudp://192.168.1.100:10000\n            </div>\n        </div>\n    </div>\n    <h5>Stream Options</h5>\n    <label class=\"checkbox\">\n      <input type=\"checkbox\" disabled=\"disabled\" value=\"true\"> Connect to stream when server starts\n    </label>\n    <h5 class=\"indent1\">Start up Connection Instance</h5>\n    <div class=\"form-group\">\n\t\t<div class=\"controls\">\n            <div class=\"value\">    \t\n            \t<span class=\"indent1\">Default Instance (_definst_)</span>\n            </div>\n        </div>\n\t</div>\n    <p class=\"text-muted\"><small>Developer note: If we can't detect type from the URI, then add a field for \"Stream Type\" above \"Stream URI\"</small></p> \n    <hr />\n    <p class=\"text-danger\"><strong>Active - Pushed</strong></p>\n    <div class=\"btn-group\">\n      <a class=\"btn btn-default\" href=\"#\"><i class=\"fa fa-play-circle\"></i> Record...</a>\n      <a class=\"btn dropdown-toggle\" data-toggle=\"dropdown\" href=\"#\"><span class=\"caret\"></span></a>\n");
      out.write("      <ul class=\"dropdown-menu\">\n        <li><a href=\"#\"><i class=\"fa fa-hdd-o\"></i> Record and Segment by Size...</a></li>\n        <li><a href=\"#\"><i class=\"fa fa-clock-o\"></i> Record and Segment by Duration...</a></li>\n        <li><a href=\"#\"><i class=\"fa fa-calendar\"></i> Record and Segment by Schedule...</a></li>\n      </ul>\n   \t</div>\n    <h5>Stream Name</h5>\n\t<div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n                ");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${streamName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\n            </div>\n        </div>\n    </div>\n    <hr />\n    <p class=\"text-danger\"><strong>Active - Pushed - Recording</strong></p>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-stop\"></i> Stop Recording</button>\n    <button class=\"btn btn-default\" type=\"button\"><i class=\"fa fa-share-square-o\"></i> Split Recording</button>\n    <h5>Stream Name</h5>\n\t<div class=\"form-group\">\n        <div class=\"controls\">\n            <div class=\"value\">\n                ");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${streamName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
      out.write("\n            </div>\n        </div>\n    </div>\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // Builds the help page name from formData.currentLocale; for example, if it evaluates to en,
      // HelpBasic_en.jsp is included. The final true flushes the buffered output before the
      // include runs.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, (PageContext)_jspx_page_context, null, false), out, true);
      out.write("\n</div>\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException only ends the page quietly. Any other throwable first discards
      // unflushed buffered output and is then passed to the page context's exception handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns and exceptions, so each page context taken
      // from the factory goes back to it.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Captures the body text, a query string of URL-encoded appName, vhost and streamName joined as
   * appName=...&vhost=...&streamName=..., into the page variable queryParam. For example, with
   * appName live, vhost vh and streamName cam1, if urlEncode leaves these unchanged the body holds
   * appName=live&vhost=vh&streamName=cam1 between a leading newline-tab and a trailing newline. It
   * returns true only if doEndTag returns SKIP_PAGE.
   */
  private boolean _jspx_meth_c_005fset_005f0(final javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:set
    final org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _002fc_005fset_005fvar_005fnobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    // The page context and parent must be set before doStartTag. A null parent marks this as a
    // top-level tag.
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(null);
    _jspx_th_c_005fset_005f0.setVar("queryParam");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    // If the start tag returns neither SKIP_BODY nor EVAL_BODY_INCLUDE, pushBody swaps out for a
    // BodyContent and hands it to the tag. The body text is then captured for the tag instead of
    // reaching the response.
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        out.write("\n\tappName=");
        out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        out.write("&vhost=");
        out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        out.write("&streamName=");
        out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(streamName)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
        out.write('\n');
        // The body is written again only while doAfterBody returns EVAL_BODY_AGAIN; any other
        // value ends the loop.
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // popBody is called under the same condition as pushBody, which restores the page's writer
      // so that later output goes to the response.
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    // The handler goes back to the pool on both the skip-page and normal paths, before the method
    // returns.
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _002fc_005fset_005fvar_005fnobody.reuse(_jspx_th_c_005fset_005f0);
      return true;
    }
    _002fc_005fset_005fvar_005fnobody.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  /**
   * Creates a fresh setpagetitle_tag for each call. It runs postConstruct, sets the JSP context
   * before the attributes, calls doTag and then preDestroy. It always returns false. If doTag
   * throws, preDestroy is not reached and the throwable propagates to the catch in _jspService.
   */
  private boolean _jspx_meth_wmsform_005fsetpagetitle_005f0(final javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:setpagetitle
    final setpagetitle_tag _jspx_th_wmsform_005fsetpagetitle_005f0 = new setpagetitle_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fsetpagetitle_005f0);
    _jspx_th_wmsform_005fsetpagetitle_005f0.setJspContext(_jspx_page_context);
    // The page key is a fixed string, while the app name is evaluated from appName at request
    // time.
    _jspx_th_wmsform_005fsetpagetitle_005f0.setPage("appconfig.drm_buydrm");
    _jspx_th_wmsform_005fsetpagetitle_005f0.setAppName((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_wmsform_005fsetpagetitle_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fsetpagetitle_005f0);
    return false;
  }

  /**
   * Same lifecycle as the page-title helper, with no attributes. The tag writes through the
   * current JSP context, and the method always returns false.
   */
  private boolean _jspx_meth_wmsform_005frightrailhideshow_005f0(final javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:rightrailhideshow
    final rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  /**
   * Same lifecycle as the page-title helper. The single onClick attribute depends on queryParam
   * already being set by _jspx_meth_c_005fset_005f0, and the method always returns false.
   */
  private boolean _jspx_meth_wmsform_005fbuttonedit_005f0(final javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonedit
    final buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // Both expressions are substituted into one string. For example, appType live yields
    // javascript:loadAjaxMainContent('applications/live/streams_stream/edit.htm','...'), with the
    // current queryParam value as the second argument.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('applications/${appType}/streams_stream/edit.htm','${queryParam}')", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }
}
