/*
 * Renders the stream list of one SMIL file inside a calling page: a localized heading, an add
 * button, and per-row edit and delete links that appear only when Spring Security grants the admin
 * role. The body shows either a "no streams" message or a table built from the request attribute
 * formData, keyed by the page attribute obj. doTag runs a fixed sequence of private render
 * methods. They share the wrapped JspContext, its page attributes (page, obj, item, count), and
 * tag-handler pools that exist for one doTag call. A trailing script block defines view, edit,
 * remove and add functions and fills a JavaScript array with the same items as the table.
 */
package org.apache.jsp.tag.web.wmstable;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jsp.tag.web.re.mark_tag;
import org.apache.jsp.tag.web.wmsdialog.addsmilstream_tag;
import org.apache.jsp.tag.web.wmsdialog.deletesmilfilestream_tag;
import org.apache.jsp.tag.web.wmsform.button_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

/**
 * A simple tag handler that also reports, through getDependants, the tag files it relies on. Each
 * doTag call builds its own handler pools and releases them before returning.
 */
public final class viewsmilfilestreams_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the fifteen tag-file paths added in the static block below. getDependants hands this
   * same list to the container so it can track which tag files this tag depends on.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The initial capacity of 15 equals the number of paths added next, so the list never has to
    // grow.
    _jspx_dependants = new java.util.ArrayList(15);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/deletesmilfilestream.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/addsmilstream.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
  }

  /**
   * The shared factory. It is used only in _jspInit, to reach the application's EL
   * ExpressionFactory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Read from a servlet-context attribute in _jspInit. It is passed to AnnotationHelper before and
   * after each nested tag-file instance runs.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Backing field for the page attribute. setPage also copies it into the wrapped context, where
   * nested tags read it back as ${page}.
   */
  private String page;
  /**
   * These three maps bind EL function prefixes to static methods. fn:length feeds the empty-list
   * test, escapeHtml is applied to table cell text, and urlEncode is applied to query values
   * inside the script block.
   */
  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_1;
  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_2;
  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;

  /**
   * The wrapper around the caller's context, created in setJspContext. Every attribute write and
   * every EL evaluation in this class goes through it, so obj, item and count live in this tag's
   * own page scope rather than the caller's.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * One pool per distinct tag and attribute combination. _jspInit creates them at the start of
   * each doTag and _jspDestroy releases them in doTag's finally, so a pooled handler never
   * outlives one call.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_var;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_sec_authorize_access;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_choose;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_when_test;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_otherwise;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_forEach_var_status;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_if_test;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_var_value_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_forEach_var_items;
  private javax.el.ExpressionFactory _el_expressionfactory;

  static {
    // The Class arrays select the exact overload of each target method; each is looked up once,
    // when the class loads.
    _jspx_fnmap_1= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("fn:length", org.apache.taglibs.standard.functions.Functions.class, "length", new Class[] {java.lang.Object.class});
    _jspx_fnmap_2= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:escapeHtml", com.lanteza.util.TaglibUtils.class, "escapeHtml", new Class[] {java.lang.String.class});
    _jspx_fnmap_0= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});
  }

  /**
   * The container calls this before any attribute setter. The wrapper is built with no nested,
   * at-begin or at-end variable lists and no aliases, so no scripting variables are copied back to
   * the caller.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  /**
   * Returns the wrapper rather than the context stored by the superclass. Every
   * proprietaryEvaluate call in this class goes through this method, so the expressions see the
   * attributes this tag has set.
   */
  public javax.servlet.jsp.JspContext getJspContext() {
    return jspContext;
  }

  public String getPage() { return page; }
  /**
   * Writes the page attribute straight into jspContext. This depends on setJspContext having
   * already run; otherwise jspContext is still null and this line throws.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Renders in a fixed order: the mark tag, the obj variable, the heading, the add button, the
   * chosen list view, both dialogs, then the script. Pools and the EL context are set up first and
   * torn down in finally on every exit path.
   */
  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The cast works because the wrapper built in setJspContext is itself a PageContext. Every
    // render method therefore writes attributes into the tag's own scope.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // This must run before any render method, because those methods fetch their handlers from the
    // pools it creates.
    _jspInit(config);
    // Registers the wrapper as the EL context's JspContext so that expressions resolve against
    // this tag's scope. finally puts the caller's context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);

    // Only a non-null page is stored here. If the attribute is absent, ${page} is coerced to an
    // empty string when passed to the nested tags.
    if( getPage() != null ) _jspx_page_context.setAttribute("page", getPage());

    try {
      out.write("\n\n\n\n\n\n\n\n\n\n\n");

// Each render method returns true to stop the rest of the output. Returning early still passes
// through finally, so pools are released.
if(renderMark(_jspx_page_context))
	return;

      out.write('\n');
      out.write('\n');

// Must run before renderChoose, renderStreamRows and renderItemScript, because each of them looks
// up requestScope.formData[obj].
if(renderStreamsVar(_jspx_page_context))
	return;

      out.write("\n<h5>");

if(renderTableTitle(_jspx_page_context))
	return;
	
      out.write("</h5> \n");

// The add-button paragraph is written only when the current user has the admin role.
if(renderAddAuthorized(_jspx_page_context))
	return;

      out.write('\t');
      out.write('\t');
      out.write('\n');

	
// Writes either the "no streams" message or the full table, depending on how many items
// formData[obj] holds.
if(renderChoose(_jspx_page_context))
	return;
	
      out.write('\n');
      out.write('\n');

// Both dialogs are written before the script block. removeSMILStream and addStream rely on the
// names deleteSMILFileStreamName, deleteSMILFileStreamIdx, deleteSMILFileStreamShow and
// addSMILStreamShow being present on the page when a link is clicked.
if(renderDeleteDialog(_jspx_page_context))
	return;

      out.write('\n');

if(renderAddDialog(_jspx_page_context))
	return;

      // showSMILStream picks its URL at run time in the browser. When appType renders as an empty
      // string it loads server/vhost/smilfile/stream/view.htm with no appName. For an appType of
      // "live" it loads applications/live/smilfile/stream/view.htm and adds appName. In both cases
      // idx is appended client side and smilType is left empty.
      out.write("\n\n<script>\n\nfunction showSMILStream(idx)\n{\n\tif(\"");
      // appType is written as it stands, both into the comparison literal and into the path.
      // vhost, smilName and appName pass through urlEncode because they sit inside query strings.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("\" == \"\")\n\t{\n\t\tloadAjaxMainContent(\"server/vhost/smilfile/stream/view.htm\", \"vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&smilFile=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(smilName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&idx=\"+idx+\"&smilType=\"); \t\n\t}\n\telse \n\t{\n\t\tloadAjaxMainContent(\"applications/");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("/smilfile/stream/view.htm\", \"vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appName=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&smilFile=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(smilName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      // showEditSMILStream mirrors showSMILStream. It targets edit.htm instead of view.htm and
      // appends action=quickEdit to both branches' query strings.
      out.write("&idx=\"+idx+\"&smilType=\"); \t\t\t\n\t}\n}\n\nfunction showEditSMILStream(idx)\n{\n\tif(\"");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("\" == \"\")\n\t{\n\t\tloadAjaxMainContent(\"server/vhost/smilfile/stream/edit.htm\", \"vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&smilFile=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(smilName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&idx=\"+idx+\"&smilType=&action=quickEdit\"); \t\n\t}\n\telse \n\t{\n\t\tloadAjaxMainContent(\"applications/");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${appType}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("/smilfile/stream/edit.htm\", \"vhost=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&appName=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      out.write("&smilFile=");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(smilName)}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));
      // removeSMILStream reads tblDataSMILStream[idx].src using the idx from the row link. The
      // right src reaches the delete dialog only when item['idx'] equals the item's 0-based
      // position, because the array is filled in iteration order. initTableDataSMILStream can be
      // called before it is declared because JavaScript hoists function declarations. The two vars
      // above it are assigned first because statements run in order.
      out.write("&idx=\"+idx+\"&smilType=&action=quickEdit\"); \t\t\t\n\t}\n}\n\nfunction removeSMILStream(idx)\n{\n\tdeleteSMILFileStreamName=tblDataSMILStream[idx].src;\n\tdeleteSMILFileStreamIdx=idx;\n\tdeleteSMILFileStreamShow();\n}\n\nfunction addStream()\n{\n\taddSMILStreamShow();\n}\n\nvar tblDataSMILStream = new Array();\nvar tblIdxSMILStream=0;\n\ninitTableDataSMILStream();\n\nfunction initTableDataSMILStream()\n{\n\t");

// Resets count to "0" before the loop below increments it once per item.
if(renderCountReset(_jspx_page_context))
	return;

      out.write('\n');
      out.write('\t');

// The statements this writes become the body of initTableDataSMILStream, pushing one object per
// item.
if(renderItemScript(_jspx_page_context))
	return;

      out.write("\n}\n</script>");
    } catch( Throwable t ) {
      if( t instanceof javax.servlet.jsp.SkipPageException )
          throw (javax.servlet.jsp.SkipPageException) t;
      if( t instanceof java.io.IOException )
          throw (java.io.IOException) t;
      if( t instanceof java.lang.IllegalStateException )
          throw (java.lang.IllegalStateException) t;
      if( t instanceof javax.servlet.jsp.JspException )
          throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Restores the caller's context as the EL JspContext, finishes the wrapper's end-of-tag-file
      // synchronisation, then releases every pool. Because this runs in finally, it also runs
      // after an early return or an exception.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Tag-file handlers such as this one are created fresh rather than pooled. postConstruct and
   * preDestroy bracket each use. The fixed text in Helper discriminator 0 is passed as the tag
   * body, and mark_tag decides whether to invoke it.
   */
  private boolean renderMark(PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  mark_tag mark_tag = new mark_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, mark_tag);

  // Passing the wrapper as the nested tag's context stacks the nested tag's own scope on top of
  // this tag's scope.
  mark_tag.setJspContext(_jspx_page_context);
	// TagAdapter wraps this simple tag so that classic-tag children can still walk getParent.
	mark_tag.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
  
  mark_tag.setJspBody(new Helper( 0, _jspx_page_context, mark_tag, null));

  mark_tag.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, mark_tag);

return false;
}

  /**
   * Sets the page attribute obj from a c:set body rather than a value attribute. The body text
   * "\n\tstreams\n" is trimmed by c:set, so obj holds "streams" and formData[obj] looks up
   * formData["streams"].
   */
  private boolean renderStreamsVar(PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_th_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    String boundVar4 = "obj";
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_set_0.setVar(boundVar4);
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // When no value attribute is given, c:set asks for a buffered body. pushBody redirects the
      // loop's output into a BodyContent that c:set reads instead of the page, and popBody below
      // restores the original writer.
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      // The body loop repeats only while doAfterBody returns EVAL_BODY_AGAIN; for c:set it runs
      // once.
      do {
        out.write("\n\tstreams\n");
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        out = _jspx_page_context.popBody();
    }
    // SKIP_PAGE from doEndTag is turned into a SkipPageException after the handler is returned to
    // the pool. doTag rethrows it unchanged.
    if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_set_var.reuse(_jspx_th_c_set_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_set_var.reuse(_jspx_th_c_set_0);
    // c:set-->
  }

  return false;
}

  /**
   * Writes the localized heading under the key tableTitle for the caller's page.
   */
  private boolean renderTableTitle(PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag);

  getlocalestring_tag.setJspContext(_jspx_page_context);
	getlocalestring_tag.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
