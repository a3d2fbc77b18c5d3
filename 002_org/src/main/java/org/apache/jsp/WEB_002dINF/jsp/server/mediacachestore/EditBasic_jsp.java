/*
 * Renders the HTML edit form for a media cache store as a JSP page servlet: _jspService writes
 * fixed markup and calls one private helper per custom tag, in page order. The helpers share the
 * request's page context and the four handler pools created in _jspInit, and each helper returns
 * true only when some tag ends with SKIP_PAGE, which makes _jspService stop writing at once. The
 * EL variable action picks the variant: "new" shows an Add button and an editable store name, any
 * other value shows Save and sends the name as a hidden input, and "new" or "quickEdit" changes
 * what Cancel does. The same button choices are written above and below the fields.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.mediacachestore;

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
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.wmsform.buttonadd_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonsave_tag;
import org.apache.jsp.tag.web.wmsform.editproperty_tag;
import org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.springframework.web.servlet.tags.form.HiddenInputTag;

/**
 * Servlet for a single JSP page; HttpJspBase routes each request to _jspService and calls _jspInit
 * and _jspDestroy around the servlet's life, so the pools below exist only between those two
 * calls.
 */
public final class EditBasic_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Binds the EL function name wmsutil:urlEncode to a static urlEncode(String) method. Only the
   * two Cancel buttons for an existing store pass this mapper; every other expression on the page
   * calls no function and is evaluated with a null mapper.
   */
  private static ProtectedFunctionMapper urlEncodeMapper = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {String.class});

	/**
	 * Shared factory that hands out and takes back the per-request PageContext and gives _jspInit
	 * access to the application's JSP context.
	 */
	private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the include and tag files the page is built from, filled once at class load and
   * handed to the container through getDependants so it can track changes to them.
   */
  private static List<String> _jspx_dependants;

  static {
    // Capacity 13 matches the number of add calls that follow.
    _jspx_dependants = new ArrayList<String>(13);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertytextarea.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
  }

  /**
   * Pool of reusable Spring form:hidden handlers for tags that set only the path attribute; all
   * three hidden inputs on the page draw from it.
   */
  private TagHandlerPool _jspx_tagPool_form_hidden_path;
  /**
   * Pools for the JSTL choose, when and otherwise handlers used by the five choice blocks; a
   * handler taken with get is handed back with reuse once its tag has finished.
   */
  private TagHandlerPool _jspx_tagPool_c_choose;
  private TagHandlerPool _jspx_tagPool_c_when_test;
  private TagHandlerPool _jspx_tagPool_c_otherwise;

  private ExpressionFactory _el_expressionfactory;
  /**
   * Read from a servlet context attribute in _jspInit and passed to AnnotationHelper before and
   * after every wmsform tag handler the helpers create.
   */
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static list itself, so every caller sees the same 13 paths added at class load.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served; each pool is bound to this servlet's config, and the
   * annotation processor is null when the servlet context holds no attribute under that class
   * name.
   */
  public void _jspInit() {
    _jspx_tagPool_form_hidden_path = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Frees the handlers held in each of the four pools when the servlet is taken out of service.
   */
  public void _jspDestroy() {
    _jspx_tagPool_form_hidden_path.release();
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_when_test.release();
    _jspx_tagPool_c_otherwise.release();
  }

  /**
   * Writes the page in document order: literal markup goes straight to out, and each tag is handed
   * to a helper. A true result from any helper means a tag asked to skip the rest of the page, so
   * the method returns at once and later fields and buttons are never written; the finally block
   * still releases the page context on that path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before anything is written, because response headers can no longer change once the
      // buffer has been flushed.
      response.setContentType("text/html");
      // Arguments: no error page URL, a session is needed, an 8192-character buffer and auto-flush
      // on. The buffer is what lets the catch block below discard partial output when a failure
      // comes before the first flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      // Copies kept for the catch and finally blocks, which need the request's context and
      // top-level writer whatever point the try block reached.
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Required-field legend, then the opening of the fieldset that holds every input below; the
      // last write in this try block closes it.
      out.write("\n\n\n\n\n\n\n\n\n\n<p><strong>*</strong> = Required field</p>\n<fieldset>\t\n\t");
      // Hidden version and action inputs come first and sit outside every choice, so they are part
      // of the form in each variant of the page.
      if (_jspx_meth_form_hidden_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_form_hidden_1(_jspx_page_context))
        return;
      // Warnings panel written with display:none and only a close button inside, so nothing shows
      // until something fills and reveals it; then the paragraph for the top button row opens.
      out.write("\n    <div id=\"mediacache.store.generic.warnings\" class=\"alert alert-warning\" style=\"display:none\"><button type=\"button\" class=\"close\" data-dismiss=\"alert\">&times;</button></div>\n\t<p>\n\t\t");
      // Top button row: choose_0 writes Add or Save, choose_1 writes one of two Cancel buttons;
      // the same pair comes back as choose_3 and choose_4 after the fields.
      if (_jspx_meth_c_choose_0(_jspx_page_context))
        return;
      out.write("\n\t\t");
      if (_jspx_meth_c_choose_1(_jspx_page_context))
        return;
      out.write("\n\t</p>\n\t");
      // Store name: an editable field only when action is new, otherwise a hidden input so the
      // name is still posted.
      if (_jspx_meth_c_choose_2(_jspx_page_context))
        return;
      out.write("\n    ");
      // Description textarea under the mediaCache.store page key; it sets no required flag, unlike
      // store name, path and maxSize.
      if (_jspx_meth_wmsform_editPropertyTextArea_0(_jspx_page_context))
        return;
      // The variables link sits inside an HTML comment, so it reaches the browser but is not
      // displayed.
      out.write("\n<!--    <a style=\"float:right;margin-top:8px;\" href=\"javascript:window.open('variables.html#path','mywindowtitle','width=500,height=400,location=no,status=no,titlebar=yes,toolbar=no,menubar=no')\" alt=\"Variable Info\"><i class=\"fa fa-info-circle icon-standalone-link\"></i><small><span style=\"margin-left:3px\">variables</span></small></a>-->\n\t");
      // Path, maxSize, writeRate and writeRateMaxBucket follow in that order, each through its own
      // editproperty_tag with the mediaCache.store page key and a different obj name.
      if (_jspx_meth_wmsform_editProperty_1(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_wmsform_editProperty_2(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_wmsform_editProperty_3(_jspx_page_context))
        return;
      out.write("\n\t");
      if (_jspx_meth_wmsform_editProperty_4(_jspx_page_context))
        return;
      out.write("\n\n\t<p>\n\t\t");
      // Bottom button row, with the same tests and onClick handlers as the top row.
      if (_jspx_meth_c_choose_3(_jspx_page_context))
        return;
      out.write("\n\t\t");
      if (_jspx_meth_c_choose_4(_jspx_page_context))
        return;
      // Closes the bottom paragraph and the fieldset opened at the top.
      out.write("\n\t</p>\n\n\t\n</fieldset>\n\n");
    } catch (Throwable t) {
      // SkipPageException only signals that rendering should stop, so it is neither reported nor
      // cleared; any other Throwable gets the error handling below.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards buffered output not yet sent so an error page is not appended to half a form;
        // an IOException while clearing is ignored so the original failure is still handled.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        // Hands the failure to the page context, which forwards to an error page or rethrows it;
        // skipped when the failure came before the page context existed.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after SKIP_PAGE, so the page context goes
      // back to the factory exactly once per request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes a Spring form:hidden input bound to the path version. The handler is borrowed from the
   * path pool and returned in finally whether rendering succeeds, fails or ends the page; the
   * method returns true only when doEndTag yields SKIP_PAGE.
   */
  private boolean _jspx_meth_form_hidden_0(PageContext _jspx_page_context)
          throws Throwable {
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_0 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_0.setPageContext(_jspx_page_context);
    // Null parent because this tag sits directly in the page, not inside another tag.
    _jspx_th_form_hidden_0.setParent(null);
    _jspx_th_form_hidden_0.setPath("version");
    // Count of nested writers pushed for this tag; it stays 0 because the tag has no body, so the
    // unwinding loop in the catch pops nothing.
    int[] _jspx_push_body_count_form_hidden_0 = new int[] { 0 };
    try {
      // The return code of doStartTag is ignored because the tag has no body to evaluate.
      _jspx_th_form_hidden_0.doStartTag();
      if (_jspx_th_form_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      // Pops any writers pushed before the failure so the page context's writer is back at this
      // tag's level before the tag sees the exception.
      while (_jspx_push_body_count_form_hidden_0[0]-- > 0)
        _jspx_page_context.popBody();
      // doCatch passes the exception to the tag, which can rethrow it up to the catch in
      // _jspService.
      _jspx_th_form_hidden_0.doCatch(_jspx_exception);
    } finally {
      // doFinally lets the tag drop its per-use state before reuse makes it available to the next
      // form:hidden with the same attribute set.
      _jspx_th_form_hidden_0.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_0);
    }
    return false;
  }

  /**
   * Same borrow, render and return cycle as the version input, bound to the path action.
   */
  private boolean _jspx_meth_form_hidden_1(PageContext _jspx_page_context)
          throws Throwable {
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_1 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_1.setParent(null);
    _jspx_th_form_hidden_1.setPath("action");
    int[] _jspx_push_body_count_form_hidden_1 = new int[] { 0 };
    try {
      _jspx_th_form_hidden_1.doStartTag();
      if (_jspx_th_form_hidden_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_1[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_form_hidden_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_1.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_1);
    }
    return false;
  }

  /**
   * Top Add-or-Save choice. ChooseTag runs its body, in which the when renders only if its test
   * holds and the otherwise only if no when before it matched; the loop ends after one pass unless
   * doAfterBody asks for another. Returns true when a nested tag or the choose itself reports
   * SKIP_PAGE.
   */
  private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    // Null parent because the choose is a direct child of the page.
    _jspx_th_c_choose_0.setParent(null);
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        // The when must run before the otherwise, because the otherwise asks its parent choose
        // whether a branch has already been taken.
        if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        // JSTL choose returns SKIP_BODY from doAfterBody, so the body is written once.
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // The handler goes back to the pool on both paths; after SKIP_PAGE it is reused before true is
    // returned.
    if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  /**
   * Renders the Add button only when action equals new. Example: action "new" makes the test true
   * and the body writes the button; action "edit", or no action variable at all, makes it false
   * because EL treats null and a string as unequal, and the otherwise in choose_0 writes Save
   * instead.
   */
  private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_0.setPageContext(_jspx_page_context);
    // The parent must be the enclosing choose; WhenTag reports to it that a branch matched, which
    // is what suppresses the otherwise.
    _jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
    // Evaluated with a null function mapper because the expression calls no EL function; the
    // Boolean is set before doStartTag reads it.
    _jspx_th_c_when_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${action=='new'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        if (_jspx_meth_wmsform_buttonAdd_0(_jspx_th_c_when_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
    return false;
  }

  /**
   * Creates a new, unpooled Add button handler on each call, attaches it to the page context and
   * the when tag, runs it once with doTag and lets the annotation processor run its lifecycle
   * callbacks. Always returns false: a skip from doTag arrives as a SkipPageException and ends the
   * page through the catch in _jspService.
   */
  private boolean _jspx_meth_wmsform_buttonAdd_0(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonAdd
    buttonadd_tag _jspx_th_wmsform_buttonAdd_0 = new buttonadd_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_0);
    _jspx_th_wmsform_buttonAdd_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonAdd_0.setParent(_jspx_th_c_when_0);
    // Same target script and endpoint as the Save button; only the button tag differs between the
    // new and existing-store cases.
    _jspx_th_wmsform_buttonAdd_0.setOnClick("javascript:postAJAXForm('server/mediacachestore/edit.htm','')");
    _jspx_th_wmsform_buttonAdd_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_0);
    return false;
  }

  /**
   * Renders the Save button whenever the when in choose_0 did not match, that is for any action
   * other than new, including none.
   */
  private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        // Returns true straight away on SKIP_PAGE, skipping doEndTag and the reuse call for this
        // otherwise.
        if (_jspx_meth_wmsform_buttonSave_0(_jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }

  /**
   * Same unpooled create, run and destroy cycle as the Add button helper, with the Save tag as the
   * child of the otherwise.
   */
  private boolean _jspx_meth_wmsform_buttonSave_0(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonSave
    buttonsave_tag _jspx_th_wmsform_buttonSave_0 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonSave_0);
    _jspx_th_wmsform_buttonSave_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonSave_0.setParent(_jspx_th_c_otherwise_0);
    _jspx_th_wmsform_buttonSave_0.setOnClick("javascript:postAJAXForm('server/mediacachestore/edit.htm','')");
    _jspx_th_wmsform_buttonSave_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonSave_0);
    return false;
  }

  /**
   * Top Cancel choice: the when covers new and quickEdit, the otherwise every other action; both
   * branches render a Cancel button and differ only in the onClick script.
   */
  private boolean _jspx_meth_c_choose_1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_1 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_1.setParent(null);
    int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
    if (_jspx_eval_c_choose_1 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (_jspx_meth_c_when_1(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_c_otherwise_1(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
    return false;
  }

  private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_1 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_1.setPageContext(_jspx_page_context);
    _jspx_th_c_when_1.setParent((Tag) _jspx_th_c_choose_1);
    // True for new or quickEdit. Example: action "quickEdit" fails the first comparison and passes
    // the second, so this Cancel calls returnMediaCache(); action "edit" fails both and the
    // otherwise branch renders the view-page Cancel instead.
    _jspx_th_c_when_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${action=='new' or action=='quickEdit'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
    if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (_jspx_meth_wmsform_buttonCancel_0(_jspx_th_c_when_1, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
    return false;
  }

  /**
   * Cancel for the new and quickEdit cases; its onClick is a fixed script string, so nothing is
   * evaluated per request.
   */
  private boolean _jspx_meth_wmsform_buttonCancel_0(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonCancel
    buttoncancel_tag _jspx_th_wmsform_buttonCancel_0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
    _jspx_th_wmsform_buttonCancel_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonCancel_0.setParent(_jspx_th_c_when_1);
    _jspx_th_wmsform_buttonCancel_0.setOnClick("javascript:returnMediaCache()");
    _jspx_th_wmsform_buttonCancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_0);
    return false;
  }

  /**
   * Renders the view-page Cancel for any action other than new or quickEdit, including none.
   */
  private boolean _jspx_meth_c_otherwise_1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_1.setParent((Tag) _jspx_th_c_choose_1);
    int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
    if (_jspx_eval_c_otherwise_1 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        if (_jspx_meth_wmsform_buttonCancel_1(_jspx_th_c_otherwise_1, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
    return false;
  }

  /**
   * Cancel for an existing store, whose onClick is built per request from the template below
   * rather than being a fixed string.
   */
  private boolean _jspx_meth_wmsform_buttonCancel_1(JspTag _jspx_th_c_otherwise_1, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonCancel
    buttoncancel_tag _jspx_th_wmsform_buttonCancel_1 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_1);
    _jspx_th_wmsform_buttonCancel_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonCancel_1.setParent(_jspx_th_c_otherwise_1);
    // The storeName variable is passed through wmsutil:urlEncode before it is placed after
    // storeName= in the query string; urlEncodeMapper must be supplied because this expression
    // calls that function.
    _jspx_th_wmsform_buttonCancel_1.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachestore/view.htm','storeName=${wmsutil:urlEncode(storeName)}')", String.class, _jspx_page_context, urlEncodeMapper, false));
    _jspx_th_wmsform_buttonCancel_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_1);
    return false;
  }

  /**
   * Chooses how the store name is sent: as an editable required field when creating, as a hidden
   * input otherwise.
   */
  private boolean _jspx_meth_c_choose_2(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_2 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_2.setParent(null);
    int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
    if (_jspx_eval_c_choose_2 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t");
        if (_jspx_meth_c_when_2(_jspx_th_c_choose_2, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        if (_jspx_meth_c_otherwise_2(_jspx_th_c_choose_2, _jspx_page_context))
          return true;
        out.write("\n\t");
        int evalDoAfterBody = _jspx_th_c_choose_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_2.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
    return false;
  }

  private boolean _jspx_meth_c_when_2(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_2 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_2.setPageContext(_jspx_page_context);
    _jspx_th_c_when_2.setParent((Tag) _jspx_th_c_choose_2);
    // Same test as the top Add button, so the store name is editable exactly when the Add button
    // is shown.
    _jspx_th_c_when_2.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${action=='new'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_2 = _jspx_th_c_when_2.doStartTag();
    if (_jspx_eval_c_when_2 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (_jspx_meth_wmsform_editProperty_0(_jspx_th_c_when_2, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_when_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_2.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
    return false;
  }

  /**
   * Editable store name, required, under the mediaCache.store page key at col-md-6 width.
   * Attribute values are passed as strings, so required is the text true, not a boolean.
   */
  private boolean _jspx_meth_wmsform_editProperty_0(JspTag _jspx_th_c_when_2, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_0 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_0);
    _jspx_th_wmsform_editProperty_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_0.setParent(_jspx_th_c_when_2);
    _jspx_th_wmsform_editProperty_0.setPage("mediaCache.store");
    _jspx_th_wmsform_editProperty_0.setObj("storeName");
    _jspx_th_wmsform_editProperty_0.setRequired("true");
    _jspx_th_wmsform_editProperty_0.setCssClass("form-control");
    _jspx_th_wmsform_editProperty_0.setCssSize("col-md-6");
    _jspx_th_wmsform_editProperty_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_0);
    return false;
  }

  /**
   * For any action other than new the name is not offered for editing but is still posted, through
   * the form:hidden inside this otherwise.
   */
  private boolean _jspx_meth_c_otherwise_2(JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_2 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_2.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_2.setParent((Tag) _jspx_th_c_choose_2);
    int _jspx_eval_c_otherwise_2 = _jspx_th_c_otherwise_2.doStartTag();
    if (_jspx_eval_c_otherwise_2 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (_jspx_meth_form_hidden_2(_jspx_th_c_otherwise_2, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_2.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_2);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_2);
    return false;
  }

  /**
   * Hidden input bound to the path storeName; its parent is the otherwise tag, but it borrows from
   * the same pool as the version and action inputs because it sets the same single attribute.
   */
  private boolean _jspx_meth_form_hidden_2(JspTag _jspx_th_c_otherwise_2, PageContext _jspx_page_context)
          throws Throwable {
    //  form:hidden
    HiddenInputTag _jspx_th_form_hidden_2 = (HiddenInputTag) _jspx_tagPool_form_hidden_path.get(HiddenInputTag.class);
    _jspx_th_form_hidden_2.setPageContext(_jspx_page_context);
    _jspx_th_form_hidden_2.setParent((Tag) _jspx_th_c_otherwise_2);
    _jspx_th_form_hidden_2.setPath("storeName");
    int[] _jspx_push_body_count_form_hidden_2 = new int[] { 0 };
    try {
      _jspx_th_form_hidden_2.doStartTag();
      if (_jspx_th_form_hidden_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_form_hidden_2[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_form_hidden_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_hidden_2.doFinally();
      _jspx_tagPool_form_hidden_path.reuse(_jspx_th_form_hidden_2);
    }
    return false;
  }

  /**
   * Description textarea with sentence autocapitalization; like the other top-level wmsform
   * fields, it gets a fresh handler run once with doTag and no parent set.
   */
  private boolean _jspx_meth_wmsform_editPropertyTextArea_0(PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editPropertyTextArea
    editpropertytextarea_tag _jspx_th_wmsform_editPropertyTextArea_0 = new editpropertytextarea_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editPropertyTextArea_0);
    _jspx_th_wmsform_editPropertyTextArea_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editPropertyTextArea_0.setPage("mediaCache.store");
    _jspx_th_wmsform_editPropertyTextArea_0.setObj("description");
    _jspx_th_wmsform_editPropertyTextArea_0.setCssClass("form-control");
    _jspx_th_wmsform_editPropertyTextArea_0.setAutocapitalize("sentences");
    _jspx_th_wmsform_editPropertyTextArea_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editPropertyTextArea_0);
    return false;
  }

  /**
   * Path field, required, and the only single-line field here with no cssSize set.
   */
  private boolean _jspx_meth_wmsform_editProperty_1(PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_1 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_1);
    _jspx_th_wmsform_editProperty_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_1.setPage("mediaCache.store");
    _jspx_th_wmsform_editProperty_1.setObj("path");
    _jspx_th_wmsform_editProperty_1.setCssClass("form-control");
    _jspx_th_wmsform_editProperty_1.setRequired("true");
    _jspx_th_wmsform_editProperty_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_1);
    return false;
  }

  /**
   * maxSize field, required, at col-md-2 width.
   */
  private boolean _jspx_meth_wmsform_editProperty_2(PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_2 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_2);
    _jspx_th_wmsform_editProperty_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_2.setPage("mediaCache.store");
    _jspx_th_wmsform_editProperty_2.setObj("maxSize");
    _jspx_th_wmsform_editProperty_2.setRequired("true");
    _jspx_th_wmsform_editProperty_2.setCssClass("form-control");
    _jspx_th_wmsform_editProperty_2.setCssSize("col-md-2");
    _jspx_th_wmsform_editProperty_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_2);
    return false;
  }

  /**
   * writeRate field at col-md-2 width, with no required flag.
   */
  private boolean _jspx_meth_wmsform_editProperty_3(PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_3 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_3);
    _jspx_th_wmsform_editProperty_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_3.setPage("mediaCache.store");
    _jspx_th_wmsform_editProperty_3.setObj("writeRate");
    _jspx_th_wmsform_editProperty_3.setCssClass("form-control");
    _jspx_th_wmsform_editProperty_3.setCssSize("col-md-2");
    _jspx_th_wmsform_editProperty_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_3);
    return false;
  }

  /**
   * writeRateMaxBucket, the last field; it has the same settings as writeRate.
   */
  private boolean _jspx_meth_wmsform_editProperty_4(PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:editProperty
    editproperty_tag _jspx_th_wmsform_editProperty_4 = new editproperty_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_4);
    _jspx_th_wmsform_editProperty_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editProperty_4.setPage("mediaCache.store");
    _jspx_th_wmsform_editProperty_4.setObj("writeRateMaxBucket");
    _jspx_th_wmsform_editProperty_4.setCssClass("form-control");
    _jspx_th_wmsform_editProperty_4.setCssSize("col-md-2");
    _jspx_th_wmsform_editProperty_4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editProperty_4);
    return false;
  }

  /**
   * Bottom Add-or-Save choice; it repeats choose_0 with its own handlers and helpers, so a change
   * to one row has to be made to the other as well.
   */
  private boolean _jspx_meth_c_choose_3(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_3 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_3.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_3.setParent(null);
    int _jspx_eval_c_choose_3 = _jspx_th_c_choose_3.doStartTag();
    if (_jspx_eval_c_choose_3 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (_jspx_meth_c_when_3(_jspx_th_c_choose_3, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_c_otherwise_3(_jspx_th_c_choose_3, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_choose_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_3.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_3);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_3);
    return false;
  }

  /**
   * Same action == new test as the top row's when, so both rows always show the same button.
   */
  private boolean _jspx_meth_c_when_3(JspTag _jspx_th_c_choose_3, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_3 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_3.setPageContext(_jspx_page_context);
    _jspx_th_c_when_3.setParent((Tag) _jspx_th_c_choose_3);
    _jspx_th_c_when_3.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${action=='new'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_3 = _jspx_th_c_when_3.doStartTag();
    if (_jspx_eval_c_when_3 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        if (_jspx_meth_wmsform_buttonAdd_1(_jspx_th_c_when_3, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_3.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_3);
    return false;
  }

  /**
   * Bottom Add button, with the same onClick as the top one.
   */
  private boolean _jspx_meth_wmsform_buttonAdd_1(JspTag _jspx_th_c_when_3, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonAdd
    buttonadd_tag _jspx_th_wmsform_buttonAdd_1 = new buttonadd_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_1);
    _jspx_th_wmsform_buttonAdd_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonAdd_1.setParent(_jspx_th_c_when_3);
    _jspx_th_wmsform_buttonAdd_1.setOnClick("javascript:postAJAXForm('server/mediacachestore/edit.htm','')");
    _jspx_th_wmsform_buttonAdd_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonAdd_1);
    return false;
  }

  /**
   * Renders the bottom Save button for any action other than new.
   */
  private boolean _jspx_meth_c_otherwise_3(JspTag _jspx_th_c_choose_3, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_3 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_3.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_3.setParent((Tag) _jspx_th_c_choose_3);
    int _jspx_eval_c_otherwise_3 = _jspx_th_c_otherwise_3.doStartTag();
    if (_jspx_eval_c_otherwise_3 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        if (_jspx_meth_wmsform_buttonSave_1(_jspx_th_c_otherwise_3, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_3.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_3);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_3);
    return false;
  }

  /**
   * Bottom Save button, with the same onClick as the top one.
   */
  private boolean _jspx_meth_wmsform_buttonSave_1(JspTag _jspx_th_c_otherwise_3, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonSave
    buttonsave_tag _jspx_th_wmsform_buttonSave_1 = new buttonsave_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonSave_1);
    _jspx_th_wmsform_buttonSave_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonSave_1.setParent(_jspx_th_c_otherwise_3);
    _jspx_th_wmsform_buttonSave_1.setOnClick("javascript:postAJAXForm('server/mediacachestore/edit.htm','')");
    _jspx_th_wmsform_buttonSave_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonSave_1);
    return false;
  }

  /**
   * Bottom Cancel choice, matching choose_1 branch for branch.
   */
  private boolean _jspx_meth_c_choose_4(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_choose_4 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_4.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_4.setParent(null);
    int _jspx_eval_c_choose_4 = _jspx_th_c_choose_4.doStartTag();
    if (_jspx_eval_c_choose_4 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (_jspx_meth_c_when_4(_jspx_th_c_choose_4, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (_jspx_meth_c_otherwise_4(_jspx_th_c_choose_4, _jspx_page_context))
          return true;
        out.write("\n\t\t");
        int evalDoAfterBody = _jspx_th_c_choose_4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_4.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_4);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_4);
    return false;
  }

  /**
   * Same new-or-quickEdit test as the top Cancel choice.
   */
  private boolean _jspx_meth_c_when_4(JspTag _jspx_th_c_choose_4, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_when_4 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_4.setPageContext(_jspx_page_context);
    _jspx_th_c_when_4.setParent((Tag) _jspx_th_c_choose_4);
    _jspx_th_c_when_4.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${action=='new' or action=='quickEdit'}", Boolean.class, _jspx_page_context, null, false));
    int _jspx_eval_c_when_4 = _jspx_th_c_when_4.doStartTag();
    if (_jspx_eval_c_when_4 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (_jspx_meth_wmsform_buttonCancel_2(_jspx_th_c_when_4, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_4.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_4);
    return false;
  }

  /**
   * Bottom Cancel for the new and quickEdit cases, with the fixed returnMediaCache() script.
   */
  private boolean _jspx_meth_wmsform_buttonCancel_2(JspTag _jspx_th_c_when_4, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonCancel
    buttoncancel_tag _jspx_th_wmsform_buttonCancel_2 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_2);
    _jspx_th_wmsform_buttonCancel_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonCancel_2.setParent(_jspx_th_c_when_4);
    _jspx_th_wmsform_buttonCancel_2.setOnClick("javascript:returnMediaCache()");
    _jspx_th_wmsform_buttonCancel_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_2);
    return false;
  }

  /**
   * Renders the bottom view-page Cancel for every action other than new or quickEdit.
   */
  private boolean _jspx_meth_c_otherwise_4(JspTag _jspx_th_c_choose_4, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_otherwise_4 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_4.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_4.setParent((Tag) _jspx_th_c_choose_4);
    int _jspx_eval_c_otherwise_4 = _jspx_th_c_otherwise_4.doStartTag();
    if (_jspx_eval_c_otherwise_4 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t    ");
        if (_jspx_meth_wmsform_buttonCancel_3(_jspx_th_c_otherwise_4, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_4.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_4);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_4);
    return false;
  }

  /**
   * Bottom Cancel for an existing store; like the top one, it builds its onClick by evaluating the
   * template with urlEncodeMapper.
   */
  private boolean _jspx_meth_wmsform_buttonCancel_3(JspTag _jspx_th_c_otherwise_4, PageContext _jspx_page_context)
          throws Throwable {
    //  wmsform:buttonCancel
    buttoncancel_tag _jspx_th_wmsform_buttonCancel_3 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_3);
    _jspx_th_wmsform_buttonCancel_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonCancel_3.setParent(_jspx_th_c_otherwise_4);
    _jspx_th_wmsform_buttonCancel_3.setOnClick((String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachestore/view.htm','storeName=${wmsutil:urlEncode(storeName)}')", String.class, _jspx_page_context, urlEncodeMapper, false));
    _jspx_th_wmsform_buttonCancel_3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonCancel_3);
    return false;
  }
}
