/*
 * Renders an HTML section that shows custom properties for one page: a heading, an edit button
 * whose target depends on appType, and then either a table of property rows or an empty-state
 * message. doTag copies the page, appType and showSectionName attributes into a wrapped page
 * context and then calls a chain of private invoke methods in document order, writing literal
 * markup between the calls. Each invoke method either borrows a JSTL handler from a per-call pool
 * or creates a nested tag-file handler, and runs it against the same page context. The variables
 * obj and showSectionName are set in the wrapped page scope early on and read by later
 * expressions, so the order of calls in doTag matters. Pools and the EL context are set up at the
 * start of doTag and released in its finally block.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.taglibs.standard.functions.Functions;

/**
 * A simple tag with three string attributes. Implementing JspSourceDependent lets the container
 * learn, through getDependants, which tag files this handler includes.
 */
public final class viewcustom_tag extends javax.servlet.jsp.tagext.SimpleTagSupport 
                 implements org.apache.jasper.runtime.JspSourceDependent
{
  /**
   * Binds the EL function wmsutil:urlEncode to TaglibUtils.urlEncode(String). Only expressions
   * evaluated with this map can call that prefix, which is why the button onClick expressions pass
   * _jspx_fnmap_0 while plain lookups pass null.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  /**
   * Binds fn:length to JSTL's Functions.length(Object), used by the formDataAdv size tests. JSTL
   * returns 0 for a null argument, so a missing list counts as empty rather than failing.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_1= ProtectedFunctionMapper.getMapForFunction("fn:length", org.apache.taglibs.standard.functions.Functions.class, "length", new Class[] {java.lang.Object.class});
  
  /**
   * Used only in _jspInit to reach the application's ExpressionFactory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  private static java.util.List _jspx_dependants;
  static {
    // Lists the three tag files this handler includes. getDependants returns this list so the
    // container can tell when any of them changes.
    _jspx_dependants = new java.util.ArrayList(3);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
  }

  /**
   * The wrapper built in setJspContext around the caller's context. Every attribute this tag
   * writes, including obj and showSectionName from c:set, goes into the wrapper's own page scope
   * and not into the caller's.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * Per-invocation pools of JSTL handlers, one for each tag and attribute signature. Each is
   * filled in _jspInit and emptied in _jspDestroy. A handler taken with get is handed back through
   * reuse on both normal and SKIP_PAGE exits, so it can serve the next tag of the same shape.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_var_obj;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_if_test;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_value_showSectionName_false;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_choose;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_when_test;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_otherwise;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_forEach_var_items;
  private ExpressionFactory _el_factory;
  /**
   * Looked up from a servlet-context attribute in _jspInit and passed to AnnotationHelper around
   * each nested tag-file handler. It is null when that attribute is absent.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Attribute values as the caller last set them. The getters return these, and doTag copies the
   * non-null ones into the page scope again.
   */
  private String _jspx_page;
  private String _jspx_appType;
  private String _jspx_showSectionName;

  /**
   * Wraps the caller's context so this tag gets a page scope of its own. The three null lists mean
   * no nested, at-begin or at-end scripting variables are synchronised between the two scopes.
   * This must run before any attribute setter, because the setters write into jspContext.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper, not the raw context handed to setJspContext. The EL evaluations in the
   * invoke methods pass getJspContext(), so ${page}, ${obj} and the others resolve against the
   * tag's own page scope first.
   */
  public JspContext getJspContext() {
    return this.jspContext;
  }
  public String getPage() {
    return this._jspx_page;
  }

  /**
   * Stores the value and also publishes it as the page-scope attribute page for EL. Under the JSP
   * rules, a null value passed to setAttribute removes the attribute.
   */
  public void setPage(String page) {
    this._jspx_page = page;
    jspContext.setAttribute("page", page);
  }
  public String getAppType() {
    return this._jspx_appType;
  }

  /**
   * Feeds the appType comparisons in invokeAppTypeChoose and the application path built in
   * invokeDefaultButton.
   */
  public void setAppType(String appType) {
    this._jspx_appType = appType;
    jspContext.setAttribute("appType", appType);
  }
  public String getShowSectionName() {
    return this._jspx_showSectionName;
  }

  /**
   * The string stored here is later coerced to Boolean by ${showSectionName}. true in any case
   * selects the sectionName cell, and any other non-empty text selects the section cell. A null or
   * empty value is replaced with the string false by invokeIfNotShowSection.
   */
  public void setShowSectionName(String showSectionName) {
    this._jspx_showSectionName = showSectionName;
    jspContext.setAttribute("showSectionName", showSectionName);
  }
  /**
   * Returns the shared static list itself, holding the three tag-file paths registered in the
   * static block.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Creates one pool per handler signature from the servlet config and caches the expression
   * factory and the annotation processor. doTag calls this at the start of every invocation, so
   * the pools last for a single doTag call only.
   */
  private void _jspInit(ServletConfig config) {
    _jspx_th_c_set_var_obj = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_if_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_set_value_showSectionName_false = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_choose = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_when_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_otherwise = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_forEach_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_factory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    // Null when the servlet context holds no attribute under the AnnotationProcessor class name.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases every pool that _jspInit created. doTag calls this from its finally block, so it runs
   * even when rendering throws. Calling it before _jspInit would dereference null pool fields.
   */
  public void _jspDestroy() {
    _jspx_th_c_set_var_obj.release();
    _jspx_th_c_if_test.release();
    _jspx_th_c_set_value_showSectionName_false.release();
    _jspx_th_c_choose.release();
    _jspx_th_c_when_test.release();
    _jspx_th_c_otherwise.release();
    _jspx_th_c_forEach_var_items.release();
  }

  /**
   * Renders the whole section. It sets up the pools and the EL context, copies the attributes, and
   * then runs each invoke method in page order, writing literal markup between them. A true return
   * from any invoke method ends rendering early and drops the remaining markup.
   */
  public void doTag() throws JspException, java.io.IOException {
    // The cast holds because jspContext is the JspContextWrapper built in setJspContext, and that
    // wrapper is a PageContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    HttpSession session = _jspx_page_context.getSession();
    ServletContext application = _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // The pools must exist before any invoke method calls get on them, so this runs ahead of the
    // try block.
    _jspInit(config);
    // Makes the wrapper the JspContext that EL resolvers see while this tag runs. The finally
    // block puts the caller's context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);
    // Only non-null values are copied here. A null attribute leaves whatever its setter did to the
    // scope, so ${page}, ${appType} or ${showSectionName} then evaluate as empty.
    if( getPage() != null ) _jspx_page_context.setAttribute("page", getPage());
    if( getAppType() != null ) _jspx_page_context.setAttribute("appType", getAppType());
    if( getShowSectionName() != null ) _jspx_page_context.setAttribute("showSectionName", getShowSectionName());
    try {
      // Whitespace goes straight into the output ahead of the mark tag's text.
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
      // Each invoke method returns true to mean stop. The return here skips the rest of the body
      // but still runs the finally block, which restores the context and frees the pools.
      if (invokeMarkTag(_jspx_page_context))
        return; 
      out.write('\n');
      // obj must be set before any later expression reads ${obj} or formDataAdv[obj]. This call
      // therefore has to stay ahead of the label, button and table calls.
      if (invokeSetObj(_jspx_page_context))
        return; 
      out.write('\n');
      // Runs before the table is drawn, so that ${showSectionName} is never empty when
      // invokeSectionNameWhen coerces it.
      if (invokeIfNotShowSection(_jspx_page_context))
        return; 
      // Opens the title row. The h4 anchor id and the Return to top link further on are fixed
      // markup.
      out.write("\n\n<div class=\"row advanced-table-title\">\n\t<div class=\"col-md-10\">\n\t\t<h4 id=\"customTableAnchor\">");
      if (invokeCustomLabel(_jspx_page_context))
        return; 
      out.write("\n\t\t<small>");
      if (invokeCustomHelpLabel(_jspx_page_context))
        return; 
      out.write("</small></h4>\n\t\t");
      // Writes the edit button chosen by appType next to the heading.
      if (invokeAppTypeChoose(_jspx_page_context))
        return; 
      out.write("\n\t\n\t\t");
      if (invokeHasFormDataIf(_jspx_page_context))
        return; 
      out.write("\t\n\t</div>\n\t<div class=\"col-md-2\">\n\t\t<a href=\"#apptop\" class=\"return-to-top pull-right\">Return to top <i class=\"fa fa-arrow-up\"></i></a>\n\t</div>\n</div>\n");
      // Renders either the properties table or the empty-state message. Both depend on
      // requestScope.formDataAdv[obj].
      if (invokeFormDataChoose(_jspx_page_context))
        return; 
    } catch( Throwable t ) {
      // Rethrows SkipPageException, IOException, IllegalStateException and JspException unchanged.
      // Anything else is wrapped in a JspException, so doTag only ever throws the types it
      // declares or unchecked IllegalStateException.
      if( t instanceof SkipPageException )
        throw (SkipPageException) t;
      if( t instanceof IOException )
        throw (IOException) t;
      if( t instanceof IllegalStateException )
        throw (IllegalStateException) t;
      if( t instanceof JspException )
        throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Restores the caller's context as the EL JspContext and then syncs the wrapper with the
      // caller. No variable lists were given, so nothing is exported. Finally it releases the
      // pools. These steps run on normal return, early return and exceptions alike.
      this.jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((JspContextWrapper) this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Runs the re/mark tag file with a body fragment that prints a fixed description line. A fresh
   * handler is created for each call rather than taken from a pool, with postConstruct before its
   * doTag and preDestroy after it.
   */
  private boolean invokeMarkTag(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_mark_0 = null;
    _jspx_th_re_mark_0 = new org.apache.jsp.tag.web.re.mark_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_re_mark_0);
    _jspx_th_re_mark_0.setJspContext(_jspx_page_context);
    // TagAdapter wraps this simple tag so it can be given as the parent of the nested handler.
    _jspx_th_re_mark_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    // The Helper with discriminator 0 is the tag body. The null push-body count means the fragment
    // has no enclosing classic tag bodies to unwind.
    _jspx_th_re_mark_0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_mark_0, null));
    _jspx_th_re_mark_0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_re_mark_0);
    return false;
  }

  /**
   * Sets the page-scope variable obj from the tag body rather than from a value attribute. The
   * body text is buffered through pushBody, and JSTL trims it, so obj becomes customList without
   * the surrounding newline and tab.
   */
  private boolean invokeSetObj(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_u3_var_u3_obj = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_th_c_set_var_obj.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_u3_var_u3_obj.setPageContext(_jspx_page_context);
    _jspx_th_c_set_u3_var_u3_obj.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_c_set_u3_var_u3_obj.setVar("obj");
    int _jspx_eval_c_set_u3_var_u3_obj = _jspx_th_c_set_u3_var_u3_obj.doStartTag();
    // SKIP_BODY means the body is not evaluated. Any other result writes the body at least once.
    if (_jspx_eval_c_set_u3_var_u3_obj != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // Unless the tag asked for EVAL_BODY_INCLUDE, output is redirected into a BodyContent so
      // c:set can read the text. popBody below restores the writer under the same condition, and
      // the two checks must match or the writer stack goes out of step.
      if (_jspx_eval_c_set_u3_var_u3_obj != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_u3_var_u3_obj.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_u3_var_u3_obj.doInitBody();
      }
      // Writes the body again only while doAfterBody returns EVAL_BODY_AGAIN.
      do {
        out.write("\n\tcustomList\n");
        int evalDoAfterBody = _jspx_th_c_set_u3_var_u3_obj.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_u3_var_u3_obj != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // doEndTag is where c:set stores the value. On SKIP_PAGE the handler goes back to its pool
    // first, and then the page is aborted through a SkipPageException, which doTag rethrows
    // unchanged.
    if (_jspx_th_c_set_u3_var_u3_obj.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_set_var_obj.reuse(_jspx_th_c_set_u3_var_u3_obj);
      throw new SkipPageException();
    }
    _jspx_th_c_set_var_obj.reuse(_jspx_th_c_set_u3_var_u3_obj);
    return false;
  }

  /**
   * Guards against an empty showSectionName. When the attribute is null or an empty string, the
   * body sets it to the string false.
   */
  private boolean invokeIfNotShowSection(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_test_u3_empty_showSectionName = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_th_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_test_u3_empty_showSectionName.setPageContext(_jspx_page_context);
    _jspx_th_c_if_test_u3_empty_showSectionName.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    // ${ empty showSectionName} is true for null or an empty string. EL coerces the result to a
    // non-null Boolean, so unboxing it here does not fail.
    _jspx_th_c_if_test_u3_empty_showSectionName.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${ empty showSectionName}", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_if_test_u3_empty_showSectionName = _jspx_th_c_if_test_u3_empty_showSectionName.doStartTag();
    if (_jspx_eval_c_if_test_u3_empty_showSectionName != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write('\n');
        out.write('\t');
        // Passes the if handler as the parent so the nested c:set sees its enclosing tag. A true
        // return stops the whole render.
        if (invokeSetShowSectionFalse(_jspx_th_c_if_test_u3_empty_showSectionName, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_if_test_u3_empty_showSectionName.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_test_u3_empty_showSectionName.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_if_test.reuse(_jspx_th_c_if_test_u3_empty_showSectionName);
      throw new SkipPageException();
    }
    _jspx_th_c_if_test.reuse(_jspx_th_c_if_test_u3_empty_showSectionName);
    return false;
  }

  /**
   * Sets showSectionName to the string false, in page scope by JSTL's default. For example, when
   * the caller omits showSectionName the empty test is true and the value becomes false. Later
   * ${showSectionName} coerces to Boolean false, so the rows show the section column.
   */
  private boolean invokeSetShowSectionFalse(javax.servlet.jsp.tagext.JspTag _jspx_th_c_if_test_u3_empty_showSectionName, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_th_c_set_value_showSectionName_false.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.setPageContext(_jspx_page_context);
    _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_if_test_u3_empty_showSectionName);
    _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.setVar("showSectionName");
    // Stores a String, not a Boolean. EL coerces it back when ${showSectionName} is evaluated.
    _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.setValue(new String("false"));
    // No body loop follows because this c:set has a value and no body. doEndTag does the
    // assignment.
    int _jspx_eval_c_set_u3_var_u3_showSectionName_u3_value_u3_false = _jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.doStartTag();
    if (_jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_set_value_showSectionName_false.reuse(_jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false);
      throw new SkipPageException();
    }
    _jspx_th_c_set_value_showSectionName_false.reuse(_jspx_th_c_set_u3_var_u3_showSectionName_u3_value_u3_false);
    return false;
  }

  /**
   * Writes the localised heading text. getlocalestring receives the page name and the fixed key
   * custom.
   */
  private boolean invokeCustomLabel(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = null;
    _jspx_th_wmsform_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_0);
    _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    // ${page} is evaluated against the wrapper with no function map. A null page coerces to an
    // empty string for a String target.
    _jspx_th_wmsform_getlocalestring_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_0.setObj("custom");
    _jspx_th_wmsform_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_0);
    return false;
  }

  /**
   * Performs the same lookup as invokeCustomLabel with the key customHelp, and the result is
   * written inside the small element of the heading.
   */
  private boolean invokeCustomHelpLabel(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = null;
    _jspx_th_wmsform_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_1);
    _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_wmsform_getlocalestring_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_1.setObj("customHelp");
    _jspx_th_wmsform_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_1);
    return false;
  }

  /**
   * Emits at most one edit button, chosen by appType. c:choose runs its when children in order and
   * the first true test wins, so later when and otherwise children skip their bodies. For example,
   * appType server makes the vhost test false and the server test true, and the three remaining
   * whens and the otherwise then draw no button.
   */
  private boolean invokeAppTypeChoose(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_0 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_th_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t");
        if (invokeVhostWhen(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (invokeServerWhen(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (invokeMediaCacheWhen(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (invokeMediaCacheStoreWhen(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        if (invokeMediaCacheSourceWhen(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        // Reached for any appType other than the five literals, including null or empty.
        if (invokeDefaultOtherwise(_jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write('\n');
        out.write('\t');
        out.write('\t');
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_choose.reuse(_jspx_th_c_choose_0);
      throw new SkipPageException();
    }
    _jspx_th_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  /**
   * Draws the virtual-host edit button when appType equals vhost exactly. EL == on strings is
   * case-sensitive, so VHost falls through to later branches.
   */
  private boolean invokeVhostWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_appType_u3_vhost = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_appType_u3_vhost.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_appType_u3_vhost.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    // A null appType compares unequal to the literal, so this test is false rather than an error.
    _jspx_th_c_when_test_u3_appType_u3_vhost.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType=='vhost' }", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_appType_u3_vhost = _jspx_th_c_when_test_u3_appType_u3_vhost.doStartTag();
    if (_jspx_eval_c_when_test_u3_appType_u3_vhost != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        // The when handler becomes the parent of the button tag.
        if (invokeVhostButton(_jspx_th_c_when_test_u3_appType_u3_vhost, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_appType_u3_vhost.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_appType_u3_vhost.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_vhost);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_vhost);
    return false;
  }

  /**
   * Creates a buttonedit tag whose onClick loads the advanced virtual-host edit view through
   * loadAjaxMainContent, passing the URL-encoded vhost and advSection=Custom.
   */
  private boolean invokeVhostButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_appType_u3_vhost, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_0 = null;
    _jspx_th_wmsform_buttonEdit_0 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_0);
    _jspx_th_wmsform_buttonEdit_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_appType_u3_vhost);
    // vhost is not an attribute of this tag. EL looks it up through the scopes the wrapper can
    // see, and the function map lets wmsutil:urlEncode run.
    _jspx_th_wmsform_buttonEdit_0.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/vhostsetup/edit_adv.htm?','vhost=${wmsutil:urlEncode(vhost)}&advSection=Custom')", java.lang.String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttonEdit_0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_0);
    return false;
  }

  /**
   * Follows the same pattern as invokeVhostWhen, for appType server.
   */
  private boolean invokeServerWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_appType_u3_server = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_appType_u3_server.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_appType_u3_server.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    _jspx_th_c_when_test_u3_appType_u3_server.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType=='server' }", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_appType_u3_server = _jspx_th_c_when_test_u3_appType_u3_server.doStartTag();
    if (_jspx_eval_c_when_test_u3_appType_u3_server != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (invokeServerButton(_jspx_th_c_when_test_u3_appType_u3_server, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_appType_u3_server.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_appType_u3_server.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_server);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_server);
    return false;
  }

  /**
   * The server-level edit button still sends the vhost parameter, encoded the same way, but
   * targets the serversetup path.
   */
  private boolean invokeServerButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_appType_u3_server, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_1 = null;
    _jspx_th_wmsform_buttonEdit_1 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_1);
    _jspx_th_wmsform_buttonEdit_1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_1.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_appType_u3_server);
    _jspx_th_wmsform_buttonEdit_1.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/edit_adv.htm?','vhost=${wmsutil:urlEncode(vhost)}&advSection=Custom')", java.lang.String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttonEdit_1.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_1);
    return false;
  }

  /**
   * Follows the same pattern, for appType mediacache.
   */
  private boolean invokeMediaCacheWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_appType_u3_mediacache = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_appType_u3_mediacache.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_appType_u3_mediacache.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    _jspx_th_c_when_test_u3_appType_u3_mediacache.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType=='mediacache' }", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_appType_u3_mediacache = _jspx_th_c_when_test_u3_appType_u3_mediacache.doStartTag();
    if (_jspx_eval_c_when_test_u3_appType_u3_mediacache != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (invokeMediaCacheButton(_jspx_th_c_when_test_u3_appType_u3_mediacache, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_appType_u3_mediacache.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_appType_u3_mediacache.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacache);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacache);
    return false;
  }

  /**
   * The onClick here is a plain literal with no variables, so no expression is evaluated and no
   * function map is needed.
   */
  private boolean invokeMediaCacheButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_appType_u3_mediacache, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_2 = null;
    _jspx_th_wmsform_buttonEdit_2 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_2);
    _jspx_th_wmsform_buttonEdit_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_2.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_appType_u3_mediacache);
    _jspx_th_wmsform_buttonEdit_2.setOnClick("javascript:loadAjaxMainContent('server/mediacache/edit_adv.htm?','advSection=Custom')");
    _jspx_th_wmsform_buttonEdit_2.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_2);
    return false;
  }

  /**
   * Follows the same pattern, for appType mediacachestore.
   */
  private boolean invokeMediaCacheStoreWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_appType_u3_mediacachestore = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_appType_u3_mediacachestore.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_appType_u3_mediacachestore.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    _jspx_th_c_when_test_u3_appType_u3_mediacachestore.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType=='mediacachestore' }", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_appType_u3_mediacachestore = _jspx_th_c_when_test_u3_appType_u3_mediacachestore.doStartTag();
    if (_jspx_eval_c_when_test_u3_appType_u3_mediacachestore != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (invokeMediaCacheStoreButton(_jspx_th_c_when_test_u3_appType_u3_mediacachestore, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_appType_u3_mediacachestore.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_appType_u3_mediacachestore.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacachestore);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacachestore);
    return false;
  }

  /**
   * The store edit button identifies the store by storeName instead of vhost.
   */
  private boolean invokeMediaCacheStoreButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_appType_u3_mediacachestore, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_3 = null;
    _jspx_th_wmsform_buttonEdit_3 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_3);
    _jspx_th_wmsform_buttonEdit_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_3.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_appType_u3_mediacachestore);
    // storeName is resolved from the surrounding scopes and URL-encoded through the fnmap.
    _jspx_th_wmsform_buttonEdit_3.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachestore/edit_adv.htm?','storeName=${wmsutil:urlEncode(storeName)}&advSection=Custom')", java.lang.String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttonEdit_3.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_3);
    return false;
  }

  /**
   * Follows the same pattern, for appType mediacachesource.
   */
  private boolean invokeMediaCacheSourceWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_appType_u3_mediacachesource = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_appType_u3_mediacachesource.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_appType_u3_mediacachesource.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    _jspx_th_c_when_test_u3_appType_u3_mediacachesource.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType=='mediacachesource' }", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_appType_u3_mediacachesource = _jspx_th_c_when_test_u3_appType_u3_mediacachesource.doStartTag();
    if (_jspx_eval_c_when_test_u3_appType_u3_mediacachesource != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (invokeMediaCacheSourceButton(_jspx_th_c_when_test_u3_appType_u3_mediacachesource, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_appType_u3_mediacachesource.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_appType_u3_mediacachesource.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacachesource);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_appType_u3_mediacachesource);
    return false;
  }

  /**
   * The source edit button sends sourceName in place of vhost.
   */
  private boolean invokeMediaCacheSourceButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_appType_u3_mediacachesource, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_4 = null;
    _jspx_th_wmsform_buttonEdit_4 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_4);
    _jspx_th_wmsform_buttonEdit_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_4.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_appType_u3_mediacachesource);
    // sourceName is resolved from the surrounding scopes and URL-encoded through the fnmap.
    _jspx_th_wmsform_buttonEdit_4.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/mediacachesource/edit_adv.htm?','sourceName=${wmsutil:urlEncode(sourceName)}&advSection=Custom')", java.lang.String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttonEdit_4.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_4);
    return false;
  }

  /**
   * The fallback branch of the appType choose. OtherwiseTag runs its body only if no sibling when
   * matched.
   */
  private boolean invokeDefaultOtherwise(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_0 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_th_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t");
        if (invokeDefaultButton(_jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      throw new SkipPageException();
    }
    _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }

  /**
   * The application-level edit button. Its path is built from appType and appSection, and its
   * query carries the URL-encoded vhost and appName together with advSection=Custom.
   */
  private boolean invokeDefaultButton(javax.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonedit_tag _jspx_th_wmsform_buttonEdit_5 = null;
    _jspx_th_wmsform_buttonEdit_5 = new org.apache.jsp.tag.web.wmsform.buttonedit_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_5);
    _jspx_th_wmsform_buttonEdit_5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_buttonEdit_5.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_otherwise_0);
    _jspx_th_wmsform_buttonEdit_5.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('applications/${wmsutil:urlEncode(appType)}/${appSection}/edit_adv.htm?','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&advSection=Custom')", java.lang.String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmsform_buttonEdit_5.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_buttonEdit_5);
    return false;
  }

  private boolean invokeHasFormDataIf(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_th_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:length(requestScope.formDataAdv[obj])>0}", java.lang.Boolean.class, (PageContext) getJspContext(), _jspx_fnmap_1, false)).booleanValue());
    int _jspx_eval_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 = _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doStartTag();
    if (_jspx_eval_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write('\n');
        out.write('\t');
        out.write('\t');
        int evalDoAfterBody = _jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_if_test.reuse(_jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
      throw new SkipPageException();
    }
    _jspx_th_c_if_test.reuse(_jspx_th_c_if_test_u3_not_u3_empty_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    return false;
  }

  /**
   * Chooses between the table and the empty-state message. With obj customList, a request
   * attribute formDataAdv holding three entries under customList gives a length of 3 and the
   * table. A missing formDataAdv or key gives a length of 0 and the message.
   */
  private boolean invokeFormDataChoose(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_1 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_th_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_1.setParent(new javax.servlet.jsp.tagext.TagAdapter((javax.servlet.jsp.tagext.SimpleTag) this ));
    int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
    if (_jspx_eval_c_choose_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write('\n');
        out.write('\t');
        if (invokeFormDataWhen(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write('\n');
        out.write('\t');
        if (invokeFormDataOtherwise(_jspx_th_c_choose_1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_choose.reuse(_jspx_th_c_choose_1);
      throw new SkipPageException();
    }
    _jspx_th_c_choose.reuse(_jspx_th_c_choose_1);
    return false;
  }

  /**
   * Draws the table header from four localised labels and then one row per item. The header keys
   * are built from obj, so they follow whatever invokeSetObj stored.
   */
  private boolean invokeFormDataWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_1);
    // fn:length accepts collections, maps, arrays and strings. requestScope limits the lookup of
    // formDataAdv to request attributes only.
    _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:length(requestScope.formDataAdv[obj])>0}", java.lang.Boolean.class, (PageContext) getJspContext(), _jspx_fnmap_1, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 = _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doStartTag();
    if (_jspx_eval_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t<table class=\"table table-striped\">\n\t\t\t<tr>\n\t\t\t\t<th>");
        if (invokePathLabel(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (invokeNameLabel(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (invokeTypeLabel(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (invokeValueLabel(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t</tr>\n\t\t\t");
        // Rows come after the header, and each row also has four cells (section, name, type,
        // value), lined up under the path, name, type and value headings.
        if (invokeFormDataForEach(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, _jspx_page_context))
          return true;
        out.write("\n\t\t</table>\n\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    return false;
  }

  /**
   * The header label for the first column.
   */
  private boolean invokePathLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = null;
    _jspx_th_wmsform_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_2);
    _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_2.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    _jspx_th_wmsform_getlocalestring_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    // A composite expression: ${obj} is evaluated and .path is appended as text, so obj customList
    // gives the key customList.path.
    _jspx_th_wmsform_getlocalestring_2.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.path", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_2);
    return false;
  }

  private boolean invokeNameLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = null;
    _jspx_th_wmsform_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_3);
    _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_3.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    _jspx_th_wmsform_getlocalestring_3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    // With obj customList, the key becomes customList.name.
    _jspx_th_wmsform_getlocalestring_3.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.name", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_3.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_3);
    return false;
  }

  private boolean invokeTypeLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = null;
    _jspx_th_wmsform_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_4);
    _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_4.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    _jspx_th_wmsform_getlocalestring_4.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    // With obj customList, the key becomes customList.type.
    _jspx_th_wmsform_getlocalestring_4.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.type", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_4.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_4);
    return false;
  }

  private boolean invokeValueLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_5 = null;
    _jspx_th_wmsform_getlocalestring_5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_5);
    _jspx_th_wmsform_getlocalestring_5.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_5.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    _jspx_th_wmsform_getlocalestring_5.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    // With obj customList, the key becomes customList.value.
    _jspx_th_wmsform_getlocalestring_5.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.value", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_5.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_5);
    return false;
  }

  /**
   * Iterates over requestScope.formDataAdv[obj], exposing each element as the page variable item,
   * and writes one table row per element. ForEachTag implements TryCatchFinally, so the loop sits
   * in try, catch and finally, and the handler returns to its pool in finally.
   */
  private boolean invokeFormDataForEach(javax.servlet.jsp.tagext.JspTag _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_var_items_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_th_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_var_items_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_var_items_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_when_test_u3_fn_u3_length_requestScope_formDataAdv_u5b_obj_u5d__u3e_0);
    _jspx_th_c_forEach_var_items_0.setVar("item");
    // Evaluated as a plain Object so c:forEach can take any form of items it supports. A null
    // value produces no rows.
    _jspx_th_c_forEach_var_items_0.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formDataAdv[obj]}", java.lang.Object.class, (PageContext) getJspContext(), null, false));
    // A one-element array that counts BodyContent pushes made inside the loop. It is passed down
    // to nested calls, and the catch block pops that many bodies to restore the writer.
    int[] _jspx_push_body_count_c_forEach_var_items_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_var_items_0 = _jspx_th_c_forEach_var_items_0.doStartTag();
      if (_jspx_eval_c_forEach_var_items_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // Cells are written in the order section, name, type, value.
          out.write("\n\t\t\t\t<tr>\n\t\t\t\t\t");
          if (invokeSectionChoose(_jspx_th_c_forEach_var_items_0, _jspx_page_context, _jspx_push_body_count_c_forEach_var_items_0))
            return true;
          out.write("\n\t\t\t\t\t<td class=\"breakall\">");
          // Each item value goes through fn:escapeXml before output, so markup characters in
          // names, types or values appear as text. item['name'] works for either a map key or a
          // bean property called name.
          out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['name']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
          out.write("</td>\n\t\t\t\t\t<td>");
          out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['type']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
          out.write("</td>\n\t\t\t\t\t<td class=\"breakall\">");
          out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['value']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
          out.write("</td>\n\t\t\t\t</tr>\n\t\t\t");
          // doAfterBody advances the loop. EVAL_BODY_AGAIN means another item remains.
          int evalDoAfterBody = _jspx_th_c_forEach_var_items_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // No reuse call comes before this throw, because the finally block returns the handler to
      // the pool on every path.
      if (_jspx_th_c_forEach_var_items_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        throw new SkipPageException();
      }
    } catch (Throwable _jspx_exception) {
      // Pops the recorded bodies, counting down to zero, before handing the exception to doCatch.
      while (_jspx_push_body_count_c_forEach_var_items_0[0]-- > 0)
        _jspx_page_context.popBody();
      // doCatch lets the loop tag deal with the exception. JSTL's loop support rethrows it, so it
      // still reaches doTag.
      _jspx_th_c_forEach_var_items_0.doCatch(_jspx_exception);
    } finally {
      // doFinally runs before reuse, so the handler clears its iteration state before going back
      // to the pool.
      _jspx_th_c_forEach_var_items_0.doFinally();
      _jspx_th_c_forEach_var_items.reuse(_jspx_th_c_forEach_var_items_0);
    }
    return false;
  }

  /**
   * Writes the first cell of a row, holding sectionName or section depending on showSectionName.
   * The push-body count is passed through unchanged.
   */
  private boolean invokeSectionChoose(javax.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_var_items_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_var_items_0)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_2 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_th_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
    // The forEach handler is the parent, so the nested tags run inside the current iteration.
    _jspx_th_c_choose_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_var_items_0);
    int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
    if (_jspx_eval_c_choose_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t");
        if (invokeSectionNameWhen(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_var_items_0))
          return true;
        out.write("\n\t\t\t\t\t\t");
        if (invokeSectionOtherwise(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_var_items_0))
          return true;
        out.write("\n\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_choose_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_choose.reuse(_jspx_th_c_choose_2);
      throw new SkipPageException();
    }
    _jspx_th_c_choose.reuse(_jspx_th_c_choose_2);
    return false;
  }

  /**
   * The when branch, taken if ${showSectionName} coerces to true.
   */
  private boolean invokeSectionNameWhen(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_var_items_0)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_test_u3_showSectionName = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_test_u3_showSectionName.setPageContext(_jspx_page_context);
    _jspx_th_c_when_test_u3_showSectionName.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_2);
    // The string set earlier is coerced to Boolean: true in any case gives true, while false or
    // any other text gives false.
    _jspx_th_c_when_test_u3_showSectionName.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${showSectionName}", java.lang.Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_when_test_u3_showSectionName = _jspx_th_c_when_test_u3_showSectionName.doStartTag();
    if (_jspx_eval_c_when_test_u3_showSectionName != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t\t<td>");
        // The section name is escaped before it is written, like the other cells.
        out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['sectionName']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
        out.write("</td>\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_when_test_u3_showSectionName.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_test_u3_showSectionName.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_showSectionName);
      throw new SkipPageException();
    }
    _jspx_th_c_when_test.reuse(_jspx_th_c_when_test_u3_showSectionName);
    return false;
  }

  /**
   * The default branch, which writes item['section'] when showSectionName is not true.
   */
  private boolean invokeSectionOtherwise(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_var_items_0)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_1 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_th_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_2);
    int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
    if (_jspx_eval_c_otherwise_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t\t<td>");
        out.write(Functions.escapeXml((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['section']}", java.lang.String.class, (PageContext) getJspContext(), null, false)));
        out.write("</td>\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_1);
      throw new SkipPageException();
    }
    _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_1);
    return false;
  }

  /**
   * The empty-state branch, taken when the length test is false, for example when formDataAdv has
   * no entry for obj.
   */
  private boolean invokeFormDataOtherwise(javax.servlet.jsp.tagext.JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_2 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_th_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_2.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_choose_1);
    int _jspx_eval_c_otherwise_2 = _jspx_th_c_otherwise_2.doStartTag();
    if (_jspx_eval_c_otherwise_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // Writes the localised text for the key customEmpty in italics, followed by
        // customEmptyHelp in a plain paragraph.
        out.write("\n\t\t<p><i>");
        if (invokeCustomEmptyLabel(_jspx_th_c_otherwise_2, _jspx_page_context))
          return true;
        out.write("</i></p>\n\t\t<p>");
        if (invokeCustomEmptyHelpLabel(_jspx_th_c_otherwise_2, _jspx_page_context))
          return true;
        out.write("</p>\n\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_2);
      throw new SkipPageException();
    }
    _jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_2);
    return false;
  }

  /**
   * Uses the otherwise handler as the parent. The key is fixed rather than built from obj.
   */
  private boolean invokeCustomEmptyLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_2, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_6 = null;
    _jspx_th_wmsform_getlocalestring_6 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_6);
    _jspx_th_wmsform_getlocalestring_6.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_6.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_otherwise_2);
    _jspx_th_wmsform_getlocalestring_6.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_6.setObj("customEmpty");
    _jspx_th_wmsform_getlocalestring_6.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_6);
    return false;
  }

  /**
   * Uses the same lookup with the key customEmptyHelp.
   */
  private boolean invokeCustomEmptyHelpLabel(javax.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_2, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_7 = null;
    _jspx_th_wmsform_getlocalestring_7 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag ();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_7);
    _jspx_th_wmsform_getlocalestring_7.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_7.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_otherwise_2);
    _jspx_th_wmsform_getlocalestring_7.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_getlocalestring_7.setObj("customEmptyHelp");
    _jspx_th_wmsform_getlocalestring_7.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor,_jspx_th_wmsform_getlocalestring_7);
    return false;
  }

  /**
   * The body fragment handed to the mark tag. The discriminator picks which invoke method writes
   * the body; only 0 is handled, and it writes a fixed line of text.
   */
  private class Helper extends org.apache.jasper.runtime.JspFragmentHelper
  {
    private JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    /**
     * Keeps the parent and the push-body count. The superclass stores the discriminator and the
     * context that invoke uses.
     */
    public Helper( int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }
    /**
     * Writes the fragment text to whatever writer invoke selected, and returns false so no stop is
     * signalled.
     */
    public boolean invoke0( JspWriter out )
      throws Throwable
    {
      out.write("Display custom properties tables");
      return false;
    }

    /**
     * Called by the mark tag to render this body. A non-null writer captures the output through
     * pushBody, and the finally block pops it again. A null writer means the text goes straight to
     * the current out.
     */
    public void invoke( java.io.Writer writer )
      throws JspException
    {
      JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        // Sets the EL JspContext to the fragment's context before the body runs.
        jspContext.getELContext().putContext(JspContext.class,jspContext);
        // A discriminator other than 0 writes nothing.
        switch( discriminator ) {
          case 0:
            invoke0( out );
            break;
        }
      }
      catch( Throwable e ) {
        // SkipPageException passes through unchanged. Every other failure is wrapped, so invoke
        // only throws JspException.
        if( e instanceof SkipPageException )
            throw (SkipPageException) e;
        throw new JspException( e );
      }
      finally {
        // popBody only pairs with the pushBody done above. When writer is null, nothing was pushed
        // and nothing is popped.
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }
}