getlocalestring_tag.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag.setObj("tableTitle");

getlocalestring_tag.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag);

return false;
}

  /**
   * JspAuthorizeTag evaluates hasAnyRole('admin') against the current security context and returns
   * SKIP_BODY when access is denied. In that case the paragraph and the button are skipped
   * entirely. The body is written straight to out without buffering.
   */
  private boolean renderAddAuthorized(PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // sec:authorize
    org.springframework.security.taglibs.authz.JspAuthorizeTag _jspx_th_sec_authorize_0 = (org.springframework.security.taglibs.authz.JspAuthorizeTag) _jspx_th_sec_authorize_access.get(org.springframework.security.taglibs.authz.JspAuthorizeTag.class);
    java.lang.String boundVar3 = "hasAnyRole('admin')";
    _jspx_th_sec_authorize_0.setPageContext(_jspx_page_context);
    _jspx_th_sec_authorize_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_sec_authorize_0.setAccess(boundVar3);
    int _jspx_eval_sec_authorize_0 = _jspx_th_sec_authorize_0.doStartTag();
    if (_jspx_eval_sec_authorize_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      out.write("\t\t\n\t<p>");
      // A true result from the nested render propagates up so doTag stops without running the
      // rest.
      if (renderAddButton( _jspx_th_sec_authorize_0, _jspx_page_context))
        return true;
      out.write("</p>\n");
    }
    if (_jspx_th_sec_authorize_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_sec_authorize_access.reuse(_jspx_th_sec_authorize_0);
    // sec:authorize-->
  }

  return false;
}

