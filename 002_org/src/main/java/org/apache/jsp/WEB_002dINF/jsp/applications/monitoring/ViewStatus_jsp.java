/*
 * Renders one application's monitoring view as HTML plus an embedded browser script, built from EL
 * variables such as appName, vhost, statsEnabled, error, app and series. _jspService writes the
 * title, the notice area and the action buttons through custom tag helpers, then hands off to a
 * choose block. That block shows a disabled notice, an error notice, or the live dashboard, in
 * that priority. Each helper returns true only when a tag asks to skip the rest of the page, and
 * every caller then returns at once. Tag handler pools are created in _jspInit, borrowed and
 * returned during each request, and released in _jspDestroy, so _jspInit must run before any
 * request.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.monitoring;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspTag;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.ProtectedFunctionMapper;

/**
 * Servlet for the page. Per-request state lives only in locals and the PageContext; the fields
 * hold function mappings, tag pools and factories shared by all requests, so request data must
 * never be stored in them.
 */
public final class ViewStatus_jsp extends HttpJspBase implements
		JspSourceDependent {

	/**
	 * Binds the EL function wmsutil:escapeHtml to the static TaglibUtils.escapeHtml(String).
	 * Expressions that call it pass this mapper to proprietaryEvaluate so the prefix resolves;
	 * expressions without functions pass null instead.
	 */
	private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper
			.getMapForFunction(
					"wmsutil:escapeHtml",
					com.lanteza.util.TaglibUtils.class,
					"escapeHtml",
					new Class[] { java.lang.String.class });
	/**
	 * Same kind of binding for wmsutil:urlEncode; it is used only for the vhost and appName query
	 * parameters of the polling URL in the otherwise branch.
	 */
	private static ProtectedFunctionMapper _jspx_fnmap_1 = ProtectedFunctionMapper
			.getMapForFunction(
					"wmsutil:urlEncode",
					com.lanteza.util.TaglibUtils.class,
					"urlEncode",
					new Class[] { java.lang.String.class });
	/**
	 * Shared factory that hands out and takes back the PageContext for each request, and supplies
	 * the EL expression factory once in _jspInit.
	 */
	private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory
			.getDefaultFactory();

	/**
	 * Page and tag sources this page includes, returned by getDependants so the container can
	 * track them. The initial capacity of 17 equals the number of entries added below.
	 */
	private static java.util.List dependants;

	static {
		dependants = new java.util.ArrayList(17);
		dependants.add("/WEB-INF/jsp/taglibs.jsp");
		dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
		dependants.add("/WEB-INF/tags/re/mark.tag");
		dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
		dependants.add("/WEB-INF/tags/wmsform/pageerror.tag");
		dependants.add("/WEB-INF/tags/wmsform/pagewarning.tag");
		dependants.add("/WEB-INF/tags/wmsform/pageinformation.tag");
		dependants.add("/WEB-INF/tags/wmsform/applicationbuttons.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttontest.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttoncopy.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttonrestart.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttondelete.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/copyapplication.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/restartapplication.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/deleteapplication.tag");
	}

	/**
	 * One pool per classic JSTL tag kind (choose, when with test, otherwise, if with test).
	 * Handlers are borrowed with get and handed back with reuse, so instances are recycled across
	 * requests. The wmsform simple tags are not pooled and are created anew on each call.
	 */
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_wc_choose;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_wc_when_test;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_wc_otherwise;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_wc_if_test;
	private javax.el.ExpressionFactory _el_expressionfactory;
	/**
	 * Read from a servlet context attribute in _jspInit and passed to AnnotationHelper around each
	 * simple tag's doTag.
	 */
	private org.apache.AnnotationProcessor _jsp_annotationprocessor;

	/**
	 * Returns the static list itself rather than a copy, so every caller sees the same 17 entries.
	 */
	public Object getDependants() {
		return dependants;
	}

	/**
	 * Runs once before requests are served. It creates the four pools from the servlet config and
	 * caches the annotation processor; the service path dereferences the pools without null
	 * checks.
	 */
	public void _jspInit() {
		_jspx_tagPool_wc_choose = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_wc_when_test = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_wc_otherwise = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_wc_if_test = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_el_expressionfactory = _jspxFactory.getJspApplicationContext(
				getServletConfig().getServletContext())
				.getExpressionFactory();
		_jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig()
				.getServletContext().getAttribute(
						org.apache.AnnotationProcessor.class.getName());
	}

	/**
	 * Releases each pool's cached handlers when the servlet is taken out of service. The pools
	 * must not be borrowed from after this.
	 */
	public void _jspDestroy() {
		_jspx_tagPool_wc_choose.release();
		_jspx_tagPool_wc_when_test.release();
		_jspx_tagPool_wc_otherwise.release();
		_jspx_tagPool_wc_if_test.release();
	}

	/**
	 * Per-request entry point. Output is written in document order, so the sequence of writes and
	 * helper calls here is exactly the sequence of the HTML sent.
	 */
	public void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException,
			ServletException {

		// Declared outside the try so the catch and finally blocks can reach them; they stay null
		// if getPageContext fails.
		javax.servlet.jsp.PageContext pageContext = null;
		javax.servlet.jsp.JspWriter out = null;
		javax.servlet.jsp.JspWriter _jspx_out = null;
		javax.servlet.jsp.PageContext _jspx_page_context = null;

		try {
			// The content type is set before the PageContext and its writer exist, so it is in
			// place before any output.
			response.setContentType("text/html");
			// Arguments: no error page URL, a session required, an 8192 buffer, and auto-flush on.
			// Because output is buffered, a failure before the buffer fills can still be discarded
			// in the catch block.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					null, true, 8192, true);
			_jspx_page_context = pageContext;
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			// Kept separately so the catch block has the writer to clear.
			_jspx_out = out;

			out.write("\n\n\n\n\n\n\n\n");
			out.write("\r\n\r\n\r\n\r\n\r\n");

  // The title tag runs before any markup is written. If the helper returns true, the return here
  // skips all later output and goes straight to the finally block.
  if(_jspx_meth_wc_setpagetitle_0(_jspx_page_context))
    return;
  // The stylesheet link and the opening row are written first, so the error, warning and
  // information tags write inside that row in this order.
  out.write("\r\n\r\n<link href=\"css/wowza-charts.css\" rel=\"stylesheet\">\r\n\r\n<div class=\"row hidden-sm\">\r\n\t<div class=\"row\">\r\n\t\t");
  if(_jspx_meth_wc_pageerror_0(_jspx_page_context))
    return;
  out.write("\r\n\t\t");
  if(_jspx_meth_wc_pagewarning_0(_jspx_page_context))
    return;
  out.write("\r\n\t\t");
  if(_jspx_meth_wc_pageinformation_0(_jspx_page_context))
    return;
  out.write("\r\n\t</div>\r\n\t<div class=\"col-md-5\">\r\n\t\t<happ>");
  // appName is passed through escapeHtml before it lands in the heading text; an unset appName
  // evaluates to an empty string.
  out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(appName)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0, false));
  out.write(" > Monitoring</happ>\r\n\t\t<br /><small class=\"text-muted\">");
  // Passes page "common" and obj "LocalBrowserTime" to the getlocalestring tag; its output lands
  // inside the small element.
  if(_jspx_meth_wc_getlocalestring_0(_jspx_page_context))
    return;
  out.write("</small>\r\n\t</div>\r\n\t");
  // Written after the col-md-5 column closes, so the buttons sit in the same row beside the title.
  if(_jspx_meth_wc_applicationbuttons_0(_jspx_page_context))
    return;
  out.write("\r\n</div>\r\n<div style=\"margin-top:-10px\">\r\n<hr>\r\n</div>\r\n");

// Chooses one of three bodies: the disabled notice, the error notice, or the live dashboard.
if(_jspx_meth_wc_choose_0(_jspx_page_context))
  return;
} catch (java.lang.Throwable t) {
// SkipPageException is how a tag stops a page normally, so it gets no error handling. Any other
// Throwable discards buffered output and goes to handlePageException.
if (!(t instanceof javax.servlet.jsp.SkipPageException)){
out = _jspx_out;
// A buffer size of 0 means an unbuffered writer with nothing to discard. An IOException from
// clearing is ignored so the original Throwable still reaches handlePageException.
if (out != null && out.getBufferSize() != 0)
try { out.clearBuffer(); } catch (java.io.IOException e) {}
// Skipped when the page context was never created.
if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
}
} finally {
// Runs on every exit path, including the early returns after a helper returns true, so the
// PageContext is handed back once per request.
_jspxFactory.releasePageContext(_jspx_page_context);
}
}

