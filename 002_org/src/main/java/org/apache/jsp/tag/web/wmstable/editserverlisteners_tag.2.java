/*
 * Renders an editor for a server's listener list: a marker label, save and cancel buttons above
 * and below, a localized heading with an add button, an empty table, an add-listener dialog, and
 * an inline script that fills and redraws that table in the browser. doTag drives everything in
 * one fixed order. It first exposes the page attribute, then runs each child tag with pageContext
 * and a parent. Three c:set tags capture body output into the page variables obj, baseClassLabel
 * and actionLabel, which later EL expressions read. A c:forEach turns the request data at
 * formDataListeners[obj] into JavaScript object literals, with each value escaped by jsString. The
 * two tag handler pools are fetched in _jspInit at the start of each doTag and released by
 * _jspDestroy in its finally block.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import javax.el.ELContext;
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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.JspFragment;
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
import org.apache.jsp.tag.web.wmsdialog.addlistener_tag;
import org.apache.jsp.tag.web.wmsform.button_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonsave_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;

/**
 * A simple tag handler that also reports, through getDependants, the tag file paths it relies on.
 */
public final class editserverlisteners_tag
    extends SimpleTagSupport
    implements JspSourceDependent {

  /**
   * Binds the EL function wmsutil:urlEncode to the static TaglibUtils.urlEncode(String). Only the
   * two cancel-button onClick expressions pass this mapper; every other evaluation passes null
   * because it calls no EL function.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0;
  /**
   * Tag file paths returned by getDependants. The list is built once and shared by every instance.
   */
  private static final ArrayList<String> _tagDependentList;
  static {
    // Runs once at class load, so the mapper and list are shared by all instances and all
    // requests.
    _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] { String.class });
    _tagDependentList = new ArrayList<String>();
    _tagDependentList.add("/WEB-INF/tags/re/mark.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/button.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsdialog/addlistener.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/errors.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/warnings.tag");
    _tagDependentList.add("/WEB-INF/tags/wmsform/buttonadd.tag");
  }

  /**
   * The wrapper made in setJspContext. getJspContext, setPage and every EL evaluation in doTag go
   * through it rather than through the container's context.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * The container calls this before setting any attribute. Because all three variable lists are
   * null, the wrapper copies no scripting variables back to the calling page, so obj,
   * baseClassLabel and actionLabel stay in this tag's own page scope.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    ArrayList _jspx_nested = null;
    ArrayList _jspx_at_begin = null;
    ArrayList _jspx_at_end = null;
    this.jspContext = new JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }
  /**
   * The page attribute. Child tags receive it as ${page} or ${page}.listeners.
   */
  private String page;

  public String getPage() {
    return page;
  }

  /**
   * Writes to jspContext, so it depends on setJspContext having run first; otherwise jspContext is
   * still null here.
   */
  public void setPage(String page) {
    this.page = page;
    jspContext.setAttribute("page", page);
  }

  /**
   * Returns the shared static list itself, not a copy.
   */
  public Object getDependants() {
    return _tagDependentList;
  }

  /**
   * Runs at the start of every doTag, so the pools, the expression factory and the annotation
   * processor are fetched again on each call. The processor is whatever the servlet context holds
   * under the AnnotationProcessor class name, and it may be null.
   */
  private void _jspInit(ServletConfig config) {
    _jspx_th_c_005fset_005f0_jspTagPool = TagHandlerPool.getTagHandlerPool(config);
    _jspx_th_c_005fforEach_005f0_jspTagPool = TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    ServletContext servletContext = config.getServletContext();
    _jsp_annotationprocessor = (AnnotationProcessor) servletContext.getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Called from doTag's finally block, so both pools are released after every run, including one
   * that ends with an exception.
   */
  public void _jspDestroy() {
    _jspx_th_c_005fset_005f0_jspTagPool.release();
    _jspx_th_c_005fforEach_005f0_jspTagPool.release();
  }

  /**
   * Writes the whole fragment to the tag's writer in source order. Any Throwable is rethrown as
   * SkipPageException, IOException, IllegalStateException or JspException, and the finally block
   * always restores the EL context and releases the pools.
   */
  public void doTag() throws JspException, IOException {
    // This cast works because the wrapper created in setJspContext is itself a PageContext.
    PageContext pageContext = (PageContext) jspContext;
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
    HttpSession session = pageContext.getSession();
    ServletContext application = pageContext.getServletContext();
    ServletConfig config = pageContext.getServletConfig();
    JspWriter out = jspContext.getOut();
    _jspInit(config);
    // Makes EL evaluated inside this tag resolve against the wrapper's scopes. The finally block
    // puts the caller's context back.
    jspContext.getELContext().putContext(JspContext.class,jspContext);

    // setPage already stored this attribute. When page was never set, nothing is stored, and
    // "${page}.listeners" then evaluates to ".listeners" because EL turns a null value into an
    // empty string inside composite text.
    if(getPage()!=null)
  	{
 		pageContext.setAttribute("page",getPage());
  	}

    try {
      out.write("\n\n\n\n\n\n\n\n\n\n");
      //  re:mark
      mark_tag _jspx_th_re_005fmark_005f0 = new mark_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
      _jspx_th_re_005fmark_005f0.setJspContext(pageContext);
      _jspx_th_re_005fmark_005f0.setParent(new TagAdapter(this));
      // The body of re:mark. When invoked with a writer, it pushes a body so its fixed text goes
      // to that writer and pops it in finally. When invoked with null, it writes straight to the
      // current out.
      JspFragment jf_re_005fmark_005f0 = new JspFragmentHelper(0, pageContext, _jspx_th_re_005fmark_005f0){
        public void invoke( Writer out )
          throws JspException{
          JspWriter out2 = (out!=null)?jspContext.pushBody(out):jspContext.getOut();
          try{
            ELContext elContext = jspContext.getELContext();
            elContext.putContext(JspContext.class,jspContext);

            out2.write("Display all server listeners tables");
          }catch( Throwable e ){
            // SkipPageException must pass through unchanged so page processing stops. Any other
            // failure is wrapped in a JspException.
            if(e instanceof SkipPageException)
              throw (SkipPageException)e;
            throw new JspException(e);
          }finally{
            if(out!=null) jspContext.popBody();
          }
        }
      };

      _jspx_th_re_005fmark_005f0.setJspBody(jf_re_005fmark_005f0);
      _jspx_th_re_005fmark_005f0.doTag();
      // preDestroy runs only when doTag returns normally. If doTag throws, control jumps to the
      // outer catch.
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
      out.write('\n');
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_005fset_005f0 = (SetTag) _jspx_th_c_005fset_005f0_jspTagPool.get(SetTag.class);
      _jspx_th_c_005fset_005f0.setPageContext(pageContext);
      _jspx_th_c_005fset_005f0.setParent(new TagAdapter(this));
      _jspx_th_c_005fset_005f0.setVar("obj");
      int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
      // Classic tag protocol. SKIP_BODY skips the body. Any other result except EVAL_BODY_INCLUDE
      // means the body must be captured in a pushed BodyContent, which c:set reads as the
      // variable's value.
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          _jspx_th_c_005fset_005f0.setBodyContent((BodyContent) out);
          _jspx_th_c_005fset_005f0.doInitBody();
        }
        do {
          out.write("\n\tlistenersList\n");
          int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // Pops only what the matching branch above pushed, so out is the outer writer again before
        // the next write.
        if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = pageContext.popBody();
      }
      // The handler goes back to the pool before SkipPageException is thrown, so the pool does not
      // lose it.
      if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f0);
        throw new SkipPageException();
      }
      _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f0);
      out.write('\n');
      //  wmsform:buttonsave
      buttonsave_tag _jspx_th_wmsform_005fbuttonsave_005f0 = new buttonsave_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f0);
      _jspx_th_wmsform_005fbuttonsave_005f0.setJspContext(pageContext);
      _jspx_th_wmsform_005fbuttonsave_005f0.setParent(new TagAdapter(this));
      // The save action is a fixed string: it posts the form defaultFormListenerns to
      // edit_listeners.htm with mainContent as the target.
      _jspx_th_wmsform_005fbuttonsave_005f0.setOnClick("javascript:postAJAXFormDstFormName('server/serversetup/edit_listeners.htm','','mainContent','defaultFormListenerns')");
      _jspx_th_wmsform_005fbuttonsave_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f0);
      out.write('\n');
      //  wmsform:buttoncancel
      buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f0 = new buttoncancel_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
      _jspx_th_wmsform_005fbuttoncancel_005f0.setJspContext(pageContext);
      _jspx_th_wmsform_005fbuttoncancel_005f0.setParent(new TagAdapter(this));
      // vhost is resolved by EL from the scopes visible through the wrapper; this tag never sets
      // it. The result is URL-encoded with the wmsutil function before being placed into the query
      // string.
      _jspx_th_wmsform_005fbuttoncancel_005f0.setOnClick((String) PageContextImpl.proprietaryEvaluate(
                    "javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", 
                    String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
      _jspx_th_wmsform_005fbuttoncancel_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f0);
      out.write("\n\n<div class=\"advanced-table-title\">\n\t<h4 id=\"listeners\">");
      //  wmsform:getlocalestring
      getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
      _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(pageContext);
      _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new TagAdapter(this));
      // The resource key prefix is built from the page attribute, so page "serverSetup" gives
      // "serverSetup.listeners", and obj selects the entry "listener" under it.
      _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}.listeners", String.class, (PageContext) getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("listener");
      _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
      out.write("\n\t<small>");
      //  wmsform:getlocalestring
      getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new getlocalestring_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(pageContext);
      _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(new TagAdapter(this));
      // Same prefix as the heading; obj "listenerHelp" supplies the small help text inside the
      // same h4.
      _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}.listeners", String.class, (PageContext) getJspContext(), null, false));
      _jspx_th_wmsform_005fgetlocalestring_005f1.setObj("listenerHelp");
      _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
      out.write("</small></h4>\n\t");
      //  wmsform:button
      button_tag _jspx_th_wmsform_005fbutton_005f0 = new button_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
      _jspx_th_wmsform_005fbutton_005f0.setJspContext(pageContext);
      _jspx_th_wmsform_005fbutton_005f0.setParent(new TagAdapter(this));
      _jspx_th_wmsform_005fbutton_005f0.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}.listeners", String.class, (PageContext) getJspContext(), null, false));
      _jspx_th_wmsform_005fbutton_005f0.setObj("addListener");
      // The add button only calls the client-side addListenerShow; it submits nothing by itself.
      _jspx_th_wmsform_005fbutton_005f0.setOnClick("javascript:addListenerShow()");
      _jspx_th_wmsform_005fbutton_005f0.setIcon("fa fa-plus");
      _jspx_th_wmsform_005fbutton_005f0.setCssClass("btn btn-default");
      _jspx_th_wmsform_005fbutton_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
      // The table is emitted empty. updateTableListeners in the script below fills it in the
      // browser.
      out.write("\n</div>\n<table class=\"table table-striped\" id=\"listenersTable\">\n</table>\n\n");
      //  wmsform:buttonsave
      buttonsave_tag _jspx_th_wmsform_005fbuttonsave_005f1 = new buttonsave_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f1);
      _jspx_th_wmsform_005fbuttonsave_005f1.setJspContext(pageContext);
      _jspx_th_wmsform_005fbuttonsave_005f1.setParent(new TagAdapter(this));
      _jspx_th_wmsform_005fbuttonsave_005f1.setOnClick("javascript:postAJAXFormDstFormName('server/serversetup/edit_listeners.htm','','mainContent','defaultFormListenerns')");
      _jspx_th_wmsform_005fbuttonsave_005f1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttonsave_005f1);
      out.write('\n');
      //  wmsform:buttoncancel
      buttoncancel_tag _jspx_th_wmsform_005fbuttoncancel_005f1 = new buttoncancel_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f1);
      _jspx_th_wmsform_005fbuttoncancel_005f1.setJspContext(pageContext);
      _jspx_th_wmsform_005fbuttoncancel_005f1.setParent(new TagAdapter(this));
      _jspx_th_wmsform_005fbuttoncancel_005f1.setOnClick((String) PageContextImpl.proprietaryEvaluate(
                    "javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", 
                    String.class, (PageContext) getJspContext(), _jspx_fnmap_0, false));
      _jspx_th_wmsform_005fbuttoncancel_005f1.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbuttoncancel_005f1);
      out.write('\n');
      //  wmsdialog:addlistener
      addlistener_tag _jspx_th_wmsdialog_005faddlistener_005f0 = new addlistener_tag();
      AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_005faddlistener_005f0);
      _jspx_th_wmsdialog_005faddlistener_005f0.setJspContext(pageContext);
      _jspx_th_wmsdialog_005faddlistener_005f0.setParent(new TagAdapter(this));
      // The dialog receives the bare ${page} value, without the ".listeners" suffix the other tags
      // get.
      _jspx_th_wmsdialog_005faddlistener_005f0.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}", String.class, (PageContext) getJspContext(), null, false));
      _jspx_th_wmsdialog_005faddlistener_005f0.doTag();
      AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_005faddlistener_005f0);
      out.write("\n\n\n");
      //  c:set
      SetTag _jspx_th_c_005fset_005f1 = (SetTag) _jspx_th_c_005fset_005f0_jspTagPool.get(SetTag.class);
      _jspx_th_c_005fset_005f1.setPageContext(pageContext);
      _jspx_th_c_005fset_005f1.setParent(new TagAdapter(this));
      _jspx_th_c_005fset_005f1.setVar("baseClassLabel");
      int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          _jspx_th_c_005fset_005f1.setBodyContent((BodyContent) out);
          _jspx_th_c_005fset_005f1.doInitBody();
        }
        do {
          out.write('\n');
          out.write('\t');
          //  wmsform:getlocalestring
          getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new getlocalestring_tag();
          AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
          _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(pageContext);
          // The parent is the enclosing SetTag rather than a TagAdapter, because this tag is
          // nested in its body. Its output lands in the pushed BodyContent and so becomes the
          // trimmed value of baseClassLabel instead of page output.
          _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(_jspx_th_c_005fset_005f1);
          _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}.listeners", String.class, (PageContext) getJspContext(), null, false));
          _jspx_th_wmsform_005fgetlocalestring_005f2.setObj("baseClass");
          _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
          AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = pageContext.popBody();
      }
      if (_jspx_th_c_005fset_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f1);
        throw new SkipPageException();
      }
      _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f1);
      out.write('\n');
      //  c:set
      SetTag _jspx_th_c_005fset_005f2 = (SetTag) _jspx_th_c_005fset_005f0_jspTagPool.get(SetTag.class);
      _jspx_th_c_005fset_005f2.setPageContext(pageContext);
      _jspx_th_c_005fset_005f2.setParent(new TagAdapter(this));
      // Same capture pattern as baseClassLabel; the localized "action" string becomes actionLabel,
      // the header of the icon column.
      _jspx_th_c_005fset_005f2.setVar("actionLabel");
      int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          _jspx_th_c_005fset_005f2.setBodyContent((BodyContent) out);
          _jspx_th_c_005fset_005f2.doInitBody();
        }
        do {
          out.write('\n');
          out.write('\t');
          //  wmsform:getlocalestring
          getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f3 = new getlocalestring_tag();
          AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
          _jspx_th_wmsform_005fgetlocalestring_005f3.setJspContext(pageContext);
          _jspx_th_wmsform_005fgetlocalestring_005f3.setParent(_jspx_th_c_005fset_005f2);
          _jspx_th_wmsform_005fgetlocalestring_005f3.setPage((String) PageContextImpl.proprietaryEvaluate(
                    "${page}.listeners", String.class, (PageContext) getJspContext(), null, false));
          _jspx_th_wmsform_005fgetlocalestring_005f3.setObj("action");
          _jspx_th_wmsform_005fgetlocalestring_005f3.doTag();
          AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
          out.write('\n');
          int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = pageContext.popBody();
      }
      if (_jspx_th_c_005fset_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f2);
        throw new SkipPageException();
      }
      _jspx_th_c_005fset_005f0_jspTagPool.reuse(_jspx_th_c_005fset_005f2);
      // The script calls initTableDataListeners and updateTableListeners before their definitions.
      // This works because JavaScript hoists function declarations. escapeListenerValue escapes &,
      // <, >, double and single quotes so stored values can be placed inside single-quoted HTML
      // attributes.
      out.write("\n\n<script>\nvar tblDataListeners = new Array();\nvar tblIdxListeners=0;\n\ninitTableDataListeners();\nupdateTableListeners();\n\nfunction escapeListenerValue(v)\n{\n\treturn String(v).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\n\nfunction initTableDataListeners()\n{\n\t");
      //  c:forEach
      ForEachTag _jspx_th_c_005fforEach_005f0 = (ForEachTag) _jspx_th_c_005fforEach_005f0_jspTagPool.get(ForEachTag.class);
      _jspx_th_c_005fforEach_005f0.setPageContext(pageContext);
      _jspx_th_c_005fforEach_005f0.setParent(new TagAdapter(this));
      // With obj set to "listenersList", this reads
      // requestScope.formDataListeners["listenersList"]. Each element must support lookup by the
      // keys 'removed', 'order' and 'baseClass'.
      _jspx_th_c_005fforEach_005f0.setItems(PageContextImpl.proprietaryEvaluate(
                    "${requestScope.formDataListeners[obj]}", Object.class, (PageContext) getJspContext(), null, false));
      _jspx_th_c_005fforEach_005f0.setVar("item");
      // Counts bodies pushed inside the loop so the catch can pop them. This body pushes none, so
      // the count stays 0.
      int[] _jspx_push_body_count_c_005fforEach_005f0 = new int[] { 0 };
      try {
        int _jspx_eval_c_005fforEach_005f0 = _jspx_th_c_005fforEach_005f0.doStartTag();
        if (_jspx_eval_c_005fforEach_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            // Each iteration emits one object literal. orgIdx is assigned from the running counter
            // in the browser, so it equals the element's position in the server list.
            out.write("\n\t\tvar newItem = new Object();\n\t\tnewItem.orgIdx = tblIdxListeners++;\n\t\tnewItem.removed = \"");
            // removed is emitted as a string and compared with === to "true", so only the exact
            // text "true" marks a row removed; "TRUE" or an empty value gives false.
            out.write(jsString((String) PageContextImpl.proprietaryEvaluate(
                    "${item['removed']}", String.class, (PageContext) getJspContext(), null, false)));
            out.write("\"===\"true\";\n\t\tnewItem.order = \"");
            // jsString makes each value safe inside a double-quoted JavaScript string and turns
            // null into an empty string.
            out.write(jsString((String) PageContextImpl.proprietaryEvaluate(
                    "${item['order']}", String.class, (PageContext) getJspContext(), null, false)));
            out.write("\";\n\t\tnewItem.baseClass = \"");
            out.write(jsString((String) PageContextImpl.proprietaryEvaluate(
                    "${item['baseClass']}", String.class, (PageContext) getJspContext(), null, false)));
            out.write("\";\n\t\ttblDataListeners.push(newItem);\n\t");
            int evalDoAfterBody = _jspx_th_c_005fforEach_005f0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (_jspx_th_c_005fforEach_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          throw new SkipPageException();
        }
      } catch (Throwable _jspx_exception) {
        // Pops any bodies pushed before the failure so out is the outer writer again. JSTL's
        // doCatch on loop tags then rethrows the exception to the outer catch.
        while (_jspx_push_body_count_c_005fforEach_005f0[0]-- > 0)
          out = pageContext.popBody();
        _jspx_th_c_005fforEach_005f0.doCatch(_jspx_exception);
      } finally {
        // Runs on every path, including a thrown exception or SKIP_PAGE, so the forEach handler
        // always returns to its pool.
        _jspx_th_c_005fforEach_005f0.doFinally();
        _jspx_th_c_005fforEach_005f0_jspTagPool.reuse(_jspx_th_c_005fforEach_005f0);
      }
      // updateTableListeners removes every existing row and rebuilds the whole table as one HTML
      // string. The header cells take the captured baseClassLabel and actionLabel values.
      out.write("\n}\n\nfunction updateTableListeners()\n{\n\tvar tbl = document.getElementById('listenersTable');\n\tif(tbl==null)\n\t\treturn;\n\twhile (tbl.firstChild) {\n\t\ttbl.removeChild(tbl.firstChild);\n\t}\n\tvar tblString=\"\";\n\ttblString+=\"<tr>\";\n\ttblString+=\"<th>");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${baseClassLabel}", String.class, (PageContext) getJspContext(), null, false));
      out.write("</th>\";\n\ttblString+=\"<th width='50px'>");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${actionLabel}", String.class, (PageContext) getJspContext(), null, false));
      // goodItems counts entries not marked removed. Removed entries still produce a hidden row
      // holding their hidden inputs, so the posted form still carries order and removed=true for
      // them.
      out.write("</th>\";\n\ttblString+=\"</tr>\";\n\t\n\tvar goodItems=0;\n\tfor (tblItem in tblDataListeners) {\n\t\tif(!tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\tgoodItems++;\n\t\t}\n\t}\n\tvar displayed=0;\n\tfor (tblItem in tblDataListeners) {\n\t\tif(tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"<tr style='display:none'><td>\";\n\t\t}\n\t\telse {\n\t\t\ttblString+=\"<tr>\";\n\t\t}\n\t\t\n\t\ttblString+=\"<input id='");
      // Field ids and names are built from obj and the array key, so with obj "listenersList" the
      // first entry posts as listenersList[0].order, listenersList[0].removed and
      // listenersList[0].baseClass.
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("\"+tblItem+\".order' name='");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("[\"+tblItem+\"].order' type='hidden' value='\"+escapeListenerValue(tblDataListeners[tblItem].order)+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("\"+tblItem+\".removed' name='");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("[\"+tblItem+\"].removed' type='hidden' value='\"+tblDataListeners[tblItem].removed+\"'>\";\t\t\t\n\n\t\tif(tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"</td></tr>\";\n\t\t\ttblString+=\"<tr style='display:none'></tr>\";\n\t\t}\n\t\telse \n\t\t{\t\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=\"<input id='");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("\"+tblItem+\".baseClass' name='");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      // The action cell depends on displayed, the count of visible rows already emitted. With 3
      // visible rows, row 0 gets down and delete, row 1 gets up, down and delete, and row 2 gets
      // up and delete. With 2 visible rows, row 0 gets down and row 1 gets up. With exactly 1,
      // only delete shows, under the action-icons-single class.
      out.write("[\"+tblItem+\"].baseClass' title='' type='text' value='\"+escapeListenerValue(tblDataListeners[tblItem].baseClass)+\"' class='form-control'>\";\t\t\t\t\t\t\n\t\t\ttblString+=\"</td>\";\n\n\t\t\tif(displayed==0 && goodItems>1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 sort-down'><a href='javascript:moveListenerDown(\"+ tblItem + \")'><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\n\t\t\t\ttblString+=\"</div></td>\";\n\t\t\t}\n\t\t\tif(displayed!=0 && displayed==goodItems-1 )\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:moveListenerUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener up'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\t\t\t\t\n\t\t\t\ttblString+=\"</div></td>\";\t\t\t\n\t\t\t}\n\t\t\tif(displayed!=goodItems-1 && displayed!=0 && goodItems!=1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:moveListenerUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener up'></i></a><br>\";\n\t\t\t\ttblString+=\"<a href='javascript:moveListenerDown(\"+ tblItem + \")'><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\t\t\t\t\n");
      // removeListener marks the entry removed and disabled, then redraws. The row then renders
      // hidden with a removed=true hidden input instead of disappearing from the post.
      out.write("\t\t\t\ttblString+=\"</div></td>\";\t\n\t\t\t}\n\t\t\tif(goodItems==1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons-single'><div class='row'>\";\n\t\t\t\ttblString+=\"<a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a>\";\t\t\t\t\n\t\t\t\ttblString+=\"</div></td>\";\t\n\t\t\t}\n\t\t\ttblString+=\"</tr>\";\n\t\t\tdisplayed++;\n\t\t}\n\t}\n\n\t$('#listenersTable').html(tblString);\n}\n\t\nfunction removeListener(orgIdx)\n{\n\ttblDataListeners[orgIdx].removed=true;\n\ttblDataListeners[orgIdx].enabled=false;\n\tif(tblDataListeners[orgIdx].added) //value did not exsits before and was just added\n\t{\n\t\ttblDataListeners.splice(orgIdx,1); //remove it\n\t}\n\tupdateTableListeners();\n}\nfunction moveListenerDown(idx)\n{\n\tif(idx >= tblDataListeners.length-1) {\n\t\treturn;\n\t}\n\t//move swap the .order of local var tablData\n\tvar a = tblDataListeners[idx];\n\tvar b= tblDataListeners[idx+1];\n\ttblDataListeners[idx]=b;\n\ttblDataListeners[idx+1]=a;\n");
      out.write("\ta.order=idx+1;\n\tb.order=idx;\n\tupdateTableListeners();\n\t//swap the data in the hidden form inputs\n\t/*\n\tvar i1=tblDataListeners[idx].orgIdx;\n\tvar i2=tblDataListeners[idx+1].orgIdx;\n\tobj1 = document.getElementById('");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("'+i1+'.order'); \n\tobj2 = document.getElementById('");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("'+i2+'.order'); \n\ttmp = obj1.value;\n\tobj1.value=obj2.value;\n\tobj2.value=tmp;\n\t*/\n}\nfunction moveListenerUp(idx)\n{\n\tif(idx <=0) {\n\t\treturn;\n\t}\n\tvar a = tblDataListeners[idx];\n\tvar b= tblDataListeners[idx-1];\n\ttblDataListeners[idx]=b;\n\ttblDataListeners[idx-1]=a;\n\ta.order=idx-1;\n\tb.order=idx;\n\tupdateTableListeners();\n\t//swap the data in the hidden form inputs\n\t/*\n\tvar i1=tblDataListeners[idx].orgIdx;\n\tvar i2=tblDataListeners[idx-1].orgIdx;\n\tobj1 = document.getElementById('");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      out.write("'+i1+'.order'); \n\tobj2 = document.getElementById('");
      out.write((String) PageContextImpl.proprietaryEvaluate(
                    "${obj}", String.class, (PageContext) getJspContext(), null, false));
      // Activates tooltips on every element marked data-toggle='tooltip' once the document is
      // ready, including the icons drawn by updateTableListeners.
      out.write("'+i2+'.order'); \n\ttmp = obj1.value;\n\tobj1.value=obj2.value;\n\tobj2.value=tmp;\n\t*/\n}\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n</script>");
    } catch( Throwable t ) {
      // Rethrows the four expected types unchanged so callers see their real type; any other
      // Throwable becomes a JspException with the original as its cause.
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
      // Puts the caller's JspContext back into the EL context before syncing the wrapper and
      // releasing the pools. This runs even after SkipPageException.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((JspContextWrapper) jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }
  private static String jsString(String s) {
    if (s == null)
      return "";
    // The starting capacity assumes no escaping; the builder grows as needed when characters
    // expand.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\')
        sb.append("\\\\");
      else if (c < 0x20 || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * The container's default factory, read once at class load and used by _jspInit to obtain the
   * expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  /**
   * The c:set pool, shared by all three c:set tags and set by _jspInit before its first use in
   * doTag.
   */
  private TagHandlerPool _jspx_th_c_005fset_005f0_jspTagPool;
  /**
   * The c:forEach pool, used by the single loop over formDataListeners.
   */
  private TagHandlerPool _jspx_th_c_005fforEach_005f0_jspTagPool;
}