/**
 * The button's label comes from the fixed page key "smilFiles.smilFile", not from ${page}, so it
 * does not change with the caller's page. Clicking it calls addStream(), defined in the script
 * block, which opens the add dialog.
 */
private boolean renderAddButton( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  button_tag button_tag = new button_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, button_tag);

  button_tag.setJspContext(_jspx_page_context);
	// The parent is the authorize tag, so the button is nested under it.
	button_tag.setParent(parent);
button_tag.setPage("smilFiles.smilFile");

button_tag.setObj("addStream");

button_tag.setOnClick("javascript:addStream()");

button_tag.setIcon("fa fa-plus");
button_tag.setCssClass( "btn btn-default" );
button_tag.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, button_tag);

return false;
}

	
  /**
   * ChooseTag lets at most one child run. Both child render methods are always called, and each
   * asks this parent whether a sibling has already matched before writing its body.
   */
  private boolean renderChoose(PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:choose
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_0 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_th_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t");
        if (renderWhenEmpty( _jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write("\n\t");
        if (renderOtherwise( _jspx_th_c_choose_0, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_choose.reuse(_jspx_th_c_choose_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_choose.reuse(_jspx_th_c_choose_0);
    // c:choose-->
  }

  return false;
}

/**
 * fn:length returns 0 for null as well as for an empty collection. A missing formData attribute, a
 * missing "streams" entry or an empty list all make this branch run. For example, 0 items gives
 * true and the message is shown; 2 items gives false and renderOtherwise writes the table.
 */
private boolean renderWhenEmpty( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();
    // c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_0 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_th_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_0.setPageContext(_jspx_page_context);
    _jspx_th_c_when_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
    _jspx_th_c_when_0.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${fn:length(requestScope.formData[obj]) == 0}", java.lang.Boolean.class, (PageContext)getJspContext(), _jspx_fnmap_1, false)).booleanValue());
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t<div class=\"value text-info\">\n\t\t\t");
        // The message sits inside a div with the classes "value text-info".
        if (renderNoStreamsMessage( _jspx_th_c_when_0, _jspx_page_context))
          return true;
        out.write("\n\t\t</div>\n\t");
        int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_when_test.reuse(_jspx_th_c_when_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_when_test.reuse(_jspx_th_c_when_0);
    // c:when-->

return false;
}

/**
 * The key is built by EL text concatenation: with obj = "streams", "${obj}.noStreamsDefined"
 * evaluates to "streams.noStreamsDefined".
 */
private boolean renderNoStreamsMessage( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag_1 = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag_1);

  getlocalestring_tag_1.setJspContext(_jspx_page_context);
	getlocalestring_tag_1.setParent(parent);
getlocalestring_tag_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_1.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.noStreamsDefined", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_1.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag_1);

return false;
}

/**
 * Writes the table header, one row per item, then a footnote that explains the asterisk written by
 * renderAudioOnlyMarker.
 */
private boolean renderOtherwise( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();
    // c:otherwise
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_0 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_th_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t<table class=\"table table-striped\">\n\t\t\t<tr>\n\t\t\t\t<th>");
        if (renderSourceHeader( _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (renderLanguageHeader( _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (renderTypeHeader( _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t\t<th>");
        if (renderActionHeader( _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("</th>\n\t\t\t</tr>\n\t\t\t");
        if (renderStreamRows( _jspx_th_c_otherwise_0, _jspx_page_context))
          return true;
        out.write("\n\t\t</table>\n\t\t<b>*</b> Audio Only \n\t");
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    // c:otherwise-->

return false;
}

/**
 * The four header render methods differ only in the key suffix. With obj = "streams" they look up
 * streams.source, streams.language, streams.type and streams.action under the caller's page.
 */
private boolean renderSourceHeader( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag_2 = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag_2);

  getlocalestring_tag_2.setJspContext(_jspx_page_context);
	getlocalestring_tag_2.setParent(parent);
getlocalestring_tag_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_2.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.source", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_2.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag_2);

return false;
}

/**
 * Looks up the obj-prefixed ".language" key for the second header cell.
 */
private boolean renderLanguageHeader( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag_3 = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag_3);

  getlocalestring_tag_3.setJspContext(_jspx_page_context);
	getlocalestring_tag_3.setParent(parent);
getlocalestring_tag_3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_3.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.language", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_3.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag_3);

return false;
}

/**
 * Looks up the obj-prefixed ".type" key for the third header cell.
 */
private boolean renderTypeHeader( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag_4 = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag_4);

  getlocalestring_tag_4.setJspContext(_jspx_page_context);
	getlocalestring_tag_4.setParent(parent);
getlocalestring_tag_4.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_4.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.type", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_4.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag_4);

return false;
}

/**
 * Looks up the obj-prefixed ".action" key for the fourth header cell.
 */
private boolean renderActionHeader( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  getlocalestring_tag getlocalestring_tag_5 = new getlocalestring_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, getlocalestring_tag_5);

  getlocalestring_tag_5.setJspContext(_jspx_page_context);
	getlocalestring_tag_5.setParent(parent);
getlocalestring_tag_5.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_5.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.action", java.lang.String.class, (PageContext)getJspContext(), null, false));

getlocalestring_tag_5.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, getlocalestring_tag_5);

return false;
}

/**
 * Iterates the same formData[obj] collection that the choose test measured, exposing each element
 * as page attribute item and the loop status as varStatus. Cell text for src, systemLanguage and
 * type passes through escapeHtml. idx is written directly into the quoted showSMILStream argument.
 */
private boolean renderStreamRows( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_th_c_forEach_var_status.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
    java.lang.Object boundValue = org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", java.lang.Object.class, (PageContext)getJspContext(), null, false);
    _jspx_th_c_forEach_0.setItems(boundValue);
    java.lang.String boundVar8 = "item";
    _jspx_th_c_forEach_0.setVar(boundVar8);
    java.lang.String boundVar7 = "varStatus";
    _jspx_th_c_forEach_0.setVarStatus(boundVar7);
    // A one-element array, so nested render methods can count the bodies they push. The catch
    // below then pops exactly that many before handing the exception on.
    int[] pushBodyCountForEach_10 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      if (_jspx_eval_c_forEach_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t<tr>\n\t\t\t\t\t<td class=\"breakall\">\n\t\t\t\t\t\t<a href=\"javascript:showSMILStream('");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['idx']}", java.lang.String.class, (PageContext)getJspContext(), null, false));
          out.write("')\">");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item['src'])}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_2, false));
          out.write("</a>\n\t\t\t\t\t</td>\n\t\t\t\t\t<td>\n\t\t\t\t\t\t");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item['systemLanguage'])}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_2, false));
          out.write("\n\t\t\t\t\t</td>\n\t\t\t\t\t<td>\n\t\t\t\t\t\t");
          out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(item['type'])}", java.lang.String.class, (PageContext)getJspContext(), _jspx_fnmap_2, false));
          out.write("\n\t\t\t\t\t\t");
          if (renderAudioOnlyMarker( _jspx_th_c_forEach_0, _jspx_page_context, pushBodyCountForEach_10))
            return true;
          out.write("\n\t\t\t\t\t</td>\n\t\t\t\t\t<td>\n\t\t\t\t\t\t");
          if (renderEditDeleteLinks( _jspx_th_c_forEach_0, _jspx_page_context, pushBodyCountForEach_10))
            return true;
          out.write("\n\t\t\t\t\t</td>\n\t\t\t\t</tr>\n\t\t\t");
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // A SkipPageException thrown here is inside the try, so it too passes through the catch and
      // reaches doCatch.
      if (_jspx_th_c_forEach_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        throw new javax.servlet.jsp.SkipPageException();
      }
    } catch (Throwable _jspx_exception) {
      // Unwinds any pushed bodies so out is back on the enclosing writer before doCatch runs.
      while (pushBodyCountForEach_10[0]-- > 0)
        out = _jspx_page_context.popBody();
      // ForEachTag follows the TryCatchFinally contract, so doCatch decides what happens to the
      // exception. doFinally and the return to the pool then run on every path.
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
      return false;
    } finally {
      _jspx_th_c_forEach_0.doFinally();
      this._jspx_th_c_forEach_var_status.reuse(_jspx_th_c_forEach_0);
    }
    // c:forEach-->
  }

  return false;
}

