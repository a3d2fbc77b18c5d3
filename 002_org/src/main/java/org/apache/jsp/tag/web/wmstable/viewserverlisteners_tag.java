/*
 * Renders a server-listeners section as HTML: a warning message, a localized title with help text
 * and an edit button, then a one-column table with one row per listener base class. doTag prepares
 * per-call tag pools, exposes the page attribute, writes static markup and calls the private
 * _jspx_meth_ helpers in document order, each of which configures and runs one nested tag against
 * the shared page context. The JSTL set tag stores the key listenersList in obj, which the forEach
 * tag then uses to pick the listener list out of the request attribute formDataListeners. The
 * pools are created at the start of each doTag and released in its finally block, so the helpers
 * are only valid while doTag runs.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspFragmentHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.jsp.tag.web.re.mark_tag;
import org.apache.jsp.tag.web.wmsform.buttonedit_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.jsp.tag.web.wmsform.propertieswarningmsg_tag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

@SuppressWarnings({"cast","unchecked"})
public final class viewserverlisteners_tag extends SimpleTagSupport
    implements JspSourceDependent {

  // Binds the EL prefix wmsutil:urlEncode to the static method TaglibUtils.urlEncode(String);
  // passed only to the onClick evaluation of the edit button.
  private static ProtectedFunctionMapper _jspx_fnmap_0;
  private static final JspFactory _jspxFactory;
  // Four included tag files this handler depends on, returned unchanged by getDependants.
  private static List _jspx_dependants;

  // Wrapper around the caller's context, built in setJspContext; every later read, attribute write
  // and EL evaluation in this class goes through it.
  private JspContext jspContext;
  private Writer _jspx_sout;
  // Pools for the reusable JSTL set and forEach handlers; null until _jspInit runs inside doTag.
  private TagHandlerPool _jspx_tagPool_c_set_var;
  private TagHandlerPool _jspx_tagPool_c_forEach_var_items;
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;
  // Value of the page attribute; it prefixes the resource keys of the three localized strings.
  private java.lang.String page;

  static {
    _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction(
      "wmsutil:urlEncode",
      com.lanteza.util.TaglibUtils.class,
      "urlEncode",
      new Class[] { java.lang.String.class });
    _jspxFactory = JspFactory.getDefaultFactory();
    _jspx_dependants = new ArrayList(4);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/propertieswarningmsg.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonedit.tag");
  }

  @Override
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);

   ArrayList _jspx_nested = null;
   ArrayList _jspx_at_begin = null;
   ArrayList _jspx_at_end = null;
   // The three variable lists passed to the wrapper are all null, so it is given no nested,
   // at-begin or at-end variables to copy.
   this.jspContext = new JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }

  public java.lang.String getPage() {
    return page;
  }

  // Must be called after setJspContext, because it writes into the wrapped context, and jspContext
  // is still null before that call.
  public void setPage(java.lang.String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  @Override
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // Called at the start of every doTag, so each invocation gets fresh handler pools and looks up
  // the expression factory and annotation processor again.
  private void _jspInit(ServletConfig config) {
    _jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(config);
    _jspx_tagPool_c_forEach_var_items = TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    // The processor comes from a servlet-context attribute; a missing attribute leaves it null,
    // and the postConstruct and preDestroy calls receive that null.
    _jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  // Runs in the finally block of doTag, releasing the pooled set and forEach handlers even when
  // rendering fails.
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
    _jspx_tagPool_c_forEach_var_items.release();
  }

  @Override
  public void doTag() throws JspException, IOException {
    final PageContext _jspx_page_context = (PageContext)jspContext;
    final HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    final HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    final javax.servlet.http.HttpSession session = _jspx_page_context.getSession();
    final javax.servlet.ServletContext application = _jspx_page_context.getServletContext();
    final ServletConfig config = _jspx_page_context.getServletConfig();
    final JspWriter out = jspContext.getOut();
    // Pools must exist before _jspx_meth_c_set_0 and _jspx_meth_c_forEach_0 take handlers from
    // them.
    _jspInit(config);
    ELContext _el_ctx = jspContext.getELContext();
    // Registers the wrapper with the EL context so that expressions in the nested tags resolve
    // against this tag's attributes, such as page.
    _el_ctx.putContext(JspContext.class,jspContext);
    // Also copies page into the page context; when it is null, no attribute is set here, and the
    // ${page} expressions below get no value from this line.
    if (getPage() != null)
      _jspx_page_context.setAttribute("page", getPage());
    try {
      out.write("\n\n\n\n\n\n\n\n\n");
      // Each helper returns true only to stop rendering early; the calls run in this fixed order
      // because each one writes its output directly into the stream between the static fragments.
      if (_jspx_meth_re_mark_0(_jspx_page_context))
        return;
      out.write(10);
      out.write(10);
      // Must run before _jspx_meth_c_forEach_0, because the forEach items expression reads obj.
      if (_jspx_meth_c_set_0(_jspx_page_context))
        return;
      out.write(10);
      if (_jspx_meth_wmsform_propertieswarningmsg_0(_jspx_page_context))
        return;
      out.write("\n\n<div class=\"advanced-table-title\">\n\t<h4 id=\"listenerTable\">");
      if (_jspx_meth_wmsform_getlocalestring_0(_jspx_page_context))
        return;
      out.write("\n\t<small>");
      if (_jspx_meth_wmsform_getlocalestring_1(_jspx_page_context))
        return;
      out.write("</small></h4>\n\t");
      if (_jspx_meth_wmsform_buttonedit_0(_jspx_page_context))
        return;
      out.write("\n</div>\n<table class=\"table table-striped\" style=\"width:auto\">\n\t<tr>\n\t\t<th>");
      if (_jspx_meth_wmsform_getlocalestring_2(_jspx_page_context))
        return;
      out.write("</th>\n\t</tr>\n\t");
      if (_jspx_meth_c_forEach_0(_jspx_page_context))
        return;
      out.write("\n</table>\n");
    } catch( java.lang.Throwable t ) {
      if (t instanceof SkipPageException)
          throw (SkipPageException) t;
      if (t instanceof IOException)
          throw (IOException) t;
      if (t instanceof java.lang.IllegalStateException)
          throw (java.lang.IllegalStateException) t;
      if (t instanceof JspException)
          throw (JspException) t;
      // Any other throwable is wrapped, so doTag only throws its declared exception types or
      // runtime exceptions.
      throw new JspException(t);
    } finally {
      // Hands the EL context back to the outer context and lets the wrapper synchronize variables
      // with the caller, whether rendering succeeded or failed.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((JspContextWrapper) this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  // Runs the mark tag with a body fragment of discriminator 0, so its body writes the fixed
  // description text from Helper.invoke0.
  private boolean _jspx_meth_re_mark_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    mark_tag _jspx_th_re_mark_0 = new mark_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_0);
    _jspx_th_re_mark_0.setJspContext(_jspx_page_context);
    _jspx_th_re_mark_0.setParent(new TagAdapter(this));
    _jspx_th_re_mark_0.setJspBody(new Helper(0, _jspx_page_context, _jspx_th_re_mark_0, null));
    _jspx_th_re_mark_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_0);
    return false;
  }

  // Sets obj from the tag body; the JSTL set tag trims its body content, so the text written below
  // becomes obj = listenersList.
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(new TagAdapter(this));
    _jspx_th_c_set_0.setVar("obj");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // A buffered body is expected here, so output is redirected into a BodyContent that the
        // set tag reads instead of reaching the page.
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      do {
        out.write("\n\tlistenersList\n");
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // Restores the previous writer; skipping this would leave later output going into the set
        // tag's buffer.
        _jspx_page_context.popBody();
      }
    }
    // The handler goes back to the pool on both paths; on SKIP_PAGE the exception then stops the
    // rest of doTag.
    if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
      throw new SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_propertieswarningmsg_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    propertieswarningmsg_tag _jspx_th_propertieswarningmsg_0 = new propertieswarningmsg_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_propertieswarningmsg_0);
    _jspx_th_propertieswarningmsg_0.setJspContext(_jspx_page_context);
    _jspx_th_propertieswarningmsg_0.setParent(new TagAdapter(this));
    // Passes the fixed value adv as the page of the warning tag, independent of this tag's own
    // page attribute.
    _jspx_th_propertieswarningmsg_0.setPage("adv");
    _jspx_th_propertieswarningmsg_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_propertieswarningmsg_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_getlocalestring_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_getlocalestring_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_getlocalestring_0);
    _jspx_th_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_getlocalestring_0.setParent(new TagAdapter(this));
    // Builds the resource key from the page attribute: with page = server the key is
    // server.listeners; a null page coerces to an empty string, giving .listeners.
    _jspx_th_getlocalestring_0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_getlocalestring_0.setObj("listener");
    _jspx_th_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_getlocalestring_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_getlocalestring_1(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_getlocalestring_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_getlocalestring_1);
    _jspx_th_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_getlocalestring_1.setParent(new TagAdapter(this));
    _jspx_th_getlocalestring_1.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (PageContext)getJspContext(), null, false));
    // Same key prefix as the title, with obj listenerHelp selecting the help text shown in the
    // small element.
    _jspx_th_getlocalestring_1.setObj("listenerHelp");
    _jspx_th_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_getlocalestring_1);
    return false;
  }

  private boolean _jspx_meth_wmsform_buttonedit_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    buttonedit_tag _jspx_th_buttonedit_0 = new buttonedit_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_buttonedit_0);
    _jspx_th_buttonedit_0.setJspContext(_jspx_page_context);
    _jspx_th_buttonedit_0.setParent(new TagAdapter(this));
    // The onClick script loads the listener editor for the current vhost; the vhost value is
    // URL-encoded through the mapped wmsutil function before being placed in the query string.
    _jspx_th_buttonedit_0.setOnClick((java.lang.String) PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/edit_listeners.htm?','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_buttonedit_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_buttonedit_0);
    return false;
  }

  private boolean _jspx_meth_wmsform_getlocalestring_2(PageContext _jspx_page_context) throws java.lang.Throwable {
    _jspx_page_context.getOut();
    getlocalestring_tag _jspx_th_getlocalestring_2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_getlocalestring_2);
    _jspx_th_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_getlocalestring_2.setParent(new TagAdapter(this));
    _jspx_th_getlocalestring_2.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (PageContext)getJspContext(), null, false));
    // Header text of the single column, matching the baseClass field shown in each row.
    _jspx_th_getlocalestring_2.setObj("baseClass");
    _jspx_th_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_getlocalestring_2);
    return false;
  }

  private boolean _jspx_meth_c_forEach_0(PageContext _jspx_page_context) throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag) _jspx_tagPool_c_forEach_var_items.get(ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent(new TagAdapter(this));
    // With obj = listenersList this evaluates formDataListeners[listenersList] from request scope;
    // a missing entry gives null items, which JSTL iterates as empty, so the table has only its
    // header row.
    _jspx_th_c_forEach_0.setItems(PageContextImpl.proprietaryEvaluate("${requestScope.formDataListeners[obj]}", java.lang.Object.class, (PageContext)getJspContext(), null, false));
    _jspx_th_c_forEach_0.setVar("item");
    // Single-element counter of pushed bodies, used by the catch block to unwind writers.
    int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      if (_jspx_eval_c_forEach_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t<tr>\n\t\t\t<td class=\"breakall\">");
          // Each item is read as a map or bean and its baseClass value is written as the cell
          // text.
          out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${item['baseClass']}", java.lang.String.class, (PageContext)getJspContext(), null, false));
          out.write("</td>\n\t\t</tr>\n\t");
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        throw new SkipPageException();
      }
    } catch (java.lang.Throwable _jspx_exception) {
      // Pops any pushed bodies so the page writer is restored before the exception is handed to
      // doCatch.
      while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
      return false;
    } finally {
      // Cleanup and pool return happen on every path, including the early return from the catch
      // block.
      _jspx_th_c_forEach_0.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_forEach_0);
    }
    return false;
  }

  // Body fragments of the nested simple tags, selected by discriminator.
  private class Helper extends JspFragmentHelper {
    private JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper(int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count) {
      super(discriminator, jspContext, _jspx_parent);
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Body of the mark tag, discriminator 0: fixed text only.
     */
    public boolean invoke0(JspWriter out) throws java.lang.Throwable {
      out.write("Display all server listeners tables");
      return false;
    }

    /**
     * A non-null writer captures the body into that writer via a pushed body; null writes straight
     * to the current output.
     */
    public void invoke(Writer writer) throws JspException {
      JspWriter out = null;
      if (writer != null) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        this.jspContext.getELContext().putContext(JspContext.class, this.jspContext);
        // Unknown discriminators write nothing.
        switch (this.discriminator) {
          case 0:
            invoke0(out);
            break;
          default:
            break;
        }
      } catch (java.lang.Throwable e) {
        if (e instanceof SkipPageException)
          throw (SkipPageException) e;
        // Other failures are wrapped so invoke only throws JspException or its subclasses.
        throw new JspException(e);
      } finally {
        if (writer != null) {
          // Pops only when a body was pushed, keeping push and pop paired for the caller's writer
          // stack.
          this.jspContext.popBody();
        }
      }
    }
  }
}
