/*
 * Renders an HTML view of one media cache store's basic settings: a page title, a header string,
 * an edit button, five property rows and a locale-specific help fragment in a right rail.
 * _jspService writes fixed markup and, between chunks, calls one private helper per tag. Each
 * helper builds a fresh handler, binds it to the shared PageContext, sets its attributes from
 * literals or EL over scoped data such as storeName, and runs doTag. Every helper returns false,
 * so none of the early-return checks in _jspService ends the page. The EL factory and annotation
 * processor are set once in _jspInit and read on every request.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.mediacachestore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.setpagetitle_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertyint_tag;

public final class ViewBasic_jsp extends HttpJspBase implements JspSourceDependent {
  // Jasper-generated class ViewBasic_jsp
  
  private static ProtectedFunctionMapper urlEncodeMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {String.class});

  /**
   * Set in _jspInit from the JSP application context of this servlet's context.
   */
  private ExpressionFactory elExpressionFactory;
  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
  /**
   * Read from a servlet context attribute keyed by the AnnotationProcessor class name. If that
   * attribute is absent, this stays null. Each tag helper passes it to postConstruct right after
   * creating a handler and to preDestroy after doTag.
   */
  private AnnotationProcessor annotationProcessor;
  
  
  /**
   * Paths of the included page and tag files this page depends on, handed out by getDependants.
   * The static block adds eleven entries, matching the initial capacity.
   */
  private static List dependants = new ArrayList(11);

  static  {
    dependants.add("/WEB-INF/jsp/taglibs.jsp");
    dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
    dependants.add("/WEB-INF/tags/re/mark.tag");
    dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    dependants.add("/WEB-INF/tags/wmsform/viewpropertyint.tag");
  }

  public Object getDependants() {
    return dependants;
  }

  /**
   * Runs once per servlet instance before requests are served, so both cached fields are ready for
   * every _jspService call.
   */
  public void _jspInit() {
    elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    annotationProcessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
    
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    HttpSession     session  = null;
    ServletContext  application  = null;
    ServletConfig   config  = null;
    JspWriter       out  = null;
    Object          page = this;
    JspWriter       _jspx_out = null;
    PageContext     pageContext = null;


    try {
      response.setContentType("text/html");
      // The arguments mean no error page URL, a session is required, an 8192-character buffer and
      // autoflush. Every helper receives this same PageContext, so all tags write into the one
      // buffered writer.
      pageContext = jspFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the page's top-level writer so the catch block clears that buffer rather than any
      // writer a tag may have pushed.
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n\n");
      out.write('\n');
      // A true result would mean the tag asked to stop the page. Every helper here returns false,
      // so rendering always continues to the next chunk.
      if (_jspx_meth_wmsform_setPageTitle_0(pageContext))
        return;
      out.write("\n\n<div class=\"col-md-8 main-content\">\n\t");
      if (_jspx_meth_wmsform_rightRailHideShow_0(pageContext))
        return;
      // The warnings container is emitted hidden; its id is the hook other client-side code would
      // use to fill it.
      out.write("\n    <div id=\"view.mediacache.store.generic.warnings\" class=\"alert alert-warning with-right-rail\" style=\"display:none\"></div>\n\t<p>");
      if (_jspx_meth_wmsform_getLocaleString_0(pageContext))
        return;
      out.write("</p>\n\t<p>");
      if (_jspx_meth_wmsform_buttonEdit_0(pageContext))
        return;
      out.write("</p>\n\t");
      if (_jspx_meth_wmsform_viewProperty_0(pageContext))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_viewProperty_1(pageContext))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_viewPropertyInt_0(pageContext))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_viewPropertyInt_1(pageContext))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_viewPropertyInt_2(pageContext))
        return;
      out.write("\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // The help page name is built from formData.currentLocale. For example, a value of en gives
      // HelpBasic_en.jsp, and a missing value coerces to an empty string, giving HelpBasic_.jsp.
      // The last argument flushes the page's buffered output before the include runs.
      JspRuntimeLibrary.include(request, response, (String)PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, (PageContext)pageContext, null, false), out, true);
      out.write("\n</div>\n");
    } catch (Throwable t) {
      // SkipPageException signals that rendering was deliberately stopped, so it gets no error
      // handling. For any other throwable, uncommitted buffered HTML is discarded first, so
      // partial markup does not precede the error output. A failure while clearing is ignored.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        // pageContext is still null only if getPageContext itself failed; in that case the
        // throwable is not passed on.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns, so the PageContext obtained above is
      // always given back to the factory.
      jspFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Sets the title from the page key mediacache.store and an app name taken from storeName. The
   * setup order is the same in every helper: create the handler, run postConstruct, attach the
   * context, set attributes, run doTag, run preDestroy. If doTag throws, preDestroy is skipped and
   * the throwable reaches the catch in _jspService.
   */
  private boolean _jspx_meth_wmsform_setPageTitle_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    setpagetitle_tag _jspx_th_wmsform_setPageTitle_0 = new setpagetitle_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_setPageTitle_0);
    _jspx_th_wmsform_setPageTitle_0.setJspContext(pageContext);
    _jspx_th_wmsform_setPageTitle_0.setPage("mediacache.store");
    // ${storeName} is looked up through the page, request, session and application scopes in turn.
    // An absent value becomes an empty string after coercion to String.
    _jspx_th_wmsform_setPageTitle_0.setAppName((String)PageContextImpl.proprietaryEvaluate("${storeName}", String.class, (PageContext)_jspx_page_context, null, false));
    _jspx_th_wmsform_setPageTitle_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_setPageTitle_0);
    return false;
  }

  /**
   * This tag takes no attributes; binding the page context is its only setup.
   */
  private boolean _jspx_meth_wmsform_rightRailHideShow_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    rightrailhideshow_tag _jspx_th_wmsform_rightRailHideShow_0 = new rightrailhideshow_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_rightRailHideShow_0);
    _jspx_th_wmsform_rightRailHideShow_0.setJspContext(pageContext);
    _jspx_th_wmsform_rightRailHideShow_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_rightRailHideShow_0);
    return false;
  }

  /**
   * Writes the localized string for the header object under the mediaCache.store page key.
   */
  private boolean _jspx_meth_wmsform_getLocaleString_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    getlocalestring_tag _jspx_th_wmsform_getLocaleString_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_getLocaleString_0);
    _jspx_th_wmsform_getLocaleString_0.setJspContext(pageContext);
    _jspx_th_wmsform_getLocaleString_0.setPage("mediaCache.store");
    _jspx_th_wmsform_getLocaleString_0.setObj("header");
    _jspx_th_wmsform_getLocaleString_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_getLocaleString_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_buttonEdit_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    // The onClick value asks loadAjaxMainContent to load server/mediacachestore/edit.htm with
    // storeName and an action parameter left empty.
    buttonedit_tag _jspx_th_wmsform_buttonEdit_0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_buttonEdit_0);
    _jspx_th_wmsform_buttonEdit_0.setJspContext(pageContext);
    // storeName is URL-encoded before it goes into the script's query string.
    _jspx_th_wmsform_buttonEdit_0.setOnClick((String)PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachestore/edit.htm','storeName=${wmsutil:urlEncode(storeName)}&action=')", String.class, (PageContext)_jspx_page_context, urlEncodeMapper, false));
    _jspx_th_wmsform_buttonEdit_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_buttonEdit_0);
    return false;
  }

  /**
   * Shows the description property, with "-Not Set-" passed as the text for an empty value.
   */
  private boolean _jspx_meth_wmsform_viewProperty_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    viewproperty_tag _jspx_th_wmsform_viewProperty_0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_viewProperty_0);
    _jspx_th_wmsform_viewProperty_0.setJspContext(pageContext);
    _jspx_th_wmsform_viewProperty_0.setPage("mediaCache.store");
    _jspx_th_wmsform_viewProperty_0.setObj("description");
    _jspx_th_wmsform_viewProperty_0.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewProperty_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_viewProperty_0);
    return false;
  }

  /**
   * Unlike the description row, the path row sets no empty-value text, so the tag's own default
   * applies.
   */
  private boolean _jspx_meth_wmsform_viewProperty_1(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    viewproperty_tag _jspx_th_wmsform_viewProperty_1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_viewProperty_1);
    _jspx_th_wmsform_viewProperty_1.setJspContext(pageContext);
    _jspx_th_wmsform_viewProperty_1.setPage("mediaCache.store");
    _jspx_th_wmsform_viewProperty_1.setObj("path");
    _jspx_th_wmsform_viewProperty_1.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_viewProperty_1);
    return false;
  }

  /**
   * Passes "0" as showEmptyValue alongside the "-Not Set-" text. The three viewPropertyInt helpers
   * differ only in the property key: maxSize, writeRate and writeRateMaxBucket.
   */
  private boolean _jspx_meth_wmsform_viewPropertyInt_0(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    viewpropertyint_tag _jspx_th_wmsform_viewPropertyInt_0 = new viewpropertyint_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_0);
    _jspx_th_wmsform_viewPropertyInt_0.setJspContext(pageContext);
    _jspx_th_wmsform_viewPropertyInt_0.setPage("mediaCache.store");
    _jspx_th_wmsform_viewPropertyInt_0.setObj("maxSize");
    _jspx_th_wmsform_viewPropertyInt_0.setShowEmptyValue("0");
    _jspx_th_wmsform_viewPropertyInt_0.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewPropertyInt_0.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_viewPropertyInt_1(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    viewpropertyint_tag _jspx_th_wmsform_viewPropertyInt_1 = new viewpropertyint_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_1);
    _jspx_th_wmsform_viewPropertyInt_1.setJspContext(pageContext);
    _jspx_th_wmsform_viewPropertyInt_1.setPage("mediaCache.store");
    // Same empty-value settings as maxSize, applied to writeRate.
    _jspx_th_wmsform_viewPropertyInt_1.setObj("writeRate");
    _jspx_th_wmsform_viewPropertyInt_1.setShowEmptyValue("0");
    _jspx_th_wmsform_viewPropertyInt_1.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewPropertyInt_1.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_1);
    return false;
  }

  private boolean _jspx_meth_wmsform_viewPropertyInt_2(PageContext pageContext)
        throws Throwable {
    PageContext _jspx_page_context = pageContext;
    JspWriter out = pageContext.getOut();
    viewpropertyint_tag _jspx_th_wmsform_viewPropertyInt_2 = new viewpropertyint_tag();
    AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_2);
    _jspx_th_wmsform_viewPropertyInt_2.setJspContext(pageContext);
    _jspx_th_wmsform_viewPropertyInt_2.setPage("mediaCache.store");
    // The last property row. The markup written after it in _jspService closes the main-content
    // column.
    _jspx_th_wmsform_viewPropertyInt_2.setObj("writeRateMaxBucket");
    _jspx_th_wmsform_viewPropertyInt_2.setShowEmptyValue("0");
    _jspx_th_wmsform_viewPropertyInt_2.setShowEmptyString("-Not Set-");
    _jspx_th_wmsform_viewPropertyInt_2.doTag();
    AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_viewPropertyInt_2);
    return false;
  }
}