/**
 * c:if on item['audioOnly']. A missing value evaluates to null, which EL coerces to Boolean false,
 * so only items that carry a true value get the asterisk.
 */
private boolean renderAudioOnlyMarker( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context
, int[] pushBodyCountFor)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();
    // c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_th_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
    java.lang.Object boundValue = org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['audioOnly']}", java.lang.Boolean.class, (PageContext)getJspContext(), null, false);
    _jspx_th_c_if_0.setTest(((java.lang.Boolean) boundValue).booleanValue());
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    if (_jspx_eval_c_if_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // The asterisk matches the "* Audio Only" footnote written after the table.
        out.write("\n\t\t\t\t\t\t\t<b>*</b>\n\t\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_if_test.reuse(_jspx_th_c_if_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_if_test.reuse(_jspx_th_c_if_0);
    // c:if-->

return false;
}

/**
 * Repeats the admin check for every row, taking a handler from the pool and returning it each
 * time. Both links pass the same item['idx']: one to showEditSMILStream and one to
 * removeSMILStream.
 */
private boolean renderEditDeleteLinks( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context
, int[] pushBodyCountFor)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // sec:authorize
    org.springframework.security.taglibs.authz.JspAuthorizeTag _jspx_th_sec_authorize_1 = (org.springframework.security.taglibs.authz.JspAuthorizeTag) _jspx_th_sec_authorize_access.get(org.springframework.security.taglibs.authz.JspAuthorizeTag.class);
    java.lang.String boundVar5 = "hasAnyRole('admin')";
    _jspx_th_sec_authorize_1.setPageContext(_jspx_page_context);
    _jspx_th_sec_authorize_1.setParent((javax.servlet.jsp.tagext.Tag) parent);
    _jspx_th_sec_authorize_1.setAccess(boundVar5);
    int _jspx_eval_sec_authorize_1 = _jspx_th_sec_authorize_1.doStartTag();
    if (_jspx_eval_sec_authorize_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      out.write("\t\t\n\t\t\t\t\t\t\t\t<a href=\"javascript:showEditSMILStream('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['idx']}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("')\" ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this stream'></i></a>\n\t\t\t\t\t\t\t\t<a href=\"javascript:removeSMILStream('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['idx']}", java.lang.String.class, (PageContext)getJspContext(), null, false));
      out.write("')\" ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this stream'></i></a></center>\n\t\t\t\t\t\t");
    }
    if (_jspx_th_sec_authorize_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_sec_authorize_access.reuse(_jspx_th_sec_authorize_1);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_sec_authorize_access.reuse(_jspx_th_sec_authorize_1);
    // sec:authorize-->
  }

  return false;
}

