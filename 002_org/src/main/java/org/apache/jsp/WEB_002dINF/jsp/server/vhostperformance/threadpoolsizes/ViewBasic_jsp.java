/*
 * Renders the read-only view of a vhost's thread pool sizes as an HTML fragment: a main column
 * with a header, an edit button and two values, followed by a locale-specific help panel pulled in
 * by include. _jspService writes the static markup and calls the render helpers in document order.
 * Each helper returns true only when a tag asks to skip the rest of the page, and _jspService then
 * stops at once. Two choose blocks pick how each pool size is shown, depending on whether its form
 * value contains "Server" in any case. Classic JSTL handlers come from pools created in _jspInit,
 * while the wmsform simple tags are built fresh for each use.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.vhostperformance.threadpoolsizes;

import com.lanteza.util.TaglibUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag;
import org.apache.jsp.tag.web.wmsform.viewproperty_tag;
import org.apache.jsp.tag.web.wmsform.viewpropertyint_tag;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

/**
 * Single servlet instance that serves every request. Per-request state lives only in the
 * PageContext, and the instance fields are set up once in _jspInit.
 */
public final class ViewBasic_jsp extends HttpJspBase
  implements JspSourceDependent
{
  /**
   * Binds the EL name wmsutil:urlEncode to TaglibUtils.urlEncode(String), so the edit button's
   * onClick expression can call it.
   */
  private static ProtectedFunctionMapper urlEncodeFunctionMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", TaglibUtils.class, "urlEncode", new Class[] { String.class });

  /**
   * Binds fn:containsIgnoreCase to the JSTL Functions method taking two Strings. Both when tests
   * need it to check the pool size values for "Server".
   */
  private static ProtectedFunctionMapper containsIgnoreCaseFunctionMapper = ProtectedFunctionMapper.getMapForFunction("fn:containsIgnoreCase", Functions.class, "containsIgnoreCase", new Class[] { String.class, String.class });

  /**
   * Factory that hands out and takes back the PageContext for each request.
   */
  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
  /**
   * Page and tag files this class depends on, filled in by the static block at the end and
   * returned by getDependants.
   */
  private static List _jspx_dependants;
  /**
   * Pool of reusable c:choose handlers, shared by both choose blocks. renderChoose0 and
   * renderChoose1 each borrow one and hand it back through reuse().
   */
  private TagHandlerPool chooseTagPool;
  /**
   * Pool of c:when handlers, one borrowed per when block.
   */
  private TagHandlerPool whenTestTagPool;
  /**
   * Pool of c:otherwise handlers, one borrowed per otherwise block.
   */
  private TagHandlerPool otherwiseTagPool;
  /**
   * Held from _jspInit onward, though no method here reads it.
   */
  private ExpressionFactory elExpressionFactory = null;
  /**
   * May be null when the servlet context has no such attribute. Each simple tag is handed to
   * AnnotationHelper.postConstruct and preDestroy with it.
   */
  private AnnotationProcessor annotationProcessor = null;

  /**
   * Returns the same static list on every call, so callers see the ten paths added in the static
   * block.
   */
  public Object getDependants()
  {
    return _jspx_dependants;
  }

  /**
   * Must run before any request, because every render helper borrows from these pools and they are
   * null until set here.
   */
  public void _jspInit()
  {
    this.chooseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.whenTestTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.otherwiseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    this.annotationProcessor = ((AnnotationProcessor)getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName()));
  }

  /**
   * Releases the pooled handlers when the servlet is taken out of service. After this no request
   * may be served, because the pools can no longer be used.
   */
  public void _jspDestroy() {
    this.chooseTagPool.release();
    this.whenTestTagPool.release();
    this.otherwiseTagPool.release();
  }

  /**
   * Writes the page in a fixed order: static markup, the right-rail toggle, the header text, the
   * edit button, the two choose blocks, then the help include. A true return from any helper ends
   * the response early.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    Object page = this;
    Object oldPage = null;

    ViewBasic_jsp _jspx_inner_ViewBasic_jsp = this;
    JspWriter out = null;
    PageContext _jspx_page_context = null;
    try
    {
      // The content type is set before the PageContext is obtained, so the writer it creates works
      // with text/html.
      response.setContentType("text/html");
      // Arguments are: no error page URL, a session is needed, an 8192-character buffer, and
      // autoflush on. The finally block releases this context on every path, including the early
      // returns.
      PageContext pageContext = _jspx_page_context = jspFactory.getPageContext(this, request, response, null, true, 8192, true);

      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n");

      out.write("\n\n\n\n<div class=\"col-md-8 main-content\">\n\t");
      // A true result means a tag asked to skip the rest of the page, so no further markup is
      // written. The finally block still releases the context.
      if (renderRightRailHideShow(_jspx_page_context))
        return;
      // Hidden warnings box, kept empty here and shown as display:none.
      out.write("\n    <div id=\"view.vhostPerformance.threadPoolSizes.generic.warnings\" class=\"alert alert-warning with-right-rail\" style=\"display:none\"></div>\n \t<p>");
      if (renderGetLocaleString(_jspx_page_context))
        return;
      out.write("</p>\n\t<p>");
      if (renderButtonEdit(_jspx_page_context))
        return;
      out.write("</p>\n\t");
      // First choice, for handlerThreadPoolSize. The same pattern repeats in renderChoose1 for
      // transportThreadPoolSize.
      if (renderChoose0(_jspx_page_context))
        return;
      // Writes a newline (10) and a tab (9) as single chars.
      out.write(10);
      out.write(9);
      if (renderChoose1(_jspx_page_context))
        return;
      out.write("\n\t\n</div>\n<div id=\"HelpBasic\" class=\"col-md-4 right-rail well-help pull-right\">\n    ");
      // The file name is built from formData.currentLocale. For example, a locale of "en" resolves
      // to HelpBasic_en.jsp. The true flag flushes the output written so far before the included
      // page adds its own.
      JspRuntimeLibrary.include(request, response, (String)PageContextImpl.proprietaryEvaluate("HelpBasic_${formData.currentLocale}.jsp", String.class, _jspx_page_context, null, false), out, true);
      out.write("\n</div>\n\n<script>\n</script>");
    }
    catch (Throwable t)
    {
      // A SkipPageException ends the page quietly. Any other Throwable has the unsent buffered
      // output dropped first, then is passed to the context's page exception handling.
      if (!(t instanceof SkipPageException)) {
        // Clearing only matters when there is a buffer. An IOException while clearing is ignored,
        // so the original error still gets handled.
        if ((out != null) && (out.getBufferSize() != 0))
          try {
            out.clearBuffer();
          }
          catch (IOException localIOException1)
          {
          }
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally { jspFactory.releasePageContext(_jspx_page_context); }

  }

  /**
   * Runs the right-rail show/hide tag with no attributes. A simple tag cannot skip the page, so
   * this always returns false and any failure comes out as a thrown Throwable.
   */
  private boolean renderRightRailHideShow(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    rightrailhideshow_tag _jspx_th_wmsform_005frightrailhideshow_005f0 = null;
    _jspx_th_wmsform_005frightrailhideshow_005f0 = new rightrailhideshow_tag();
    // A new handler is made for each call. postConstruct runs before setJspContext, and preDestroy
    // runs after doTag. If doTag throws, preDestroy is skipped.
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    _jspx_th_wmsform_005frightrailhideshow_005f0.setJspContext(_jspx_page_context);

    _jspx_th_wmsform_005frightrailhideshow_005f0.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005frightrailhideshow_005f0);
    return false;
  }

  /**
   * Writes the localized "header" string for page vhostPerformance.threadPoolSizes, falling back
   * to a single space when no text is found.
   */
  private boolean renderGetLocaleString(PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = null;
    _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage("vhostPerformance.threadPoolSizes");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("header");
    _jspx_th_wmsform_005fgetlocalestring_005f0.setDefaultStr(" ");

    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Writes the edit button. Its onClick loads edit.htm into the main content area by Ajax, passing
   * the current vhost as a query argument.
   */
  private boolean renderButtonEdit(PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    buttonedit_tag _jspx_th_wmsform_005fbuttonedit_005f0 = null;
    _jspx_th_wmsform_005fbuttonedit_005f0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    _jspx_th_wmsform_005fbuttonedit_005f0.setJspContext(_jspx_page_context);
    // The vhost value is sent through wmsutil:urlEncode before it goes into the vhost= argument.
    // That is why urlEncodeFunctionMapper is passed to the evaluator here.
    _jspx_th_wmsform_005fbuttonedit_005f0.setOnClick((String)PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostperformance/threadpoolsizes/edit.htm','vhost=${wmsutil:urlEncode(vhost)}')", String.class, _jspx_page_context, urlEncodeFunctionMapper, false));
    _jspx_th_wmsform_005fbuttonedit_005f0.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fbuttonedit_005f0);
    return false;
  }

  /**
   * Drives the classic tag cycle for the first c:choose. In it, doStartTag returning 0 (SKIP_BODY)
   * skips the body, doAfterBody returning 2 (EVAL_BODY_AGAIN) repeats it, and doEndTag returning 5
   * (SKIP_PAGE) makes this return true.
   */
  private boolean renderChoose0(PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    ChooseTag _jspx_th_c_005fchoose_005f0 = (ChooseTag)this.chooseTagPool.get(ChooseTag.class);
    _jspx_th_c_005fchoose_005f0.setPageContext(_jspx_page_context);
    // A null parent marks this choose as top level, directly under the page.
    _jspx_th_c_005fchoose_005f0.setParent(null);
    int _jspx_eval_c_005fchoose_005f0 = _jspx_th_c_005fchoose_005f0.doStartTag();
    if (_jspx_eval_c_005fchoose_005f0 != 0) {
      while (true) {
        out.write(10);
        out.write(9);
        out.write(9);

        // The when tag is evaluated first. Under JSTL choose rules, the otherwise tag below only
        // renders its body if no when matched. A true result passes a page skip straight up to
        // _jspService.
        if (renderWhen0(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);

        if (renderOtherwise0(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        int evalDoAfterBody = _jspx_th_c_005fchoose_005f0.doAfterBody();
        // Any result other than 2 ends the body loop, so the body normally runs once.
        if (evalDoAfterBody != 2) {
          break;
        }
      }
    }
    // The handler goes back to the pool on both normal paths, so the next request can borrow it.
    if (_jspx_th_c_005fchoose_005f0.doEndTag() == 5) {
      this.chooseTagPool.reuse(_jspx_th_c_005fchoose_005f0);
      return true;
    }
    this.chooseTagPool.reuse(_jspx_th_c_005fchoose_005f0);
    return false;
  }

  /**
   * Renders the integer view of handlerThreadPoolSize when its value does not contain "Server".
   * The parent choose is set so the when tag can report to it whether it matched.
   */
  private boolean renderWhen0(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    WhenTag _jspx_th_c_005fwhen_005f0 = (WhenTag)this.whenTestTagPool.get(WhenTag.class);
    _jspx_th_c_005fwhen_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fwhen_005f0.setParent((Tag)_jspx_th_c_005fchoose_005f0);
    // The test is negated. For example, a value of "200" does not contain "Server", so the test is
    // true and the integer view is shown, while a value that contains "server" in any case makes
    // it false. A missing value becomes an empty string under EL rules, so the test is true.
    _jspx_th_c_005fwhen_005f0.setTest(((Boolean)PageContextImpl.proprietaryEvaluate("${!fn:containsIgnoreCase(requestScope.formData['handlerThreadPoolSize'], 'Server')}", Boolean.class, _jspx_page_context, containsIgnoreCaseFunctionMapper, false)).booleanValue());
    int _jspx_eval_c_005fwhen_005f0 = _jspx_th_c_005fwhen_005f0.doStartTag();
    // A nonzero start result means the test passed and the body runs.
    if (_jspx_eval_c_005fwhen_005f0 != 0) {
      while (true) {
        out.write("\n\t\t\t");

        if (renderViewPropertyInt0(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);
        int evalDoAfterBody = _jspx_th_c_005fwhen_005f0.doAfterBody();
        if (evalDoAfterBody != 2) {
          break;
        }
      }
    }
    // Returns true only if the when tag's end asks to skip the page.
    if (_jspx_th_c_005fwhen_005f0.doEndTag() == 5) {
      this.whenTestTagPool.reuse(_jspx_th_c_005fwhen_005f0);
      return true;
    }
    this.whenTestTagPool.reuse(_jspx_th_c_005fwhen_005f0);
    return false;
  }

  /**
   * Shows handlerThreadPoolSize from page vhostPerformance.threadPoolSizes through the integer
   * property tag, with the when tag as its parent.
   */
  private boolean renderViewPropertyInt0(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f0 = null;
    _jspx_th_wmsform_005fviewpropertyint_005f0 = new viewpropertyint_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fviewpropertyint_005f0);
    _jspx_th_wmsform_005fviewpropertyint_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertyint_005f0.setParent((JspTag)_jspx_th_c_005fwhen_005f0);
    _jspx_th_wmsform_005fviewpropertyint_005f0.setPage("vhostPerformance.threadPoolSizes");
    _jspx_th_wmsform_005fviewpropertyint_005f0.setObj("handlerThreadPoolSize");

    _jspx_th_wmsform_005fviewpropertyint_005f0.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fviewpropertyint_005f0);
    return false;
  }

  /**
   * Runs the fallback for handlerThreadPoolSize, reached when the when test was false. The
   * do-while repeats the body only while doAfterBody returns 2.
   */
  private boolean renderOtherwise0(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context) throws Throwable
  {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    OtherwiseTag _jspx_th_c_005fotherwise_005f0 = (OtherwiseTag)this.otherwiseTagPool.get(OtherwiseTag.class);
    _jspx_th_c_005fotherwise_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fotherwise_005f0.setParent((Tag)_jspx_th_c_005fchoose_005f0);
    int _jspx_eval_c_005fotherwise_005f0 = _jspx_th_c_005fotherwise_005f0.doStartTag();
    // The otherwise tag's doStartTag decides, from the parent choose, whether its body runs at
    // all.
    if (_jspx_eval_c_005fotherwise_005f0 != 0)
      do {
        out.write("\n\t\t\t");

        if (renderViewProperty0(_jspx_th_c_005fotherwise_005f0, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);
      }while (_jspx_th_c_005fotherwise_005f0.doAfterBody() == 2);
    // A 5 from doEndTag means skip the page, which this passes on to the caller as true.
    if (_jspx_th_c_005fotherwise_005f0.doEndTag() == 5) {
      this.otherwiseTagPool.reuse(_jspx_th_c_005fotherwise_005f0);
      return true;
    }
    this.otherwiseTagPool.reuse(_jspx_th_c_005fotherwise_005f0);
    return false;
  }

  /**
   * Shows handlerThreadPoolSize through the general property tag rather than the integer one. This
   * branch handles values containing "Server".
   */
  private boolean renderViewProperty0(JspTag _jspx_th_c_005fotherwise_005f0, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f0 = null;
    _jspx_th_wmsform_005fviewproperty_005f0 = new viewproperty_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fviewproperty_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f0.setParent((JspTag)_jspx_th_c_005fotherwise_005f0);
    _jspx_th_wmsform_005fviewproperty_005f0.setPage("vhostPerformance.threadPoolSizes");
    _jspx_th_wmsform_005fviewproperty_005f0.setObj("handlerThreadPoolSize");

    _jspx_th_wmsform_005fviewproperty_005f0.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fviewproperty_005f0);
    return false;
  }

  /**
   * Same cycle as renderChoose0, but for transportThreadPoolSize. It borrows its own ChooseTag
   * from the shared pool and returns it when done.
   */
  private boolean renderChoose1(PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    ChooseTag _jspx_th_c_005fchoose_005f1 = (ChooseTag)this.chooseTagPool.get(ChooseTag.class);
    _jspx_th_c_005fchoose_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fchoose_005f1.setParent(null);
    int _jspx_eval_c_005fchoose_005f1 = _jspx_th_c_005fchoose_005f1.doStartTag();
    if (_jspx_eval_c_005fchoose_005f1 != 0) {
      while (true) {
        out.write(10);
        out.write(9);
        out.write(9);

        if (renderWhen1(_jspx_th_c_005fchoose_005f1, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);

        if (renderOtherwise1(_jspx_th_c_005fchoose_005f1, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        int evalDoAfterBody = _jspx_th_c_005fchoose_005f1.doAfterBody();
        if (evalDoAfterBody != 2) {
          break;
        }
      }
    }
    if (_jspx_th_c_005fchoose_005f1.doEndTag() == 5) {
      this.chooseTagPool.reuse(_jspx_th_c_005fchoose_005f1);
      return true;
    }
    this.chooseTagPool.reuse(_jspx_th_c_005fchoose_005f1);
    return false;
  }

  /**
   * Chooses the integer view of transportThreadPoolSize when its value lacks "Server", ignoring
   * case.
   */
  private boolean renderWhen1(JspTag _jspx_th_c_005fchoose_005f1, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    WhenTag _jspx_th_c_005fwhen_005f1 = (WhenTag)this.whenTestTagPool.get(WhenTag.class);
    _jspx_th_c_005fwhen_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fwhen_005f1.setParent((Tag)_jspx_th_c_005fchoose_005f1);
    // Same negated test as renderWhen0, applied to
    // requestScope.formData['transportThreadPoolSize'].
    _jspx_th_c_005fwhen_005f1.setTest(((Boolean)PageContextImpl.proprietaryEvaluate("${!fn:containsIgnoreCase(requestScope.formData['transportThreadPoolSize'], 'Server')}", Boolean.class, _jspx_page_context, containsIgnoreCaseFunctionMapper, false)).booleanValue());
    int _jspx_eval_c_005fwhen_005f1 = _jspx_th_c_005fwhen_005f1.doStartTag();
    if (_jspx_eval_c_005fwhen_005f1 != 0) {
      while (true) {
        out.write("\n\t\t\t");

        if (renderViewPropertyInt1(_jspx_th_c_005fwhen_005f1, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);
        int evalDoAfterBody = _jspx_th_c_005fwhen_005f1.doAfterBody();
        if (evalDoAfterBody != 2) {
          break;
        }
      }
    }
    if (_jspx_th_c_005fwhen_005f1.doEndTag() == 5) {
      this.whenTestTagPool.reuse(_jspx_th_c_005fwhen_005f1);
      return true;
    }
    this.whenTestTagPool.reuse(_jspx_th_c_005fwhen_005f1);
    return false;
  }

  /**
   * Integer view of transportThreadPoolSize, nested under the second when tag.
   */
  private boolean renderViewPropertyInt1(JspTag _jspx_th_c_005fwhen_005f1, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    viewpropertyint_tag _jspx_th_wmsform_005fviewpropertyint_005f1 = null;
    _jspx_th_wmsform_005fviewpropertyint_005f1 = new viewpropertyint_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fviewpropertyint_005f1);
    _jspx_th_wmsform_005fviewpropertyint_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewpropertyint_005f1.setParent((JspTag)_jspx_th_c_005fwhen_005f1);
    _jspx_th_wmsform_005fviewpropertyint_005f1.setPage("vhostPerformance.threadPoolSizes");
    _jspx_th_wmsform_005fviewpropertyint_005f1.setObj("transportThreadPoolSize");

    _jspx_th_wmsform_005fviewpropertyint_005f1.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fviewpropertyint_005f1);
    return false;
  }

  /**
   * Fallback for transportThreadPoolSize, used when the second when test is false.
   */
  private boolean renderOtherwise1(JspTag _jspx_th_c_005fchoose_005f1, PageContext _jspx_page_context) throws Throwable
  {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    OtherwiseTag _jspx_th_c_005fotherwise_005f1 = (OtherwiseTag)this.otherwiseTagPool.get(OtherwiseTag.class);
    _jspx_th_c_005fotherwise_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fotherwise_005f1.setParent((Tag)_jspx_th_c_005fchoose_005f1);
    int _jspx_eval_c_005fotherwise_005f1 = _jspx_th_c_005fotherwise_005f1.doStartTag();
    if (_jspx_eval_c_005fotherwise_005f1 != 0)
      do {
        out.write("\n\t\t\t");

        if (renderViewProperty1(_jspx_th_c_005fotherwise_005f1, _jspx_page_context))
          return true;

        out.write(10);
        out.write(9);
        out.write(9);
      }while (_jspx_th_c_005fotherwise_005f1.doAfterBody() == 2);
    if (_jspx_th_c_005fotherwise_005f1.doEndTag() == 5) {
      this.otherwiseTagPool.reuse(_jspx_th_c_005fotherwise_005f1);
      return true;
    }
    this.otherwiseTagPool.reuse(_jspx_th_c_005fotherwise_005f1);
    return false;
  }

  /**
   * General view of transportThreadPoolSize, for values that contain "Server".
   */
  private boolean renderViewProperty1(JspTag _jspx_th_c_005fotherwise_005f1, PageContext _jspx_page_context) throws Throwable {
    PageContext _jspx_page_context_nested = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    viewproperty_tag _jspx_th_wmsform_005fviewproperty_005f1 = null;
    _jspx_th_wmsform_005fviewproperty_005f1 = new viewproperty_tag();
    AnnotationHelper.postConstruct(this.annotationProcessor, _jspx_th_wmsform_005fviewproperty_005f1);
    _jspx_th_wmsform_005fviewproperty_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fviewproperty_005f1.setParent((JspTag)_jspx_th_c_005fotherwise_005f1);
    _jspx_th_wmsform_005fviewproperty_005f1.setPage("vhostPerformance.threadPoolSizes");
    _jspx_th_wmsform_005fviewproperty_005f1.setObj("transportThreadPoolSize");

    _jspx_th_wmsform_005fviewproperty_005f1.doTag();
    AnnotationHelper.preDestroy(this.annotationProcessor, _jspx_th_wmsform_005fviewproperty_005f1);
    return false;
  }

  /**
   * Runs once when the class loads, before getDependants can be called.
   */
  static
  {
    // Initial capacity 10 matches the number of paths added below.
    _jspx_dependants = new ArrayList(10);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewpropertyint.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
  }
}