/**
 * Creates a fresh setpagetitle tag, sets page "appconfig.monitoring" and appName, and runs doTag
 * between the annotation lifecycle calls. It returns false; a SkipPageException from doTag
 * propagates instead of turning into true.
 */
private boolean _jspx_meth_wc_setpagetitle_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:setpagetitle
org.apache.jsp.tag.web.wmsform.setpagetitle_tag _jspx_th_wc_setpagetitle_0 = new org.apache.jsp.tag.web.wmsform.setpagetitle_tag();
// postConstruct runs before any setter and preDestroy after doTag, bracketing the handler's life;
// if doTag throws, preDestroy is not reached.
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_setpagetitle_0);
_jspx_th_wc_setpagetitle_0.setJspContext(_jspx_page_context);
// This page key matches the one given to both noData lookups later in the page.
_jspx_th_wc_setpagetitle_0.setPage("appconfig.monitoring");
// Evaluated as a String, so an unset appName reaches the tag as an empty string under EL coercion.
_jspx_th_wc_setpagetitle_0.setAppName((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
_jspx_th_wc_setpagetitle_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_setpagetitle_0);
return false;
}

/**
 * Takes no attributes: the tag works only from the page context it is given and writes at the
 * current position, first in the notice row.
 */
private boolean _jspx_meth_wc_pageerror_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:pageerror
org.apache.jsp.tag.web.wmsform.pageerror_tag _jspx_th_wc_pageerror_0 = new org.apache.jsp.tag.web.wmsform.pageerror_tag();
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_pageerror_0);
_jspx_th_wc_pageerror_0.setJspContext(_jspx_page_context);
_jspx_th_wc_pageerror_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_pageerror_0);
return false;
}

/**
 * Same shape as the error helper; its output follows the error tag's output in the notice row.
 */
private boolean _jspx_meth_wc_pagewarning_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:pagewarning
org.apache.jsp.tag.web.wmsform.pagewarning_tag _jspx_th_wc_pagewarning_0 = new org.apache.jsp.tag.web.wmsform.pagewarning_tag();
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_pagewarning_0);
_jspx_th_wc_pagewarning_0.setJspContext(_jspx_page_context);
_jspx_th_wc_pagewarning_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_pagewarning_0);
return false;
}

/**
 * Last of the three notice tags; its output closes out the notice row before the title column
 * starts.
 */