/**
 * The delete dialog receives the caller's page. removeSMILStream fills its name and index globals
 * before showing it.
 */
private boolean renderDeleteDialog(PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  deletesmilfilestream_tag deletesmilfilestream_tag = new deletesmilfilestream_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, deletesmilfilestream_tag);

  deletesmilfilestream_tag.setJspContext(_jspx_page_context);
	deletesmilfilestream_tag.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
deletesmilfilestream_tag.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

deletesmilfilestream_tag.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, deletesmilfilestream_tag);

return false;
}

/**
 * The add dialog receives the caller's page. addStream shows it through addSMILStreamShow.
 */
private boolean renderAddDialog(PageContext _jspx_page_context)
          throws Throwable {

    JspWriter out = _jspx_page_context.getOut();

    
  addsmilstream_tag addsmilstream_tag = new addsmilstream_tag();
  AnnotationHelper.postConstruct(_jsp_annotationprocessor, addsmilstream_tag);

  addsmilstream_tag.setJspContext(_jspx_page_context);
	addsmilstream_tag.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
addsmilstream_tag.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));

addsmilstream_tag.doTag();


  AnnotationHelper.preDestroy(_jsp_annotationprocessor, addsmilstream_tag);

return false;
}

/**
 * Sets page attribute count to the String "0". This handler has no body, so the doStartTag result
 * is not examined and only doEndTag is checked.
 */
