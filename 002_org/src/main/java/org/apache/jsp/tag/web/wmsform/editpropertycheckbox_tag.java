/*
 * Renders one labeled checkbox form control as a simple tag. The container sets the attributes
 * through the setters, which keep each value both in a field and in a wrapped JspContext, and then
 * calls doTag. doTag fills in defaults (bind becomes "true", readonly becomes "" and
 * ctrlGroupClass becomes "checkbox" when empty) and captures a localized tooltip and help text
 * into page variables. It then writes a div whose id is obj followed by "CtrlGroup". Inside the
 * label it picks either a Spring form:checkbox bound to the obj path or a plain input, enabled or
 * disabled by readonly, then adds an optional title, a required asterisk, errors, warnings and a
 * help span. Each nested tag has its own private method, and all of them share the tag handler
 * pools that doTag creates on entry and releases in its finally block.
 */
package org.apache.jsp.tag.web.wmsform;

import java.io.Writer;

import javax.el.ELContext;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.re.mark_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.springframework.web.servlet.tags.form.CheckboxTag;

/**
 * Extends SimpleTagSupport, so the container calls setJspContext, then the attribute setters, then
 * doTag once. JspSourceDependent exposes the list of tag files this handler depends on through
 * getDependants.
 */
public final class editpropertycheckbox_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Resolves the EL function fn:endsWith to Functions.endsWith(String, String). It is only passed
   * to the help-text test in _jspx_meth_c_005fwhen_005f3; expressions evaluated with a null mapper
   * cannot call EL functions.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0;
  /**
   * Resolves fn:trim to Functions.trim(String), used only when the help text is written.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_1;

  /**
   * Lazily filled cache of the Functions class. Every lookup site checks for null first and stores
   * what Class.forName returned, so each class name is resolved at most a few times and later
   * reads reuse the stored Class.
   */
  static Class functionsClass;

  static Class stringClass;

  static Class jspContextClass;

  /**
   * Cached through the same null check as the other Class fields; it is filled the first time
   * _jspInit runs.
   */
  static Class annotationProcessorClass;

  static Class booleanClass;