private boolean _jspx_meth_wc_pageinformation_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:pageinformation
org.apache.jsp.tag.web.wmsform.pageinformation_tag _jspx_th_wc_pageinformation_0 = new org.apache.jsp.tag.web.wmsform.pageinformation_tag();
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_pageinformation_0);
_jspx_th_wc_pageinformation_0.setJspContext(_jspx_page_context);
_jspx_th_wc_pageinformation_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_pageinformation_0);
return false;
}

/**
 * Called only from _jspService, while the writer is inside the subtitle's small element.
 */
private boolean _jspx_meth_wc_getlocalestring_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:getlocalestring
org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_0);
_jspx_th_wc_getlocalestring_0.setJspContext(_jspx_page_context);
_jspx_th_wc_getlocalestring_0.setPage("common");
_jspx_th_wc_getlocalestring_0.setObj("LocalBrowserTime");
_jspx_th_wc_getlocalestring_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_0);
return false;
}

/**
 * Passes page "monitoring" to the applicationbuttons tag; its output follows the title column.
 */
private boolean _jspx_meth_wc_applicationbuttons_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
_jspx_page_context.getOut();
//  wmsform:applicationbuttons
org.apache.jsp.tag.web.wmsform.applicationbuttons_tag _jspx_th_wc_applicationbuttons_0 = new org.apache.jsp.tag.web.wmsform.applicationbuttons_tag();
AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wc_applicationbuttons_0);
_jspx_th_wc_applicationbuttons_0.setJspContext(_jspx_page_context);
_jspx_th_wc_applicationbuttons_0.setPage("monitoring");
_jspx_th_wc_applicationbuttons_0.doTag();
AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wc_applicationbuttons_0);
return false;
}

/**
 * Borrows a ChooseTag and renders the three branches in order. JSTL choose lets only the first
 * when whose test is true, or else the otherwise, produce output, so the order when_0, when_1,
 * otherwise_0 sets the priority. The line breaks written between branches appear whatever branch
 * is chosen.
 */