private boolean renderCountReset(PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_th_c_set_var_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    String boundVar6 = "count";
    java.lang.Object boundVar5 = new java.lang.String("0");
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_set_1.setVar(boundVar6);
    _jspx_th_c_set_1.setValue(boundVar5);
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
    // c:set-->
  }

  return false;
}

/**
 * Walks formData[obj] a second time, in the same order as the table rows, and writes one
 * JavaScript object per item. No varStatus is set, which is why a different pool is used. Every
 * value passes through jsString before being placed inside double quotes.
 */
private boolean renderItemScript(PageContext _jspx_page_context)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_1 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_th_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_1.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    java.lang.Object boundValue = org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formData[obj]}", java.lang.Object.class, (PageContext)getJspContext(), null, false);
    _jspx_th_c_forEach_1.setItems(boundValue);
    java.lang.String boundVar12 = "item";
    _jspx_th_c_forEach_1.setVar(boundVar12);
    int[] pushBodyCountForEach_11 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_1 = _jspx_th_c_forEach_1.doStartTag();
      if (_jspx_eval_c_forEach_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // An absent field evaluates to null and is coerced to an empty String, so it becomes ""
          // in the script.
          out.write("\n\t\tvar newItem = new Object();\n\t\t//newItem.orgIdx = tblIdxSMILStream++;\n\t\tnewItem.orgIdx = \"");
          out.write(jsString((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['orgIdx']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\tnewItem.removed = \"");
          // removed is compared in the browser against the literal "true": a value of "true"
          // yields true, and anything else, including an empty string, yields false.
          out.write(jsString((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['removed']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
          out.write("\"===\"true\";\n\t\tnewItem.src = \"");
          out.write(jsString((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['src']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\tnewItem.systemLanguage = \"");
          out.write(jsString((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['systemLanguage']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\tnewItem.type = \"");
          out.write(jsString((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['type']}", java.lang.String.class, (PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\ttblDataSMILStream.push(newItem);\n\t\t");
          // A true result from the count increment propagates up and stops all rendering.
          if (renderCountIncrement( _jspx_th_c_forEach_1, _jspx_page_context, pushBodyCountForEach_11))
            return true;
          out.write("\n\t");
          int evalDoAfterBody = _jspx_th_c_forEach_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        throw new javax.servlet.jsp.SkipPageException();
      }
    } catch (Throwable _jspx_exception) {
      while (pushBodyCountForEach_11[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_1.doCatch(_jspx_exception);
      return false;
    } finally {
      _jspx_th_c_forEach_1.doFinally();
      this._jspx_th_c_forEach_var_items.reuse(_jspx_th_c_forEach_1);
    }
    // c:forEach-->
  }

  return false;
}

private static String jsString(String s) {
  if (s == null)
    return "";
  StringBuilder sb = new StringBuilder(s.length());
  for (int i = 0; i < s.length(); i++) {
    char c = s.charAt(i);
    if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
      sb.append(String.format("\\u%04x", (int) c));
    else
      sb.append(c);
  }
  return sb.toString();
}

/**
 * Increments count for each item. EL coerces the String "0" to a number, so ${count + 1} gives 1
 * on the first item. After three items count is 3, now held as a number rather than a String.
 */
private boolean renderCountIncrement( javax.servlet.jsp.tagext.JspTag parent , PageContext _jspx_page_context
, int[] pushBodyCountFor)
          throws Throwable {
          	JspWriter out = _jspx_page_context.getOut();{
    // c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_th_c_set_var_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    String boundVar10 = "count";
    java.lang.Object boundVar9 = org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${count + 1}", java.lang.Object.class, (PageContext)getJspContext(), null, false);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent((javax.servlet.jsp.tagext.Tag) parent);
    _jspx_th_c_set_2.setVar(boundVar10);
    _jspx_th_c_set_2.setValue(boundVar9);
    _jspx_th_c_set_2.doStartTag();
    if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      this._jspx_th_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
      throw new javax.servlet.jsp.SkipPageException();
    }
    this._jspx_th_c_set_var_value_nobody.reuse(_jspx_th_c_set_2);
    // c:set-->
  }

  return false;
}

  /**
   * Creates the nine pools that the render methods use. It runs at the start of every doTag, so
   * handlers are pooled only within one call. The annotation processor is whatever the servlet
   * context stores under that class's name.
   */
  private void _jspInit(ServletConfig config) {
    _jspx_th_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_sec_authorize_access = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_choose = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_when_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_otherwise = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_forEach_var_status = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_if_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_set_var_value_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_forEach_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases every pool created by _jspInit. doTag's finally calls it, so each doTag leaves no
   * pooled handlers behind.
   */
  public void _jspDestroy() {
    _jspx_th_c_set_var.release();
    _jspx_th_sec_authorize_access.release();
    _jspx_th_c_choose.release();
    _jspx_th_c_when_test.release();
    _jspx_th_c_otherwise.release();
    _jspx_th_c_forEach_var_status.release();
    _jspx_th_c_if_test.release();
    _jspx_th_c_set_var_value_nobody.release();
    _jspx_th_c_forEach_var_items.release();
  }

  /**
   * The JspFragment handed to mark_tag as its body. The discriminator selects which body to write,
   * and 0 is the only case handled.
   */
  private class Helper extends org.apache.jasper.runtime.JspFragmentHelper
  {
    private javax.servlet.jsp.tagext.JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, JspContext jspContext, javax.servlet.jsp.tagext.JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Writes the fixed body text of the mark tag to the writer chosen by invoke.
     */
    public boolean invoke0( JspWriter out )
      throws Throwable
    {
      out.write("Display all smil file streams tables");
      return false;
    }
    /**
     * Following the JspFragment contract, a null writer sends output to the context's current out.
     * Otherwise pushBody redirects output to the given writer, and finally pops it so the writer
     * stack is restored even when the body fails.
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
        // Registers the fragment's context with EL before the body runs, so expressions resolve
        // against that context.
        jspContext.getELContext().putContext(JspContext.class,jspContext);
        switch( discriminator ) {
          case 0:
            invoke0( out );
          break;
        }
      }
      catch( Throwable e ) {
        // SkipPageException passes through unchanged; any other failure is wrapped in a
        // JspException to fit invoke's declared signature.
        if (e instanceof SkipPageException)
            throw (SkipPageException) e;
        throw new JspException( e );
      }
      finally {
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }
}
