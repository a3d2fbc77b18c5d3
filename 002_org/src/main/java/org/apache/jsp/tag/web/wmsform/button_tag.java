/*
 * Renders a tag that writes an HTML anchor button: it copies its attributes into page scope, sets
 * a default CSS class when none is given, captures a label into the btnValue variable, and then
 * writes an a element with class, name, id, onClick, an icon element and that label. doTag drives
 * the whole flow: it creates the tag pools and registers this tag's context with EL, then calls
 * the nested-tag methods in a fixed order before writing the markup. Its finally block restores
 * the caller's EL context, syncs the context wrapper and releases the pools. Each nested-tag
 * method returns true to stop rendering, but every method here returns false or throws
 * SkipPageException.
 */
package org.apache.jsp.tag.web.wmsform;

@SuppressWarnings({"unused", "deprecation"})
public final class button_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  // Used only in _jspx_initTagPools, to reach the application's ExpressionFactory from the servlet
  // context.
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  static {
    // Capacity 2 matches the two tag-file paths added below; getDependants returns this same list
    // object.
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
  }

  private javax.servlet.jsp.JspContext jspContext;

  // Must run before any attribute setter, because the setters write through getJspContext(), which
  // returns null until this assigns the wrapper. All three variable lists passed to the wrapper
  // are null, and doTag later calls syncEndTagFile on this same wrapper.
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested,
        _jspx_at_begin, _jspx_at_end, null);
  }

  // Returns the wrapper rather than the caller's context; doTag and every EL evaluation cast it to
  // PageContext.
  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  private java.io.Writer sout;

  // Three pools, one per distinct tag-and-attribute shape used below: c:if with test, c:set with
  // var and value and no body, and c:set with var and a body. Each handler taken from a pool is
  // given back with reuse.
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005ftest;

  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody;

  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fset_005fvar;

  // Filled in _jspx_initTagPools.
  private javax.el.ExpressionFactory _el_expressionfactory;

  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  // Becomes ${page} for the getlocalestring tag that produces the button label.
  private java.lang.String page;

  // Used twice in the markup, as both the name and the id of the anchor, and also passed to
  // getlocalestring.
  private java.lang.String obj;

  private java.lang.String onClick;

  private java.lang.String cssClass;

  private java.lang.String icon;

  // Each setter stores the value in its field and also as a same-named page attribute of the
  // wrapper, so ${page} resolves as soon as the attribute is set. doTag sets the attribute again
  // from the field, but only when it is non-null.
  public void setPage(java.lang.String page) {
    this.page = page;
    getJspContext().setAttribute("page", page);
  }

  public java.lang.String getPage() {
    return this.page;
  }

  public void setObj(java.lang.String obj) {
    this.obj = obj;
    getJspContext().setAttribute("obj", obj);
  }

  public java.lang.String getObj() {
    return this.obj;
  }

  public void setOnClick(java.lang.String onClick) {
    this.onClick = onClick;
    getJspContext().setAttribute("onClick", onClick);
  }

  public java.lang.String getOnClick() {
    return this.onClick;
  }

  public void setCssClass(java.lang.String cssClass) {
    this.cssClass = cssClass;
    getJspContext().setAttribute("cssClass", cssClass);
  }

  public java.lang.String getCssClass() {
    return this.cssClass;
  }

  public void setIcon(java.lang.String icon) {
    this.icon = icon;
    getJspContext().setAttribute("icon", icon);
  }

  public java.lang.String getIcon() {
    return this.icon;
  }

  // Returns the static list of the two tag files this tag depends on.
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // Called at the start of every doTag, so each invocation gets fresh pools; _jspDestroy in
  // doTag's finally releases them again.
  private void _jspx_initTagPools(javax.servlet.ServletConfig jspConfig) {
    _005fjspx_005ftagPool_005ftest = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(jspConfig);
    _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(jspConfig);
    _005fjspx_005ftagPool_005fset_005fvar = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(jspConfig);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(jspConfig.getServletContext()).getExpressionFactory();
    javax.servlet.ServletContext servletContext = jspConfig.getServletContext();
    // The Class is looked up by name once and cached in a static field; a missing class turns into
    // NoClassDefFoundError rather than a checked exception.
    java.lang.Class cls = annotationProcessorClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("org.apache.AnnotationProcessor");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      annotationProcessorClass = cls;
    }
    // The processor is whatever object the servlet context stores under the class name; it is
    // handed to AnnotationHelper around each directly constructed tag handler.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) servletContext.getAttribute(cls.getName());
  }

  // Runs in doTag's finally, so the pools are released on both normal and exceptional exits.
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005ftest.release();
    _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody.release();
    _005fjspx_005ftagPool_005fset_005fvar.release();
  }

  // Order matters: pools and EL context first, then page attributes, then the mark, c:if and c:set
  // steps, and only then the anchor, because the markup reads cssClass and btnValue as those steps
  // leave them.
  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast works because the wrapper built in setJspContext is a PageContext.
    javax.servlet.jsp.PageContext pageContext = (javax.servlet.jsp.PageContext) jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest) pageContext.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) pageContext.getResponse();
    javax.servlet.http.HttpSession session = pageContext.getSession();
    javax.servlet.ServletContext application = pageContext.getServletContext();
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.jsp.JspWriter out = jspContext.getOut();
    _jspx_initTagPools(config);
    javax.el.ELContext _el_ctx = jspContext.getELContext();
    java.lang.Class cls = jspContextClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("javax.servlet.jsp.JspContext");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      jspContextClass = cls;
    }
    // Registers the wrapper as the JspContext for EL, so ${cssClass}, ${obj} and the others
    // resolve against this tag's attributes; the finally block puts the caller's context back.
    _el_ctx.putContext(cls, jspContext);
    // Null attributes are skipped, so an omitted cssClass stays absent and the c:if test ${ empty
    // cssClass} later evaluates to true.
    if (getPage() != null) {
      pageContext.setAttribute("page", getPage());
    }
    if (getObj() != null) {
      pageContext.setAttribute("obj", getObj());
    }
    if (getOnClick() != null) {
      pageContext.setAttribute("onClick", getOnClick());
    }
    if (getCssClass() != null) {
      pageContext.setAttribute("cssClass", getCssClass());
    }
    if (getIcon() != null) {
      pageContext.setAttribute("icon", getIcon());
    }
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      // The mark tag runs first; a true result would end the tag without writing the anchor.
      if (_jspx_meth_re_005fmark_005f0(pageContext)) {
        return;
      }
      out.write('\n');
      // Supplies the default class before the anchor is written: with no cssClass attribute the
      // anchor gets class "btn btn-default".
      if (_jspx_meth_c_005fif_005f0(pageContext)) {
        return;
      }
      out.write('\n');
      out.write('\n');
      // Fills btnValue before the anchor's label is written at the end.
      if (_jspx_meth_c_005fset_005f2(pageContext)) {
        return;
      }
      out.write("\n\n<a class=\"");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      // With String as the expected type, EL coerces a missing or null variable to the empty
      // string, so an omitted attribute yields an empty class value rather than the text null.
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${cssClass}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\" name=\"");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\" id=\"");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      // The same ${obj} value is written again as the id, so name and id always match.
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\" onClick=\"");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${onClick}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\"><i class=\"");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${icon}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\"></i> ");
      cls = stringClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("java.lang.String");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        stringClass = cls;
      }
      // btnValue holds the text captured by the c:set body, including the whitespace written
      // around the getlocalestring output.
      out.write((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${btnValue}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("</a>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException, IOException, IllegalStateException and JspException are rethrown
      // unchanged; any other Throwable, such as a RuntimeException from EL, is wrapped in a new
      // JspException.
      if (t instanceof javax.servlet.jsp.SkipPageException)
          throw (javax.servlet.jsp.SkipPageException) t;
      if (t instanceof java.io.IOException)
          throw (java.io.IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof javax.servlet.jsp.JspException)
          throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Restores the caller's context, super.getJspContext(), as the EL JspContext, so expressions
      // evaluated after this tag no longer see its attributes.
      _el_ctx = jspContext.getELContext();
      cls = jspContextClass;
      if (cls == null) {
        try {
          cls = java.lang.Class.forName("javax.servlet.jsp.JspContext");
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        jspContextClass = cls;
      }
      _el_ctx.putContext(cls, super.getJspContext() );
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
      // Releases the pools created at the start of this doTag call.
      _jspDestroy();
    }
  }

  // Builds a new mark_tag directly, without a pool, and gives it a Helper fragment with
  // discriminator 0; if the mark tag invokes that fragment, the text "Display a button" is
  // written.
  private boolean _jspx_meth_re_005fmark_005f0(javax.servlet.jsp.PageContext pageContext)
      throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_005fmark_005f0 = new org.apache.jsp.tag.web.re.mark_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    _jspx_th_re_005fmark_005f0.setJspContext(pageContext);
    _jspx_th_re_005fmark_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_005fmark_005f0.setJspBody(new Helper( 0, pageContext, _jspx_th_re_005fmark_005f0, null));
    _jspx_th_re_005fmark_005f0.doTag();
    // preDestroy runs only if doTag returns normally; an exception skips it.
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    return false;
  }

  // Takes an IfTag from the test pool and runs the c:set for the default class only when cssClass
  // is empty.
  private boolean _jspx_meth_c_005fif_005f0(javax.servlet.jsp.PageContext pageContext)
      throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    java.lang.Class cls = ifTagClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("org.apache.taglibs.standard.tag.rt.core.IfTag");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      ifTagClass = cls;
    }
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_005fif_005f0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _005fjspx_005ftagPool_005ftest.get(cls);
    _jspx_th_c_005fif_005f0.setPageContext(pageContext);
    _jspx_th_c_005fif_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    cls = booleanClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("java.lang.Boolean");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      booleanClass = cls;
    }
    // ${ empty cssClass} is true when the attribute is absent or an empty string; for example,
    // cssClass="" also gets "btn btn-default".
    _jspx_th_c_005fif_005f0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${ empty cssClass}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_005fif_005f0 = _jspx_th_c_005fif_005f0.doStartTag();
    // The body loop runs once unless doAfterBody asks for EVAL_BODY_AGAIN.
    if (_jspx_eval_c_005fif_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t");
        if (_jspx_meth_c_005fset_005f0(_jspx_th_c_005fif_005f0, pageContext))
          return true;
        out.write("\n");
        int evalDoAfterBody = _jspx_th_c_005fif_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // The handler goes back to its pool before SkipPageException is thrown, so the pool gets it
    // back even when the page is cut short.
    if (_jspx_th_c_005fif_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005ftest.reuse(_jspx_th_c_005fif_005f0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005ftest.reuse(_jspx_th_c_005fif_005f0);
    return false;
  }

  // Sets cssClass to "btn btn-default" through a bodyless c:set whose parent is the enclosing
  // c:if.
  private boolean _jspx_meth_c_005fset_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fif_005f0, javax.servlet.jsp.PageContext pageContext)
      throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    java.lang.Class cls = setTagClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("org.apache.taglibs.standard.tag.rt.core.SetTag");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      setTagClass = cls;
    }
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody.get(cls);
    _jspx_th_c_005fset_005f0.setPageContext(pageContext);
    _jspx_th_c_005fset_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_c_005fif_005f0);
    // The var name matches the attribute doTag reads with ${cssClass}, so this value overrides the
    // empty one.
    _jspx_th_c_005fset_005f0.setVar("cssClass");
    _jspx_th_c_005fset_005f0.setValue(new java.lang.String("btn btn-default"));
    // The doStartTag result is not checked because this c:set has no body.
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fset_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  // Runs a c:set whose body output becomes the value of btnValue; there is no value attribute, so
  // the captured body is the only source of the value.
  private boolean _jspx_meth_c_005fset_005f2(javax.servlet.jsp.PageContext pageContext)
      throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    java.lang.Class cls = setTagClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("org.apache.taglibs.standard.tag.rt.core.SetTag");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      setTagClass = cls;
    }
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fset_005fvar.get(cls);
    _jspx_th_c_005fset_005f2.setPageContext(pageContext);
    _jspx_th_c_005fset_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f2.setVar("btnValue");
    int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
    if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // Unless the tag asks for its body to be included directly, output is redirected into a
      // BodyContent that the c:set handler reads when it ends.
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        _jspx_th_c_005fset_005f2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f2.doInitBody();
      }
      do {
        out.write("\n\t");
        // The nested method calls pageContext.getOut(), which after pushBody returns the
        // BodyContent, so the getlocalestring output lands in btnValue rather than the page.
        if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_th_c_005fset_005f2, pageContext))
          return true;
        out.write("\n");
        int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // popBody restores the outer writer before doEndTag, so later markup goes to the page again.
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fset_005fvar.reuse(_jspx_th_c_005fset_005f2);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _005fjspx_005ftagPool_005fset_005fvar.reuse(_jspx_th_c_005fset_005f2);
    return false;
  }

  // Builds a new getlocalestring tag directly, gives it the page and obj values, and runs it
  // inside the c:set body so its output becomes the button label.
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_c_005fset_005f2, javax.servlet.jsp.PageContext pageContext)
      throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(pageContext);
    // The parent is the c:set handler that captures this output.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(_jspx_th_c_005fset_005f2);
    java.lang.Class cls = stringClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      stringClass = cls;
    }
    // Evaluated against this tag's context, so a missing page attribute arrives as the empty
    // string after EL coercion.
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    cls = stringClass;
    if (cls == null) {
      try {
        cls = java.lang.Class.forName("java.lang.String");
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      stringClass = cls;
    }
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj((java.lang.String)org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", cls, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  // Fragment body handed to the mark tag; discriminator 0 selects invoke0.
  private class Helper extends org.apache.jasper.runtime.JspFragmentHelper
  {
    private javax.servlet.jsp.tagext.JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, javax.servlet.jsp.JspContext jspContext, javax.servlet.jsp.tagext.JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Writes fixed text to whatever writer invoke chose.
     */
    public boolean invoke0( javax.servlet.jsp.JspWriter out )
      throws java.lang.Throwable
    {
      out.write("Display a button");
      return false;
    }

    /**
     * A non-null writer is pushed so fragment output goes to that writer; a null writer means
     * writing to the context's current out.
     */
    public void invoke( java.io.Writer writer )
      throws javax.servlet.jsp.JspException
    {
      javax.servlet.jsp.JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        javax.el.ELContext elContext = jspContext.getELContext();
        java.lang.Class cls = jspContextClass;
        if (cls == null) {
          try {
            cls = java.lang.Class.forName("javax.servlet.jsp.JspContext");
          } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
          }
          jspContextClass = cls;
        }
        elContext.putContext(cls, jspContext);
        // Only discriminator 0 exists; any other value writes nothing.
        switch( this.discriminator ) {
          case 0:
            invoke0( out );
            break;
        }
      }
      catch( java.lang.Throwable e ) {
        // SkipPageException passes through unchanged; everything else becomes a JspException.
        if (e instanceof javax.servlet.jsp.SkipPageException)
            throw (javax.servlet.jsp.SkipPageException) e;
        throw new javax.servlet.jsp.JspException(e);
      }
      finally {
        // popBody runs only when invoke pushed a writer, keeping push and pop paired.
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }

  // Class objects resolved by name on first use and cached
  static java.lang.Class jspContextClass;
  // Read only in _jspx_initTagPools; jspContextClass above is shared by doTag and Helper.invoke.
  static java.lang.Class annotationProcessorClass;
  static java.lang.Class stringClass;
  static java.lang.Class ifTagClass;
  static java.lang.Class booleanClass;
  static java.lang.Class setTagClass;
}
