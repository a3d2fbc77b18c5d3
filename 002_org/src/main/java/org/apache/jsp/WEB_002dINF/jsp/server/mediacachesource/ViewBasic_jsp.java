/*
 * Renders the read-only "basic" view of one media cache source as an HTML fragment: a page title,
 * a header, an edit button, rows of source properties, a block shown only for sources whose
 * sourceType is 'AmazonS3', and a locale-specific help panel. _jspService writes the static markup
 * and calls one private helper per tag, in page order. Each helper returns true only when a tag
 * asks to skip the rest of the page, and then rendering stops. The c:choose, c:when and
 * c:otherwise handlers come from pools that _jspInit creates and _jspDestroy releases. Every
 * wmsform tag is a new object for each use.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.mediacachesource;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertycheckbox_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

/**
 * The container must call _jspInit before any _jspService call, because the c:* helpers take
 * handlers from the pools created there.
 */
public final class ViewBasic_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only the buttonedit
   * helper passes this mapper to its evaluation; every other evaluation passes null, so an
   * expression there could not call this function.
   */
  private static ProtectedFunctionMapper urlEncodeMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {String.class});

  /**
   * Shared by every instance; it supplies page contexts per request and the application context
   * that _jspInit reads the expression factory from.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and tag files this page depends on, returned through getDependants
   * so the container can check those files for changes.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Each pool holds reusable handlers of one classic JSTL tag type; the helpers get a handler, use
   * it, and hand it back with reuse().
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_choose;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_when;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_otherwise;
  private ExpressionFactory _el_expressionfactory;
  /**
   * Read from the servlet context attribute named after the AnnotationProcessor class; each
   * wmsform helper passes it to AnnotationHelper before and after running its tag.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  static {
    // The initial capacity of 11 matches the 11 paths added below.
    _jspx_dependants = new java.util.ArrayList(11);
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
  }

  /**
   * Required by JspSourceDependent; returns the same shared list on every call, not a copy.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Creates the three tag pools from this servlet's config and looks up the expression factory and
   * annotation processor once per servlet instance, so requests do not repeat the lookups.
   */
  public void _jspInit() {
    _jspx_tagPool_c_choose = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Frees the pooled handlers; after this the pools must not be used, so no request may still be
   * rendering.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_when.release();
    _jspx_tagPool_c_otherwise.release();
  }

  /**
   * Builds the page in a fixed order: title, main column, properties, the conditional AWS block,
   * two TTL rows, then the included help panel. A true result from any helper returns at once and
   * leaves the remaining markup unwritten, though the page context is still released in the
   * finally block.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Requests a page context with a session, an 8192-character buffer and auto-flush on, so up
      // to 8192 characters stay unsent and can still be cleared if an error occurs.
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
      // The helpers for simple wmsform tags always return false; a tag that wants to stop the page
      // does so by throwing SkipPageException, which the catch block below swallows.
      if (_jspx_meth_wmsform_005fsetpagetitle_005f0(_jspx_page_context))
        return;
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_wmsform_005frightrailhideshow_005f0(_jspx_page_context))
        return;
      out.write("\n\t<p>");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t<p>");
      if (_jspx_meth_wmsform_005fbuttonedit_005f0(_jspx_page_context))
        return;
      out.write("</p>\n\t");
      if (_jspx_meth_wmsform_005fviewproperty_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_wmsform_005fviewproperty_005f1(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_wmsform_005fviewproperty_005f2(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      // Only this helper can return true through a tag's result, when c:choose or one of its
      // children reports SKIP_PAGE from doEndTag.
      if (_jspx_meth_c_005fchoose_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_wmsform_005fviewproperty_005f5(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_wmsform_005fviewproperty_005f6(_jspx_page_context))
        return;
      out.write("\n\t\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // Builds the help page name from the locale, e.g. formData.currentLocale "en" gives
      // "HelpBasic_en.jsp", resolved relative to this page. The final true flushes the output
      // written so far before the include runs. If currentLocale is null, EL coerces it to an
      // empty string and the name becomes "HelpBasic_.jsp".
      JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, (PageContext)_jspx_page_context, null, false), out, true);
      out.write("\n</div>\n");
    } catch (Throwable t) {
      // SkipPageException means a tag ended the page on purpose, so it gets no error handling. Any
      // other throwable goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        // Reverts to the writer captured at the start, so the error is handled on the page's own
        // writer even if a nested writer was active.
        out = _jspx_out;
        // Discards buffered but unsent output so the error page does not follow half a page; a
        // zero buffer size means nothing is held back, so there is nothing to clear. An
        // IOException from clearing is ignored so the original throwable is still handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including early returns and errors; _jspx_page_context is still null
      // if getPageContext itself threw.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Sets the title from a fixed page key and the sourceName attribute. If sourceName is absent, EL
   * coerces null to String as "", so the tag receives an empty app name rather than null.
   */
  private boolean _jspx_meth_wmsform_005fsetpagetitle_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:setpagetitle
    setpagetitle_tag _jspx_th_wmsform_005fsetpagetitle_005f0 = new setpagetitle_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fsetpagetitle_005f0);
    _jspx_th_wmsform_005fsetpagetitle_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fsetpagetitle_005f0.setPage("mediacache.source");
    _jspx_th_wmsform_005fsetpagetitle_005f0.setAppName((String) PageContextImpl.proprietaryEvaluate("${sourceName}", java.lang.String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_wmsform_005fsetpagetitle_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fsetpagetitle_005f0);
    return false;
  }

  /**
   * Takes no attributes; it is given only the page context, so any output depends on the tag's own
   * code and page state.
   */
  private boolean _jspx_meth_wmsform_005frightrailhideshow_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:rightrailhideshow
    rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  /**
   * Writes inside the first paragraph, using key "header" under page "mediaCache.source". The page
   * value here differs in case from the "mediacache.source" passed to setpagetitle.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("mediaCache.source");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("header");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Builds the onClick attribute for the edit button. It passes urlEncodeMapper because the
   * expression calls wmsutil:urlEncode, and the evaluation would fail to resolve that function
   * without the mapper.
   */
  private boolean _jspx_meth_wmsform_005fbuttonedit_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonedit
    buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // ${sourceName} is URL-encoded before it is inserted into the script text. For example, sourceName "src1"
    // gives the parameter string 'sourceName=src1&action='.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachesource/edit.htm','sourceName=${wmsutil:urlEncode(sourceName)}&action=')", java.lang.String.class, (PageContext)_jspx_page_context, urlEncodeMapper, false));
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }

  /**
   * Of the seven top-level property rows, only this one, for "description", sets a show-empty
   * string; prefix, basePath and the two TTL rows do not.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f0.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f0.setObj("description");
    _jspx_th_wmsform_005fviewproperty_005f0.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_005fviewproperty_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f0);
    return false;
  }

  /**
   * Same page key as the other rows, property "prefix", with no show-empty string.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f1);
    _jspx_th_wmsform_005fviewproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f1.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f1.setObj("prefix");
    _jspx_th_wmsform_005fviewproperty_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f1);
    return false;
  }

  /**
   * Property "basePath", rendered the same way as "prefix".
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f2 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f2);
    _jspx_th_wmsform_005fviewproperty_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f2.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f2.setObj("basePath");
    _jspx_th_wmsform_005fviewproperty_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f2);
    return false;
  }

  /**
   * Runs c:choose with no parent because it sits directly in the page. Its body writes whitespace
   * and calls the when and otherwise helpers in that order, and the choose handler makes at most
   * one of them render its content. If a child helper returns true, the method returns true at
   * once and does not call doEndTag.
   */
  private boolean _jspx_meth_c_005fchoose_005f0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_005fchoose_005f0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_005fchoose_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fchoose_005f0.setParent(null);
    // SKIP_BODY skips the whole body, and neither the when nor the otherwise helper is called.
    int _jspx_eval_c_005fchoose_005f0 = _jspx_th_c_005fchoose_005f0.doStartTag();
    if (_jspx_eval_c_005fchoose_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t");
        out.write('	');
        if (_jspx_meth_c_005fwhen_005f0(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
          return true;
        out.write("\n\t");
        out.write('	');
        if (_jspx_meth_c_005fotherwise_005f0(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
          return true;
        out.write("\n\t");
        int evalDoAfterBody = _jspx_th_c_005fchoose_005f0.doAfterBody();
        // The body runs once unless doAfterBody asks for EVAL_BODY_AGAIN, in which case both
        // children run again.
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // The handler goes back to the pool on both outcomes; only the return value tells the caller
    // whether to stop the page.
    if (_jspx_th_c_005fchoose_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_005fchoose_005f0);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_005fchoose_005f0);
    return false;
  }

  /**
   * Runs c:when with the choose handler as parent, which the when tag needs so that it can record
   * with the choose tag whether a branch has already run.
   */
  private boolean _jspx_meth_c_005fwhen_005f0(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_005fwhen_005f0 = (WhenTag) _jspx_tagPool_c_when.get(WhenTag.class);
    _jspx_th_c_005fwhen_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fwhen_005f0.setParent((Tag) _jspx_th_c_005fchoose_005f0);
    // The test is true only when sourceType equals the string 'AmazonS3'. If sourceType is absent,
    // null does not equal 'AmazonS3', so the test is false and the otherwise branch is used.
    _jspx_th_c_005fwhen_005f0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${sourceType=='AmazonS3'}", java.lang.Boolean.class, (PageContext)_jspx_page_context, null, false));
    // SKIP_BODY here means the test failed or an earlier branch already ran, so none of the four
    // AWS helpers below are called.
    int _jspx_eval_c_005fwhen_005f0 = _jspx_th_c_005fwhen_005f0.doStartTag();
    if (_jspx_eval_c_005fwhen_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t<label class='control-label'>");
        if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
          return true;
        out.write("</label>\n\t\t\t");
        if (_jspx_meth_wmsform_005fviewpropertycheckbox_005f0(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_wmsform_005fviewproperty_005f3(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_wmsform_005fviewproperty_005f4(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_005fwhen_005f0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_005fwhen_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when.reuse(_jspx_th_c_005fwhen_005f0);
      return true;
    }
    _jspx_tagPool_c_when.reuse(_jspx_th_c_005fwhen_005f0);
    return false;
  }

  /**
   * Writes the label text for the AWS block, using key "awsOptions"; the when handler is set as
   * parent, so the tag can find the enclosing tag.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_th_c_005fwhen_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage("mediaCache.source");
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("awsOptions");
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Shows the "useS3BucketName" property through the checkbox form of the view tag, not through
   * the text row used for the other properties.
   */
  private boolean _jspx_meth_wmsform_005fviewpropertycheckbox_005f0(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewpropertycheckbox
    viewpropertycheckbox_tag _jspx_th_wmsform_005fviewpropertycheckbox_005f0 = new viewpropertycheckbox_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewpropertycheckbox_005f0);
    _jspx_th_wmsform_005fviewpropertycheckbox_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertycheckbox_005f0.setParent(_jspx_th_c_005fwhen_005f0);
    _jspx_th_wmsform_005fviewpropertycheckbox_005f0.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewpropertycheckbox_005f0.setObj("useS3BucketName");
    _jspx_th_wmsform_005fviewpropertycheckbox_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewpropertycheckbox_005f0);
    return false;
  }

  /**
   * Property "awsAccessKeyID"; like the secret key row and "description", it sets "-Not Set-" as
   * the show-empty string.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f3(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f3 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f3);
    _jspx_th_wmsform_005fviewproperty_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f3.setParent(_jspx_th_c_005fwhen_005f0);
    _jspx_th_wmsform_005fviewproperty_005f3.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f3.setObj("awsAccessKeyID");
    _jspx_th_wmsform_005fviewproperty_005f3.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_005fviewproperty_005f3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f3);
    return false;
  }

  /**
   * Property "awsSecretAccessKey", rendered with the same page key and show-empty string as the
   * access key row before it.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f4(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f4 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f4);
    _jspx_th_wmsform_005fviewproperty_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f4.setParent(_jspx_th_c_005fwhen_005f0);
    _jspx_th_wmsform_005fviewproperty_005f4.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f4.setObj("awsSecretAccessKey");
    _jspx_th_wmsform_005fviewproperty_005f4.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_005fviewproperty_005f4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f4);
    return false;
  }

  /**
   * Runs c:otherwise under the same choose handler. Its body writes only whitespace, so for a
   * source type other than 'AmazonS3' this branch adds no visible content. The do-while writes the
   * body once, then again each time doAfterBody returns EVAL_BODY_AGAIN.
   */
  private boolean _jspx_meth_c_005fotherwise_005f0(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_005fotherwise_005f0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_005fotherwise_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fotherwise_005f0.setParent((Tag) _jspx_th_c_005fchoose_005f0);
    int _jspx_eval_c_005fotherwise_005f0 = _jspx_th_c_005fotherwise_005f0.doStartTag();
    if (_jspx_eval_c_005fotherwise_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t");
      } while (_jspx_th_c_005fotherwise_005f0.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
    }
    // SKIP_PAGE is passed back as true so that _jspService can stop, after the handler has been
    // returned to the pool.
    if (_jspx_th_c_005fotherwise_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_005fotherwise_005f0);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_005fotherwise_005f0);
    return false;
  }

  /**
   * Property "minTTLstr", shown for every source type after the conditional block, with no
   * show-empty string.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f5(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f5 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f5);
    _jspx_th_wmsform_005fviewproperty_005f5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f5.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f5.setObj("minTTLstr");
    _jspx_th_wmsform_005fviewproperty_005f5.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f5);
    return false;
  }

  /**
   * Property "maxTTLstr", the last property row; after it _jspService closes the main column and
   * includes the help panel.
   */
  private boolean _jspx_meth_wmsform_005fviewproperty_005f6(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:viewproperty
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f6 = new viewproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f6);
    _jspx_th_wmsform_005fviewproperty_005f6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f6.setPage("mediaCache.source");
    _jspx_th_wmsform_005fviewproperty_005f6.setObj("maxTTLstr");
    _jspx_th_wmsform_005fviewproperty_005f6.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fviewproperty_005f6);
    return false;
  }
}
