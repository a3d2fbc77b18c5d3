/*
 * Renders the start-recording dialog as HTML: a Bootstrap modal that wraps a Spring form bound to
 * the request attribute formData, followed by a script that copies the bean's values into the
 * form, shows the fields for the chosen segmentation mode, checks the input and posts the form by
 * AJAX. _jspService first runs fifteen c:set blocks, and each one captures a localized message
 * into a page-scope variable through a localeString helper. The dialog banner and the script's
 * error texts read those variables, so the blocks must run before the form and the script are
 * written. One helper emits each tag nested in the form, and a true result from any helper ends
 * the response early.
 */
package org.apache.jsp.WEB_002dINF.jsp.applications.common.startRecording;

import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.PageContextImpl;

/**
 * Page servlet. HttpJspBase sends each request to _jspService and calls _jspInit and _jspDestroy
 * at the start and end of the servlet's life. Through getDependants, the JspSourceDependent side
 * reports the fragment and tag files this page includes. The handler pools and the annotation
 * processor are instance fields that all requests share. Per-request state, such as the page
 * context, the current writer and the tag handlers in use, lives only in local variables of
 * _jspService and its helpers.
 */
public final class index_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One JspFactory shared by every instance. _jspService uses it to obtain and release the
   * per-request PageContext, and _jspInit uses it to reach the application's JSP context for the
   * EL expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Paths of the taglib fragment and the fourteen tag files the page pulls in. The static block
   * below fills the list once, and getDependants hands it out unchanged.
   */
  private static java.util.List<String> _jspx_dependants;

  /**
   * Pool of JSTL SetTag handlers shared by all fifteen c:set blocks in _jspService. Each block
   * takes a handler with get and hands it back with reuse after doEndTag, on the SKIP_PAGE path as
   * well as the normal one.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  /**
   * Pool for the Spring FormTag used by _jspx_meth_form_form_0. That method returns the handler in
   * its finally block, so the handler comes back to the pool even when the form body throws.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_form_method_id_commandName;
  /**
   * Pool for the Spring HiddenInputTag handlers of the eight hidden fields. Each
   * _jspx_meth_form_hidden_ helper returns its handler to this pool in a finally block.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_hidden_path_nobody;

  /**
   * EL expression factory that _jspInit takes from the application's JSP context.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Annotation processor that _jspInit reads from a servlet-context attribute. The tag-file
   * handlers below are not pooled: each is built with new on every call, passed to
   * AnnotationHelper.postConstruct before its setters run, and passed to preDestroy after doTag.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  static {
    // The initial capacity of 15 matches the fifteen add calls that follow, so the list never has
    // to grow.
    _jspx_dependants = new java.util.ArrayList<String>(15);
    _jspx_dependants.add("/WEB-INF/jsp/taglibs.jsp");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertyradiolist.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonrecord.tag");
  }

  /**
   * Returns the shared static list itself rather than a copy. A caller that changed the list would
   * change what every instance reports.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must run before the first request. It builds the three handler pools from this servlet's
   * ServletConfig and looks up the expression factory and the annotation processor. _jspService
   * and its helpers use all of these without null checks.
   */
  public void _jspInit() {
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_form_method_id_commandName = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_hidden_path_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    // Goes from the servlet context to the application's JspApplicationContext and fetches the
    // shared ExpressionFactory from there.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // The attribute is keyed by the AnnotationProcessor class name. If the container has stored
    // nothing under that key, the field stays null and every postConstruct and preDestroy call
    // receives null.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases the handlers each pool holds. A pool field left null because _jspInit never ran would
   * make this throw a NullPointerException.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
    _jspx_tagPool_form_form_method_id_commandName.release();
    _jspx_tagPool_form_hidden_path_nobody.release();
  }

  /**
   * Handles one request. It obtains a PageContext and its writer and runs the c:set blocks in
   * order to fill the page variables. It then writes the modal markup, lets _jspx_meth_form_form_0
   * write the form, and writes the script with bean values and localized strings inserted. An
   * early return from any step still passes through the finally block, so the PageContext is
   * released on every exit path.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

final javax.servlet.jsp.PageContext pageContext;
javax.servlet.http.HttpSession session = null;
final javax.servlet.ServletContext application;
final javax.servlet.ServletConfig config;
javax.servlet.jsp.JspWriter out = null;
final java.lang.Object page = this;
// Keeps the page's own writer. pushBody and popBody reassign out while tag bodies are captured,
// and the catch block restores out from here before it clears the buffer.
javax.servlet.jsp.JspWriter _jspx_out = null;
// Copy of the page context for the tag code below. It stays null if getPageContext throws, and the
// catch block tests for that.
javax.servlet.jsp.PageContext _jspx_page_context = null;

      try {
        // Set before any output is written, so the content type is in place by the time the
        // buffered writer first commits the response.
        response.setContentType("text/html");
        // After the response come these arguments: no error-page URL, a session is required, an
        // 8192-character buffer and autoflush on. With autoflush on, output beyond 8192 characters
        // is flushed to the client instead of raising a buffer overflow.
        pageContext = _jspxFactory.getPageContext(this, request, response,
        			null, true, 8192, true);
        _jspx_page_context = pageContext;
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        // Because a session was required above, this is the session tied to the request, created
        // if the request had none.
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

      // Writes the blank lines that come before the first c:set in the page template. They reach
      // the top of the response but show as nothing in the HTML.
      out.write("\n\n\n\n\n\n\n\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      // The handler is bound to this request's page context. It gets no parent because this c:set
      // sits at the top level of the page and not inside another tag.
      _jspx_th_c_set_0.setPageContext(_jspx_page_context);
      _jspx_th_c_set_0.setParent(null);
      // Names the page-scope variable that receives the body text. fileNameEmpty is later inserted
      // into validData as the message shown when the base file name is empty.
      _jspx_th_c_set_0.setVar("fileNameEmpty");
      // doStartTag tells how to handle the body. SKIP_BODY leaves it unevaluated, and
      // EVAL_BODY_INCLUDE writes it straight through. Any other value means buffered evaluation,
      // which needs a BodyContent to capture the body.
      int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // pushBody makes out a fresh BodyContent. The locale string written by the helper below
          // therefore lands in the tag's body instead of the response, and SetTag reads that body
          // as the variable's value in doEndTag.
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_0.doInitBody();
        }
        // The body runs once per loop pass and repeats only while doAfterBody returns
        // EVAL_BODY_AGAIN. For c:set that means a single pass, so the message is written once.
        do {
          out.write("\r\n\t");
          // The helper writes the localized baseName.empty text through the page context's current
          // writer, which is the BodyContent pushed above. The helper returns false in every case,
          // so this return is taken only if a helper asks to stop the page.
          if (localeStringFileNameEmpty(_jspx_th_c_set_0, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // popBody puts out back to the enclosing writer. It must pair with the pushBody above, or
        // the rest of the page would be written into this tag's body.
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      // SKIP_PAGE from doEndTag stops the rest of the page. The handler goes back to the pool
      // before the return, and the finally block in _jspService still releases the page context.
      if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
        return;
      }
      // On the normal path the handler goes back to the pool once the variable is set, ready for
      // the next c:set block to take.
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_1.setPageContext(_jspx_page_context);
      _jspx_th_c_set_1.setParent(null);
      // fileNameError takes the common invalidFileName text. validData shows it when the trimmed
      // base file name fails isValidFileName, and again when the trimmed version template fails
      // isValidPath.
      _jspx_th_c_set_1.setVar("fileNameError");
      int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
      if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_1.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringFileNameError(_jspx_th_c_set_1, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_2.setPageContext(_jspx_page_context);
      _jspx_th_c_set_2.setParent(null);
      // outputPathEmpty takes outputPath.empty from the startRecordingDialog strings. validData
      // shows it under the output path field when that field is empty after fixFilePathSlashes has
      // rewritten it.
      _jspx_th_c_set_2.setVar("outputPathEmpty");
      int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_2.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringOutputPathEmpty(_jspx_th_c_set_2, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_3.setPageContext(_jspx_page_context);
      _jspx_th_c_set_3.setParent(null);
      // outputPathError takes the common invalidPathName text. validData shows it when the trimmed
      // output path fails isValidPath.
      _jspx_th_c_set_3.setVar("outputPathError");
      int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
      if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_3.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringOutputPathError(_jspx_th_c_set_3, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_4.setPageContext(_jspx_page_context);
      _jspx_th_c_set_4.setParent(null);
      // The variable fileVersionDelegateNameError is filled by the helper for the key
      // fileVersionDelegateName.empty. validData shows it when the delegate name field is empty
      // while "Version existing file" is the selected option.
      _jspx_th_c_set_4.setVar("fileVersionDelegateNameError");
      int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
      if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_4.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringFileVersionDelegateNameEmpty(_jspx_th_c_set_4, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_5 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_5.setPageContext(_jspx_page_context);
      _jspx_th_c_set_5.setParent(null);
      // fileTemplateEmpty is shown under the same option when the template field is empty after
      // its slashes are fixed.
      _jspx_th_c_set_5.setVar("fileTemplateEmpty");
      int _jspx_eval_c_set_5 = _jspx_th_c_set_5.doStartTag();
      if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_5.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_5.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringFileTemplateEmpty(_jspx_th_c_set_5, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_5.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_6 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_6.setPageContext(_jspx_page_context);
      _jspx_th_c_set_6.setParent(null);
      // segmentDurationSecondsMinimum is shown when hours and minutes are both 0 and seconds are
      // below 10. For example, 0:00:05 fails here and 0:00:10 passes.
      _jspx_th_c_set_6.setVar("segmentDurationSecondsMinimum");
      int _jspx_eval_c_set_6 = _jspx_th_c_set_6.doStartTag();
      if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_6.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_6.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringSegmentDurationSecondsMinimum(_jspx_th_c_set_6, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_6.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_6);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_6);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_7 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_7.setPageContext(_jspx_page_context);
      _jspx_th_c_set_7.setParent(null);
      // segmentDurationSecondsInvalid is shown when seconds exceed 59, or are negative while hours
      // and minutes are both positive. For example, 1:30:75 fails on the first rule.
      _jspx_th_c_set_7.setVar("segmentDurationSecondsInvalid");
      int _jspx_eval_c_set_7 = _jspx_th_c_set_7.doStartTag();
      if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_7.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_7.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringSegmentDurationSecondsInvalid(_jspx_th_c_set_7, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_7.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_7);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_7);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_8 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_8.setPageContext(_jspx_page_context);
      _jspx_th_c_set_8.setParent(null);
      // segmentDurationMinutesInvalid is shown when the parsed minutes fall outside 0 to 59, for
      // example 1:60:00.
      _jspx_th_c_set_8.setVar("segmentDurationMinutesInvalid");
      int _jspx_eval_c_set_8 = _jspx_th_c_set_8.doStartTag();
      if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_8.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_8.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringSegmentDurationMinutesInvalid(_jspx_th_c_set_8, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_8.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_8);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_8);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_9 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_9.setPageContext(_jspx_page_context);
      _jspx_th_c_set_9.setParent(null);
      // segmentDurationHoursInvalid is shown when the parsed hours fall outside 0 to 8760
      // inclusive. For example, 8761 fails and 8760 passes.
      _jspx_th_c_set_9.setVar("segmentDurationHoursInvalid");
      int _jspx_eval_c_set_9 = _jspx_th_c_set_9.doStartTag();
      if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_9.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_9.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringSegmentDurationHoursInvalid(_jspx_th_c_set_9, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_9.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_9);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_9);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_10 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_10.setPageContext(_jspx_page_context);
      _jspx_th_c_set_10.setParent(null);
      // scheduleOptionEveryHour holds a localized label, not a fixed code. The script compares it
      // with the value of the checked scheduleOption radio in doRecord, scheduleOptionChanged and
      // validData, and assigns it to scheduleType to preselect the field. Those comparisons
      // succeed only when the radio's value equals this same text.
      _jspx_th_c_set_10.setVar("scheduleOptionEveryHour");
      int _jspx_eval_c_set_10 = _jspx_th_c_set_10.doStartTag();
      if (_jspx_eval_c_set_10 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_10 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_10.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_10.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringScheduleOptionEveryHour(_jspx_th_c_set_10, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_10.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_10 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_10);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_10);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_11 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_11.setPageContext(_jspx_page_context);
      _jspx_th_c_set_11.setParent(null);
      // scheduleStringInvalid is shown when the schedule mode is chosen with a radio other than
      // every hour and the trimmed schedule string is empty.
      _jspx_th_c_set_11.setVar("scheduleStringInvalid");
      int _jspx_eval_c_set_11 = _jspx_th_c_set_11.doStartTag();
      if (_jspx_eval_c_set_11 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_11 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_11.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_11.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringScheduleStringInvalid(_jspx_th_c_set_11, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_11.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_11 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_11.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_11);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_11);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_12 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_12.setPageContext(_jspx_page_context);
      _jspx_th_c_set_12.setParent(null);
      // typeMismatch takes the "int" entry of the typeMismatch strings, not the
      // startRecordingDialog strings. validData shows it when parseInt cannot read a duration part
      // or the segment size.
      _jspx_th_c_set_12.setVar("typeMismatch");
      int _jspx_eval_c_set_12 = _jspx_th_c_set_12.doStartTag();
      if (_jspx_eval_c_set_12 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_12 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_12.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_12.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringTypeMismatch(_jspx_th_c_set_12, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_12.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_12 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_12.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_12);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_12);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_13 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_13.setPageContext(_jspx_page_context);
      _jspx_th_c_set_13.setParent(null);
      // segmentSizeMinimum is shown when the segment size parses to an integer below 1.
      _jspx_th_c_set_13.setVar("segmentSizeMinimum");
      int _jspx_eval_c_set_13 = _jspx_th_c_set_13.doStartTag();
      if (_jspx_eval_c_set_13 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_13 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_13.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_13.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringSegmentSizeMinimum(_jspx_th_c_set_13, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_13.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_13 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_13.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_13);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_13);
      out.write("\r\n");
//  c:set
      org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_14 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
      _jspx_th_c_set_14.setPageContext(_jspx_page_context);
      _jspx_th_c_set_14.setParent(null);
      // dialogErrors is the one variable the form markup reads itself, as the banner text in
      // #dialogError. The form is written after this block, so the value is already set when the
      // banner reads it.
      _jspx_th_c_set_14.setVar("dialogErrors");
      int _jspx_eval_c_set_14 = _jspx_th_c_set_14.doStartTag();
      if (_jspx_eval_c_set_14 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_set_14 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_c_set_14.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_c_set_14.doInitBody();
        }
        do {
          out.write("\r\n\t");
          if (localeStringDialogErrors(_jspx_th_c_set_14, _jspx_page_context))
            return;
          out.write("\r\n");
          int evalDoAfterBody = _jspx_th_c_set_14.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_set_14 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_c_set_14.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_14);
        return;
      }
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_14);
      // After the last c:set, the modal container opens. Its id, startRecordingModal, is what
      // startRecordingLoad and startRecordingClose use to show and hide the dialog.
      out.write("\r\n\r\n<div id=\"startRecordingModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"startRecordingModalLabel\" aria-hidden=\"true\">\r\n\t<div class=\"modal-dialog\">\r\n\t\t<div class=\"modal-content\">\r\n\t\t    ");
      // The whole form is written inside .modal-content. A true result means a nested tag asked to
      // skip the rest of the page, so neither the closing markup nor the script is written.
      if (_jspx_meth_form_form_0(_jspx_page_context))
        return;
      // Closes the modal and opens the script. loadData and startRecordingLoad run as soon as the
      // browser reaches the script, not on document ready. This works because the modal markup
      // comes before the script in the document. The change and click handlers are bound on ready.
      // loadData copies the bean values into globals that the other functions read later.
      out.write("\r\n\t\t</div>\r\n\t</div>\r\n</div>\r\n<script type=\"text/javascript\">\r\nvar option;\r\nvar outputPath;\r\nvar baseFile;\r\nvar fileFormat;\r\nvar recordData;\r\nvar startOnKeyframe;\r\nvar fileTemplate;\r\nvar fileVersionDelegateName;\r\nvar segmentSize;\r\nvar scheduleType;\r\nvar recorderName;\r\n\r\nloadData();\r\nstartRecordingLoad();\r\n\r\n$(document).ready(function() {\r\n\t$('#segmentationOption').change(function() {\r\n\t\tsegmentationOptionChanged();\r\n\t});\r\n\t\r\n\t$('#option').change(function() {\r\n\t\toptionChanged();\r\n\t});\r\n\t\r\n\t$('input[name=\"fileFormat\"]').click(function() {\r\n\t\tfileFormatChanged();\r\n\t});\r\n\r\n\t$('input[name=\"scheduleOption\"]').click(function() {\r\n\t\tscheduleOptionChanged();\r\n\t});\r\n});\r\n\r\nfunction loadData()\r\n{\r\n\tsegmentationType = \"");
      // Each formData entry is read from request scope through EL and passed through
      // TaglibUtils.escapeJs. The result is then written between the double quotes of a script
      // assignment.
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['segmentationType']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tsegmentationOption = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['segmentationOption']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\trecorderName = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['recorderName']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\toption = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['option']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tfileFormat = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['fileFormat']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\trecordData = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['recordData']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tstartOnKeyFrame = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['startOnKeyFrame']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\toutputPath = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['outputPath']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tbaseFile = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['baseFile']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tfileTemplate = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['fileTemplate']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tfileVersionDelegateName = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['fileVersionDelegateName']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\t\r\n\tdurationHours = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['durationHours']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tdurationMinutes = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['durationMinutes']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tdurationSeconds = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['durationSeconds']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\";\r\n\tsegmentSize = (\"");
      // The segment size is written as ("value")/1048576, so the browser divides the stored value
      // by 1048576 before loadSegmentationFields puts it in the size field. For example, a stored
      // 52428800 shows as 50, and 1572864 shows as 1.5.
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['segmentSize']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      out.write("\")/1048576;\r\n\tscheduleType = \"");
      // scheduleType gets the every-hour label itself, not a bean value, so loadSegmentationFields
      // always puts that label into #scheduleOption.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${scheduleOptionEveryHour}", String.class, (PageContext)_jspx_page_context, null,false) );
      out.write("\";\r\n\tscheduleString = \"");
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${requestScope.formData['scheduleString']}", String.class, (PageContext)_jspx_page_context, null,false)) );
      // startRecordingLoad fills both tabs, shows the fields for the loaded segmentation type,
      // opens on the record tab and shows the modal. doRecord runs validData first. If that passes
      // and every hour is selected, it writes a fixed schedule into #scheduleString and re-enables
      // the field, because a disabled input is left out of a submitted form.
      out.write("\";\r\n}\r\n\r\nfunction startRecordingLoad() \r\n{\r\n\t$('#startRecorderName').text(recorderName);\r\n\t$('#segmentationOption').val(segmentationOption);\r\n\t$('#segmentationType').val(segmentationType);\r\n\tloadRecordingFields();\r\n\tloadSegmentationFields();\r\n\tvar recMode = $('#segmentationType').val();\r\n\tshowRecordingTypeFields(recMode);\r\n\tshowRecordTab();\r\n\t$('#dialogError').hide();\r\n\t\r\n\t// show Page\r\n\t$('#startRecordingModal').on(\"shown.bs.modal\", function() {});\r\n\t$('#startRecordingModal').modal('show');\r\n}\r\n\r\nfunction startRecordingClose() {\r\n\t$('#startRecordingModal').modal('hide');\r\n}\r\n\r\nfunction doRecord() {\r\n\tif(validData())\r\n\t{\r\n\t\tvar elem=$('input[name=\"scheduleOption\"]:checked');\r\n\t\tvar selected = elem.val();\r\n\t\tif (selected == \"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${scheduleOptionEveryHour}", String.class, (PageContext)_jspx_page_context, null,false) );
      out.write("\")\r\n\t\t{\r\n\t\t\t$('#scheduleString').val(\"0 * * * * *\");\r\n\t\t\t$('#scheduleString').removeAttr('disabled');\r\n\t\t}\r\n\t\t\r\n\t\t$('#startRecordingModal').one('hidden.bs.modal', function() {\r\n\t\t\tpostAJAXFormDstFormName('recorder/startRecording.htm','returnPage=");
      // returnPage is escaped and added to the query string of recorder/startRecording.htm. The
      // post is bound with .one to the modal's next hidden event, so it starts only after the
      // dialog has finished closing.
      out.write(com.lanteza.util.TaglibUtils.escapeJs((java.lang.String) PageContextImpl.proprietaryEvaluate("${returnPage}", String.class, (PageContext)_jspx_page_context, null,false)) );
      // loadRecordingFields checks the fileFormat radio whose value matches the loaded format,
      // copies the other recording values and clears old error marks. showRecordingTypeFields
      // keeps one segmentation panel visible for SegmentByDuration, SegmentBySize or
      // SegmentBySchedule. It shows that panel's error area, hides the other two, and shows the
      // template and delegate fields for all three modes.
      out.write("', 'mainContent','startRecordingForm');\r\n\t\t});\r\n\t\tstartRecordingClose();\r\n\t}\r\n}\r\n\r\nfunction loadRecordingFields()\r\n{\r\n\tvar $radios = $('input:radio[name=\"fileFormat\"]');\r\n\t$radios.filter('[value='+fileFormat+']').prop('checked', true);\r\n\t\r\n\t$('#recordData').val(recordData);\r\n\t$('#startOnKeyFrame').val(startOnKeyFrame);\r\n\t$('#outputPath').val(outputPath);\r\n\t$('#baseFile').val(baseFile);\r\n\t\r\n\t// clear warning messages\r\n\t$('#outputPathCtrlGroup').attr('class', 'form-group');\r\n\t$('#outputPathErrorMsg').html(\"\");\r\n\t$('#outputPathErrorMsg').hide();\r\n\r\n\t$('#baseFileCtrlGroup').attr('class', 'form-group');\r\n\t$('#baseFileErrorMsg').html(\"\");\r\n\t$('#baseFileErrorMsg').hide();\r\n}\r\n\r\nfunction showRecordingTypeFields(segmentationType)\r\n{\r\n\t$('#segmentationType').val(segmentationType);\r\n\r\n\tif (segmentationType=='SegmentByDuration')\r\n\t{\r\n\t\t$('#segmentBySize').hide();\r\n\t\t$('#segmentBySchedule').hide();\r\n\t\t$('#segmentByDuration').show();\r\n\t\t$('#versioningOptionDropDown').hide();\r\n\t\t$('#segmentSizeErrorMsg').hide();\r\n\t\t$('#segmentDurationError').show();\r\n");
      // The fallback branch handles any other mode, including the 'None' that
      // segmentationOptionChanged passes. It hides all three panels and shows the versioning
      // dropdown instead.
      out.write("\t\t$('#scheduleStringErrorMsg').hide();\r\n\t\t$('#template').show();\r\n\t\t$('#delegate').show();\r\n\t}\r\n\telse if (segmentationType=='SegmentBySize')\r\n\t{\r\n\t\t$('#segmentBySchedule').hide();\r\n\t\t$('#segmentBySize').show();\r\n\t\t$('#segmentByDuration').hide();\r\n\t\t$('#versioningOptionDropDown').hide();\r\n\t\t$('#segmentSizeErrorMsg').show();\r\n\t\t$('#segmentDurationError').hide();\r\n\t\t$('#scheduleStringErrorMsg').hide();\r\n\t\t$('#template').show();\r\n\t\t$('#delegate').show();\r\n\t}\r\n\telse if (segmentationType=='SegmentBySchedule')\r\n\t{\r\n\t\t$('#segmentBySchedule').show();\r\n\t\t$('#segmentBySize').hide();\r\n\t\t$('#segmentByDuration').hide();\r\n\t\t$('#versioningOptionDropDown').hide();\r\n\t\t$('#segmentSizeErrorMsg').hide();\r\n\t\t$('#segmentDurationError').hide();\r\n\t\t$('#scheduleStringErrorMsg').show();\r\n\t\t$('#template').show();\r\n\t\t$('#delegate').show();\r\n\t}\r\n\telse\r\n\t{\r\n\t\t$('#segmentBySchedule').hide();\r\n\t\t$('#segmentBySize').hide();\r\n\t\t$('#segmentByDuration').hide();\r\n\t\t$('#versioningOptionDropDown').show();\r\n\t\t$('#segmentSizeErrorMsg').hide();\r\n\t\t$('#segmentDurationError').hide();\r\n");
      // In the fallback branch, template and delegate are shown only while the option dropdown
      // holds "Version existing file". showRecordTab switches the active tab header and pane.
      // loadSegmentationFields fills durations, size and schedule, then calls
      // segmentationOptionChanged, which works out the visible panel again from the dropdown.
      out.write("\t\t$('#scheduleStringErrorMsg').hide();\r\n\t\tif($(\"#option option:selected\").val()==\"Version existing file\")\r\n\t\t{\r\n\t\t\t$('#template').show();\r\n\t\t\t$('#delegate').show();\r\n\t\t}\r\n\t\telse\r\n\t\t{\r\n\t\t\t$('#template').hide();\r\n\t\t\t$('#delegate').hide();\r\n\t\t}\r\n\t}\r\n}\r\n\r\nfunction showRecordTab()\r\n{\r\n\t$('#segmentationTabFields').hide();\r\n\t$('#recordTab').addClass('active');\r\n\t$('#segmentationTab').removeClass();\r\n\t$('#recordingTabFields').show();\r\n}\r\n\r\nfunction loadSegmentationFields()\r\n{\r\n\t$('#durationHours').val(durationHours);\r\n\t$('#durationMinutes').val(durationMinutes);\r\n\t$('#durationSeconds').val(durationSeconds);\r\n\t$('#segmentSize').val(segmentSize);\r\n\t$('#scheduleOption').val(scheduleType);\r\n\t\r\n\tsegmentationOptionChanged();\r\n\t\r\n\t$('#option').val(\"Version existing file\");\r\n\t$('#option').val(option);\r\n\t$('#fileTemplate').val(fileTemplate);\r\n\t$('#fileVersionDelegateName').val(fileVersionDelegateName);\r\n\r\n\t// clear warning messages\r\n\t$('#segmentSizeCtrlGroup').attr('class', 'form-group');\r\n\t$('#segmentSizeErrorMsg').html(\"\");\r\n");
      // Ends the error reset in loadSegmentationFields. showSegmentationTab is the mirror of
      // showRecordTab. optionChanged reads the chosen versioning option, and the template and
      // delegate fields depend on it.
      out.write("\t$('#segmentSizeErrorMsg').hide();\r\n\t$('#durationHoursCtrlGroup').attr('class', 'form-group');\r\n\t$('#durationMinutesCtrlGroup').attr('class', 'form-group');\r\n\t$('#durationSecondsCtrlGroup').attr('class', 'form-group');\r\n\t$('#segmentDurationError').html(\"\");\r\n\t$('#segmentDurationError').hide;\r\n\t$('#scheduleStringCtrlGroup').attr('class', 'form-group');\r\n\t$('#scheduleStringErrorMsg').html(\"\");\r\n\t$('#scheduleStringErrorMsg').hide;\r\n\t$('#fileTemplateCtrlGroup').attr('class', 'form-group');\r\n\t$('#fileTemplateErrorMsg').html(\"\");\r\n\t$('#baseFileErrorMsg').hide();\r\n\t$('#fileVersionDelegateNameCtrlGroup').attr('class', 'form-group');\r\n\t$('#fileVersionDelegateNameErrorMsg').html(\"\");\r\n\t$('#fileVersionDelegateNameErrorMsg').hide();\r\n}\r\n\r\nfunction showSegmentationTab()\r\n{\r\n\t$('#recordingTabFields').hide();\r\n\t$('#segmentationTab').addClass('active');\r\n\t$('#recordTab').removeClass();\r\n\t$('#segmentationTabFields').show();\r\n}\r\n\r\nfunction optionChanged()\r\n{\r\n\tvar fmode = $(\"#option option:selected\").val();\r\n\t\r\n\tif(fmode==\"Version existing file\")\r\n");
      // optionChanged shows template and delegate only for "Version existing file".
      // segmentationOptionChanged maps the dropdown's selected text to a mode name and starts from
      // 'None', so a selection that matches none of the three labels falls back to the versioning
      // layout.
      out.write("\t{\r\n\t\t$('#template').show();\r\n\t\t$('#delegate').show();\r\n\t} else  // \"Append to existing file\" || \"Overwrite existing file\"\r\n\t{\r\n\t\t$('#template').hide();\r\n\t\t$('#delegate').hide();\r\n\t}\r\n}\r\n\r\nfunction segmentationOptionChanged()\r\n{\r\n\tvar fmode = $(\"#segmentationOption option:selected\").val();\r\n\tvar recOption='None';\r\n\tif (fmode==");
      // Writes the localized duration label with quotes turned on, so it lands in the script as a
      // string literal compared with the dropdown text. A match selects SegmentByDuration.
      if (_jspx_meth_wmstag_getlocalestring_0(_jspx_page_context))
        return;
      out.write(")\r\n\t{\r\n\t\trecOption='SegmentByDuration';\r\n\t}\r\n\telse if (fmode==");
      // Same as above for the size label, which selects SegmentBySize.
      if (_jspx_meth_wmstag_getlocalestring_1(_jspx_page_context))
        return;
      out.write(")\r\n\t{\r\n\t\trecOption='SegmentBySize';\r\n\t}\r\n\telse if (fmode==");
      // Same as above for the schedule label, which selects SegmentBySchedule. The chosen mode
      // then goes to showRecordingTypeFields, which also writes it into the hidden
      // segmentationType field that is posted.
      if (_jspx_meth_wmstag_getlocalestring_2(_jspx_page_context))
        return;
      // fileFormatChanged replaces everything after the last dot with the checked format in lower
      // case, or appends it when there is no dot. For example, with FLV checked, "stream.mp4"
      // becomes "stream.flv" and "stream" becomes "stream.flv". scheduleOptionChanged first clears
      // any schedule error.
      out.write(")\r\n\t{\r\n\t\trecOption='SegmentBySchedule';\r\n\t}\r\n\tshowRecordingTypeFields(recOption);\r\n}\r\n\r\nfunction fileFormatChanged()\r\n{\r\n\tvar filename = $(\"#baseFile\").val();\r\n\tvar elem=$('input[name=\"fileFormat\"]:checked');\r\n\tvar ext = elem.val();\r\n\tvar file = filename;\r\n\tvar pos = 0;\r\n\t\r\n\tpos = filename.lastIndexOf('.');\r\n\t\r\n\tif (pos == -1 )\r\n\t{\r\n\t    file = filename + \".\" + ext.toLowerCase();\r\n\t}\r\n\telse\r\n\t{\r\n\t\tfile = filename.substr(0, pos+1) + ext.toLowerCase(); \r\n\t}\r\n\t\r\n\t$('#baseFile').val(file);\r\n}\r\n\r\nfunction scheduleOptionChanged()\r\n{\r\n\tvar elem=$('input[name=\"scheduleOption\"]:checked');\r\n\tvar selected = elem.val();\r\n\r\n\t$('#scheduleStringCtrlGroup').attr('class', 'form-group');\r\n\t$('#scheduleStringErrorMsg').html(\"\");\r\n\t$('#scheduleStringErrorMsg').hide();\r\n\r\n\tif (selected == \"");
      // When the every-hour radio is checked, the schedule string is filled with a fixed
      // expression and disabled. Any other choice re-enables the field and restores the
      // scheduleString that loadData loaded.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${scheduleOptionEveryHour}", String.class, (PageContext)_jspx_page_context, null,false) );
      // validData reads the mode from the hidden segmentationType field and normalizes the output
      // path. It then resets every field's error state, so only this run's problems are shown. ok
      // starts true, and each failed check sets it false without returning, so every failing field
      // is marked in one pass.
      out.write("\")\r\n\t{\r\n\t\t$('#scheduleString').val('0 * * * * *');\r\n\t\t$('#scheduleString').attr('disabled', 'disabled');\r\n\t}\r\n\telse\r\n\t{\r\n\t\t$('#scheduleString').removeAttr('disabled');\r\n\t\t$('#scheduleString').val(scheduleString);\r\n\t}\r\n}\r\n\r\nfunction validData()\r\n{\r\n\tvar segmentationType = $('#segmentationType').val();\r\n\tvar ok=true;\r\n\r\n\t$(\"#outputPath\").val(fixFilePathSlashes($(\"#outputPath\").val()));\r\n\tvar file = $(\"#baseFile\").val();\r\n\tvar path = $(\"#outputPath\").val();\r\n\t\r\n\t// clear warning messages\r\n\t$('#outputPathCtrlGroup').attr('class', 'form-group');\r\n\t$('#outputPathErrorMsg').html(\"\");\r\n\t$('#outputPathErrorMsg').hide();\r\n\r\n\t$('#baseFileCtrlGroup').attr('class', 'form-group');\r\n\t$('#baseFileErrorMsg').html(\"\");\r\n\t$('#baseFileErrorMsg').hide();\r\n\r\n\t$('#segmentSizeCtrlGroup').attr('class', 'form-group');\r\n\t$('#segmentSizeErrorMsg').html(\"\");\r\n\t$('#segmentSizeErrorMsg').hide();\r\n\t\r\n\t$('#durationHoursCtrlGroup').attr('class', 'form-group');\r\n\t$('#durationMinutesCtrlGroup').attr('class', 'form-group');\r\n\t$('#durationSecondsCtrlGroup').attr('class', 'form-group');\r\n");
      // An empty base file name marks its group with has-error and shows fileNameEmpty.
      out.write("\t$('#segmentDurationError').html(\"\");\r\n\t$('#segmentDurationError').hide;\r\n\t\r\n\t$('#scheduleStringCtrlGroup').attr('class', 'form-group');\r\n\t$('#scheduleStringErrorMsg').html(\"\");\r\n\t$('#scheduleStringErrorMsg').hide;\r\n\t\r\n\t$('#fileTemplateCtrlGroup').attr('class', 'form-group');\r\n\t$('#fileTemplateErrorMsg').html(\"\");\r\n\t$('#fileTemplateErrorMsg').hide;\r\n\t\r\n\t$('#fileVersionDelegateNameCtrlGroup').attr('class', 'form-group');\r\n\t$('#fileVersionDelegateNameErrorMsg').html(\"\");\r\n\t$('#fileVersionDelegateNameErrorMsg').hide();\r\n\r\n\t\r\n\t\r\n\t\r\n\tif(file ==\"\")\r\n\t{\r\n\t\t$('#baseFileCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t$('#baseFileErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${fileNameEmpty}", String.class, (PageContext)_jspx_page_context, null,false) );
      // An empty output path is checked on its own and does not depend on the file name result.
      out.write("\");\r\n\t\t$('#baseFileErrorMsg').show();\r\n\t\tok=false;\r\n\t}\r\n\tif(path ==\"\")\r\n\t{\r\n\t\t$('#outputPathCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t$('#outputPathErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${outputPathEmpty}", String.class, (PageContext)_jspx_page_context, null,false) );
      // The name check runs even after the empty check failed. In that case its message replaces
      // the one just written into the same error area.
      out.write("\");\r\n\t\t$('#outputPathErrorMsg').show();\r\n\t\tok=false;\r\n\t}\r\n \tif(!isValidFileName(file.trim()))\r\n\t{\r\n\t\t$('#baseFileCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t$('#baseFileErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${fileNameError}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Same pattern for the output path. The invalid-path text replaces an empty-path message
      // written just before.
      out.write("\");\r\n\t\t$('#baseFileErrorMsg').show();\r\n\t\tok=false;\r\n\t}\r\n\r\n\tif(!isValidPath(path.trim()))\r\n\t{\r\n\t\t$('#outputPathCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t$('#outputPathErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${outputPathError}", String.class, (PageContext)_jspx_page_context, null,false) );
      // In duration mode each part goes through parseInt. The checks form one else-if chain, so
      // only the first failing rule is reported per run. For example, hours "x" with minutes 99
      // reports only the type mismatch on hours.
      out.write("\");\r\n\t\t$('#outputPathErrorMsg').show();\r\n\t\tok=false;\r\n\t}\r\n\tif (segmentationType=='SegmentByDuration')\r\n\t{\r\n\t\tvar hrs = parseInt($('#durationHours').val());\r\n\t\tvar min = parseInt($('#durationMinutes').val());\r\n\t\tvar sec = parseInt($('#durationSeconds').val());\r\n\t\t\r\n\t\t$('#durationHoursCtrlGroup').attr('class', 'form-group');\r\n\t\t$('#durationMinutesCtrlGroup').attr('class', 'form-group');\r\n\t\t$('#durationSecondsCtrlGroup').attr('class', 'form-group');\r\n\t\t\r\n\t\tif(isNaN(hrs))\r\n\t\t{\r\n\t\t\t$('#durationHoursCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${typeMismatch}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Minutes that cannot be parsed are reported only when the hours parsed.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if(isNaN(min))\r\n\t\t{\r\n\t\t\t$('#durationMinutesCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${typeMismatch}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Seconds that cannot be parsed are the last type check in the chain.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if(isNaN(sec))\r\n\t\t{\r\n\t\t\t$('#durationSecondsCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${typeMismatch}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Hours must lie in 0 to 8760 inclusive. This check runs only once all three parts are
      // numbers.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if((hrs < 0) || (hrs > 8760))\r\n\t\t{\r\n\t\t\t$('#durationHoursCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${segmentDurationHoursInvalid}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Minutes must lie in 0 to 59.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if((min < 0) || (min > 59))\r\n\t\t{\r\n\t\t\t$('#durationMinutesCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${segmentDurationMinutesInvalid}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Seconds fail above 59, and below 0 when hours and minutes are both positive. For example,
      // 0:30:-5 passes this rule because hours is 0.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if(((hrs > 0) && (min > 0) && (sec < 0)) || (sec > 59))\r\n\t\t{\r\n\t\t\t$('#durationSecondsCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${segmentDurationSecondsInvalid}", String.class, (PageContext)_jspx_page_context, null,false) );
      // At least 10 seconds are needed when hours and minutes are both 0. 0:00:09 fails, while
      // 0:01:00 passes because minutes is not 0.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if ((hrs == 0) && (min == 0) && (sec < 10))\r\n\t\t{\t\r\n\t\t\t$('#durationSecondsCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentDurationError').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${segmentDurationSecondsMinimum}", String.class, (PageContext)_jspx_page_context, null,false) );
      // In size mode a leading dot gets a "0" in front, and parseInt in base 10 keeps only the
      // whole part. For example, "12.5" gives 12, and ".5" becomes "0.5" and gives 0, which then
      // fails the minimum.
      out.write("\");\r\n\t\t\t$('#segmentDurationError').show();\r\n\t\t\tok=false;\r\n\t\t}\t\t\r\n\t}\r\n\telse if (segmentationType=='SegmentBySize')\r\n\t{\r\n\t\tvar size=$('#segmentSize').val();\r\n\t\tif (($('#segmentSize').val()).charAt(0)==\".\")\r\n\t\t{\r\n\t\t\tsize = parseInt(\"0\"+($('#segmentSize').val()), 10);\r\n\t\t}\r\n\t\telse\r\n\t\t{\r\n\t\t\tsize = parseInt($('#segmentSize').val(), 10);\r\n\t\t}\t\r\n\t\t$('#segmentSizeCtrlGroup').attr('class', 'form-group');\r\n\t\t$('#segmentSizeErrorMsg').html(\"\");\r\n\t\t$('#segmentSizeErrorMsg').show();\r\n\t\tif(isNaN(size))\r\n\t\t{\r\n\t\t\t$('#segmentSizeCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentSizeErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${typeMismatch}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Text with no leading digits, such as "abc", parses to NaN and is reported as a type
      // mismatch.
      out.write("\");\r\n\t\t\t$('#segmentSizeErrorMsg').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t\telse if(size < 1)\r\n\t\t{\r\n\t\t\t$('#segmentSizeCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#segmentSizeErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${segmentSizeMinimum}", String.class, (PageContext)_jspx_page_context, null,false) );
      // In schedule mode the checked radio and the trimmed schedule string are read before any
      // check.
      out.write("\");\r\n\t\t\t$('#segmentSizeErrorMsg').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t}\r\n\telse if (segmentationType=='SegmentBySchedule')\r\n\t{\r\n\t\tvar elem=$('input[name=\"scheduleOption\"]:checked');\r\n\t\tvar selected = elem.val();\r\n\t\tvar crontab = $('#scheduleString').val().trim();\r\n\t\t\r\n\t\tif (selected==\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${scheduleOptionEveryHour}", String.class, (PageContext)_jspx_page_context, null,false) );
      // Every hour writes a fixed expression and re-enables the field, with no further check. Any
      // other choice with an empty string is an error.
      out.write("\")\r\n\t\t{\r\n\t\t\t$('#scheduleString').removeAttr('disabled');\r\n\t\t\t$('#scheduleString').val(\"0 0 * * * *\");\r\n\t\t}\r\n\t\telse if (crontab==\"\")\r\n\t\t{\r\n\t\t\t$('#scheduleStringCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#scheduleStringErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${scheduleStringInvalid}", String.class, (PageContext)_jspx_page_context, null,false) );
      // In schedule mode, an empty custom string is the only failure. With "Version existing file"
      // chosen, the template's slashes are fixed first, and then the delegate and the template are
      // checked whatever the segmentation mode.
      out.write("\");\r\n\t\t\t$('#scheduleStringErrorMsg').show();\r\n\t\t\tok=false;\r\n\t\t}\r\n\t}\r\n\r\n\t// validate file template and delegate\r\n\tvar option = $('#option option:selected').val();\r\n\tif (option=='Version existing file')\r\n \t{\r\n\t\t$(\"#fileTemplate\").val(fixFilePathSlashes($(\"#fileTemplate\").val()));\r\n \t\tvar template = $('#fileTemplate').val();\r\n \t\tvar delegate = $('#fileVersionDelegateName').val();\r\n \t\r\n \t\tif ($('#fileVersionDelegateName').val()==\"\")\r\n \t\t{\r\n \t\t\t$('#fileVersionDelegateNameCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#fileVersionDelegateNameErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${fileVersionDelegateNameError}", String.class, (PageContext)_jspx_page_context, null,false) );
      // An empty template is reported with fileTemplateEmpty.
      out.write("\");\r\n\t\t\t$('#fileVersionDelegateNameErrorMsg').show();\r\n\t\t\tok=false;\r\n \t\t}\r\n \t\tif (template==\"\")\r\n \t\t{\r\n \t\t\t$('#fileTemplateCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#fileTemplateErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${fileTemplateEmpty}", String.class, (PageContext)_jspx_page_context, null,false) );
      // The template is also run through isValidPath. A failure shows the file-name message and
      // replaces an empty-template message written just before.
      out.write("\");\r\n\t\t\t$('#fileTemplateErrorMsg').show();\r\n\t\t\tok=false;\r\n \t\t}\r\n \t\tif (!isValidPath(template.trim()))\r\n \t\t{\r\n \t\t\t$('#fileTemplateCtrlGroup').attr('class', 'form-group has-error');\r\n\t\t\t$('#fileTemplateErrorMsg').html(\"");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${fileNameError}", String.class, (PageContext)_jspx_page_context, null,false) );
      // The banner follows ok, and doRecord uses the returned ok to decide whether to close the
      // dialog and post.
      out.write("\");\r\n\t\t\t$('#fileTemplateErrorMsg').show();\r\n\t\t\tok=false;\r\n \t\t}\r\n \t}\r\n\t\r\n\tif (!ok)\r\n\t{\r\n\t\t$('#dialogError').show();\t\t\r\n\t}\r\n\telse\r\n\t{\r\n\t\t$('#dialogError').hide();\t\r\n\t}\r\n \t\r\n\treturn ok;\r\n}\r\n\r\n</script>");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag deliberately ended the page, so it is not handled as an
      // error.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // Clears whatever is still buffered, so error output is not appended to a half-written
        // dialog. An IOException from clearBuffer is ignored so that the original throwable still
        // reaches the handler.
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        // The page context is null only when getPageContext itself failed. In that case the
        // throwable goes no further than this block.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after a SKIP_PAGE or a true helper result.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localized baseName.empty text into the body of the enclosing c:set. The first
   * parameter is that c:set, used as the parent. The result is false in every case, and exceptions
   * from doTag propagate to the catch in _jspService.
   */
  private boolean localeStringFileNameEmpty(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    // The writer fetched here is the page context's current one, which at this point is the
    // BodyContent pushed for the c:set.
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      // A new handler is built on each call. postConstruct runs before any attribute is set, and
      // preDestroy runs after doTag.
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_0);
      _jspx_th_wmstag_getlocalestring_0.setJspContext(_jspx_page_context);
      // The enclosing c:set becomes the parent, giving the tag access to its ancestor.
      _jspx_th_wmstag_getlocalestring_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_0);
      // page picks the message group and obj picks the key within it. This pair selects the text
      // that becomes fileNameEmpty.
      _jspx_th_wmstag_getlocalestring_0.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_0.setObj("baseName.empty");
      // doTag writes the text through the JspContext's current writer, so it must run while the
      // c:set body is pushed.
      _jspx_th_wmstag_getlocalestring_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_0);
      return false;
    }

    /**
     * Fills the c:set for fileNameError with the invalidFileName key from the common group, not
     * from startRecordingDialog. Like the other locale helpers, it returns false and lets failures
     * propagate.
     */
    private boolean localeStringFileNameError(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_1, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_1);
      _jspx_th_wmstag_getlocalestring_1.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_1.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_1);
      _jspx_th_wmstag_getlocalestring_1.setPage("common");
      _jspx_th_wmstag_getlocalestring_1.setObj("invalidFileName");
      _jspx_th_wmstag_getlocalestring_1.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_1);
      return false;
    }

    /**
     * Fills the c:set for outputPathEmpty with outputPath.empty from startRecordingDialog.
     */
    private boolean localeStringOutputPathEmpty(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_2, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_2);
      _jspx_th_wmstag_getlocalestring_2.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_2.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_2);
      _jspx_th_wmstag_getlocalestring_2.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_2.setObj("outputPath.empty");
      _jspx_th_wmstag_getlocalestring_2.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_2);
      return false;
    }

    /**
     * Fills the c:set for outputPathError with invalidPathName from the common group.
     */
    private boolean localeStringOutputPathError(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_3, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_3);
      _jspx_th_wmstag_getlocalestring_3.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_3.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_3);
      _jspx_th_wmstag_getlocalestring_3.setPage("common");
      _jspx_th_wmstag_getlocalestring_3.setObj("invalidPathName");
      _jspx_th_wmstag_getlocalestring_3.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_3);
      return false;
    }

    /**
     * Fills the c:set whose variable is fileVersionDelegateNameError with the
     * fileVersionDelegateName.empty text.
     */
    private boolean localeStringFileVersionDelegateNameEmpty(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_4, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_4);
      _jspx_th_wmstag_getlocalestring_4.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_4.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_4);
      _jspx_th_wmstag_getlocalestring_4.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_4.setObj("fileVersionDelegateName.empty");
      _jspx_th_wmstag_getlocalestring_4.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_4);
      return false;
    }

    /**
     * Fills the c:set for fileTemplateEmpty with fileTemplate.empty from startRecordingDialog.
     */
    private boolean localeStringFileTemplateEmpty(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_5, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_5);
      _jspx_th_wmstag_getlocalestring_5.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_5.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_5);
      _jspx_th_wmstag_getlocalestring_5.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_5.setObj("fileTemplate.empty");
      _jspx_th_wmstag_getlocalestring_5.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_5);
      return false;
    }

    /**
     * Fills the c:set for segmentDurationSecondsMinimum with the matching startRecordingDialog
     * key.
     */
    private boolean localeStringSegmentDurationSecondsMinimum(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_6, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_6 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_6);
      _jspx_th_wmstag_getlocalestring_6.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_6.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_6);
      _jspx_th_wmstag_getlocalestring_6.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_6.setObj("segmentDurationSeconds.minimum");
      _jspx_th_wmstag_getlocalestring_6.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_6);
      return false;
    }

    /**
     * Fills the c:set for segmentDurationSecondsInvalid with segmentDurationSeconds.invalid.
     */
    private boolean localeStringSegmentDurationSecondsInvalid(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_7, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_7 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_7);
      _jspx_th_wmstag_getlocalestring_7.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_7.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_7);
      _jspx_th_wmstag_getlocalestring_7.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_7.setObj("segmentDurationSeconds.invalid");
      _jspx_th_wmstag_getlocalestring_7.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_7);
      return false;
    }

    /**
     * Fills the c:set for segmentDurationMinutesInvalid with segmentDurationMinutes.invalid.
     */
    private boolean localeStringSegmentDurationMinutesInvalid(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_8, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_9 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_9);
      _jspx_th_wmstag_getlocalestring_9.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_9.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_8);
      _jspx_th_wmstag_getlocalestring_9.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_9.setObj("segmentDurationMinutes.invalid");
      _jspx_th_wmstag_getlocalestring_9.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_9);
      return false;
    }

    /**
     * Fills the c:set for segmentDurationHoursInvalid with segmentDurationHours.invalid.
     */
    private boolean localeStringSegmentDurationHoursInvalid(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_9, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_10 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_10);
      _jspx_th_wmstag_getlocalestring_10.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_10.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_9);
      _jspx_th_wmstag_getlocalestring_10.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_10.setObj("segmentDurationHours.invalid");
      _jspx_th_wmstag_getlocalestring_10.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_10);
      return false;
    }

    /**
     * Fills the c:set for scheduleOptionEveryHour with scheduleOption.everyhour. The script
     * compares radio values against this same text.
     */
    private boolean localeStringScheduleOptionEveryHour(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_10, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_11 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_11);
      _jspx_th_wmstag_getlocalestring_11.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_11.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_10);
      _jspx_th_wmstag_getlocalestring_11.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_11.setObj("scheduleOption.everyhour");
      _jspx_th_wmstag_getlocalestring_11.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_11);
      return false;
    }

    /**
     * Fills the c:set for scheduleStringInvalid with segmentSchedule.invalid.
     */
    private boolean localeStringScheduleStringInvalid(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_11, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_12 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_12);
      _jspx_th_wmstag_getlocalestring_12.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_12.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_11);
      _jspx_th_wmstag_getlocalestring_12.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_12.setObj("segmentSchedule.invalid");
      _jspx_th_wmstag_getlocalestring_12.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_12);
      return false;
    }

    /**
     * Fills the c:set for typeMismatch with the "int" entry of the typeMismatch group. It is the
     * only locale helper here whose page is not startRecordingDialog or common.
     */
    private boolean localeStringTypeMismatch(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_12, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_13 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_13);
      _jspx_th_wmstag_getlocalestring_13.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_13.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_12);
      _jspx_th_wmstag_getlocalestring_13.setPage("typeMismatch");
      _jspx_th_wmstag_getlocalestring_13.setObj("int");
      _jspx_th_wmstag_getlocalestring_13.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_13);
      return false;
    }

    /**
     * Fills the c:set for segmentSizeMinimum with segmentSize.minimum.
     */
    private boolean localeStringSegmentSizeMinimum(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_13, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_14 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_14);
      _jspx_th_wmstag_getlocalestring_14.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_14.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_13);
      _jspx_th_wmstag_getlocalestring_14.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_14.setObj("segmentSize.minimum");
      _jspx_th_wmstag_getlocalestring_14.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_14);
      return false;
    }

    /**
     * Fills the c:set for dialogErrors, the banner text the form markup reads.
     */
    private boolean localeStringDialogErrors(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_14, javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_15 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_15);
      _jspx_th_wmstag_getlocalestring_15.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_15.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_14);
      _jspx_th_wmstag_getlocalestring_15.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_15.setObj("dialogErrors");
      _jspx_th_wmstag_getlocalestring_15.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_15);
      return false;
    }

    /**
     * Writes the whole form. The hidden fields come first, then the header, the two tab headers,
     * the recording pane, the segmentation pane and the footer buttons, each through its own
     * helper. Returns true only when a nested helper asked to stop the page or the form's doEndTag
     * returned SKIP_PAGE. _jspService then writes nothing more.
     */
    private boolean _jspx_meth_form_form_0(javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:form
      org.springframework.web.servlet.tags.form.FormTag _jspx_th_form_form_0 = (org.springframework.web.servlet.tags.form.FormTag) _jspx_tagPool_form_form_method_id_commandName.get(org.springframework.web.servlet.tags.form.FormTag.class);
      _jspx_th_form_form_0.setPageContext(_jspx_page_context);
      _jspx_th_form_form_0.setParent(null);
      // Binds the form to the request attribute formData. The hidden fields resolve their paths
      // against this bean, and the element ids they get are what the script reads and writes.
      _jspx_th_form_form_0.setCommandName("formData");
      _jspx_th_form_form_0.setMethod("post");
      _jspx_th_form_form_0.setId("startRecordingForm");
      // Shared one-element counter of body pushes, passed to every nested helper. It starts at
      // zero, and the catch block pops as many bodies as it records so that out is back to the
      // page writer.
      int[] _jspx_push_body_count_form_form_0 = new int[] { 0 };
      try {
        int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
        // SKIP_BODY leaves the form empty. Otherwise the body runs once per loop pass.
        if (_jspx_eval_form_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            // The fieldset opens with the eight hidden inputs, so the bean's identifying values
            // are posted with the visible fields.
            out.write("<fieldset>\r\n\t            ");
            if (_jspx_meth_form_hidden_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t            ");
            if (_jspx_meth_form_hidden_1(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t            ");
            if (_jspx_meth_form_hidden_2(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t            ");
            if (_jspx_meth_form_hidden_3(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t            ");
            if (_jspx_meth_form_hidden_4(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t            ");
            if (_jspx_meth_form_hidden_5(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t");
            if (_jspx_meth_form_hidden_6(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t");
            if (_jspx_meth_form_hidden_7(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            // The close button calls startRecordingClose, which only hides the modal, so nothing
            // is posted.
            out.write("\r\n\t\t\t\t<div class=\"modal-header\">\r\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:startRecordingClose()\">x</button>\r\n\t\t\t\t\t<h4><b>");
            if (_jspx_meth_wmstag_getlocalestring_22(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write(" <span id=\"startRecorderName\"></span></b></h4>\r\n\t\t\t\t</div>\r\n\t\t\t\t<div class=\"modal-body\" style=\"padding-top:5px\">\r\n\t\t\t\t\t<div id=\"dialogError\" class=\"col-md-12\"> \r\n\t\t\t\t\t\t<div class=\"alert alert-danger\"> \r\n\t\t\t\t\t\t\t<strong>");
            // The banner text comes from the dialogErrors page variable set earlier in
            // _jspService. startRecordingLoad hides the banner and validData shows it again.
            out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${dialogErrors}", String.class, (PageContext)_jspx_page_context, null,false) );
            // Tab links call showRecordTab and showSegmentationTab, which switch panes on the
            // client without a request.
            out.write("</strong> \r\n\t\t\t\t\t\t</div> \r\n\t\t\t\t\t</div>\r\n\t\t\t\t    <div class=\"row\" id=\"tabContent\">\r\n\t\t\t\t\t\t<div class=\"col-md-12\">\r\n\t\t\t\t\t\t\t<p id=\"pageText\"></p>\r\n\t\t\t\t\t\t\t<ul class=\"nav nav-tabs\" >\r\n\t\t\t\t\t\t\t\t<li id=\"recordTab\" >\r\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showRecordTab()\">");
            if (_jspx_meth_wmstag_getlocalestring_23(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("</a>\r\n\t\t\t\t\t\t\t\t</li>\r\n\t\t\t\t\t\t\t\t<li id=\"segmentationTab\" >\r\n\t\t\t\t\t\t\t\t\t<a href=\"javascript:showSegmentationTab()\">");
            if (_jspx_meth_wmstag_getlocalestring_24(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("</a>\r\n\t\t\t\t\t\t\t\t</li>\r\n\t\t\t\t\t\t\t</ul>\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t</div>\r\n\t\t\t\t\t<div id=\"recordingTabFields\">\r\n\t\t\t\t\t\t");
            // The recording pane holds the base file and output path inputs, the file format
            // radios, and two checkboxes under a bold heading.
            if (_jspx_meth_wmstag_editproperty_12(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_13(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editpropertyradiolist_2(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t<b>");
            if (_jspx_meth_wmstag_getlocalestring_25(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("</b>\r\n\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editpropertycheckbox_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editpropertycheckbox_1(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            // The segmentation pane starts with the mode dropdown whose changes drive
            // segmentationOptionChanged.
            out.write("\r\n\t\t\t\t\t</div>\r\n\t\t\t\t\t<div id=\"segmentationTabFields\">\r\n\t\t\t\t\t\t<div id=\"segmentationTypeDiv\">\t\t\t\r\n\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editpropertydropdown_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t<div id=\"segmentByDuration\">\r\n\t\t\t\t\t\t\t<label>");
            if (_jspx_meth_wmstag_getlocalestring_26(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("</label>\r\n\t\t\t\t\t\t\t<table style=\"width:50%\">\r\n\t\t\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t\t\t<td align=\"center\">\r\n\t\t\t\t\t\t\t\t\t\t");
            // Hours, minutes and seconds sit in three table cells separated by colons. Their
            // shared error area follows the table.
            if (_jspx_meth_wmstag_editproperty_14(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t\t\t\t<td style=\"vertical-align:top;padding-top:7px\">:</td>\r\n\t\t\t\t\t\t\t\t\t<td align=\"center\">\r\n\t\t\t\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_15(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t\t\t\t<td style=\"vertical-align:top;padding-top:7px\">:</td>\r\n\t\t\t\t\t\t\t\t\t<td align=\"center\">\r\n\t\t\t\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_16(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t</table>\r\n\t\t\t\t\t\t\t<div id=\"segmentDurationError\" class='text-danger'></div>\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<div id=\"segmentBySize\">\r\n\t\t\t\t\t\t\t");
            // The size panel holds only the segment size input.
            if (_jspx_meth_wmstag_editproperty_17(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t<div id=\"segmentBySchedule\">\r\n\t\t\t\t\t\t\t");
            // The schedule panel holds the schedule radios and, indented under them, the schedule
            // string input that scheduleOptionChanged enables or disables.
            if (_jspx_meth_wmstag_editpropertyradiolist_3(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t\t<div class=\"indent1\" style=\"margin-top:-10px\">\r\n\t\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_18(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t<div id=\"versioningOptionDropDown\">\r\n\t\t\t\t\t\t\t");
            // The versioning dropdown appears only in the fallback layout. Template and delegate
            // sit in their own divs so the script can toggle them together.
            if (_jspx_meth_wmstag_editpropertydropdown_1(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t</div>\t\t\t\t\t\t\r\n\t\t\t\t\t\t<div id=\"template\">\r\n\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_19(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t\t<div id=\"delegate\">\r\n\t\t\t\t\t\t\t");
            if (_jspx_meth_wmstag_editproperty_20(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t</div>\r\n\t\t\t\t</div>\r\n\t\t\t\t\r\n\t\t\t\t<div class=\"modal-footer\">\r\n\t\t\t\t\t");
            // The footer buttons call startRecordingClose and doRecord.
            if (_jspx_meth_wmstag_buttoncancel_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t\t");
            if (_jspx_meth_wmstag_buttonrecord_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
              return true;
            out.write("\r\n\t\t\t\t</div>\r\n\t\t\t</fieldset>");
            // FormTag asks for a single pass of its body, so the markup is written once.
            int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE from the form's end tag is passed up as true, which makes _jspService return.
        if (_jspx_th_form_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        // Pops any bodies that were pushed before the failure, so out is again the writer in use
        // before the form.
        while (_jspx_push_body_count_form_form_0[0]-- > 0)
          out = _jspx_page_context.popBody();
        // The tag gets the exception to handle through its TryCatchFinally interface.
        _jspx_th_form_form_0.doCatch(_jspx_exception);
      } finally {
        // doFinally runs on every path before the handler returns to the pool, including after an
        // early return.
        _jspx_th_form_form_0.doFinally();
        _jspx_tagPool_form_form_method_id_commandName.reuse(_jspx_th_form_form_0);
      }
      // Normal completion, so the page goes on to write the rest of the modal and the script.
      return false;
    }

    /**
     * Writes a hidden input bound to the vhost property of formData. It returns true only if the
     * tag's doEndTag returns SKIP_PAGE.
     */
    private boolean _jspx_meth_form_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_0.setPath("vhost");
      // Local counter for this tag's own body pushes. It starts at zero, and the catch loop pops
      // only what it records.
      int[] _jspx_push_body_count_form_hidden_0 = new int[] { 0 };
      try {
        // The return value is not needed because the tag is used with no body, so all of its
        // output comes from these start and end calls.
        _jspx_th_form_hidden_0.doStartTag();
        if (_jspx_th_form_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_0[0]-- > 0)
          out = _jspx_page_context.popBody();
        // Passes the exception to the tag's doCatch after any pushed bodies are popped.
        _jspx_th_form_hidden_0.doCatch(_jspx_exception);
      } finally {
        // doFinally, then reuse, even when the tag threw or asked to skip the page.
        _jspx_th_form_hidden_0.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_0);
      }
      return false;
    }

    /**
     * Same pattern for the appType property.
     */
    private boolean _jspx_meth_form_hidden_1(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_1 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_1.setPath("appType");
      int[] _jspx_push_body_count_form_hidden_1 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_1.doStartTag();
        if (_jspx_th_form_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_1[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_1.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_1.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_1);
      }
      return false;
    }

    /**
     * Same pattern for the uiAppName property.
     */
    private boolean _jspx_meth_form_hidden_2(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_2 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_2.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_2.setPath("uiAppName");
      int[] _jspx_push_body_count_form_hidden_2 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_2.doStartTag();
        if (_jspx_th_form_hidden_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_2[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_2.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_2.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_2);
      }
      return false;
    }

    /**
     * Same pattern for the instanceName property.
     */
    private boolean _jspx_meth_form_hidden_3(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_3 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_3.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_3.setPath("instanceName");
      int[] _jspx_push_body_count_form_hidden_3 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_3.doStartTag();
        if (_jspx_th_form_hidden_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_3[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_3.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_3.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_3);
      }
      return false;
    }

    /**
     * Same pattern for the streamName property.
     */
    private boolean _jspx_meth_form_hidden_4(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_4 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_4.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_4.setPath("streamName");
      int[] _jspx_push_body_count_form_hidden_4 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_4.doStartTag();
        if (_jspx_th_form_hidden_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_4[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_4.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_4.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_4);
      }
      return false;
    }

    /**
     * Same pattern for recorderName. startRecordingLoad shows that value as text in
     * #startRecorderName in the header.
     */
    private boolean _jspx_meth_form_hidden_5(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_5 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_5.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_5.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_5.setPath("recorderName");
      int[] _jspx_push_body_count_form_hidden_5 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_5.doStartTag();
        if (_jspx_th_form_hidden_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_5[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_5.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_5.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_5);
      }
      return false;
    }

    /**
     * Same pattern for segmentationType. The script treats this hidden input as the current mode:
     * it reads it in startRecordingLoad and validData and writes it in showRecordingTypeFields, so
     * the mode shown is the mode posted.
     */
    private boolean _jspx_meth_form_hidden_6(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_6 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_6.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_6.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_6.setPath("segmentationType");
      int[] _jspx_push_body_count_form_hidden_6 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_6.doStartTag();
        if (_jspx_th_form_hidden_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_6[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_6.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_6.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_6);
      }
      return false;
    }

    /**
     * Same pattern for moveFirstVideoFrameToZero. The script does not touch this field, so the
     * bean's value is posted unchanged.
     */
    private boolean _jspx_meth_form_hidden_7(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  form:hidden
      org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_7 = (org.springframework.web.servlet.tags.form.HiddenInputTag) _jspx_tagPool_form_hidden_path_nobody.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
      _jspx_th_form_hidden_7.setPageContext(_jspx_page_context);
      _jspx_th_form_hidden_7.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);
      _jspx_th_form_hidden_7.setPath("moveFirstVideoFrameToZero");
      int[] _jspx_push_body_count_form_hidden_7 = new int[] { 0 };
      try {
        _jspx_th_form_hidden_7.doStartTag();
        if (_jspx_th_form_hidden_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return true;
      } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_hidden_7[0]-- > 0)
          out = _jspx_page_context.popBody();
        _jspx_th_form_hidden_7.doCatch(_jspx_exception);
      } finally {
        _jspx_th_form_hidden_7.doFinally();
        _jspx_tagPool_form_hidden_path_nobody.reuse(_jspx_th_form_hidden_7);
      }
      return false;
    }

    /**
     * Writes the titleRecord text as the dialog heading, in front of the recorder name span. Its
     * parent is the form tag. The three trailing parameters are required by the calling pattern,
     * and only the page context is used.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_22(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_22 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_22);
      _jspx_th_wmstag_getlocalestring_22.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_22.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_getlocalestring_22.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_22.setObj("titleRecord");
      _jspx_th_wmstag_getlocalestring_22.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_22);
      return false;
    }

    /**
     * Writes the titleRecord text again, this time as the label of the record tab link.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_23(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_23 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_23);
      _jspx_th_wmstag_getlocalestring_23.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_23.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_getlocalestring_23.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_23.setObj("titleRecord");
      _jspx_th_wmstag_getlocalestring_23.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_23);
      return false;
    }

    /**
     * Writes titleSegmentation as the label of the segmentation tab link.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_24(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_24 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_24);
      _jspx_th_wmstag_getlocalestring_24.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_24.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_getlocalestring_24.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_24.setObj("titleSegmentation");
      _jspx_th_wmstag_getlocalestring_24.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_24);
      return false;
    }

    /**
     * Writes recordingOptionsTitle as the bold heading above the two recording checkboxes.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_25(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_25 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_25);
      _jspx_th_wmstag_getlocalestring_25.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_25.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_getlocalestring_25.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_25.setObj("recordingOptionsTitle");
      _jspx_th_wmstag_getlocalestring_25.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_25);
      return false;
    }

    /**
     * Writes the editable base file field, styled form-control. fileFormatChanged and validData
     * read that field through the id #baseFile.
     */
    private boolean _jspx_meth_wmstag_editproperty_12(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_12 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_12);
      _jspx_th_wmstag_editproperty_12.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_12.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_12.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_12.setObj("baseFile");
      _jspx_th_wmstag_editproperty_12.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_12.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_12);
      return false;
    }

    /**
     * Writes the editable output path field. validData rewrites its value with fixFilePathSlashes
     * before checking it.
     */
    private boolean _jspx_meth_wmstag_editproperty_13(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_13 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_13);
      _jspx_th_wmstag_editproperty_13.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_13.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_13.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_13.setObj("outputPath");
      _jspx_th_wmstag_editproperty_13.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_13.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_13);
      return false;
    }

    /**
     * Writes the fileFormat radio list. loadRecordingFields checks the radio whose value equals
     * the loaded format, and a click calls fileFormatChanged.
     */
    private boolean _jspx_meth_wmstag_editpropertyradiolist_2(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertyradiolist
      org.apache.jsp.tag.web.wmsform.editpropertyradiolist_tag _jspx_th_wmstag_editpropertyradiolist_2 = new org.apache.jsp.tag.web.wmsform.editpropertyradiolist_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertyradiolist_2);
      _jspx_th_wmstag_editpropertyradiolist_2.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertyradiolist_2.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertyradiolist_2.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertyradiolist_2.setObj("fileFormat");
      _jspx_th_wmstag_editpropertyradiolist_2.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertyradiolist_2);
      return false;
    }

    /**
     * Writes the recordData checkbox. loadRecordingFields sets its value from the loaded bean
     * value.
     */
    private boolean _jspx_meth_wmstag_editpropertycheckbox_0(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertycheckbox
      org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag _jspx_th_wmstag_editpropertycheckbox_0 = new org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertycheckbox_0);
      _jspx_th_wmstag_editpropertycheckbox_0.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertycheckbox_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertycheckbox_0.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertycheckbox_0.setObj("recordData");
      _jspx_th_wmstag_editpropertycheckbox_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertycheckbox_0);
      return false;
    }

    /**
     * Writes the startOnKeyFrame checkbox, which loadRecordingFields fills from the loaded value
     * in the same way.
     */
    private boolean _jspx_meth_wmstag_editpropertycheckbox_1(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertycheckbox
      org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag _jspx_th_wmstag_editpropertycheckbox_1 = new org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertycheckbox_1);
      _jspx_th_wmstag_editpropertycheckbox_1.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertycheckbox_1.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertycheckbox_1.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertycheckbox_1.setObj("startOnKeyFrame");
      _jspx_th_wmstag_editpropertycheckbox_1.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertycheckbox_1);
      return false;
    }

    /**
     * Writes the segmentation mode dropdown. Its selected text, not a code, is what
     * segmentationOptionChanged compares with the three localized labels.
     */
    private boolean _jspx_meth_wmstag_editpropertydropdown_0(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertydropdown
      org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmstag_editpropertydropdown_0 = new org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertydropdown_0);
      _jspx_th_wmstag_editpropertydropdown_0.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertydropdown_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertydropdown_0.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertydropdown_0.setObj("segmentationOption");
      _jspx_th_wmstag_editpropertydropdown_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertydropdown_0);
      return false;
    }

    /**
     * Writes the durationLabel text above the hours, minutes and seconds table.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_26(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_26 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_26);
      _jspx_th_wmstag_getlocalestring_26.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_26.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_getlocalestring_26.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_26.setObj("durationLabel");
      _jspx_th_wmstag_getlocalestring_26.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_26);
      return false;
    }

    /**
     * Writes the hours field without a title and with the integer input filter. validData still
     * parses it and checks the range 0 to 8760.
     */
    private boolean _jspx_meth_wmstag_editproperty_14(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_14 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_14);
      _jspx_th_wmstag_editproperty_14.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_14.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_14.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_14.setObj("durationHours");
      _jspx_th_wmstag_editproperty_14.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_14.setShowTitle("no");
      _jspx_th_wmstag_editproperty_14.setInputFilter("integer");
      _jspx_th_wmstag_editproperty_14.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_14);
      return false;
    }

    /**
     * Writes the minutes field, filtered as integer, and checked against 0 to 59 in validData.
     */
    private boolean _jspx_meth_wmstag_editproperty_15(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_15 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_15);
      _jspx_th_wmstag_editproperty_15.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_15.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_15.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_15.setObj("durationMinutes");
      _jspx_th_wmstag_editproperty_15.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_15.setShowTitle("no");
      _jspx_th_wmstag_editproperty_15.setInputFilter("integer");
      _jspx_th_wmstag_editproperty_15.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_15);
      return false;
    }

    /**
     * Writes the seconds field, filtered as integer. It is subject to both the above-59 rule and
     * the 10-second minimum.
     */
    private boolean _jspx_meth_wmstag_editproperty_16(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_16 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_16);
      _jspx_th_wmstag_editproperty_16.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_16.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_16.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_16.setObj("durationSeconds");
      _jspx_th_wmstag_editproperty_16.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_16.setShowTitle("no");
      _jspx_th_wmstag_editproperty_16.setInputFilter("integer");
      _jspx_th_wmstag_editproperty_16.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_16);
      return false;
    }

    /**
     * Writes the segment size field. The script shows it scaled down by 1048576, and validData
     * requires its integer part to be at least 1.
     */
    private boolean _jspx_meth_wmstag_editproperty_17(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_17 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_17);
      _jspx_th_wmstag_editproperty_17.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_17.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_17.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_17.setObj("segmentSize");
      _jspx_th_wmstag_editproperty_17.setCssClass("input-mini");
      // The Java literal holds two backslashes before the dot, so the tag receives the text
      // ^[0-9]{1,6}(\\.[0-9]{0,3})?$ as its filter.
      _jspx_th_wmstag_editproperty_17.setInputFilter("^[0-9]{1,6}(\\\\.[0-9]{0,3})?$");
      _jspx_th_wmstag_editproperty_17.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_17);
      return false;
    }

    /**
     * Writes the scheduleOption radio list. Its values are compared with the every-hour label in
     * three script functions.
     */
    private boolean _jspx_meth_wmstag_editpropertyradiolist_3(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertyradiolist
      org.apache.jsp.tag.web.wmsform.editpropertyradiolist_tag _jspx_th_wmstag_editpropertyradiolist_3 = new org.apache.jsp.tag.web.wmsform.editpropertyradiolist_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertyradiolist_3);
      _jspx_th_wmstag_editpropertyradiolist_3.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertyradiolist_3.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertyradiolist_3.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertyradiolist_3.setObj("scheduleOption");
      _jspx_th_wmstag_editpropertyradiolist_3.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertyradiolist_3);
      return false;
    }

    /**
     * Writes the schedule string field without a title. The script disables it for every hour and
     * re-enables it before posting.
     */
    private boolean _jspx_meth_wmstag_editproperty_18(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_18 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_18);
      _jspx_th_wmstag_editproperty_18.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_18.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_18.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_18.setObj("scheduleString");
      _jspx_th_wmstag_editproperty_18.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_18.setShowTitle("no");
      _jspx_th_wmstag_editproperty_18.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_18);
      return false;
    }

    /**
     * Writes the versioning option dropdown. The text "Version existing file" decides whether
     * template and delegate are shown and checked.
     */
    private boolean _jspx_meth_wmstag_editpropertydropdown_1(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editpropertydropdown
      org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmstag_editpropertydropdown_1 = new org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertydropdown_1);
      _jspx_th_wmstag_editpropertydropdown_1.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editpropertydropdown_1.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editpropertydropdown_1.setPage("startRecordingDialog");
      _jspx_th_wmstag_editpropertydropdown_1.setObj("option");
      _jspx_th_wmstag_editpropertydropdown_1.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editpropertydropdown_1);
      return false;
    }

    /**
     * Writes the file template field. validData fixes its slashes and requires a non-empty value
     * that passes isValidPath when versioning.
     */
    private boolean _jspx_meth_wmstag_editproperty_19(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_19 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_19);
      _jspx_th_wmstag_editproperty_19.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_19.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_19.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_19.setObj("fileTemplate");
      _jspx_th_wmstag_editproperty_19.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_19.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_19);
      return false;
    }

    /**
     * Writes the delegate name field. validData requires it to be non-empty only when "Version
     * existing file" is selected.
     */
    private boolean _jspx_meth_wmstag_editproperty_20(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:editproperty
      org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmstag_editproperty_22 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_22);
      _jspx_th_wmstag_editproperty_22.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_editproperty_22.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_editproperty_22.setPage("startRecordingDialog");
      _jspx_th_wmstag_editproperty_22.setObj("fileVersionDelegateName");
      _jspx_th_wmstag_editproperty_22.setCssClass("form-control");
      _jspx_th_wmstag_editproperty_22.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_editproperty_22);
      return false;
    }

    /**
     * Writes the cancel button, which only hides the dialog.
     */
    private boolean _jspx_meth_wmstag_buttoncancel_0(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:buttoncancel
      org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmstag_buttoncancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_buttoncancel_0);
      _jspx_th_wmstag_buttoncancel_0.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_buttoncancel_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_buttoncancel_0.setOnClick("javascript:startRecordingClose()");
      _jspx_th_wmstag_buttoncancel_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_buttoncancel_0);
      return false;
    }

    /**
     * Writes the record button, which runs doRecord. That validates the form and posts it after
     * the modal has hidden.
     */
    private boolean _jspx_meth_wmstag_buttonrecord_0(javax.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:buttonrecord
      org.apache.jsp.tag.web.wmsform.buttonrecord_tag _jspx_th_wmstag_buttonrecord_0 = new org.apache.jsp.tag.web.wmsform.buttonrecord_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_buttonrecord_0);
      _jspx_th_wmstag_buttonrecord_0.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_buttonrecord_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
      _jspx_th_wmstag_buttonrecord_0.setOnClick("javascript:doRecord()");
      _jspx_th_wmstag_buttonrecord_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_buttonrecord_0);
      return false;
    }

    /**
     * Writes the localized duration label into the script, wrapped in quotes, as the first
     * comparison in segmentationOptionChanged. It is called outside any tag, so no parent is set
     * and the text goes straight to the page writer.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_0(javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_0);
      _jspx_th_wmstag_getlocalestring_0.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_0.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_0.setObj("segmentationTypeDuration");
      // With quotes turned on, the label appears in the script as a literal, so fmode is compared
      // with a string and not a bare word.
      _jspx_th_wmstag_getlocalestring_0.setQuotes("true");
      _jspx_th_wmstag_getlocalestring_0.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_0);
      return false;
    }

    /**
     * Writes the quoted localized size label for the second comparison, which selects
     * SegmentBySize.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_1(javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_1);
      _jspx_th_wmstag_getlocalestring_1.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_1.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_1.setObj("segmentationTypeSize");
      _jspx_th_wmstag_getlocalestring_1.setQuotes("true");
      _jspx_th_wmstag_getlocalestring_1.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_1);
      return false;
    }

    /**
     * Writes the quoted localized schedule label for the third comparison. A dropdown text
     * matching none of the three keeps the mode 'None'.
     */
    private boolean _jspx_meth_wmstag_getlocalestring_2(javax.servlet.jsp.PageContext _jspx_page_context)
            throws java.lang.Throwable {
      javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
      javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
      //  wmsform:getlocalestring
      org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstag_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
      org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_2);
      _jspx_th_wmstag_getlocalestring_2.setJspContext(_jspx_page_context);
      _jspx_th_wmstag_getlocalestring_2.setPage("startRecordingDialog");
      _jspx_th_wmstag_getlocalestring_2.setObj("segmentationTypeSchedule");
      _jspx_th_wmstag_getlocalestring_2.setQuotes("true");
      _jspx_th_wmstag_getlocalestring_2.doTag();
      org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstag_getlocalestring_2);
      return false;
    }
}
