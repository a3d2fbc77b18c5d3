/*
 * Renders an HTML fragment for editing the decode settings of a transcoder template. The fragment
 * holds a required-field note and a fieldset with six hidden inputs bound to form properties. Save
 * and cancel buttons sit above and below the editable fields, and a closing script posts the form
 * by AJAX. _jspService writes the static markup in order and calls one private helper per tag, and
 * it returns at once when a helper reports true. The hidden-input helpers take handlers from a
 * pool created in _jspInit and released in _jspDestroy; every other tag is built fresh and passed
 * through the annotation processor read at init.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.transcodertemplate;

public final class EditDecode_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every instance of this page; it hands out the page context for each
   * request and the application context read in _jspInit.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the included page and the twenty tag files this page is built from, filled once by
   * the static block and handed out by getDependants.
   */
  private static java.util.List<String> _jspx_dependants;

  /**
   * One pool of HiddenInputTag handlers shared by all requests on this instance; each hidden-input
   * helper takes a handler with get and gives it back with reuse, and the pool is usable only
   * between _jspInit and _jspDestroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_spring_hidden_path_nobody;

  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Every simple-tag helper passes this to postConstruct right after creating its tag and to
   * preDestroy after doTag returns.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    // The capacity of 20 matches the twenty add calls below, so the list never has to grow.
    _jspx_dependants = new java.util.ArrayList<String>(20);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertytextarea.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmstable/editoverlays.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/editoverlay.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  /**
   * Returns the list itself, not a copy, so a caller that changes it changes what every instance
   * of this class reports.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Must run before any request, since the hidden-input helpers call get on this pool with no
    // null check.
    _jspx_tagPool_spring_hidden_path_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // getAttribute yields null when no attribute of that name is set in the servlet context.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
    // Hands back the handlers held by the pool; no hidden-input helper may run on this instance
    // after this.
    _jspx_tagPool_spring_hidden_path_nobody.release();
  }

  /**
   * Produces each response by writing static markup and tag output in page order into a buffered
   * writer. Any helper that returns true ends the response at that point. Failures other than
   * SkipPageException go through the page context's error handling.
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
      // The content type is set before getPageContext creates the writer, because a content type
      // set after the writer exists no longer changes its character encoding.
      response.setContentType("text/html");
      // The arguments give no error page, ask for a session, an 8192-character buffer and
      // auto-flush; asking for a session is why getSession below returns one rather than null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n<p><strong>*</strong> = Required field</p>\n<fieldset>\t\n\t");
      // A true result means the tag asked to skip the rest of the page; returning here still runs
      // the finally block, so the page context is released.
      if (_jspx_meth_spring_hidden_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_spring_hidden_1(_jspx_page_context))
        return;
      out.write('\t');
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_spring_hidden_2(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_spring_hidden_3(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_spring_hidden_4(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_spring_hidden_5(_jspx_page_context))
        return;
      out.write("\n\t\t\n\t");
      // The first save button calls saveTemplateDecode, which is declared in the script written at
      // the end of the fragment and so exists by the time a user can click.
      if (_jspx_meth_default_buttonsave_6(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_default_buttoncancel_7(_jspx_page_context))
        return;
      out.write("\n\n    ");
      // The editable fields follow the first button pair: description, implementation, the options
      // label with its checkbox, and then the overlays.
      if (_jspx_meth_wmsform_editpropertytextarea_8(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_wmsform_editpropertydropdown_9(_jspx_page_context))
        return;
      // The label element is opened and closed here, and the helper called between the two writes
      // supplies its text.
      out.write("\n\t<label class=\"control-label\">");
      if (_jspx_meth_wmsform_getlocalestring_10(_jspx_page_context))
        return;
      out.write("</label>\n\t");
      if (_jspx_meth_wmsform_editpropertycheckbox_11(_jspx_page_context))
        return;
      out.write("\n\t<hr />\n\t");
      // The overlays editor sits below a horizontal rule, after the other fields and before the
      // second button pair.
      if (_jspx_meth_wmstable_editoverlays_12(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      // The second button pair repeats the first, so the form can be saved or left from either
      // end.
      if (_jspx_meth_default_buttonsave_13(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      if (_jspx_meth_default_buttoncancel_14(_jspx_page_context))
        return;
      // The script's body is the same call as the onClick of the second save button, so both save
      // buttons post defaultDecodeForm to the same URL and place the result in mainContent.
      out.write("\n\n</fieldset>\n\n<script>\nfunction saveTemplateDecode()\n{\n\tpostAJAXFormDstFormName('server/transcodertemplate/edit_decode.htm','','mainContent','defaultDecodeForm')\n}\n</script>");
    } catch (Throwable t) {
      // SkipPageException is a request to stop, not an error, so it ends the page with nothing
      // cleared or reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // Buffered output is discarded so the error response does not start with a half-written
        // form; with a zero-size buffer nothing can be cleared. An IOException while clearing is
        // ignored so the first failure still reaches handlePageException.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        // The context is null only when getPageContext itself failed, and then there is nothing to
        // report through.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after a tag asks to skip the page.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes a hidden input bound to the version property of the form object and returns whether the
   * rest of the page must be skipped.
   */
  private boolean _jspx_meth_spring_hidden_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    // The page context and the parent must be set before doStartTag; a null parent means this tag
    // is not nested in any other tag handler.
    _jspx_th_spring_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_0.setParent(null);
    // The path names the property on the form object whose value fills the hidden field.
    _jspx_th_spring_hidden_0.setPath("version");
    // This array counts the bodies pushed onto the page context for this tag. The tag has no body,
    // so the count stays 0 and the catch loop pops nothing. With a count of 2 it would pop twice
    // and restore the writer that was current before the tag.
    int[] _jspx_push_body_count_spring_hidden_0 = new int[] { 0 };
    try {
      // The return value is ignored because the tag has no body to evaluate.
      _jspx_th_spring_hidden_0.doStartTag();
      // true tells the caller to stop rendering the page
      if (_jspx_th_spring_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      // The post-decrement tests the count before lowering it, so a count of 0 ends the loop at
      // once.
      while (_jspx_push_body_count_spring_hidden_0[0]-- > 0)
        _jspx_page_context.popBody();
      // The failure goes to the tag's own doCatch, and anything that throws leaves this method
      // only after the finally block.
      _jspx_th_spring_hidden_0.doCatch(_jspx_exception);
    } finally {
      // doFinally runs before reuse so the handler goes back to the pool after its own cleanup;
      // both calls sit in finally so the handler returns even on SKIP_PAGE or an exception.
      _jspx_th_spring_hidden_0.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_0);
    }
    // false tells _jspService to keep rendering.
    return false;
  }

  /**
   * Follows the same steps as the version field, for the action property.
   */
  private boolean _jspx_meth_spring_hidden_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_1 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_spring_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_1.setParent(null);
    _jspx_th_spring_hidden_1.setPath("action");
    int[] _jspx_push_body_count_spring_hidden_1 = new int[] { 0 };
    try {
      _jspx_th_spring_hidden_1.doStartTag();
      if (_jspx_th_spring_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_hidden_1[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_hidden_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_hidden_1.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_1);
    }
    return false;
  }

  /**
   * Follows the same steps as the version field, for the vhost property.
   */
  private boolean _jspx_meth_spring_hidden_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_2 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_spring_hidden_2.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_2.setParent(null);
    _jspx_th_spring_hidden_2.setPath("vhost");
    int[] _jspx_push_body_count_spring_hidden_2 = new int[] { 0 };
    try {
      _jspx_th_spring_hidden_2.doStartTag();
      if (_jspx_th_spring_hidden_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_hidden_2[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_hidden_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_hidden_2.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_2);
    }
    return false;
  }

  /**
   * Follows the same steps as the version field, for the appName property.
   */
  private boolean _jspx_meth_spring_hidden_3(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_3 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_spring_hidden_3.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_3.setParent(null);
    _jspx_th_spring_hidden_3.setPath("appName");
    int[] _jspx_push_body_count_spring_hidden_3 = new int[] { 0 };
    try {
      _jspx_th_spring_hidden_3.doStartTag();
      if (_jspx_th_spring_hidden_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_hidden_3[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_hidden_3.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_hidden_3.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_3);
    }
    return false;
  }

  /**
   * Follows the same steps as the version field, for the appType property.
   */
  private boolean _jspx_meth_spring_hidden_4(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_4 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_spring_hidden_4.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_4.setParent(null);
    _jspx_th_spring_hidden_4.setPath("appType");
    int[] _jspx_push_body_count_spring_hidden_4 = new int[] { 0 };
    try {
      _jspx_th_spring_hidden_4.doStartTag();
      if (_jspx_th_spring_hidden_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_hidden_4[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_hidden_4.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_hidden_4.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_4);
    }
    return false;
  }

  /**
   * Follows the same steps as the version field, for the templateName form property; the cancel
   * buttons read templateName through EL from the page scopes instead.
   */
  private boolean _jspx_meth_spring_hidden_5(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:hidden
    org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_spring_hidden_5 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_spring_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
    _jspx_th_spring_hidden_5.setPageContext(_jspx_page_context);
    _jspx_th_spring_hidden_5.setParent(null);
    _jspx_th_spring_hidden_5.setPath("templateName");
    int[] _jspx_push_body_count_spring_hidden_5 = new int[] { 0 };
    try {
      _jspx_th_spring_hidden_5.doStartTag();
      if (_jspx_th_spring_hidden_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_hidden_5[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_hidden_5.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_hidden_5.doFinally();
      _jspx_tagPool_spring_hidden_path_nobody.reuse(_jspx_th_spring_hidden_5);
    }
    return false;
  }

  /**
   * Renders a save button whose click runs saveTemplateDecode. A simple tag is created anew on
   * each call rather than pooled, and the helper always returns false, because a simple tag stops
   * the page by throwing SkipPageException from doTag, which _jspService catches and ignores.
   */
  private boolean _jspx_meth_default_buttonsave_6(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_default_buttonsave_6 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    // Annotation processing runs on the new tag before its context or any attribute is set.
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_default_buttonsave_6);
    // The context must be set before doTag, which writes its markup through this context's writer.
    _jspx_th_default_buttonsave_6.setJspContext(_jspx_page_context);
    // The handler calls the script function by name, so renaming saveTemplateDecode means changing
    // both this string and the script in _jspService.
    _jspx_th_default_buttonsave_6.setOnClick("javascript:saveTemplateDecode()");
    _jspx_th_default_buttonsave_6.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_default_buttonsave_6);
    return false;
  }

  /**
   * Renders the first cancel button, whose click calls showTemplate with the current templateName.
   */
  private boolean _jspx_meth_default_buttoncancel_7(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_default_buttoncancel_7 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_default_buttoncancel_7);
    _jspx_th_default_buttoncancel_7.setJspContext(_jspx_page_context);
    // This is evaluated as EL on every request. templateName is looked up in the page, request,
    // session and application scopes. It lands inside the single-quoted showTemplate argument within
    // an HTML attribute, so every character other than an ASCII letter or digit is written as a
    // JavaScript unicode escape.
    _jspx_th_default_buttoncancel_7.setOnClick("javascript:showTemplate('" + com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${templateName}", java.lang.String.class, (javax.servlet.jsp.PageContext)_jspx_page_context, null, false)) + "')");
    _jspx_th_default_buttoncancel_7.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_default_buttoncancel_7);
    return false;
  }

  /**
   * Renders a textarea for the description property under the transcoder.template page key, with
   * the form-control CSS class and sentences passed as the autocapitalize value.
   */
  private boolean _jspx_meth_wmsform_editpropertytextarea_8(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertytextarea
    org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag _jspx_th_wmsform_editpropertytextarea_8 = new org.apache.jsp.tag.web.wmsform.editpropertytextarea_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertytextarea_8);
    _jspx_th_wmsform_editpropertytextarea_8.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertytextarea_8.setPage("transcoder.template");
    _jspx_th_wmsform_editpropertytextarea_8.setObj("description");
    _jspx_th_wmsform_editpropertytextarea_8.setCssClass("form-control");
    _jspx_th_wmsform_editpropertytextarea_8.setAutocapitalize("sentences");
    _jspx_th_wmsform_editpropertytextarea_8.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertytextarea_8);
    return false;
  }

  /**
   * Renders a dropdown for the implementation property under the transcoder.template page key,
   * sized col-md-4.
   */
  private boolean _jspx_meth_wmsform_editpropertydropdown_9(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertydropdown
    org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmsform_editpropertydropdown_9 = new org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_9);
    _jspx_th_wmsform_editpropertydropdown_9.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertydropdown_9.setPage("transcoder.template");
    _jspx_th_wmsform_editpropertydropdown_9.setObj("implementation");
    // The flag is passed as the string true, not as a boolean.
    _jspx_th_wmsform_editpropertydropdown_9.setGetLocalString("true");
    _jspx_th_wmsform_editpropertydropdown_9.setCssSize("col-md-4");
    _jspx_th_wmsform_editpropertydropdown_9.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_9);
    return false;
  }

  /**
   * Writes the text for the options entry of the transcoder.template page; _jspService places it
   * inside the label element it opens around this call.
   */
  private boolean _jspx_meth_wmsform_getlocalestring_10(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_10 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_10);
    _jspx_th_wmsform_getlocalestring_10.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_getlocalestring_10.setPage("transcoder.template");
    _jspx_th_wmsform_getlocalestring_10.setObj("options");
    _jspx_th_wmsform_getlocalestring_10.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_10);
    return false;
  }

  /**
   * Renders a checkbox for the sourceDeInterlaced property, directly after the options label.
   */
  private boolean _jspx_meth_wmsform_editpropertycheckbox_11(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:editpropertycheckbox
    org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag _jspx_th_wmsform_editpropertycheckbox_11 = new org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckbox_11);
    _jspx_th_wmsform_editpropertycheckbox_11.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_editpropertycheckbox_11.setPage("transcoder.template");
    _jspx_th_wmsform_editpropertycheckbox_11.setObj("sourceDeInterlaced");
    _jspx_th_wmsform_editpropertycheckbox_11.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckbox_11);
    return false;
  }

  /**
   * Renders the overlays editor; it is given only the transcoder.template page key and no property
   * name.
   */
  private boolean _jspx_meth_wmstable_editoverlays_12(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmstable:editoverlays
    org.apache.jsp.tag.web.wmstable.editoverlays_tag _jspx_th_wmstable_editoverlays_12 = new org.apache.jsp.tag.web.wmstable.editoverlays_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_editoverlays_12);
    _jspx_th_wmstable_editoverlays_12.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_editoverlays_12.setPage("transcoder.template");
    _jspx_th_wmstable_editoverlays_12.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_editoverlays_12);
    return false;
  }

  /**
   * Renders the second save button. Its onClick holds the body of saveTemplateDecode inline
   * instead of calling it, so the URL, target element or form name must be changed here and in the
   * script together.
   */
  private boolean _jspx_meth_default_buttonsave_13(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonsave
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_default_buttonsave_13 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_default_buttonsave_13);
    _jspx_th_default_buttonsave_13.setJspContext(_jspx_page_context);
    _jspx_th_default_buttonsave_13.setOnClick("javascript:postAJAXFormDstFormName('server/transcodertemplate/edit_decode.htm','','mainContent','defaultDecodeForm')");
    _jspx_th_default_buttonsave_13.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_default_buttonsave_13);
    return false;
  }

  /**
   * Renders the second cancel button with the same onClick as the first. ${templateName} is
   * evaluated again at this point rather than reused from the first button.
   */
  private boolean _jspx_meth_default_buttoncancel_14(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_default_buttoncancel_14 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_default_buttoncancel_14);
    _jspx_th_default_buttoncancel_14.setJspContext(_jspx_page_context);
    _jspx_th_default_buttoncancel_14.setOnClick("javascript:showTemplate('" + com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${templateName}", java.lang.String.class, (javax.servlet.jsp.PageContext)_jspx_page_context, null, false)) + "')");
    _jspx_th_default_buttoncancel_14.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_default_buttoncancel_14);
    return false;
  }
}
