/*
 * Renders a users table from the list stored in the request attribute formData under the key held
 * in obj, and when that list is non-empty writes an HTML table with one row per user, followed by
 * a script that fills a JavaScript array with the user names. doTag drives everything in a fixed
 * order: it wraps the caller's context, sets up the tag handler pools, publishes page and readonly
 * into the tag's own scope, then calls the private render methods one after another. Each render
 * method takes a pooled or newly created handler, runs its start, body and end steps, and hands it
 * back. These methods share page-scope variables such as obj, currentUser, item, accessLevel,
 * advUser and count, so each must run after the methods that set what it reads. A true result from
 * a render method stops output at once, a SkipPageException ends the whole page, and the pools
 * last only for one doTag call.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.Tag;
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
import org.apache.jsp.tag.web.wmsdialog.deleteuser_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.springframework.security.taglibs.authz.AuthenticationTag;
import org.springframework.security.taglibs.authz.JspAuthorizeTag;

/**
 * Simple tag handler with two string attributes, page and readonly, that writes all of its output
 * in doTag; the pools and the EL factory held in its fields are set up again at the start of every
 * doTag call.
 */
public final class viewusers_tag
    extends SimpleTagSupport
    implements JspSourceDependent
{

  /**
   * Binds the fn:length prefix to the JSTL length function for the non-empty check on the users
   * list; fn:length of a null or missing entry yields 0, so an absent key hides the whole table.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("fn:length", org.apache.taglibs.standard.functions.Functions.class, "length",
    new Class[] {Object.class});
  /**
   * Binds fn:contains to the JSTL substring test used on each user's groups value in the two group
   * checks.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_1 = ProtectedFunctionMapper.getMapForFunction("fn:contains", org.apache.taglibs.standard.functions.Functions.class, "contains",
    new Class[] {String.class, String.class});

  /**
   * Used in _jspInit to reach the application's EL ExpressionFactory from the servlet context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the tag files this handler depends on, returned by getDependants so the container can
   * check them for changes; the list is filled once, when the class is loaded.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList<>(5);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/deleteuser.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
  }

  /**
   * Wrapper around the caller's context. Page-scope attributes set by this tag, including its own
   * attributes and every c:set variable, go into the wrapper rather than into the caller's page
   * scope, and every EL evaluation in this class reads through it.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  /**
   * One pool per distinct tag-and-attribute shape: handlers are borrowed with get and returned
   * with reuse, so a handler is only shared among tags of the same shape, for example c:set with
   * var only versus c:set with var and value.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar;
  private TagHandlerPool _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fif_0026_005ftest;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fchoose;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest;
  private TagHandlerPool _005fjspx_005ftagPool_005fc_005fotherwise;
  private TagHandlerPool _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess;
  private ExpressionFactory _el_expressionfactory;
  /**
   * Read from the servlet context attribute keyed by the AnnotationProcessor class name and passed
   * to AnnotationHelper around the use of each newly created tag-file handler.
   */
  private AnnotationProcessor _jsp_annotationprocessor;
  /**
   * Forwarded to the nested getlocalestring and deleteuser tags through ${page}.
   */
  private String page;
  /**
   * Kept as text; the c:when test coerces it to Boolean, so the text true in any letter case
   * selects the read-only row layout, while null or any other text selects the full layout.
   */
  private String readonly;

  /**
   * Keeps the caller's context in the superclass, where doTag's finally block restores it for EL,
   * and wraps that context with no nested, at-begin or at-end variable lists. Per the simple-tag
   * lifecycle this runs before the attribute setters, which must happen because they write into
   * the wrapper.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    ArrayList _jspx_nested = null;
    ArrayList _jspx_at_begin = null;
    ArrayList _jspx_at_end = null;
    jspContext = new JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper, not the caller's context; every proprietaryEvaluate call here passes this
   * result, so expressions resolve against the tag's own scope first.
   */
  public JspContext getJspContext() {
    return this.jspContext;
  }

  public String getPage() { return page; }

  /**
   * Stores the value and also publishes it as the page-scope attribute page in the wrapper so that
   * ${page} resolves; calling it before setJspContext would hit a null jspContext.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public String getReadonly() { return readonly; }

  /**
   * Same pattern as setPage: the value becomes the attribute that ${readonly} reads in the c:when
   * test.
   */
  public void setReadonly(String readonly) {
    this.readonly = readonly;
    jspContext.setAttribute("readonly", readonly);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Creates the nine handler pools from the servlet config, then fetches the EL expression factory
   * and the annotation processor. It runs at the start of every doTag, so each invocation begins
   * with fresh, empty pools.
   */
  private void _jspInit(ServletConfig config) {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fif_0026_005ftest = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fchoose = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fc_005fotherwise = TagHandlerPool.getTagHandlerPool(config);
    _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess = TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    ServletContext servletContext = config.getServletContext();
    _jsp_annotationprocessor = (AnnotationProcessor) servletContext.getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Releases every pool made by _jspInit; doTag calls it from its finally block, so pooled
   * handlers do not outlive the invocation even when rendering throws.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.release();
    _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody.release();
    _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.release();
    _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems.release();
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.release();
    _005fjspx_005ftagPool_005fc_005fchoose.release();
    _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.release();
    _005fjspx_005ftagPool_005fc_005fotherwise.release();
    _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess.release();
  }

  /**
   * Writes the output in a fixed order: re:mark, the two c:set steps that define obj and
   * currentUser, the table, the delete dialog, then the script that fills tblDataUsers. The order
   * matters because both the table and the script read obj, and the table's delete check reads
   * currentUser.
   */
  public void doTag() throws IOException, JspException {
    // The cast works because the wrapper built in setJspContext is a PageContext subclass.
    PageContext _jspx_page_context = (PageContext) jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Pools are built per call here and released in the finally block, so _jspInit and _jspDestroy
    // always run in pairs.
    _jspInit(config);

    ELContext _el_ELContext = jspContext.getELContext();
    // Makes EL expressions evaluated during this call see the wrapper as their JspContext; the
    // finally block puts the caller's context back.
    _el_ELContext.putContext(JspContext.class, jspContext);

    // Re-publishes the attributes given through the setters. A null attribute is skipped, so an
    // absent page or readonly stays unset in the tag's scope and ${readonly} then evaluates as
    // false.
    if( getPage() != null )
      _jspx_page_context.setAttribute("page", getPage());

    if( getReadonly() != null )
      _jspx_page_context.setAttribute("readonly", getReadonly());
    try {
      out.write("\n\n\n\n\n\n\n\n\n\n\n");
      // Each render call returns true only to stop output at once; doTag then returns early, still
      // passing through the finally block.
      if (_jspx_meth_re_005fmark_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f1(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fif_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      if (_jspx_meth_wmsdialog_005fdeleteuser_005f0(_jspx_page_context))
        return;
      // Client-side helpers: removeUser stores the name in the page-level deleteUserName variable
      // and then calls deleteUserShow, while showUser and showEditUser load the view page or the
      // quick-edit page for a name through loadAjaxMainContent. initTableDataUsers is called
      // before its text appears, which works because JavaScript hoists function declarations, and
      // tblDataUsers already holds an empty array at that point.
      out.write("\n<script>\n\nvar deleteUserName=\"\";\n\nfunction removeUser(name)\n{\n\tdeleteUserName=name;\n\tdeleteUserShow();\n}\n\nfunction showUser(name)\n{\n\tloadAjaxMainContent(\"server/user/view.htm\", \"userName=\"+name); \t\n}\n\nfunction showEditUser(name)\n{\n\tloadAjaxMainContent(\"server/user/edit.htm\", \"userName=\"+name+\"&action=quickEdit\"); \n}\n\nvar tblDataUsers = new Array();\n\ninitTableDataUsers();\n\nfunction initTableDataUsers()\n{\n\t");
      // count starts as the string 0 so that the loop below can add one per user.
      if (_jspx_meth_c_005fset_005f7(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\t');
      // Emits one push statement per user into the body of initTableDataUsers, which is still open
      // at this point and is closed by the next write.
      if (_jspx_meth_c_005fforEach_005f1(_jspx_page_context))
        return;
      // Once the DOM is ready, enables tooltips on every element marked data-toggle='tooltip',
      // which includes the edit and delete icons written in the table rows.
      out.write("\n}\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n</script>\n");
    } catch( Throwable t ) {
      // Exceptions the tag protocol already understands are rethrown unchanged; anything else is
      // wrapped in JspException so the method's declared throws clause holds.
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
      // Restores the caller's context in the EL context, lets the wrapper sync variables back to
      // the caller, and releases the pools; this runs on normal return, on early return and on an
      // exception.
      ELContext _el_ELContext2 = jspContext.getELContext();
      _el_ELContext2.putContext(JspContext.class, super.getJspContext());
      ((JspContextWrapper) this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Runs the re:mark tag with a fragment body that writes a fixed label when invoked. Being a
   * tag-file handler, it is created new rather than pooled, with postConstruct and preDestroy
   * around its use; its parent is a TagAdapter over this simple tag, so classic-tag code can reach
   * it through getParent.
   */
  private boolean _jspx_meth_re_005fmark_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  re:mark
    mark_tag _jspx_th_re_005fmark_005f0 = new mark_tag();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    _jspx_th_re_005fmark_005f0.setJspContext(_jspx_page_context);
    _jspx_th_re_005fmark_005f0.setParent(new TagAdapter(this));
    _jspx_th_re_005fmark_005f0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_005fmark_005f0, null ));
    _jspx_th_re_005fmark_005f0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    return false;
  }

  /**
   * Sets the page variable obj from the body text, which JSTL's c:set trims, so obj holds users;
   * the table and the script later use it as the key into requestScope.formData.
   */
  private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f0 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(SetTag.class);
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(new TagAdapter(this));
    _jspx_th_c_005fset_005f0.setVar("obj");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    // When the tag asks for a buffered body, the body is written into a pushed BodyContent that
    // the tag reads in doEndTag. The pop must happen before doEndTag, or later output would keep
    // landing in that buffer instead of the enclosing writer.
    if (_jspx_eval_c_005fset_005f0 != Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        out.write("\n\tusers\n");
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f0 != Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    // SKIP_PAGE from doEndTag ends the whole page: the handler goes back to its pool first, then
    // SkipPageException passes through doTag unchanged.
    if (_jspx_th_c_005fset_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  /**
   * Sets currentUser to the trimmed text that sec:authentication writes into the buffered body,
   * which is the string form of the authenticated principal; the delete-link check later compares
   * it with each user's name.
   */
  private boolean _jspx_meth_c_005fset_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f1 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(SetTag.class);
    _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f1.setParent(new TagAdapter(this));
    _jspx_th_c_005fset_005f1.setVar("currentUser");
    int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
    if (_jspx_eval_c_005fset_005f1 != Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f1 != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f1.setBodyContent((BodyContent) out);
        _jspx_th_c_005fset_005f1.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        // A true result from the nested tag aborts this method and, through its callers, the rest
        // of the tag output.
        if (_jspx_meth_sec_005fauthentication_005f0(_jspx_th_c_005fset_005f1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f1 != Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f1.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
    return false;
  }

  /**
   * Writes the principal property of the current authentication to the current writer, which here
   * is the body buffer of the enclosing c:set; the tag has no body, so only its start and end
   * steps run.
   */
  private boolean _jspx_meth_sec_005fauthentication_005f0(JspTag _jspx_parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  sec:authentication
    AuthenticationTag _jspx_th_sec_005fauthentication_005f0 = (AuthenticationTag) _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody.get(AuthenticationTag.class);
    _jspx_th_sec_005fauthentication_005f0.setPageContext(_jspx_page_context);
    _jspx_th_sec_005fauthentication_005f0.setParent((Tag) _jspx_parent);
    _jspx_th_sec_005fauthentication_005f0.setProperty("principal");
    _jspx_th_sec_005fauthentication_005f0.doStartTag();
    if (_jspx_th_sec_005fauthentication_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody.reuse(_jspx_th_sec_005fauthentication_005f0);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fsec_005fauthentication_0026_005fproperty_005fnobody.reuse(_jspx_th_sec_005fauthentication_005f0);
    return false;
  }

  /**
   * Renders the table only when the list under requestScope.formData[obj] has at least one entry.
   * The three header cells get their text from getlocalestring tags, and forEach0 then writes one
   * row per user.
   */
  private boolean _jspx_meth_c_005fif_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_005fif_005f0 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
    _jspx_th_c_005fif_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fif_005f0.setParent(new TagAdapter(this));
    // Example: with obj set to users and formData mapping users to a three-element list, fn:length
    // gives 3, the test 3>0 is true, and the body runs once.
    _jspx_th_c_005fif_005f0.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${fn:length(requestScope.formData[obj])>0}", Boolean.class, (PageContext) getJspContext(), _jspx_fnmap_0, false)).booleanValue());
    int _jspx_eval_c_005fif_005f0 = _jspx_th_c_005fif_005f0.doStartTag();
    if (_jspx_eval_c_005fif_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t<table class=\"table table-striped\">\n\t\t<tr>\n\t\t\t<th>");
        if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_th_c_005fif_005f0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t<th>");
        if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fif_005f0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t<th style=\"width:15px\">");
        if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_th_c_005fif_005f0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t</tr>\n\t\t");
        if (_jspx_meth_c_005fforEach_005f0(_jspx_th_c_005fif_005f0, _jspx_page_context))
          return true;
        out.write("\n\t</table>\n");
        // Only a repeating tag asks for EVAL_BODY_AGAIN; for c:if the body runs at most once.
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
   * Header text for the name column: passes ${page} and the composite expression ${obj}.name,
   * which joins obj's value with the literal suffix, so obj set to users gives users.name.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(JspTag _jspx_parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(_jspx_parent);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}.name", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * Header text for the access column, built the same way: obj set to users gives
   * users.accessLevel.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_parent);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}.accessLevel", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Header text for the narrow action column: obj set to users gives users.action.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(JspTag _jspx_parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(_jspx_parent);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj((String) PageContextImpl.proprietaryEvaluate("${obj}.action", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Iterates the list under requestScope.formData[obj] and exposes each element as the page
   * variable item. For each element it resets advUser and accessLevel, then writes one table row
   * whose layout c:choose picks.
   */
  private boolean _jspx_meth_c_005fforEach_005f0(JspTag _jspx_parent, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    ForEachTag _jspx_th_c_005fforEach_005f0 = (ForEachTag) _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems.get(ForEachTag.class);
    _jspx_th_c_005fforEach_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fforEach_005f0.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fforEach_005f0.setItems(PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", Object.class, (PageContext) getJspContext(), null, false));
    _jspx_th_c_005fforEach_005f0.setVar("item");
    // Count of bodies pushed inside the loop, passed by array to each nested render method; the
    // catch block pops that many bodies so the writer is restored before the exception is handled.
    int[] _jspx_push_body_count_c_005fforEach_005f0 = new int[] { 0 };
    try {
      int _jspx_eval_c_005fforEach_005f0 = _jspx_th_c_005fforEach_005f0.doStartTag();
      if (_jspx_eval_c_005fforEach_005f0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t");
          if (_jspx_meth_c_005fset_005f2(_jspx_th_c_005fforEach_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
            return true;
          out.write("\n\t\t\t");
          if (_jspx_meth_c_005fset_005f3(_jspx_th_c_005fforEach_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
            return true;
          out.write("\n\t\t\t<tr>\n\t\t\t\t");
          if (_jspx_meth_c_005fchoose_005f0(_jspx_th_c_005fforEach_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
            return true;
          out.write("\n\t\t\t</tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_c_005fforEach_005f0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // The handler is not returned to the pool before this throw because the finally block reuses
      // it on every path.
      if (_jspx_th_c_005fforEach_005f0.doEndTag() == Tag.SKIP_PAGE) {
        throw new SkipPageException();
      }
      return false;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_005fforEach_005f0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // JSTL's loop tag rethrows from doCatch, so the exception still leaves this method after the
      // writer has been restored.
      _jspx_th_c_005fforEach_005f0.doCatch(_jspx_exception);
      return false;
    } finally {
      // doFinally removes the item variable the loop exposed, before the handler goes back to the
      // pool, whichever way the method ends.
      _jspx_th_c_005fforEach_005f0.doFinally();
      _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems.reuse(_jspx_th_c_005fforEach_005f0);
    }
  }

  /**
   * Resets advUser to an empty string at the start of every row. Page-scope variables survive
   * between iterations, so without this reset a user outside the advUser group would show the
   * previous row's (advanced) suffix.
   */
  private boolean _jspx_meth_c_005fset_005f2(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f2 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f2.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f2.setVar("advUser");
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
   * Resets accessLevel to empty for each row, before c:choose picks the row layout.
   */
  private boolean _jspx_meth_c_005fset_005f3(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f3 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f3.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f3.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f3.setVar("accessLevel");
    _jspx_th_c_005fset_005f3.setValue(new String(""));
    _jspx_th_c_005fset_005f3.doStartTag();
    if (_jspx_th_c_005fset_005f3.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f3);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f3);
    return false;
  }

  /**
   * Picks one of two row layouts: c:when emits a read-only row when readonly is true, and
   * c:otherwise emits the full row; ChooseTag lets only the first matching child write its body.
   */
  private boolean _jspx_meth_c_005fchoose_005f0(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    ChooseTag _jspx_th_c_005fchoose_005f0 = (ChooseTag) _005fjspx_005ftagPool_005fc_005fchoose.get(ChooseTag.class);
    _jspx_th_c_005fchoose_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fchoose_005f0.setParent((Tag) _jspx_parent);
    int _jspx_eval_c_005fchoose_005f0 = _jspx_th_c_005fchoose_005f0.doStartTag();
    if (_jspx_eval_c_005fchoose_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t");
        if (_jspx_meth_c_005fwhen_005f0(_jspx_th_c_005fchoose_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t");
        if (_jspx_meth_c_005fotherwise_005f0(_jspx_th_c_005fchoose_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t");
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
   * Read-only layout: one cell with the item and an empty second cell, with no view, edit or
   * delete links.
   */
  private boolean _jspx_meth_c_005fwhen_005f0(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:when
    WhenTag _jspx_th_c_005fwhen_005f0 = (WhenTag) _005fjspx_005ftagPool_005fc_005fwhen_0026_005ftest.get(WhenTag.class);
    _jspx_th_c_005fwhen_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fwhen_005f0.setParent((Tag) _jspx_parent);
    // ${readonly} reads the text attribute; a null value coerces to false, so the full layout is
    // the default.
    _jspx_th_c_005fwhen_005f0.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${readonly}", Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_005fwhen_005f0 = _jspx_th_c_005fwhen_005f0.doStartTag();
    if (_jspx_eval_c_005fwhen_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t<td class=\"breakall\">");
        // Writes item as a whole, coerced to a string by EL, rather than its name entry as the
        // full layout does.
        out.write((String) PageContextImpl.proprietaryEvaluate("${item}", String.class, (PageContext) getJspContext(), null, false));
        out.write("</td>\n\t\t\t\t\t\t<td></td>\n\t\t\t\t\t");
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
   * Full layout: derives the access label, then writes the name linked to showUser, the label with
   * an optional (advanced) suffix, an edit link, and a delete link for admins viewing another
   * user's row.
   */
  private boolean _jspx_meth_c_005fotherwise_005f0(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    OtherwiseTag _jspx_th_c_005fotherwise_005f0 = (OtherwiseTag) _005fjspx_005ftagPool_005fc_005fotherwise.get(OtherwiseTag.class);
    _jspx_th_c_005fotherwise_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fotherwise_005f0.setParent((Tag) _jspx_parent);
    int _jspx_eval_c_005fotherwise_005f0 = _jspx_th_c_005fotherwise_005f0.doStartTag();
    if (_jspx_eval_c_005fotherwise_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t");
        // The order matters: Read-Only is set first and the admin test below may replace it, so an
        // admin row ends with Admin.
        if (_jspx_meth_c_005fset_005f4(_jspx_th_c_005fotherwise_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t\t");
        if (_jspx_meth_c_005fif_005f1(_jspx_th_c_005fotherwise_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t\t");
        if (_jspx_meth_c_005fif_005f2(_jspx_th_c_005fotherwise_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        // The name appears twice with different escaping: escapeJs for the JavaScript string
        // inside the href and escapeXml for the visible link text.
        out.write("\n\t\t\t\t\t\t<td class=\"breakall\"><a href='javascript:showUser(\"");
        out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${item[\"name\"]}", String.class, (PageContext) getJspContext(), null, false)));
        out.write("\")' title='View'>");
        out.write(org.apache.taglibs.standard.functions.Functions.escapeXml((String) PageContextImpl.proprietaryEvaluate("${item[\"name\"]}", String.class, (PageContext) getJspContext(), null, false)));
        out.write("</a></td>\n\t\t\t\t\t\t<td class=\"breakall\">");
        // Example: groups containing both admin and advUser give Admin (advanced); groups
        // containing neither give Read-Only followed by a space and an empty advUser.
        out.write((String) PageContextImpl.proprietaryEvaluate("${accessLevel}", String.class, (PageContext) getJspContext(), null, false));
        out.write(' ');
        out.write((String) PageContextImpl.proprietaryEvaluate("${advUser}", String.class, (PageContext) getJspContext(), null, false));
        // The edit icon calls showEditUser with the same JavaScript-escaped name as the view link.
        out.write("</td>\n\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t<a href='javascript:showEditUser(\"");
        out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${item[\"name\"]}", String.class, (PageContext) getJspContext(), null, false)));
        out.write("\")' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this user'></i></a>\n\t\t\t\t\t\t\t");
        // The delete control is shown only when both the role check in sec:authorize and the self
        // check in c:if3 pass.
        if (_jspx_meth_sec_005fauthorize_005f0(_jspx_th_c_005fotherwise_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t\t</td>\n\t\t\t\t\t");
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
   * Default label for every user in the full layout, set before the group tests run.
   */
  private boolean _jspx_meth_c_005fset_005f4(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f4 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f4.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f4.setVar("accessLevel");
    _jspx_th_c_005fset_005f4.setValue(new String("Read-Only"));
    _jspx_th_c_005fset_005f4.doStartTag();
    if (_jspx_th_c_005fset_005f4.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f4);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f4);
    return false;
  }

  /**
   * fn:contains coerces item['groups'] to a string and tests for the substring admin; a null
   * groups value becomes an empty string and fails, while any groups text that contains admin
   * inside a longer word also passes.
   */
  private boolean _jspx_meth_c_005fif_005f1(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_005fif_005f1 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
    _jspx_th_c_005fif_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fif_005f1.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fif_005f1.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${fn:contains(item['groups'],'admin')}", Boolean.class, (PageContext) getJspContext(), _jspx_fnmap_1, false)).booleanValue());
    int _jspx_eval_c_005fif_005f1 = _jspx_th_c_005fif_005f1.doStartTag();
    if (_jspx_eval_c_005fif_005f1 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t\t");
        if (_jspx_meth_c_005fset_005f5(_jspx_th_c_005fif_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t\t");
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
   * Replaces the Read-Only label with Admin for a matching row.
   */
  private boolean _jspx_meth_c_005fset_005f5(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f5 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f5.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f5.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f5.setVar("accessLevel");
    _jspx_th_c_005fset_005f5.setValue(new String("Admin"));
    _jspx_th_c_005fset_005f5.doStartTag();
    if (_jspx_th_c_005fset_005f5.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f5);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f5);
    return false;
  }

  /**
   * Same substring test as c:if1, this time for advUser, which decides whether the access cell
   * gets the (advanced) suffix.
   */
  private boolean _jspx_meth_c_005fif_005f2(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_005fif_005f2 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
    _jspx_th_c_005fif_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fif_005f2.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fif_005f2.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${fn:contains(item['groups'],'advUser')}", Boolean.class, (PageContext) getJspContext(), _jspx_fnmap_1, false)).booleanValue());
    int _jspx_eval_c_005fif_005f2 = _jspx_th_c_005fif_005f2.doStartTag();
    if (_jspx_eval_c_005fif_005f2 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t\t");
        if (_jspx_meth_c_005fset_005f6(_jspx_th_c_005fif_005f2, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
          return true;
        out.write("\n\t\t\t\t\t\t");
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
   * Sets the suffix printed after the access label; the per-row reset in set_2 clears it for the
   * next user.
   */
  private boolean _jspx_meth_c_005fset_005f6(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f6 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f6.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f6.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f6.setVar("advUser");
    _jspx_th_c_005fset_005f6.setValue(new String("(advanced)"));
    _jspx_th_c_005fset_005f6.doStartTag();
    if (_jspx_th_c_005fset_005f6.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f6);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f6);
    return false;
  }

  /**
   * Evaluates hasAnyRole('admin') for the current request's authentication and writes the body
   * only when access is granted. The tag has no doAfterBody step, so its body is written at most
   * once, directly to the current writer.
   */
  private boolean _jspx_meth_sec_005fauthorize_005f0(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  sec:authorize
    JspAuthorizeTag _jspx_th_sec_005fauthorize_005f0 = (JspAuthorizeTag) _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess.get(JspAuthorizeTag.class);
    _jspx_th_sec_005fauthorize_005f0.setPageContext(_jspx_page_context);
    _jspx_th_sec_005fauthorize_005f0.setParent((Tag) _jspx_parent);
    _jspx_th_sec_005fauthorize_005f0.setAccess("hasAnyRole('admin')");
    int _jspx_eval_sec_005fauthorize_005f0 = _jspx_th_sec_005fauthorize_005f0.doStartTag();
    if (_jspx_eval_sec_005fauthorize_005f0 != Tag.SKIP_BODY) {
      out.write("\t\t\n\t\t\t\t\t\t\t\t");
      if (_jspx_meth_c_005fif_005f3(_jspx_th_sec_005fauthorize_005f0, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f0))
        return true;
      out.write("\n\t\t\t\t\t\t\t");
    }
    if (_jspx_th_sec_005fauthorize_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess.reuse(_jspx_th_sec_005fauthorize_005f0);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fsec_005fauthorize_0026_005faccess.reuse(_jspx_th_sec_005fauthorize_005f0);
    return false;
  }

  /**
   * Hides the delete link on the current user's own row: EL compares currentUser, the principal's
   * string form, with item['name'], so when the two are equal the test is false.
   */
  private boolean _jspx_meth_c_005fif_005f3(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f0)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:if
    IfTag _jspx_th_c_005fif_005f3 = (IfTag) _005fjspx_005ftagPool_005fc_005fif_0026_005ftest.get(IfTag.class);
    _jspx_th_c_005fif_005f3.setPageContext(_jspx_page_context);
    _jspx_th_c_005fif_005f3.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fif_005f3.setTest(((Boolean) PageContextImpl.proprietaryEvaluate("${currentUser!= item['name']}", Boolean.class, (PageContext) getJspContext(), null, false)).booleanValue());
    int _jspx_eval_c_005fif_005f3 = _jspx_th_c_005fif_005f3.doStartTag();
    if (_jspx_eval_c_005fif_005f3 != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t\t\t\t<a href='javascript:removeUser(\"");
        // removeUser receives the name escaped for a JavaScript string literal, just like the view
        // and edit links.
        out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${item[\"name\"]}", String.class, (PageContext) getJspContext(), null, false)));
        out.write("\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this user'></i></a>\n\t\t\t\t\t\t\t\t");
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
   * Renders the deleteuser dialog tag once, before the script, passing ${page}; as a tag-file
   * handler it is created new, with postConstruct and preDestroy around doTag.
   */
  private boolean _jspx_meth_wmsdialog_005fdeleteuser_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsdialog:deleteuser
    deleteuser_tag _jspx_th_wmsdialog_005fdeleteuser_005f0 = new deleteuser_tag();
    AnnotationHelper.postConstruct(this._jsp_annotationprocessor, _jspx_th_wmsdialog_005fdeleteuser_005f0);
    _jspx_th_wmsdialog_005fdeleteuser_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_005fdeleteuser_005f0.setParent(new TagAdapter(this));
    _jspx_th_wmsdialog_005fdeleteuser_005f0.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", String.class, (PageContext) getJspContext(), null, false));
    _jspx_th_wmsdialog_005fdeleteuser_005f0.doTag();
    AnnotationHelper.preDestroy(this._jsp_annotationprocessor, _jspx_th_wmsdialog_005fdeleteuser_005f0);
    return false;
  }

  /**
   * Sets count to the string 0; EL arithmetic in set_8 coerces it to a number, so the first
   * increment gives 1.
   */
  private boolean _jspx_meth_c_005fset_005f7(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f7 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f7.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f7.setParent(new TagAdapter(this));
    _jspx_th_c_005fset_005f7.setVar("count");
    _jspx_th_c_005fset_005f7.setValue(new String("0"));
    _jspx_th_c_005fset_005f7.doStartTag();
    if (_jspx_th_c_005fset_005f7.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f7);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f7);
    return false;
  }

  /**
   * Walks the same list as the table and writes, for each user, a JavaScript block that creates an
   * object holding the escaped name, pushes it onto tblDataUsers, and then raises count. Unlike
   * the table, this loop runs even when the list is empty or missing; it then emits no statements
   * and tblDataUsers stays an empty array.
   */
  private boolean _jspx_meth_c_005fforEach_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    ForEachTag _jspx_th_c_005fforEach_005f1 = (ForEachTag) _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems.get(ForEachTag.class);
    _jspx_th_c_005fforEach_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fforEach_005f1.setParent(new TagAdapter(this));
    _jspx_th_c_005fforEach_005f1.setItems(PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", Object.class, (PageContext) getJspContext(), null, false));
    _jspx_th_c_005fforEach_005f1.setVar("item");
    int[] _jspx_push_body_count_c_005fforEach_005f1 = new int[] { 0 };
    try {
      int _jspx_eval_c_005fforEach_005f1 = _jspx_th_c_005fforEach_005f1.doStartTag();
      if (_jspx_eval_c_005fforEach_005f1 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\tvar newItem = new Object();\n\t\tnewItem.name = \"");
          // The name goes inside a double-quoted JavaScript string, so it is escaped with escapeJs
          // rather than escapeXml.
          out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${item['name']}", String.class, (PageContext) getJspContext(), null, false)));
          out.write("\";\n\t\ttblDataUsers.push(newItem);\n\t\t");
          if (_jspx_meth_c_005fset_005f8(_jspx_th_c_005fforEach_005f1, _jspx_page_context, _jspx_push_body_count_c_005fforEach_005f1))
            return true;
          out.write('\n');
          out.write('\t');
          int evalDoAfterBody = _jspx_th_c_005fforEach_005f1.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_005fforEach_005f1.doEndTag() == Tag.SKIP_PAGE) {
        throw new SkipPageException();
      }
      return false;
    } catch (Throwable _jspx_exception) {
      while (_jspx_push_body_count_c_005fforEach_005f1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_005fforEach_005f1.doCatch(_jspx_exception);
      // Reached only if doCatch returns without throwing, which JSTL's loop tag does not do.
      return false;
    } finally {
      _jspx_th_c_005fforEach_005f1.doFinally();
      _005fjspx_005ftagPool_005fc_005fforEach_0026_005fvar_005fitems.reuse(_jspx_th_c_005fforEach_005f1);
    }
  }

  /**
   * Adds one to count per user: with three users count goes 0, 1, 2, 3 and ends as a Long equal to
   * the list length.
   */
  private boolean _jspx_meth_c_005fset_005f8(JspTag _jspx_parent, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_005fforEach_005f1)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:set
    SetTag _jspx_th_c_005fset_005f8 = (SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.get(SetTag.class);
    _jspx_th_c_005fset_005f8.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f8.setParent((Tag) _jspx_parent);
    _jspx_th_c_005fset_005f8.setVar("count");
    // Evaluated against the wrapper on each iteration, so it reads the value stored by the
    // previous iteration.
    _jspx_th_c_005fset_005f8.setValue(PageContextImpl.proprietaryEvaluate("${count + 1}", Object.class, (PageContext) getJspContext(), null, false));
    _jspx_th_c_005fset_005f8.doStartTag();
    if (_jspx_th_c_005fset_005f8.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f8);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar_005fvalue_005fnobody.reuse(_jspx_th_c_005fset_005f8);
    return false;
  }

  /**
   * Fragment body for the tags here that take one; the discriminator selects which body to write,
   * and the switch in invoke handles only 0, the body used by re:mark.
   */
  private class Helper
      extends JspFragmentHelper
  {
    private JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Writes the fixed label for the re:mark body; the false result means output goes on.
     */
    public boolean invoke0( JspWriter out )
      throws Throwable
    {
      out.write("Display all users table");
      return false;
    }

    /**
     * Writes the fragment either into the given writer, by pushing it as the current body, or into
     * the context's current writer when writer is null. The pushed body is popped in finally, so
     * the caller's writer is restored even on error.
     */
    public void invoke( Writer writer )
      throws JspException
    {
      JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        ELContext _el_ELContext = jspContext.getELContext();
        // Points EL at this fragment's context while the body runs.
        _el_ELContext.putContext(JspContext.class, jspContext);

        switch( this.discriminator ) {
          case 0:
            invoke0( out );
            break;
        }

      } catch( Throwable e ) {
        // SkipPageException is rethrown unchanged so that page skipping still works from inside a
        // fragment; any other failure is wrapped in JspException.
        if (e instanceof SkipPageException)
            throw (SkipPageException) e;
        throw new JspException( e );
      } finally {
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }
}