static {
  // Runs once when the class loads and builds the two function mappers. A missing class becomes a
  // NoClassDefFoundError, so the handler cannot load at all without the JSTL functions class on
  // the classpath.
  Class functionsCls = functionsClass;
  if (functionsCls == null) {
    try{
      functionsCls = Class.forName("org.apache.taglibs.standard.functions.Functions");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    functionsClass = functionsCls;
  }
  // Parameter signature for endsWith. Both slots are String, and the array length 2 must match the
  // two-argument method, or getMapForFunction would not find the method.
  Class[] endsWithTypes = new Class[2];
  Class stringCls = stringClass;
  if (stringCls == null) {
    try{
      stringCls = Class.forName("java.lang.String");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    stringClass = stringCls;
  }
  endsWithTypes[0] = stringCls;
  // Second lookup of the same class. After the first block stringClass is already non-null, so
  // this simply reuses the cached value.
  Class stringCls1 = stringClass;
  if (stringCls1 == null) {
    try{
      stringCls1 = Class.forName("java.lang.String");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    stringClass = stringCls1;
  }
  endsWithTypes[1] = stringCls1;
  // Binds the prefix-qualified name "fn:endsWith" to the static method found by name and parameter
  // types. EL expressions must use exactly this prefix and name for the call to resolve.
  _jspx_fnmap_0= ProtectedFunctionMapper.getMapForFunction("fn:endsWith", functionsCls, "endsWith", endsWithTypes);
  Class functionsCls1 = functionsClass;
  if (functionsCls1 == null) {
    try{
      functionsCls1 = Class.forName("org.apache.taglibs.standard.functions.Functions");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    functionsClass = functionsCls1;
  }
  // One String parameter, matching Functions.trim.
  Class[] trimTypes = new Class[1];
  Class stringCls2 = stringClass;
  if (stringCls2 == null) {
    try{
      stringCls2 = Class.forName("java.lang.String");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    stringClass = stringCls2;
  }
  trimTypes[0] = stringCls2;
  _jspx_fnmap_1= ProtectedFunctionMapper.getMapForFunction("fn:trim", functionsCls1, "trim", trimTypes);
}

  /**
   * Shared factory used in _jspInit to reach the application's JSP context and its EL
   * ExpressionFactory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the five tag files this handler calls: mark, getlocaletooltip, getlocalestring,
   * errors and warnings. getDependants returns this list as is.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Holds the JspContextWrapper built in setJspContext, not the caller's context. Every setter
   * writes into it, so it must be set before any attribute setter runs.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  /**
   * One pool per distinct combination of tag class and attributes. A handler is taken from the
   * pool with get and handed back with reuse once its end tag has run. _jspInit replaces all of
   * them on each doTag call, and _jspDestroy releases them in the same call.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fif_0026_005ftest;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fchoose;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest;
  /**
   * Pool for form:checkbox handlers with path, onchange and class. The next-but-one field keeps
   * handlers that also carry disabled, so the two configurations never share an instance.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fclass_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fotherwise;
  private TagHandlerPool _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fdisabled_005fclass_005fnobody;
  /**
   * Set in _jspInit from the application's JSP context.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Looked up in _jspInit from a servlet context attribute named after the AnnotationProcessor
   * class. It is passed to AnnotationHelper around each tag-file handler this class creates.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    // Initial capacity 5 matches the five paths added below.
    _jspx_dependants = new java.util.ArrayList(5);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
  }

  /**
   * Attribute values as the caller passed them. Any attribute left unset stays null, and doTag
   * then skips copying it into page scope.
   */
  private java.lang.String page;
  private java.lang.String obj;
  private java.lang.String showTitle;
  private java.lang.String tooltip;
  private java.lang.String readonly;
  private java.lang.String required;
  private java.lang.String onChange;
  private java.lang.String bind;
  private java.lang.String ctrlGroupClass;
  /**
   * Keeps the caller's context in the superclass and wraps it for this tag's own page scope. The
   * three null lists mean no scripting variables are synchronized back to the caller at begin,
   * nested or end.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    // The wrapper gives this tag a page scope of its own. Variables set by c:set below, such as
    // bind or tooltip_msg, therefore land in the wrapper and not in the calling page.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper, not the caller's context. Every EL evaluation in this class goes through
   * getJspContext, so expressions see the tag's own page scope.
   */
  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }
  public java.lang.String getPage() {
    return page;
  }

  /**
   * Stores the value and mirrors it as the page attribute "page". EL expressions such as ${page}
   * read the attribute, not the field. Calling this before setJspContext throws a
   * NullPointerException because jspContext is still null.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }
  public java.lang.String getObj() {
    return obj;
  }

  /**
   * obj drives several outputs. It is the form:checkbox path, the prefix of the div id ("active"
   * gives "activeCtrlGroup"), the input and error span ids, the key passed to getlocalestring, and
   * the path for errors and warnings.
   */
  public void setObj(java.lang.String obj) {
    this.obj = obj;
    jspContext.setAttribute("obj", obj);
  }
  public java.lang.String getShowTitle() {
    return showTitle;
  }

  /**
   * The title is written only when this attribute is empty or absent. Any non-empty value, whether
   * "true" or "false", hides it.
   */
  public void setShowTitle(java.lang.String showTitle) {
    this.showTitle = showTitle;
    jspContext.setAttribute("showTitle", showTitle);
  }
  public java.lang.String getTooltip() {
    return tooltip;
  }

  /**
   * Passed unchanged to getlocaletooltip together with page and obj. Its result becomes
   * tooltip_msg, which the plain input uses as its title.
   */
  public void setTooltip(java.lang.String tooltip) {
    this.tooltip = tooltip;
    jspContext.setAttribute("tooltip", tooltip);
  }
  public java.lang.String getReadonly() {
    return readonly;
  }

  /**
   * Any value other than "false" or "" produces a disabled form:checkbox or a plain input with the
   * readonly attribute. An absent value becomes "" in doTag and so gives an enabled control.
   */
  public void setReadonly(java.lang.String readonly) {
    this.readonly = readonly;
    jspContext.setAttribute("readonly", readonly);
  }
  public java.lang.String getRequired() {
    return required;
  }

  /**
   * Any non-empty value, "false" included, makes doTag write an asterisk inside the label.
   */
  public void setRequired(java.lang.String required) {
    this.required = required;
    jspContext.setAttribute("required", required);
  }
  public java.lang.String getOnChange() {
    return onChange;
  }

  /**
   * Evaluated as ${onChange} and set as the onchange of either form:checkbox. The plain input
   * branches do not use it.
   */
  public void setOnChange(java.lang.String onChange) {
    this.onChange = onChange;
    jspContext.setAttribute("onChange", onChange);
  }
  public java.lang.String getBind() {
    return bind;
  }

  /**
   * "true", or an absent value (which doTag sets to "true"), selects the Spring form:checkbox and
   * the errors and warnings output. Any other non-empty value, such as "false", selects the plain
   * input and skips them.
   */
  public void setBind(java.lang.String bind) {
    this.bind = bind;
    jspContext.setAttribute("bind", bind);
  }
  public java.lang.String getCtrlGroupClass() {
    return ctrlGroupClass;
  }

  /**
   * Written as the div's class attribute; doTag substitutes "checkbox" when it is empty or absent.
   */
  public void setCtrlGroupClass(java.lang.String ctrlGroupClass) {
    this.ctrlGroupClass = ctrlGroupClass;
    jspContext.setAttribute("ctrlGroupClass", ctrlGroupClass);
  }

  /**
   * Returns the static list itself, so every instance shares one list.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called at the start of every doTag. It builds new pools from the servlet config and fetches
   * the EL expression factory and annotation processor, replacing whatever an earlier call left in
   * these fields.
   */
  private void _jspInit(ServletConfig config) {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fif_0026_005ftest = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fchoose = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fclass_005fnobody = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fotherwise = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fdisabled_005fclass_005fnobody = TagHandlerPool.getTagHandlerPool(config);
    // Goes through the application's JSP context tied to this ServletContext, so the factory is
    // the one registered for the whole web application.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    javax.servlet.ServletContext servletContext = config.getServletContext();
    Class annotationProcessorCls = annotationProcessorClass;
    if (annotationProcessorCls == null) {
      try{
        annotationProcessorCls = Class.forName("org.apache.AnnotationProcessor");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      annotationProcessorClass = annotationProcessorCls;
    }
    // Reads the processor that the container stores under the class name as a servlet context
    // attribute. The cast is to AnnotationProcessor, so an attribute of another type would throw
    // ClassCastException here.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext.getAttribute(annotationProcessorCls.getName());
  }

  /**
   * Releases every pool that _jspInit created. doTag calls this from its finally block, so pooled
   * handlers never outlive one doTag call.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.release();
    _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.release();
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.release();
    _005fjspx_005ftagPool_005fc_005fchoose.release();
    _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.release();
    _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fclass_005fnobody.release();
    _005fjspx_005ftagPool_005fc_005fotherwise.release();
    _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fdisabled_005fclass_005fnobody.release();
  }

  /**
   * Copies the attributes into the tag's page scope, then writes the control group in a fixed
   * order. It stops early if any step reports true. Whatever happens, the finally block restores
   * the caller's EL context, syncs variables back and releases the pools.
   */
  public void doTag() throws JspException, java.io.IOException {
    // The cast relies on the wrapper from setJspContext being a PageContext. The request, session
    // and writer are all reached through it.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Pools must exist before any nested tag method runs, because each of those methods takes a
    // handler from them.
    _jspInit(config);
    // Registers the wrapper as the JspContext in the EL context, so functions and resolvers in the
    // expressions below see this tag's scope. The finally block puts the caller's context back.
    ELContext elContext = jspContext.getELContext();
    Class jspContextCls = jspContextClass;
    if (jspContextCls == null) {
      try{
        jspContextCls = Class.forName("javax.servlet.jsp.JspContext");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      jspContextClass = jspContextCls;
    }
    elContext.putContext(jspContextCls,jspContext);
    // Only non-null attributes are copied into page scope. An attribute the caller omitted stays
    // absent, and the later empty tests treat it the same as an empty string.
    if (getPage() != null) {
        _jspx_page_context.setAttribute("page", getPage());
    }
    if (getObj() != null) {
        _jspx_page_context.setAttribute("obj", getObj());
    }
    if (getShowTitle() != null) {
        _jspx_page_context.setAttribute("showTitle", getShowTitle());
    }
    if (getTooltip() != null) {
        _jspx_page_context.setAttribute("tooltip", getTooltip());
    }
    if (getReadonly() != null) {
        _jspx_page_context.setAttribute("readonly", getReadonly());
    }
    if (getRequired() != null) {
        _jspx_page_context.setAttribute("required", getRequired());
    }
    if (getOnChange() != null) {
        _jspx_page_context.setAttribute("onChange", getOnChange());
    }
    if (getBind() != null) {
        _jspx_page_context.setAttribute("bind", getBind());
    }
    if (getCtrlGroupClass() != null) {
        _jspx_page_context.setAttribute("ctrlGroupClass", getCtrlGroupClass());
    }
    // Every output step sits in this try. The finally below must run even when a nested tag
    // throws, so the caller's EL context is never left pointing at this wrapper.
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // Each step returns true only to halt output, in which case doTag returns at once and later
      // markup is never written. The finally block still runs.
      if (_jspx_meth_re_005fmark_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      if (_jspx_meth_re_005fmark_005f1(_jspx_page_context))
        return;
      out.write('\n');
      // Captures the localized tooltip into the page variable tooltip_msg. It has to run before
      // the label, because the plain input branches write ${tooltip_msg} as their title.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      // Defaulting steps run in this order before any markup that reads bind, readonly or
      // ctrlGroupClass. Moving them after the div would make those tests see the raw attributes.
      if (_jspx_meth_c_005fif_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fif_005f1(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fif_005f2(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // Each re:mark call hands a fixed text fragment to mark_tag. The discriminator numbers 0 to
      // 4 used in these calls pick which text the fragment writes.
      if (_jspx_meth_re_005fmark_005f2(_jspx_page_context))
        return;
      // Opens the control group div. By now ctrlGroupClass holds either the caller's value or
      // "checkbox", so the class attribute is never taken from an absent variable.
      out.write("\n<div class=\"");
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      // proprietaryEvaluate resolves the expression against this tag's wrapper and coerces the
      // result to String; the null argument means no EL functions are available.
      out.write((String) PageContextImpl.proprietaryEvaluate("${ctrlGroupClass}", stringCls, (PageContext)getJspContext(), null, false));
      out.write("\" id=\"");
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      // The id is obj followed by "CtrlGroup"; for obj "active" the div id is "activeCtrlGroup".
      out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls1, (PageContext)getJspContext(), null, false));
      out.write("CtrlGroup\">\n\t<label>\t\n\t\t");
      // Writes the checkbox itself inside the label. Which of the four input variants appears
      // depends on bind and readonly, as traced in the choose and when methods below.
      if (_jspx_meth_c_005fchoose_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      if (_jspx_meth_re_005fmark_005f3(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      // Writes the localized title only when showTitle is empty.
      if (_jspx_meth_c_005fif_005f3(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      out.write('	');
      // Writes an asterisk when required is not empty.
      if (_jspx_meth_c_005fif_005f4(_jspx_page_context))
        return;
      out.write("\n\t</label>\n\t");
      if (_jspx_meth_re_005fmark_005f4(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      // Errors and warnings for the obj path appear only when bind is "true", which after the
      // defaults covers an omitted bind attribute too.
      if (_jspx_meth_c_005fif_005f5(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      // Captures the localized help text for obj followed by ".help" into objhelp. The choose that
      // follows reads that variable, so these two steps must stay in this order.
      if (_jspx_meth_c_005fset_005f4(_jspx_page_context))
        return;
      out.write('\n');
      out.write('	');
      if (_jspx_meth_c_005fchoose_005f3(_jspx_page_context))
        return;
      out.write("\n</div>");
    } catch( Throwable t ) {
      if( t instanceof SkipPageException )
          throw (SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof IllegalStateException )
          throw (IllegalStateException) t;
      if( t instanceof JspException )
          throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Runs after success, early return or exception. It resolves the JspContext class again
      // through the same cache because the try block may have ended before anything else used it.
      ELContext finallyElContext = jspContext.getELContext();
      Class jspContextCls1 = jspContextClass;
      if (jspContextCls1 == null) {
        try{
          jspContextCls1 = Class.forName("javax.servlet.jsp.JspContext");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        jspContextClass = jspContextCls1;
      }
      // Restores the caller's JspContext in the EL context, then syncEndTagFile copies variables
      // back through the wrapper. With no variable lists set in setJspContext, there are none to
      // copy.
      finallyElContext.putContext(jspContextCls1,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
      // Releasing the pools here means handlers taken during this call cannot be reused by a later
      // doTag.
      _jspDestroy();
    }
  }


  /**
   * Creates a new mark_tag for every call instead of pooling it. Tag-file handlers are plain
   * SimpleTag objects, so this method runs their whole lifecycle inline. It returns false because
   * nothing here can ask the page to stop.
   */
  private boolean _jspx_meth_re_005fmark_005f0(PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f0 = new mark_tag();
      // Lets the annotation processor run any post-construct handling on the new instance before
      // it is configured. preDestroy below pairs with it after doTag.
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f0);
      _jspx_th_re_005fmark_005f0.setJspContext(_jspx_jspx_jspContext);
      // TagAdapter wraps this SimpleTag so it can act as a classic Tag parent for
      // findAncestorWithClass lookups from the nested tag.
      _jspx_th_re_005fmark_005f0.setParent(new TagAdapter(this));
      // Discriminator 0 tells Helper.invoke to run invoke0. The null push-body count is fine
      // because the fragment text contains no nested classic tags.
      _jspx_th_re_005fmark_005f0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_005fmark_005f0, null));
      _jspx_th_re_005fmark_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f0);
      return false;
    }


  private boolean _jspx_meth_re_005fmark_005f1(PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f1 = new mark_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f1);
      _jspx_th_re_005fmark_005f1.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_re_005fmark_005f1.setParent(new TagAdapter(this));
      _jspx_th_re_005fmark_005f1.setJspBody(new Helper( 1, _jspx_page_context, _jspx_th_re_005fmark_005f1, null));
      _jspx_th_re_005fmark_005f1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f1);
      return false;
    }


  /**
   * Runs c:set with var tooltip_msg and a body. With no value attribute, SetTag takes the buffered
   * body as the value, which is why the body must be redirected into a BodyContent rather than
   * written to the page.
   */
  private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:set
      SetTag _jspx_th_c_005fset_005f0 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(SetTag.class);
      _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
      _jspx_th_c_005fset_005f0.setParent(new TagAdapter(this));
      _jspx_th_c_005fset_005f0.setVar("tooltip_msg");
      int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
      // SKIP_BODY leaves the body out. EVAL_BODY_INCLUDE writes it straight through. Any other
      // result, such as EVAL_BODY_BUFFERED, pushes a new BodyContent so the body output is
      // captured for SetTag.
      if (_jspx_eval_c_005fset_005f0 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_005fset_005f0.doInitBody();
        }
        do {
          out.write('\n');
          out.write('	');
          // The nested tooltip tag writes through _jspx_page_context, whose current writer is now
          // the pushed BodyContent, so its output ends up in the variable.
          if (_jspx_meth_wmsform_005fgetlocaletooltip_005f0(_jspx_th_c_005fset_005f0, _jspx_page_context))
            return true;
          out.write('\n');
          // Repeats the body only while doAfterBody asks for EVAL_BODY_AGAIN; SetTag does not, so
          // the body runs once.
          int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
          if (evalDoAfterBody != IterationTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // Pops exactly the body pushed above, restoring the page writer before doEndTag stores the
        // value. The check mirrors the push condition, so push and pop always pair up.
        if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE)
          _jspx_page_context.popBody();
      }
      // If the end tag asks to skip the rest of the page, the handler is still returned to the
      // pool before SkipPageException carries that request up through doTag.
      if (_jspx_th_c_005fset_005f0.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
      return false;
    }


  /**
   * Runs the getlocaletooltip tag file with page, obj and tooltip taken from this tag's scope. Its
   * output goes to whatever writer is current, which here is the c:set body buffer.
   */
  private boolean _jspx_meth_wmsform_005fgetlocaletooltip_005f0(JspTag _jspx_th_c_005fset_005f0, PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  wmsform:getlocaletooltip
      getlocaletooltip_tag _jspx_th_wmsform_005fgetlocaletooltip_005f0 = new getlocaletooltip_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocaletooltip_005f0);
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.setJspContext(_jspx_jspx_jspContext);
      // The parent is the enclosing c:set handler itself, so ancestor lookups from the tooltip tag
      // find that c:set first.
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.setParent(_jspx_th_c_005fset_005f0);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      // Each attribute is evaluated through getJspContext, the wrapper, so ${page} reads the value
      // doTag copied into this tag's page scope.
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", stringCls, (PageContext)getJspContext(), null, false));
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls1, (PageContext)getJspContext(), null, false));
      Class stringCls2 = stringClass;
      if (stringCls2 == null) {
        try{
          stringCls2 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls2;
      }
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.setTooltip((java.lang.String) PageContextImpl.proprietaryEvaluate("${tooltip}", stringCls2, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocaletooltip_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocaletooltip_005f0);
      return false;
    }


  /**
   * c:if with test ${empty bind}. When bind is null or "", the body sets it to "true", so an
   * omitted bind attribute behaves like bind="true" in every later test.
   */
  private boolean _jspx_meth_c_005fif_005f0(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f0 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f0.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f0.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      // The EL result is coerced to Boolean and unboxed. empty is true for null or "", so
      // bind="false" leaves the test false and keeps the caller's value.
      _jspx_th_c_005fif_005f0.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${ empty bind}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f0 = _jspx_th_c_005fif_005f0.doStartTag();
      // IfTag returns EVAL_BODY_INCLUDE when the test is true and SKIP_BODY otherwise. The body
      // therefore runs at most once and writes straight to the page.
      if (_jspx_eval_c_005fif_005f0 != Tag.SKIP_BODY) {
        do {
          out.write('\n');
          out.write('	');
          if (_jspx_meth_c_005fset_005f1(_jspx_th_c_005fif_005f0, _jspx_page_context))
            return true;
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_005fif_005f0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f0.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f0);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f0);
      return false;
    }


  /**
   * Body-less c:set that assigns the string "true" to bind in page scope, which is the wrapper's
   * own scope. It overwrites the attribute doTag may have copied but leaves the field unchanged.
   */
  private boolean _jspx_meth_c_005fset_005f1(JspTag _jspx_th_c_005fif_005f0, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:set
      SetTag _jspx_th_c_005fset_005f1 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
      _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
      _jspx_th_c_005fset_005f1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fif_005f0);
      _jspx_th_c_005fset_005f1.setVar("bind");
      // The value is a literal String, so later tests like bind=='true' compare equal.
      _jspx_th_c_005fset_005f1.setValue(new String("true"));
      _jspx_th_c_005fset_005f1.doStartTag();
      if (_jspx_th_c_005fset_005f1.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f1);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f1);
      return false;
    }


  /**
   * c:if with test ${empty readonly}, turning an absent readonly into an explicit empty string.
   */
  private boolean _jspx_meth_c_005fif_005f1(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f1 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f1.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f1.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      // For readonly null or "", the body runs; for readonly "true" or "false" it is skipped and
      // the value stays as given.
      _jspx_th_c_005fif_005f1.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${ empty readonly}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f1 = _jspx_th_c_005fif_005f1.doStartTag();
      if (_jspx_eval_c_005fif_005f1 != Tag.SKIP_BODY) {
        do {
          out.write('\n');
          out.write('	');
          if (_jspx_meth_c_005fset_005f2(_jspx_th_c_005fif_005f1, _jspx_page_context))
            return true;
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_005fif_005f1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f1.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f1);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f1);
      return false;
    }


  /**
   * Body-less c:set that stores "" as readonly. The later tests readonly=='false' || readonly==''
   * then pick the enabled checkbox for an omitted readonly attribute.
   */
  private boolean _jspx_meth_c_005fset_005f2(JspTag _jspx_th_c_005fif_005f1, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:set
      SetTag _jspx_th_c_005fset_005f2 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
      _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
      _jspx_th_c_005fset_005f2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fif_005f1);
      _jspx_th_c_005fset_005f2.setVar("readonly");
      _jspx_th_c_005fset_005f2.setValue(new String(""));
      _jspx_th_c_005fset_005f2.doStartTag();
      if (_jspx_th_c_005fset_005f2.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f2);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f2);
      return false;
    }


  /**
   * c:if with test ${empty ctrlGroupClass}, giving the div a default class when the caller gave
   * none.
   */
  private boolean _jspx_meth_c_005fif_005f2(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f2 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f2.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f2.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      _jspx_th_c_005fif_005f2.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${ empty ctrlGroupClass}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f2 = _jspx_th_c_005fif_005f2.doStartTag();
      if (_jspx_eval_c_005fif_005f2 != Tag.SKIP_BODY) {
        do {
          out.write('\n');
          out.write('	');
          if (_jspx_meth_c_005fset_005f3(_jspx_th_c_005fif_005f2, _jspx_page_context))
            return true;
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_005fif_005f2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f2.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f2);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f2);
      return false;
    }


  /**
   * Body-less c:set that stores "checkbox" as ctrlGroupClass. With no ctrlGroupClass attribute the
   * div is written as class="checkbox".
   */
  private boolean _jspx_meth_c_005fset_005f3(JspTag _jspx_th_c_005fif_005f2, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:set
      SetTag _jspx_th_c_005fset_005f3 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
      _jspx_th_c_005fset_005f3.setPageContext(_jspx_page_context);
      _jspx_th_c_005fset_005f3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fif_005f2);
      _jspx_th_c_005fset_005f3.setVar("ctrlGroupClass");
      _jspx_th_c_005fset_005f3.setValue(new String("checkbox"));
      _jspx_th_c_005fset_005f3.doStartTag();
      if (_jspx_th_c_005fset_005f3.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f3);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f3);
      return false;
    }


  /**
   * Same lifecycle as the other re:mark methods; discriminator 2 selects invoke2's text.
   */
  private boolean _jspx_meth_re_005fmark_005f2(PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f2 = new mark_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f2);
      _jspx_th_re_005fmark_005f2.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_re_005fmark_005f2.setParent(new TagAdapter(this));
      _jspx_th_re_005fmark_005f2.setJspBody(new Helper( 2, _jspx_page_context, _jspx_th_re_005fmark_005f2, null));
      _jspx_th_re_005fmark_005f2.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f2);
      return false;
    }


  /**
   * Outer c:choose inside the label. Its first branch (bind=='true') renders a Spring
   * form:checkbox, and its otherwise branch renders a plain input element.
   */
  private boolean _jspx_meth_c_005fchoose_005f0(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:choose
      ChooseTag _jspx_th_c_005fchoose_005f0 = (ChooseTag) _005fjspx_005ftagPool_005fc_005fchoose.get(ChooseTag.class);
      _jspx_th_c_005fchoose_005f0.setPageContext(_jspx_page_context);
      _jspx_th_c_005fchoose_005f0.setParent(new TagAdapter(this));
      int _jspx_eval_c_005fchoose_005f0 = _jspx_th_c_005fchoose_005f0.doStartTag();
      if (_jspx_eval_c_005fchoose_005f0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t");
          // ChooseTag lets only the first when whose test is true run, and the otherwise runs only
          // when no when did. Calling both methods in turn is therefore safe: at most one of them
          // writes anything.
          if (_jspx_meth_c_005fwhen_005f0(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
            return true;
          out.write("\n\t\t\t");
          if (_jspx_meth_c_005fotherwise_005f1(_jspx_th_c_005fchoose_005f0, _jspx_page_context))
            return true;
          out.write('\n');
          out.write('	');
          out.write('	');
          int evalDoAfterBody = _jspx_th_c_005fchoose_005f0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fchoose_005f0.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f0);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f0);
      return false;
    }


  /**
   * c:when for bind=='true'. Because bind was defaulted earlier, it is true for bind omitted or
   * "true" and false for any other non-empty value such as "false".
   */
  private boolean _jspx_meth_c_005fwhen_005f0(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:when
      WhenTag _jspx_th_c_005fwhen_005f0 = (WhenTag) _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.get(WhenTag.class);
      _jspx_th_c_005fwhen_005f0.setPageContext(_jspx_page_context);
      _jspx_th_c_005fwhen_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f0);
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      // == on strings compares text. bind="TRUE" does not match and falls through to the plain
      // input branch.
      _jspx_th_c_005fwhen_005f0.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${bind=='true'}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fwhen_005f0 = _jspx_th_c_005fwhen_005f0.doStartTag();
      if (_jspx_eval_c_005fwhen_005f0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t");
          if (_jspx_meth_c_005fchoose_005f1(_jspx_th_c_005fwhen_005f0, _jspx_page_context))
            return true;
          out.write("\n\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fwhen_005f0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fwhen_005f0.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f0);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f0);
      return false;
    }


  /**
   * Inner choice between an enabled and a disabled form:checkbox, both bound to the obj path.
   */
  private boolean _jspx_meth_c_005fchoose_005f1(JspTag _jspx_th_c_005fwhen_005f0, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:choose
      ChooseTag _jspx_th_c_005fchoose_005f1 = (ChooseTag) _005fjspx_005ftagPool_005fc_005fchoose.get(ChooseTag.class);
      _jspx_th_c_005fchoose_005f1.setPageContext(_jspx_page_context);
      _jspx_th_c_005fchoose_005f1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fwhen_005f0);
      int _jspx_eval_c_005fchoose_005f1 = _jspx_th_c_005fchoose_005f1.doStartTag();
      if (_jspx_eval_c_005fchoose_005f1 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t");
          if (_jspx_meth_c_005fwhen_005f1(_jspx_th_c_005fchoose_005f1, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t\t");
          if (_jspx_meth_c_005fotherwise_005f0(_jspx_th_c_005fchoose_005f1, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fchoose_005f1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fchoose_005f1.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f1);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f1);
      return false;
    }


  /**
   * c:when for readonly=='false' || readonly==''. Example: readonly omitted, so "" after the
   * defaults, gives the enabled checkbox; readonly "true" fails the test and the otherwise gives
   * the disabled one.
   */
  private boolean _jspx_meth_c_005fwhen_005f1(JspTag _jspx_th_c_005fchoose_005f1, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:when
      WhenTag _jspx_th_c_005fwhen_005f1 = (WhenTag) _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.get(WhenTag.class);
      _jspx_th_c_005fwhen_005f1.setPageContext(_jspx_page_context);
      _jspx_th_c_005fwhen_005f1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f1);
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      // The two comparisons are joined with ||, so only the exact strings "false" and "" count as
      // not read-only.
      _jspx_th_c_005fwhen_005f1.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${readonly=='false' || readonly==''}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fwhen_005f1 = _jspx_th_c_005fwhen_005f1.doStartTag();
      if (_jspx_eval_c_005fwhen_005f1 != Tag.SKIP_BODY) {
        do {
          out.write("	\n\t\t\t\t\t\t");
          if (_jspx_meth_form_005fcheckbox_005f0(_jspx_th_c_005fwhen_005f1, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fwhen_005f1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fwhen_005f1.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f1);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f1);
      return false;
    }


  /**
   * Runs Spring's form:checkbox for path obj, with class checkbox-inline and the caller's
   * onChange. The handler implements TryCatchFinally, so any throwable from its start or end tag
   * goes to doCatch, and doFinally always runs before the handler returns to the pool.
   */
  private boolean _jspx_meth_form_005fcheckbox_005f0(JspTag _jspx_th_c_005fwhen_005f1, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  form:checkbox
      CheckboxTag _jspx_th_form_005fcheckbox_005f0 = (CheckboxTag) _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fclass_005fnobody.get(CheckboxTag.class);
      _jspx_th_form_005fcheckbox_005f0.setPageContext(_jspx_page_context);
      _jspx_th_form_005fcheckbox_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fwhen_005f1);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      // The path is the string in obj, which Spring resolves against the form's bound object. For
      // obj "active" the checkbox binds to property "active".
      _jspx_th_form_005fcheckbox_005f0.setPath((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls, (PageContext)getJspContext(), null, false));
      // class is passed as a dynamic attribute with a null namespace, so Spring writes it as an
      // extra HTML attribute on the input.
      _jspx_th_form_005fcheckbox_005f0.setDynamicAttribute(null, "class", new String("checkbox-inline"));
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      _jspx_th_form_005fcheckbox_005f0.setOnchange((java.lang.String) PageContextImpl.proprietaryEvaluate("${onChange}", stringCls1, (PageContext)getJspContext(), null, false));
      // Counts bodies pushed for this tag, for the catch block to unwind. The array starts at
      // zero.
      int[] _jspx_push_body_count_form_005fcheckbox_005f0 = new int[] { 0 };
      try {
        int _jspx_eval_form_005fcheckbox_005f0 = _jspx_th_form_005fcheckbox_005f0.doStartTag();
        if (_jspx_th_form_005fcheckbox_005f0.doEndTag() == Tag.SKIP_PAGE) {
          throw new SkipPageException();
        }
      } catch (Throwable _jspx_exception) {
        // Pops as many bodies as the counter records, so the page writer is back in place before
        // doCatch runs.
        while (_jspx_push_body_count_form_005fcheckbox_005f0[0]-- > 0)
          out = ((PageContext) _jspx_page_context).popBody();
        // The handler's doCatch decides what to do with the throwable, including a
        // SkipPageException thrown just above for SKIP_PAGE.
        _jspx_th_form_005fcheckbox_005f0.doCatch(_jspx_exception);
      } finally {
        // doFinally runs on success and failure alike, and the handler goes back to its own pool
        // in the same block so no exit path loses it.
        _jspx_th_form_005fcheckbox_005f0.doFinally();
        _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fclass_005fnobody.reuse(_jspx_th_form_005fcheckbox_005f0);
      }
      return false;
    }


  /**
   * c:otherwise of the inner choice, reached when bind is "true" and readonly is neither "false"
   * nor "".
   */
  private boolean _jspx_meth_c_005fotherwise_005f0(JspTag _jspx_th_c_005fchoose_005f1, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:otherwise
      OtherwiseTag _jspx_th_c_005fotherwise_005f0 = (OtherwiseTag) _005fjspx_005ftagPool_005fc_005fotherwise.get(OtherwiseTag.class);
      _jspx_th_c_005fotherwise_005f0.setPageContext(_jspx_page_context);
      _jspx_th_c_005fotherwise_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f1);
      int _jspx_eval_c_005fotherwise_005f0 = _jspx_th_c_005fotherwise_005f0.doStartTag();
      if (_jspx_eval_c_005fotherwise_005f0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t\t");
          if (_jspx_meth_form_005fcheckbox_005f1(_jspx_th_c_005fotherwise_005f0, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fotherwise_005f0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fotherwise_005f0.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f0);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f0);
      return false;
    }


  /**
   * Same as the enabled form:checkbox but taken from the pool for handlers that also carry
   * disabled.
   */
  private boolean _jspx_meth_form_005fcheckbox_005f1(JspTag _jspx_th_c_005fotherwise_005f0, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  form:checkbox
      CheckboxTag _jspx_th_form_005fcheckbox_005f1 = (CheckboxTag) _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fdisabled_005fclass_005fnobody.get(CheckboxTag.class);
      _jspx_th_form_005fcheckbox_005f1.setPageContext(_jspx_page_context);
      _jspx_th_form_005fcheckbox_005f1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fotherwise_005f0);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      _jspx_th_form_005fcheckbox_005f1.setPath((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls, (PageContext)getJspContext(), null, false));
      _jspx_th_form_005fcheckbox_005f1.setDynamicAttribute(null, "class", new String("checkbox-inline"));
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      _jspx_th_form_005fcheckbox_005f1.setOnchange((java.lang.String) PageContextImpl.proprietaryEvaluate("${onChange}", stringCls1, (PageContext)getJspContext(), null, false));
      // Sets disabled to the literal "true", so this variant always renders the checkbox as
      // disabled.
      _jspx_th_form_005fcheckbox_005f1.setDisabled("true");
      int[] _jspx_push_body_count_form_005fcheckbox_005f1 = new int[] { 0 };
      try {
        int _jspx_eval_form_005fcheckbox_005f1 = _jspx_th_form_005fcheckbox_005f1.doStartTag();
        if (_jspx_th_form_005fcheckbox_005f1.doEndTag() == Tag.SKIP_PAGE) {
          throw new SkipPageException();
        }
      } catch (Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_005fcheckbox_005f1[0]-- > 0)
          out = ((PageContext) _jspx_page_context).popBody();
        _jspx_th_form_005fcheckbox_005f1.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_005fcheckbox_005f1.doFinally();
        _005fjspx_005ftagPool_005fform_005fcheckbox_0026_005fpath_005fonchange_005fdisabled_005fclass_005fnobody.reuse(_jspx_th_form_005fcheckbox_005f1);
      }
      return false;
    }


  /**
   * c:otherwise of the outer choice, reached when bind is non-empty and not "true". It writes a
   * plain HTML checkbox with no Spring data binding.
   */
  private boolean _jspx_meth_c_005fotherwise_005f1(JspTag _jspx_th_c_005fchoose_005f0, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:otherwise
      OtherwiseTag _jspx_th_c_005fotherwise_005f1 = (OtherwiseTag) _005fjspx_005ftagPool_005fc_005fotherwise.get(OtherwiseTag.class);
      _jspx_th_c_005fotherwise_005f1.setPageContext(_jspx_page_context);
      _jspx_th_c_005fotherwise_005f1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f0);
      int _jspx_eval_c_005fotherwise_005f1 = _jspx_th_c_005fotherwise_005f1.doStartTag();
      if (_jspx_eval_c_005fotherwise_005f1 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t");
          if (_jspx_meth_c_005fchoose_005f2(_jspx_th_c_005fotherwise_005f1, _jspx_page_context))
            return true;
          out.write("\n\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fotherwise_005f1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fotherwise_005f1.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f1);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f1);
      return false;
    }


  /**
   * Chooses between a plain input without and with the readonly attribute, using the same readonly
   * test as the bound branch.
   */
  private boolean _jspx_meth_c_005fchoose_005f2(JspTag _jspx_th_c_005fotherwise_005f1, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:choose
      ChooseTag _jspx_th_c_005fchoose_005f2 = (ChooseTag) _005fjspx_005ftagPool_005fc_005fchoose.get(ChooseTag.class);
      _jspx_th_c_005fchoose_005f2.setPageContext(_jspx_page_context);
      _jspx_th_c_005fchoose_005f2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fotherwise_005f1);
      int _jspx_eval_c_005fchoose_005f2 = _jspx_th_c_005fchoose_005f2.doStartTag();
      if (_jspx_eval_c_005fchoose_005f2 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t");
          if (_jspx_meth_c_005fwhen_005f2(_jspx_th_c_005fchoose_005f2, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t\t");
          if (_jspx_meth_c_005fotherwise_005f2(_jspx_th_c_005fchoose_005f2, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fchoose_005f2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fchoose_005f2.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f2);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f2);
      return false;
    }


  /**
   * c:when for readonly=='false' || readonly==''. Example: bind="false" and readonly omitted give
   * this branch and an input with no readonly attribute.
   */
  private boolean _jspx_meth_c_005fwhen_005f2(JspTag _jspx_th_c_005fchoose_005f2, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:when
      WhenTag _jspx_th_c_005fwhen_005f2 = (WhenTag) _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.get(WhenTag.class);
      _jspx_th_c_005fwhen_005f2.setPageContext(_jspx_page_context);
      _jspx_th_c_005fwhen_005f2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f2);
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      _jspx_th_c_005fwhen_005f2.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${readonly=='false' || readonly==''}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fwhen_005f2 = _jspx_th_c_005fwhen_005f2.doStartTag();
      if (_jspx_eval_c_005fwhen_005f2 != Tag.SKIP_BODY) {
        do {
          // Writes the input and a hidden error span directly. The title comes from tooltip_msg
          // captured at the start of doTag, so that c:set must run first.
          out.write("\n\t\t\t\t\t\t<input type=\"checkbox\" title=\"");
          Class stringCls = stringClass;
          if (stringCls == null) {
            try{
              stringCls = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls;
          }
          // tooltip_msg is read from the wrapper's page scope, where the earlier c:set stored it.
          out.write((String) PageContextImpl.proprietaryEvaluate("${tooltip_msg}", stringCls, (PageContext)getJspContext(), null, false));
          out.write("\" id=\"");
          Class stringCls1 = stringClass;
          if (stringCls1 == null) {
            try{
              stringCls1 = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls1;
          }
          out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls1, (PageContext)getJspContext(), null, false));
          // The span id is obj followed by "ErrorMsg", for example "activeErrorMsg". It starts
          // hidden with display:none.
          out.write("\" class=\"checkbox-inline\" />\n\t\t\t\t\t\t<span class=\"help-block-has-error\" id=\"");
          Class stringCls2 = stringClass;
          if (stringCls2 == null) {
            try{
              stringCls2 = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls2;
          }
          out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls2, (PageContext)getJspContext(), null, false));
          out.write("ErrorMsg\" style=\"display:none\"></span>\n\t\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fwhen_005f2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fwhen_005f2.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f2);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f2);
      return false;
    }


  /**
   * c:otherwise of the plain-input choice, reached when bind is not "true" and readonly is neither
   * "false" nor "".
   */
  private boolean _jspx_meth_c_005fotherwise_005f2(JspTag _jspx_th_c_005fchoose_005f2, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:otherwise
      OtherwiseTag _jspx_th_c_005fotherwise_005f2 = (OtherwiseTag) _005fjspx_005ftagPool_005fc_005fotherwise.get(OtherwiseTag.class);
      _jspx_th_c_005fotherwise_005f2.setPageContext(_jspx_page_context);
      _jspx_th_c_005fotherwise_005f2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f2);
      int _jspx_eval_c_005fotherwise_005f2 = _jspx_th_c_005fotherwise_005f2.doStartTag();
      if (_jspx_eval_c_005fotherwise_005f2 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t\t<input type=\"checkbox\" title=\"");
          Class stringCls = stringClass;
          if (stringCls == null) {
            try{
              stringCls = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls;
          }
          out.write((String) PageContextImpl.proprietaryEvaluate("${tooltip_msg}", stringCls, (PageContext)getJspContext(), null, false));
          out.write("\" id=\"");
          Class stringCls1 = stringClass;
          if (stringCls1 == null) {
            try{
              stringCls1 = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls1;
          }
          out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls1, (PageContext)getJspContext(), null, false));
          // Identical to the when branch except for the readonly attribute at the end of the
          // input.
          out.write("\" class=\"checkbox-inline\" readonly/>\n\t\t\t\t\t\t<span class=\"help-block-has-error\" id=\"");
          Class stringCls2 = stringClass;
          if (stringCls2 == null) {
            try{
              stringCls2 = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls2;
          }
          out.write((String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls2, (PageContext)getJspContext(), null, false));
          out.write("ErrorMsg\" style=\"display:none\"></span>\n\t\t\t\t\t");
          int evalDoAfterBody = _jspx_th_c_005fotherwise_005f2.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fotherwise_005f2.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f2);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fotherwise.reuse(_jspx_th_c_005fotherwise_005f2);
      return false;
    }


  /**
   * Discriminator 3 selects invoke3's text for this mark.
   */
  private boolean _jspx_meth_re_005fmark_005f3(PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f3 = new mark_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f3);
      _jspx_th_re_005fmark_005f3.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_re_005fmark_005f3.setParent(new TagAdapter(this));
      _jspx_th_re_005fmark_005f3.setJspBody(new Helper( 3, _jspx_page_context, _jspx_th_re_005fmark_005f3, null));
      _jspx_th_re_005fmark_005f3.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f3);
      return false;
    }


  /**
   * c:if with test ${empty showTitle}. The localized title is written only when the caller gave no
   * showTitle or an empty one.
   */
  private boolean _jspx_meth_c_005fif_005f3(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f3 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f3.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f3.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      _jspx_th_c_005fif_005f3.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${ empty showTitle}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f3 = _jspx_th_c_005fif_005f3.doStartTag();
      if (_jspx_eval_c_005fif_005f3 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t");
          if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_th_c_005fif_005f3, _jspx_page_context))
            return true;
          out.write("\t\n\t\t");
          int evalDoAfterBody = _jspx_th_c_005fif_005f3.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f3.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f3);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f3);
      return false;
    }


  /**
   * Runs the getlocalestring tag file with page and obj. Its output goes straight into the label,
   * because the enclosing c:if pushes no body.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(JspTag _jspx_th_c_005fif_005f3, PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f0);
      _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_jspx_jspContext);
      // The parent is the enclosing c:if handler, passed through as a JspTag.
      _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(_jspx_th_c_005fif_005f3);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", stringCls, (PageContext)getJspContext(), null, false));
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      _jspx_th_wmsform_005fgetlocalestring_005f0.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls1, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f0);
      return false;
    }


  /**
   * c:if with test ${! empty required}: any non-empty required value adds the marker.
   */
  private boolean _jspx_meth_c_005fif_005f4(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f4 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f4.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f4.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      _jspx_th_c_005fif_005f4.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${! empty required}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f4 = _jspx_th_c_005fif_005f4.doStartTag();
      if (_jspx_eval_c_005fif_005f4 != Tag.SKIP_BODY) {
        do {
          // The body is only literal text with an asterisk, written inside the label after the
          // title.
          out.write("\n\t\t*\n\t\t");
          int evalDoAfterBody = _jspx_th_c_005fif_005f4.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f4.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f4);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f4);
      return false;
    }


  /**
   * Discriminator 4 selects invoke4's text for this mark.
   */
  private boolean _jspx_meth_re_005fmark_005f4(PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f4 = new mark_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f4);
      _jspx_th_re_005fmark_005f4.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_re_005fmark_005f4.setParent(new TagAdapter(this));
      _jspx_th_re_005fmark_005f4.setJspBody(new Helper( 4, _jspx_page_context, _jspx_th_re_005fmark_005f4, null));
      _jspx_th_re_005fmark_005f4.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_re_005fmark_005f4);
      return false;
    }


  /**
   * c:if with test ${bind=='true'} around the errors and warnings tags. The plain-input branches
   * (bind not "true") get neither.
   */
  private boolean _jspx_meth_c_005fif_005f5(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:if
      IfTag _jspx_th_c_005fif_005f5 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
      _jspx_th_c_005fif_005f5.setPageContext(_jspx_page_context);
      _jspx_th_c_005fif_005f5.setParent(new TagAdapter(this));
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      _jspx_th_c_005fif_005f5.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${bind=='true'}", booleanCls, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_005fif_005f5 = _jspx_th_c_005fif_005f5.doStartTag();
      if (_jspx_eval_c_005fif_005f5 != Tag.SKIP_BODY) {
        do {
          out.write('\n');
          out.write('	');
          out.write('	');
          // Errors come before warnings. Both use obj as their path, so they report on the same
          // field the checkbox is bound to.
          if (_jspx_meth_wmsform_005ferrors_005f0(_jspx_th_c_005fif_005f5, _jspx_page_context))
            return true;
          out.write('\n');
          out.write('	');
          out.write('	');
          if (_jspx_meth_wmsform_005fwarnings_005f0(_jspx_th_c_005fif_005f5, _jspx_page_context))
            return true;
          out.write('\n');
          out.write('	');
          int evalDoAfterBody = _jspx_th_c_005fif_005f5.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fif_005f5.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f5);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.reuse(_jspx_th_c_005fif_005f5);
      return false;
    }


  /**
   * Runs the errors tag file for path obj, writing directly into the div after the label.
   */
  private boolean _jspx_meth_wmsform_005ferrors_005f0(JspTag _jspx_th_c_005fif_005f5, PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  wmsform:errors
      errors_tag _jspx_th_wmsform_005ferrors_005f0 = new errors_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005ferrors_005f0);
      _jspx_th_wmsform_005ferrors_005f0.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_wmsform_005ferrors_005f0.setParent(_jspx_th_c_005fif_005f5);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      _jspx_th_wmsform_005ferrors_005f0.setPath((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005ferrors_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005ferrors_005f0);
      return false;
    }


  /**
   * Runs the warnings tag file for path obj, right after the errors output.
   */
  private boolean _jspx_meth_wmsform_005fwarnings_005f0(JspTag _jspx_th_c_005fif_005f5, PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  wmsform:warnings
      warnings_tag _jspx_th_wmsform_005fwarnings_005f0 = new warnings_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fwarnings_005f0);
      _jspx_th_wmsform_005fwarnings_005f0.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_wmsform_005fwarnings_005f0.setParent(_jspx_th_c_005fif_005f5);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      _jspx_th_wmsform_005fwarnings_005f0.setPath((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", stringCls, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fwarnings_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fwarnings_005f0);
      return false;
    }


  /**
   * Captures into objhelp the localized text for the key obj followed by ".help". As with
   * tooltip_msg, the body output is buffered for SetTag instead of written to the page.
   */
  private boolean _jspx_meth_c_005fset_005f4(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:set
      SetTag _jspx_th_c_005fset_005f4 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(SetTag.class);
      _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
      _jspx_th_c_005fset_005f4.setParent(new TagAdapter(this));
      _jspx_th_c_005fset_005f4.setVar("objhelp");
      int _jspx_eval_c_005fset_005f4 = _jspx_th_c_005fset_005f4.doStartTag();
      if (_jspx_eval_c_005fset_005f4 != Tag.SKIP_BODY) {
        if (_jspx_eval_c_005fset_005f4 != Tag.EVAL_BODY_INCLUDE) {
          // Switches the page writer to a BodyContent, so getlocalestring writes into the
          // variable; the pop after the loop restores the writer.
          out = _jspx_page_context.pushBody();
          _jspx_th_c_005fset_005f4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_005fset_005f4.doInitBody();
        }
        do {
          out.write('\n');
          out.write('	');
          out.write('	');
          if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fset_005f4, _jspx_page_context))
            return true;
          out.write('\n');
          out.write('	');
          int evalDoAfterBody = _jspx_th_c_005fset_005f4.doAfterBody();
          if (evalDoAfterBody != IterationTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_005fset_005f4 != Tag.EVAL_BODY_INCLUDE)
          _jspx_page_context.popBody();
      }
      if (_jspx_th_c_005fset_005f4.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
      return false;
    }


  /**
   * Runs getlocalestring with obj set to the caller's obj followed by ".help", inside the objhelp
   * c:set.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_th_c_005fset_005f4, PageContext _jspx_page_context)
          throws Throwable {
      JspContext _jspx_jspx_jspContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f1);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_jspx_jspContext);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_th_c_005fset_005f4);
      Class stringCls = stringClass;
      if (stringCls == null) {
        try{
          stringCls = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls;
      }
      _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", stringCls, (PageContext)getJspContext(), null, false));
      Class stringCls1 = stringClass;
      if (stringCls1 == null) {
        try{
          stringCls1 = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = stringCls1;
      }
      // The expression mixes EL and literal text, so the result is concatenated. For obj "active"
      // the key passed is "active.help".
      _jspx_th_wmsform_005fgetlocalestring_005f1.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.help", stringCls1, (PageContext)getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor,_jspx_th_wmsform_005fgetlocalestring_005f1);
      return false;
    }


  /**
   * c:choose with a single when and no otherwise. When the test is false, nothing is written for
   * the help text.
   */
  private boolean _jspx_meth_c_005fchoose_005f3(PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:choose
      ChooseTag _jspx_th_c_005fchoose_005f3 = (ChooseTag) _005fjspx_005ftagPool_005fc_005fchoose.get(ChooseTag.class);
      _jspx_th_c_005fchoose_005f3.setPageContext(_jspx_page_context);
      _jspx_th_c_005fchoose_005f3.setParent(new TagAdapter(this));
      int _jspx_eval_c_005fchoose_005f3 = _jspx_th_c_005fchoose_005f3.doStartTag();
      if (_jspx_eval_c_005fchoose_005f3 != Tag.SKIP_BODY) {
        do {
          out.write('\n');
          out.write('	');
          out.write('	');
          if (_jspx_meth_c_005fwhen_005f3(_jspx_th_c_005fchoose_005f3, _jspx_page_context))
            return true;
          out.write('\n');
          out.write('	');
          int evalDoAfterBody = _jspx_th_c_005fchoose_005f3.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fchoose_005f3.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f3);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fchoose.reuse(_jspx_th_c_005fchoose_005f3);
      return false;
    }


  /**
   * c:when writing a help-block span unless objhelp ends with "help". For example, captured text
   * ending in "active.help" writes nothing, while "Enables the feature" is written inside the
   * span.
   */
  private boolean _jspx_meth_c_005fwhen_005f3(JspTag _jspx_th_c_005fchoose_005f3, PageContext _jspx_page_context)
          throws Throwable {
      javax.servlet.jsp.JspWriter out = null;
      out = _jspx_page_context.getOut();
      //  c:when
      WhenTag _jspx_th_c_005fwhen_005f3 = (WhenTag) _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.get(WhenTag.class);
      _jspx_th_c_005fwhen_005f3.setPageContext(_jspx_page_context);
      _jspx_th_c_005fwhen_005f3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fchoose_005f3);
      Class booleanCls = booleanClass;
      if (booleanCls == null) {
        try{
          booleanCls = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = booleanCls;
      }
      // Uses _jspx_fnmap_0 so fn:endsWith resolves. The check is case-sensitive and literal:
      // "Help" at the end does not match, so text ending that way is still shown.
      _jspx_th_c_005fwhen_005f3.setTest(((java.lang.Boolean) PageContextImpl.proprietaryEvaluate("${ not (fn:endsWith(objhelp,\"help\"))}", booleanCls, (PageContext)getJspContext(), _jspx_fnmap_0, false)).booleanValue());
      int _jspx_eval_c_005fwhen_005f3 = _jspx_th_c_005fwhen_005f3.doStartTag();
      if (_jspx_eval_c_005fwhen_005f3 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t<span class=\"help-block\">");
          Class stringCls = stringClass;
          if (stringCls == null) {
            try{
              stringCls = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            stringClass = stringCls;
          }
          // Uses _jspx_fnmap_1 for fn:trim, so leading and trailing whitespace around the captured
          // text is dropped inside the span.
          out.write((String) PageContextImpl.proprietaryEvaluate("${fn:trim(objhelp)}", stringCls, (PageContext)getJspContext(), _jspx_fnmap_1, false));
          out.write("</span>\n\t\t");
          int evalDoAfterBody = _jspx_th_c_005fwhen_005f3.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fwhen_005f3.doEndTag() == Tag.SKIP_PAGE) {
        _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f3);
        throw new SkipPageException();
      }
      _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.reuse(_jspx_th_c_005fwhen_005f3);
      return false;
    }

  /**
   * JspFragment for the bodies of the five re:mark calls. The discriminator given at construction
   * picks which invokeN method writes, and the shared JspFragmentHelper base holds the context and
   * parent.
   */
  private class Helper
      extends org.apache.jasper.runtime.JspFragmentHelper {

    /**
     * Kept alongside the base class's copy. The push-body count is null in every construction
     * shown here.
     */
    private javax.servlet.jsp.tagext.JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    /**
     * The discriminator is expected to be 0 to 4, matching the switch in invoke; any other value
     * makes invoke write nothing.
     */
    public Helper( int discriminator, JspContext jspContext, javax.servlet.jsp.tagext.JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Body of the first re:mark (discriminator 0). The mark tag decides whether, and into which
     * writer, it invokes this fragment.
     */
    public boolean invoke0( JspWriter out )
      throws Throwable
    {
      out.write("Display a checkbox box");
      return false;
    }

    /**
     * Body of the second re:mark (discriminator 1).
     */
    public boolean invoke1( JspWriter out )
      throws Throwable
    {
      out.write("Get the tooltip based on objName and objVar");
      return false;
    }

    /**
     * Body of the third re:mark (discriminator 2), written before the control group div.
     */
    public boolean invoke2( JspWriter out )
      throws Throwable
    {
      out.write("Checkbox");
      return false;
    }

    /**
     * Body of the re:mark inside the label (discriminator 3), between the checkbox and the title.
     */
    public boolean invoke3( JspWriter out )
      throws Throwable
    {
      out.write("Title");
      return false;
    }

    /**
     * Body of the re:mark after the label (discriminator 4), ahead of the errors and warnings.
     */
    public boolean invoke4( JspWriter out )
      throws Throwable
    {
      out.write("Errors and warnings");
      return false;
    }

    /**
     * Entry point for the JspFragment contract. A non-null writer gets the fragment's output
     * through a pushed body that is popped in finally. A null writer means the output goes to the
     * context's current writer.
     */
    public void invoke( java.io.Writer writer )
      throws JspException
    {
      JspWriter out = null;
      if( writer != null ) {
        // pushBody(writer) makes the context's out delegate to the given writer, so out refers to
        // that redirected writer while the fragment runs.
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        ELContext elContext = this.jspContext.getELContext();
        Class jspContextCls = jspContextClass;
        if (jspContextCls == null) {
          try{
            jspContextCls = Class.forName("javax.servlet.jsp.JspContext");
          }
          catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          jspContextClass = jspContextCls;
        }
        // Registers this fragment's context as the EL JspContext before its body runs, matching
        // what doTag does for the tag itself.
        elContext.putContext(jspContextCls,this.jspContext);
    // Dispatches on the value passed to the constructor: 0 to 4 map to invoke0 through invoke4,
    // and any other number matches no case, so nothing is written.
    switch( this.discriminator ) {
      case 0:
        invoke0( out );
        break;
      case 1:
        invoke1( out );
        break;
      case 2:
        invoke2( out );
        break;
      case 3:
        invoke3( out );
        break;
      case 4:
        invoke4( out );
        break;
    }

      } catch( Throwable e ) {
        // SkipPageException passes through unchanged so the page can stop rendering. Everything
        // else, including IOException from the writer, is wrapped in JspException as the invoke
        // signature requires.
        if (e instanceof SkipPageException)
            throw (SkipPageException) e;
        throw new JspException( e );
      } finally {
        // Pops only when a body was pushed above. With a null writer nothing was pushed, and
        // popping would discard the caller's writer.
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }
  }