private boolean _jspx_meth_wc_choose_0(PageContext _jspx_page_context)
throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
JspWriter out = _jspx_page_context.getOut();
//  c:choose
org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_wc_choose_0 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_tagPool_wc_choose
  .get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
  _jspx_th_wc_choose_0.setPageContext(_jspx_page_context);
  // A top-level tag, so it has no parent; the nested when and otherwise tags get this one as
  // parent, which is how they find the choose and learn whether a branch was already taken.
  _jspx_th_wc_choose_0.setParent(null);
  // The body is written only if doStartTag allows it. ChooseTag's doAfterBody does not return
  // EVAL_BODY_AGAIN, so the do-while makes a single pass.
  if (_jspx_th_wc_choose_0.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
          out
            .write('\r');
          out
            .write('\n');
          // True means a nested tag asked to skip the page; returning true at once carries that up
          // to _jspService.
          if (_jspx_meth_wc_when_0(_jspx_th_wc_choose_0,
              _jspx_page_context))
            return true;
          out
            .write('\r');
          out
            .write('\n');
          if (_jspx_meth_wc_when_1(_jspx_th_wc_choose_0,
              _jspx_page_context))
            return true;
          out
            .write('\r');
          out
            .write('\n');
          if (_jspx_meth_wc_otherwise_0(_jspx_th_wc_choose_0,
              _jspx_page_context))
            return true;
          out
            .write('\r');
          out
            .write('\n');
        int evalDoAfterBody = _jspx_th_wc_choose_0
            .doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // The handler goes back to its pool on both paths from here; SKIP_PAGE still yields true so
    // the caller stops.
    if (_jspx_th_wc_choose_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_choose.reuse(_jspx_th_wc_choose_0);
      return true;
    }
    _jspx_tagPool_wc_choose.reuse(_jspx_th_wc_choose_0);
    return false;
  }
  
  /**
   * First branch: the statistics-disabled notice. Under EL's null rule a missing statsEnabled
   * compares unequal to false, so this branch needs a value that equals false.
   */
  private boolean _jspx_meth_wc_when_0(
      JspTag _jspx_th_wc_choose_0, PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_wc_when_0 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_tagPool_wc_when_test
        .get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_wc_when_0.setPageContext(_jspx_page_context);
    // Cast to Tag so the when tag can reach the enclosing choose and mark the branch as taken.
    _jspx_th_wc_when_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_wc_choose_0);
    // EL coerces the comparison to Boolean before unboxing; setTest only records the value, and
    // doStartTag decides with the parent choose whether the body runs.
    _jspx_th_wc_when_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl
        .proprietaryEvaluate(
            "${statsEnabled==false}",
            java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false))
        .booleanValue());
    if (_jspx_th_wc_when_0.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out
            .write("\r\n\t<div class=\"row\">\r\n\t\t<div class=\"alert alert-warning\">\r\n\t\t\t<h4>");
        // Heading from getlocalestring with obj "MonitoringDisabled", followed by a second lookup
        // with obj "MonitoringDisabledExtended" below it in the same alert.
        if (_jspx_meth_wc_getlocalestring_1(_jspx_th_wc_when_0,
            _jspx_page_context))
          return true;
        out.write("</h4>\r\n\t\t\t");
        if (_jspx_meth_wc_getlocalestring_2(_jspx_th_wc_when_0,
            _jspx_page_context))
          return true;
        out
            .write("\r\n\t\t</div>\r\n\t</div>\r\n");
        int evalDoAfterBody = _jspx_th_wc_when_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_wc_when_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_when_test.reuse(_jspx_th_wc_when_0);
      return true;
    }
    _jspx_tagPool_wc_when_test.reuse(_jspx_th_wc_when_0);
    return false;
  }

  /**
   * Receives the enclosing when tag only to set it as parent. It calls getlocalestring with page
   * "common" and obj "MonitoringDisabled" and returns false.
   */
  private boolean _jspx_meth_wc_getlocalestring_1(JspTag _jspx_th_wc_when_0,
      PageContext _jspx_page_context) throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper
        .postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_1);
    _jspx_th_wc_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_wc_getlocalestring_1
        .setParent(_jspx_th_wc_when_0);
    _jspx_th_wc_getlocalestring_1.setPage("common");
    _jspx_th_wc_getlocalestring_1.setObj("MonitoringDisabled");
    _jspx_th_wc_getlocalestring_1.doTag();
    AnnotationHelper
        .preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_1);
    return false;
  }

  /**
   * Same as getlocalestring_1 except for obj "MonitoringDisabledExtended"; it writes right after
   * the heading closes.
   */
  private boolean _jspx_meth_wc_getlocalestring_2(JspTag _jspx_th_wc_when_0,
      PageContext _jspx_page_context) throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper
        .postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_2);
    _jspx_th_wc_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_wc_getlocalestring_2
        .setParent(_jspx_th_wc_when_0);
    _jspx_th_wc_getlocalestring_2.setPage("common");
    _jspx_th_wc_getlocalestring_2
        .setObj("MonitoringDisabledExtended");
    _jspx_th_wc_getlocalestring_2.doTag();
    AnnotationHelper
        .preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_2);
    return false;
  }

  /**
   * Second branch, reached only when the first test was false. It shows the alert when an error
   * variable is set.
   */
  private boolean _jspx_meth_wc_when_1(javax.servlet.jsp.tagext.JspTag _jspx_th_wc_choose_0,
      PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_wc_when_1 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_tagPool_wc_when_test
        .get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_wc_when_1.setPageContext(_jspx_page_context);
    _jspx_th_wc_when_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_wc_choose_0);
    _jspx_th_wc_when_1.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl
        .proprietaryEvaluate("${error!=null}",
            java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false))
        .booleanValue());
    if (_jspx_th_wc_when_1.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
	  do {
        out
            .write("\r\n\t<div class=\"row\">\r\n\t\t<div class=\"alert alert-warning\">\r\n\t\t\t<h4>");
        if (_jspx_meth_wc_getlocalestring_3(_jspx_th_wc_when_1,
            _jspx_page_context))
          return true;
        out.write("</h4>\r\n\t\t\t");
        // The error value goes through escapeHtml and is written after the heading inside the
        // alert.
        out
            .write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
                         "${wmsutil:escapeHtml(error)}", java.lang.String.class,
                         (PageContext) _jspx_page_context, _jspx_fnmap_0, false));
		out
            .write("\r\n\t\t</div>\r\n\t</div>\r\n");
        int evalDoAfterBody = _jspx_th_wc_when_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_wc_when_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_when_test.reuse(_jspx_th_wc_when_1);
      return true;
    }
    _jspx_tagPool_wc_when_test.reuse(_jspx_th_wc_when_1);
    return false;
  }

  /**
   * Heading helper for the error branch; it passes the same page and obj values as
   * getlocalestring_1.
   */
  private boolean _jspx_meth_wc_getlocalestring_3(JspTag _jspx_th_wc_when_1, PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper
        .postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_3);
    _jspx_th_wc_getlocalestring_3.setJspContext(_jspx_page_context);
    _jspx_th_wc_getlocalestring_3
        .setParent(_jspx_th_wc_when_1);
    _jspx_th_wc_getlocalestring_3.setPage("common");
    _jspx_th_wc_getlocalestring_3.setObj("MonitoringDisabled");
    _jspx_th_wc_getlocalestring_3.doTag();
    AnnotationHelper
        .preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_3);
    return false;
  }

  /**
   * Fallback branch: the dashboard markup and the whole browser script. Server values enter the
   * script in three ways: vhost and appName inside string literals go through
   * escapeJavaScriptString, the same two in the polling URL go through urlEncode, and the numeric
   * app fields and series are printed as script expressions.
   */
  private boolean _jspx_meth_wc_otherwise_0(javax.servlet.jsp.tagext.JspTag _jspx_th_wc_choose_0,
      PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_wc_otherwise_0 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_tagPool_wc_otherwise
        .get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_wc_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_wc_otherwise_0
        .setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_wc_choose_0);
    if (_jspx_th_wc_otherwise_0.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
	  do {
        out
            .write("\r\n<div>\r\n\t<div id=\"app-monitoring-now\">\r\n\t\t");
        // if_0 tests app!=null and if_1 tests app==null, so exactly one of them writes its body.
        if (_jspx_meth_wc_if_0(_jspx_th_wc_otherwise_0,
            _jspx_page_context))
          return true;
        out.write("\r\n\t\t");
        if (_jspx_meth_wc_if_1(_jspx_th_wc_otherwise_0,
            _jspx_page_context))
          return true;
        // The noData box starts hidden; the script fades it in when the history data has no
        // connections entry.
        out.write("\r\n\t\t<div id=\"noData\" class=\"alert alert-warning\" style=\"display: none;\">\r\n\t\t\t<h3>");
        if (_jspx_meth_wc_getlocalestring_5(_jspx_th_wc_otherwise_0,
            _jspx_page_context))
          return true;
        // From here the output is script code that runs on document ready in the browser.
        out.write("</h3>\r\n\t\t</div>\r\n\t</div>\r\n\t<div id=\"series-charts\" class=\"wowza-series-chart row\" style=\"margin-left:-15px\"></div>\r\n</div>\r\n\r\n<script language=\"javascript\">\r\n$(document).ready(function() {\r\n\t\r\n\tif(isNaN(");
        // app.uptime is printed three times into script code. The script shows "not running" when
        // the value is not a number or is zero; otherwise it multiplies it by 1000 for
        // setUptimeSeconds, so 90 becomes 90000.
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${app.uptime}",
                    java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write(")||");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${app.uptime}",
                    java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("==0) {\r\n\t\t$(\"#uptime-pretty\").html(\"not running\");\r\n\t\t$(\"#uptime-time\").html(\"not running\");\r\n\t\t$(\"#uptime-time-up-label\").hide();\r\n\t\t$(\"#uptime-pretty-up-label\").hide();\r\n\t\t$(\"#uptime-time-down-label\").show();\r\n\t\t$(\"#uptime-pretty-down-label\").show();\r\n\t} else {\r\n\t\t$(\"#uptime-time-down-label\").hide();\r\n\t\t$(\"#uptime-pretty-down-label\").hide();\r\n\t\t$(\"#uptime-time-up-label\").show();\r\n\t\t$(\"#uptime-pretty-up-label\").show();\r\n\t\tWOWZA.Util.setUptimeSeconds(");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${app.uptime}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("*1000, \"#uptime-pretty\", \"#uptime-time\",false);\r\n\t}\r\n \tvar pieData = {\r\n\t\tconnections:{label: \"\", \r\n\t\t\tdata: [\r\n\t\t\t {label:\"HDS\", data: ");
        // Pie slices come in the fixed order HDS, RTMP, HLS, DASH, Smooth, RTSP/RTP, from
        // connectionCount keys SANJOSE, RTMP, CUPERTINO, MPEGDASH, SMOOTH, RTP. The polling code
        // sets data in the same order, so the two lists must change together.
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.SANJOSE}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("},\r\n\t\t\t {label:\"RTMP\", data: ");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.RTMP}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("},\r\n\t\t\t {label:\"HLS\", data: ");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.CUPERTINO}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("},\r\n\t\t\t {label:\"DASH\", data: ");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.MPEGDASH}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("},\r\n\t\t\t {label:\"Smooth\", data: ");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.SMOOTH}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("},\r\n\t\t\t {label:\"RTSP/RTP\", data: ");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${app.connectionCount.RTP}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        // The script polls every 5000 ms through updateCharts and stores the interval id on the
        // pie object, so a failed request can stop polling. It clears the interval on the
        // preContentNavigation event, so polling does not outlive the view.
        out.write("}\r\n\t\t\t ]\r\n\t\t}\r\n\t};\r\n\tvar pies = WOWZA.Charts.Pie(\"piecharts\", pieData,{legend: {\r\n\t\tshow: false\r\n\t},\r\n\tcolors: WOWZA.Util.FlotColors, classes:\"col-md-12\"});\r\n\tvar updateFn = function() {\r\n\t\tthis.charts = pies;\r\n\t\tthis.id = updateIntervalId;\r\n\t\tupdateCharts(charts);\r\n\t}\r\n\tvar updateIntervalId = setInterval(updateFn, 5000);\r\n\tpies.id = updateIntervalId;\r\n\t$(document).on(\"preContentNavigation\", function(e) {\r\n\t\tclearInterval(updateIntervalId);\r\n\t\t$(document).off(\"preContentNavigation\", arguments.callee);\r\n\t});\r\n\t$(\"#bytes-in-rate\").html(WOWZA.Util.HumanReadableBits(");
        // Byte rates are multiplied by 8 in the browser to show bits per second, so 1250 becomes
        // 10000 bits/s.
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${app.bytesInRate}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out
            .write("*8, 'bits/s'));\r\n\t$(\"#bytes-out-rate\").html(WOWZA.Util.HumanReadableBits(");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${app.bytesOutRate}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out
            .write("*8, 'bits/s'));\r\n\tshowPastStatistics();\r\n});\r\nfunction showPastStatistics() {\r\n\twindow.setTimeout(function() {\r\n\t\tvar seriesData = ");
        // series is inserted as a script expression and must evaluate to an object with a data
        // member. showPastStatistics builds the history charts 100 ms after ready and triggers the
        // connections and network time pickers; when data.connections is missing it fades in
        // #noData over 1000 ms instead.
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${series}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write(";\r\n\t\tvar charts = WOWZA.Charts.Series(\"series-charts\", seriesData, {\r\n\t\t\tbaseUrl: \"applications/monitoring/historical.jsdata\",\r\n\t\t\tvhost: \"");
        // vhost and appName sit inside double-quoted script strings, so they pass through
        // escapeJavaScriptString, which turns null into an empty string.
        out
            .print(escapeJavaScriptString((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${vhost}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("\",\r\n\t\t\tappName: \"");
        out
            .print(escapeJavaScriptString((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate("${appName}", java.lang.String.class,
                    (PageContext) _jspx_page_context, null, false)));
        out.write("\",\r\n\t\t\tresize: true,\r\n\t\t\tlegend:{\r\n\t\t\t\tshow: true\r\n\t\t\t},\r\n\t\t\tgrid: {\r\n\t\t\t\thoverable: true,\r\n\t\t\t\tclickable: true,\r\n\t\t\t\tborderWidth: 1,\r\n\t\t\t\tbackgroundColor: '#f5f5f5'\r\n\t\t\t},\r\n\t\t\txaxis: {\r\n\t\t\t\tmode: \"time\",\r\n\t\t\t\ttimezone: \"browser\",\r\n\t\t\t\ttwelveHourClock:true\r\n\t\t\t},\r\n\t\t\tseries: {\r\n\t\t\t\tpoints: {\r\n\t\t\t\t\tradius: 3,\r\n\t\t\t\t\tshow: false\r\n\t\t\t\t}\r\n\t\t\t},\r\n\t\t\tcolors: WOWZA.Util.FlotColors\r\n\t\t});\r\n\t\tif(seriesData.data[\"connections\"]) {\r\n\t\t\tcharts.series.controls[\"connections\"].defaultTimePicker.selector.trigger('change');\r\n\t\t\tcharts.series.controls[\"network\"].defaultTimePicker.selector.trigger('change');\r\n\t\t} else {\r\n\t\t\t$(\"#noData\").fadeIn(1000);\r\n\t\t}\r\n\t},100);\r\n\t\r\n};\r\n\r\nfunction updateCharts(context) {\r\n \t$.ajax({\r\n\t\turl: 'applications/monitoring/app.jsdata?vhost=");
        // In the polling URL the same two values are URL-encoded instead, because there they are
        // query parameters; cache:false keeps each 5000 ms request from being served from the
        // browser cache.
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${wmsutil:urlEncode(vhost)}",
                    java.lang.String.class,
                    (PageContext) _jspx_page_context,
                    _jspx_fnmap_1, false)));
        out.write("&appName=");
        out
            .print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
                .proprietaryEvaluate(
                    "${wmsutil:urlEncode(appName)}",
                    java.lang.String.class,
                    (PageContext) _jspx_page_context,
                    _jspx_fnmap_1, false)));
        // A string response starting with "Error:" replaces #mainContent. A string starting with
        // redirectLoginString sends the browser to login.htm with the current hash. Anything else
        // is read as an object whose appStats refresh the labels and pie. A failed request shows
        // an alert and stops polling.
        out.write("',\r\n\t\tcache: false\r\n\t}).fail(function(jqXHR, textStatus) {\r\n\t\talert(\"Request failed: \"+textStatus);\r\n\t\tclearInterval(context.id);\r\n\t}).done( function(newData) {\r\n\t\tif (!(newData instanceof Object) && newData.substring(0, 6) == \"Error:\") {\r\n\t\t\t$('#mainContent').html(newData);\r\n\t\t\treturn;\r\n\t\t} else if (!(newData instanceof Object) && newData.substring(0, redirectLoginString.length) == redirectLoginString) {\r\n\t\t\tdocument.location = \"login.htm\" + location.hash;\r\n\t\t\treturn;\r\n\t\t}\r\n\t\tvar app = newData.appStats;\r\n\t\tif(isNaN(app.uptime)||app.uptime==0) {\r\n\t\t\t$(\"#uptime-pretty\").html(\"not running\");\r\n\t\t\t$(\"#uptime-time\").html(\"not running\");\r\n\t\t\t$(\"#uptime-time-up-label\").hide();\r\n\t\t\t$(\"#uptime-pretty-up-label\").hide();\r\n\t\t\t$(\"#uptime-time-down-label\").show();\r\n\t\t\t$(\"#uptime-pretty-down-label\").show();\r\n\t\t} else {\r\n\t\t\t$(\"#uptime-time-down-label\").hide();\r\n\t\t\t$(\"#uptime-pretty-down-label\").hide();\r\n\t\t\t$(\"#uptime-time-up-label\").show();\r\n\t\t\t$(\"#uptime-pretty-up-label\").show();\r\n\t\t\tWOWZA.Util.setUptimeSeconds(app.uptime*1000, \"#uptime-pretty\", \"#uptime-time\",false);\r\n");
        // The element ids updated here are the ones if_0 writes, so renaming either side breaks
        // the live refresh. When app was null these ids are absent, and the jQuery calls match
        // nothing.
        out
            .write("\t\t}\r\n\t\t$(\"#bytes-in\").html(app.bytesIn);\r\n\t\t$(\"#bytes-in-rate\").html(WOWZA.Util.HumanReadableBits(app.bytesInRate*8, 'bits/s'));\r\n\t\t$(\"#bytes-out\").html(app.bytesOut);\r\n\t\t$(\"#bytes-out-rate\").html(WOWZA.Util.HumanReadableBits(app.bytesOutRate*8, 'bits/s'));\r\n\t\t\r\n\t\t$(\"#app-total-connections\").html(app.totalConnections);\r\n\t\t$(\"#app-sanjose-connections\").html(app.connectionCount.SANJOSE);\r\n\t\t$(\"#app-rtmp-connections\").html(app.connectionCount.RTMP);\r\n\t\t$(\"#app-cupertino-connections\").html(app.connectionCount.CUPERTINO);\r\n\t\t$(\"#app-dash-connections\").html(app.connectionCount.MPEGDASH);\r\n\t\t$(\"#app-smooth-connections\").html(app.connectionCount.SMOOTH);\r\n\t\t$(\"#app-rtp-connections\").html(app.connectionCount.RTP);\r\n\t\t\r\n\t\tcontext.plots.connections.setData([\r\n\t\t\t\t {label:\"HDS\", data: app.connectionCount.SANJOSE},\r\n\t\t\t\t {label:\"RTMP\", data: app.connectionCount.RTMP},\r\n\t\t\t\t {label:\"HLS\", data: app.connectionCount.CUPERTINO},\r\n\t\t\t\t {label:\"DASH\", data: app.connectionCount.MPEGDASH},\r\n\t\t\t\t {label:\"Smooth\", data: app.connectionCount.SMOOTH},\r\n");
        out
            .write("\t\t\t\t {label:\"RTSP/RTP\", data: app.connectionCount.RTP}\r\n\t\t\t\t ]);\r\n\t\tcontext.plots.connections.draw();\r\n\t});\r\n};\r\n</script>\r\n");
        // OtherwiseTag's doAfterBody does not return EVAL_BODY_AGAIN, so this body is written
        // once.
        int evalDoAfterBody = _jspx_th_wc_otherwise_0
            .doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_wc_otherwise_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_otherwise.reuse(_jspx_th_wc_otherwise_0);
      return true;
    }
    _jspx_tagPool_wc_otherwise.reuse(_jspx_th_wc_otherwise_0);
    return false;
  }

  /**
   * Dashboard body when app is set: the connection table, the pie container, the uptime labels and
   * the throughput figures. Its initial values are later overwritten by the polling script.
   */
  private boolean _jspx_meth_wc_if_0(JspTag _jspx_th_wc_otherwise_0, PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_wc_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_wc_if_test
        .get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_wc_if_0.setPageContext(_jspx_page_context);
    _jspx_th_wc_if_0
        .setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_wc_otherwise_0);
    _jspx_th_wc_if_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl
        .proprietaryEvaluate("${app!=null}",
            java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false))
        .booleanValue());
    if (_jspx_th_wc_if_0.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            do {
        out
            .write("\r\n\t\t\t<div class=\"row\">\r\n\t\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t\t<h4>Connections Per Protocol <small>Incoming and outgoing</small></h4>\r\n\t\t\t\t\t<div class=\"row\">\r\n\t\t\t\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t\t\t\t<table class=\"table table-condensed table-hover\">\r\n\t\t\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t\t\t<td><strong>Total:</strong></td>\r\n\t\t\t\t\t\t\t\t\t<td><strong><span class=\"app-connection-count pull-right\" id=\"app-total-connections\">");
        // Counts print in their EL string form; a missing property prints an empty string.
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.totalConnections}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></strong></td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t\t\t<td>Adobe HDS:</td>\r\n\t\t\t\t\t\t\t\t\t<td><span class=\"app-connection-count pull-right\" id=\"app-sanjose-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.SANJOSE}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t\t\t<td>Adobe RTMP:</td>\r\n\t\t\t\t\t\t\t\t\t<td><span class=\"app-connection-count pull-right\" id=\"app-rtmp-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.RTMP}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t </tr>\r\n\t\t\t\t\t\t\t\t <tr>\r\n\t\t\t\t\t\t\t\t\t<td>Apple HLS:</td>\r\n\t\t\t\t\t\t\t\t\t<td><span class=\"app-connection-count pull-right\" id=\"app-cupertino-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.CUPERTINO}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t </tr>\r\n\t\t\t\t\t\t\t\t <tr>\r\n\t\t\t\t\t\t\t\t\t<td>Microsoft Smooth:</td>\r\n\t\t\t\t\t\t\t\t\t<td><span class=\"app-connection-count\" id=\"app-smooth-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.SMOOTH}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t </tr>\r\n\t\t\t\t\t\t\t\t\t<td>MPEG DASH:</td>\r\n\t\t\t\t\t\t\t\t\t<td><span class=\"app-connection-count\" id=\"app-dash-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.MPEGDASH}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t </tr>\r\n\t\t\t\t\t\t\t\t <tr>\r\n\t\t\t\t\t\t\t\t\t <td>RTSP/RTP:</td>\r\n\t\t\t\t\t\t\t\t\t <td><span class=\"app-connection-count\" id=\"app-rtp-connections\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${app.connectionCount.RTP}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></td>\r\n\t\t\t\t\t\t\t\t </tr>\r\n\t\t\t\t\t\t\t </table>\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t\t\t\t<div id=\"piecharts\" style=\"height: 180px;margin-top:40px;\" class=\"wowza-pie-charts\"></div>\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t</div>\r\n\t\t\t\t</div>\r\n\t\t\t\t<div class=\"col-md-6\">\r\n\t\t\t\t\t<h4>Application Uptime</h4>\r\n\t\t\t\t\t<div id=\"uptime-time-up-label\"><p><strong>");
        // appName appears in four uptime labels, each HTML-escaped. The script shows the up pair
        // or the down pair depending on app.uptime.
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${wmsutil:escapeHtml(appName)}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, _jspx_fnmap_0, false)));
        out
            .write("</strong> up since <span id=\"uptime-time\"></span></p></div>\r\n\t\t\t\t\t<div id=\"uptime-time-down-label\"><p><strong>");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${wmsutil:escapeHtml(appName)}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, _jspx_fnmap_0, false)));
        out
            .write("</strong> not running</span></p></div>\r\n\t\t\t\t\t<div id=\"uptime-pretty-up-label\"><p><strong>");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${wmsutil:escapeHtml(appName)}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, _jspx_fnmap_0, false)));
        out
            .write("</strong> up for about <span id=\"uptime-pretty\"></span></p></div>\r\n\t\t\t\t\t<div id=\"uptime-pretty-down-label\"><p><strong>");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
            "${wmsutil:escapeHtml(appName)}",
            java.lang.String.class,
            (PageContext) _jspx_page_context, _jspx_fnmap_0, false)));
        out
            .write("</strong> not running</p></div>\t\t\t\t\t\t\r\n\t\t\t\t\t<h4>Network Throughput</h4>\r\n\t\t\t\t\t<p><strong>Bytes In:</strong> <span id=\"bytes-in\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
            .proprietaryEvaluate("${app.bytesIn}",
                java.lang.String.class,
                (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span>\r\n\t\t\t\t\t&nbsp;@&nbsp;\r\n\t\t\t\t\t<span id=\"bytes-in-rate\" style=\"display: inline;\">");
        // The raw rate printed here is replaced on document ready with the formatted bits/s text.
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
            .proprietaryEvaluate("${app.bytesInRate}",
                java.lang.String.class,
                (PageContext) _jspx_page_context, null, false)));
        out.write("</span></p>\r\n\t\t\t\t\t<p><strong>Bytes Out:</strong> <span id=\"bytes-out\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
            .proprietaryEvaluate("${app.bytesOut}",
                java.lang.String.class,
                (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span>\r\n\t\t\t\t\t&nbsp;@&nbsp;\r\n\t\t\t\t\t<span id=\"bytes-out-rate\" style=\"display: inline;\">");
        out.print(((java.lang.String) org.apache.jasper.runtime.PageContextImpl
            .proprietaryEvaluate("${app.bytesOutRate}",
                java.lang.String.class,
                (PageContext) _jspx_page_context, null, false)));
        out
            .write("</span></p>\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t\t<hr />\r\n\t\t");
        int evalDoAfterBody = _jspx_th_wc_if_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_wc_if_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_if_test.reuse(_jspx_th_wc_if_0);
      return true;
    }
    _jspx_tagPool_wc_if_test.reuse(_jspx_th_wc_if_0);
    return false;
  }

  /**
   * Body written only when app is null: a heading with the noData text in place of the dashboard.
   */
  private boolean _jspx_meth_wc_if_1(JspTag _jspx_th_wc_otherwise_0, PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_wc_if_1 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_wc_if_test
        .get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_wc_if_1.setPageContext(_jspx_page_context);
    _jspx_th_wc_if_1
        .setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_wc_otherwise_0);
    _jspx_th_wc_if_1.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl
        .proprietaryEvaluate("${app==null}",
            java.lang.Boolean.class, (PageContext) _jspx_page_context, null, false))
        .booleanValue());
    if (_jspx_th_wc_if_1.doStartTag() != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            do {
        out.write("\r\n\t\t\t<h3>");
        if (_jspx_meth_wc_getlocalestring_4(_jspx_th_wc_if_1,
            _jspx_page_context))
          return true;
        out.write("</h3>\r\n\t\t");
        int evalDoAfterBody = _jspx_th_wc_if_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_wc_if_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_wc_if_test.reuse(_jspx_th_wc_if_1);
      return true;
    }
    _jspx_tagPool_wc_if_test.reuse(_jspx_th_wc_if_1);
    return false;
  }

  /**
   * Passes page "appconfig.monitoring" and obj "noData", the same values used for the hidden
   * #noData box.
   */
  private boolean _jspx_meth_wc_getlocalestring_4(JspTag _jspx_th_wc_if_1, PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper
        .postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_4);
    _jspx_th_wc_getlocalestring_4.setJspContext(_jspx_page_context);
    _jspx_th_wc_getlocalestring_4
        .setParent(_jspx_th_wc_if_1);
    _jspx_th_wc_getlocalestring_4.setPage("appconfig.monitoring");
    _jspx_th_wc_getlocalestring_4.setObj("noData");
    _jspx_th_wc_getlocalestring_4.doTag();
    AnnotationHelper
        .preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_4);
    return false;
  }

  /**
   * Called from the otherwise body, so its parent is the otherwise tag. It fills the hidden
   * #noData heading.
   */
  private boolean _jspx_meth_wc_getlocalestring_5(JspTag _jspx_th_wc_otherwise_0,
      PageContext _jspx_page_context)
      throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wc_getlocalestring_5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper
        .postConstruct(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_5);
    _jspx_th_wc_getlocalestring_5.setJspContext(_jspx_page_context);
    _jspx_th_wc_getlocalestring_5
        .setParent(_jspx_th_wc_otherwise_0);
    _jspx_th_wc_getlocalestring_5.setPage("appconfig.monitoring");
    _jspx_th_wc_getlocalestring_5.setObj("noData");
    _jspx_th_wc_getlocalestring_5.doTag();
    AnnotationHelper
        .preDestroy(_jsp_annotationprocessor, _jspx_th_wc_getlocalestring_5);
    return false;
  }

  /**
   * Prepares a string for a double-quoted script literal. Each backslash, double quote,
   * apostrophe, angle bracket, ampersand, control character below 0x20 and the two Unicode line
   * separators becomes a backslash, the letter u and four lowercase hex digits; other characters
   * pass through. Null yields an empty string.
   */
  private static String escapeJavaScriptString(String value) {
    if (value == null)
      return "";
    // The capacity is only a starting size, and each escaped character adds five more. For
    // example, a"b (3 chars) becomes a, backslash, u0022, b (8 chars).
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // U+2028 and U+2029 end a line inside a string literal in engines before ES2019. Escaping
      // the angle brackets keeps text such as a closing script tag from ending the script block; a
      // less-than sign becomes backslash then u003c.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029')
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
