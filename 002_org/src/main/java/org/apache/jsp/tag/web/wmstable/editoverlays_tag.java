/*
 * Renders a page section that lists overlays: a heading with a localized title, an add button, an
 * empty table, an edit-overlay dialog and an inline script that fills the table in the browser
 * from a global tblDataOverlay array. doTag first sets up a c:set handler pool and an EL context
 * bound to a private JspContextWrapper, then runs nested tags in order, ending by releasing the
 * pool and restoring the caller's EL context. Four c:set blocks capture localized column labels
 * into page attributes, which the script text reads back through EL. Every hidden input the script
 * builds is named from the obj attribute, here "overlaysList", so a form post carries one indexed
 * entry per overlay. setJspContext must run before setPage, because setPage writes into the
 * wrapper that setJspContext creates.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Simple tag handler with no body of its own; it reports the tag files it includes through
 * getDependants so a change to any of them can be detected.
 */
public final class editoverlays_tag extends javax.servlet.jsp.tagext.SimpleTagSupport implements JspSourceDependent {

    /**
     * Shared factory, used only in _jspInit to reach the application's EL expression factory.
     */
    private static final javax.servlet.jsp.JspFactory _jspxFactory =
            javax.servlet.jsp.JspFactory.getDefaultFactory();

    /**
     * Paths of the tag files whose output this handler embeds; filled once in the static block and
     * returned as is by getDependants.
     */
    private static java.util.List<String> _jspx_dependants;

    static {
        // Capacity 14 matches the fourteen paths added below, so the list never has to grow.
        _jspx_dependants = new java.util.ArrayList<>(14);
        _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsdialog/editoverlay.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
    }

    /**
     * Wrapper around the caller's context; every attribute this tag sets, including page and the
     * c:set variables, lands here rather than in the caller's scope. It stays null until
     * setJspContext runs, so calling setPage earlier throws NullPointerException.
     */
    private JspContext jspContext;
    private java.io.Writer _jspx_sout;
    /**
     * Pool of c:set handlers: created in _jspInit, each handler is borrowed with get and handed
     * back with reuse, and the pool is released in _jspDestroy at the end of every doTag.
     */
    private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
    private javax.el.ExpressionFactory _el_expressionfactory;
    /**
     * Looked up from a servlet context attribute keyed by the class name; passed to postConstruct
     * and preDestroy around each nested simple tag.
     */
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public editoverlays_tag() {
        super();
    }

    /**
     * Keeps the caller's context in the superclass, where the finally block of doTag reads it
     * back, and builds the wrapper this tag works in; the null arguments mean no nested, at-begin
     * or at-end variables and no alias map.
     */
    @Override
    public void setJspContext(JspContext ctx) {
        super.setJspContext(ctx);
        java.util.ArrayList<String> _jspx_nested = null;
        jspContext = new org.apache.jasper.runtime.JspContextWrapper(
                ctx, _jspx_nested, null, null, null);
    }

    /**
     * Returning the wrapper here is what makes the "${page}", "${obj}" and label expressions below
     * resolve against the attributes this tag set.
     */
    @Override
    public JspContext getJspContext() {
        return this.jspContext;
    }
    /**
     * Value of the page attribute; null when the caller did not set it.
     */
    private String _jspx_page;

    public String getPage() {
        return _jspx_page;
    }

    /**
     * Stores the value both in the field, for getPage, and as the "page" attribute in the wrapper,
     * where the EL "${page}" lookups find it.
     */
    public void setPage(String page) {
        this._jspx_page = page;

        jspContext.setAttribute("page", page);
    }

    /**
     * Returns the static list built above; the same list object is shared by every instance.
     */
    @Override
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Called at the start of each doTag, so the pool and annotation processor are fetched anew per
     * invocation and must be set before any c:set or nested tag below runs.
     */
    private void _jspInit(javax.servlet.ServletConfig config) {
        _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    /**
     * Releases the handlers held by the c:set pool; run from the finally block of doTag, after the
     * last reuse call.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
    }

    /**
     * Writes the whole section in document order; any SkipPageException, IOException,
     * IllegalStateException or JspException passes through unchanged and any other Throwable is
     * wrapped in a JspException.
     */
    @Override
    public void doTag() throws JspException, IOException {
        // The cast relies on the wrapper set in setJspContext being a PageContext; nested tags
        // receive this same wrapper as their context.
        PageContext _jspx_page_context = (PageContext) jspContext;
        HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
        HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
        HttpSession session = _jspx_page_context.getSession();
        ServletContext application = _jspx_page_context.getServletContext();
        ServletConfig config = _jspx_page_context.getServletConfig();
        JspWriter out = jspContext.getOut();
        // Must precede the first c:set, since the pool used below is only created here.
        _jspInit(config);
        // Binds the EL context to the wrapper for the duration of the tag; the finally block puts
        // the caller's context back.
        jspContext.getELContext().putContext(JspContext.class, jspContext);

        // When no page was given, no "page" attribute is set here and "${page}" below evaluates
        // through the EL context with nothing stored by this tag.
        if (getPage() != null) {
            _jspx_page_context.setAttribute("page", getPage());
        }

        try {

            // Line breaks left between directives in the tag source; they reach the response as
            // blank lines.
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            //  re:mark
            org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_mark_0 = new org.apache.jsp.tag.web.re.mark_tag();
            AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_mark_0);
            _jspx_th_re_mark_0.setJspContext(_jspx_page_context);
            // The TagAdapter wraps this simple tag so that tags expecting a classic Tag parent can
            // still walk up to it.
            _jspx_th_re_mark_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            // Discriminator 0 routes the mark tag's body call to BodyFragment.invoke0; the null
            // push-body count means the fragment tracks no pushed bodies.
            _jspx_th_re_mark_0.setJspBody(new BodyFragment(0, _jspx_page_context, _jspx_th_re_mark_0, null));
            _jspx_th_re_mark_0.doTag();
            AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_mark_0);
            out.write('\n');
            out.write('\n');
            //  c:set
            org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            // Given the wrapper, so the variable lands in this tag's page scope, where later
            // "${obj}" lookups through getJspContext find it.
            _jspx_th_c_set_0.setPageContext(_jspx_page_context);
            _jspx_th_c_set_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_c_set_0.setVar("obj");
            int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
            // SKIP_BODY skips the body entirely; for any other result except EVAL_BODY_INCLUDE the
            // output is redirected into a BodyContent buffer so the body text becomes the value
            // rather than page output.
            if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_c_set_0.doInitBody();
                }
                // Writes the body once and repeats only while doAfterBody asks for
                // EVAL_BODY_AGAIN.
                do {
                    out.write("\n\toverlaysList\n");
                    int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
                        break;
                    }
                } while (true);
                // Restores the outer writer; without this pop every later write would go into the
                // c:set buffer instead of the response.
                if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            // On SKIP_PAGE the handler still goes back to the pool before the exception ends the
            // tag; the catch below rethrows it unchanged.
            if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
                throw new SkipPageException();
            }
            // The handler is returned after doEndTag, since c:set stores its variable there.
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            out.write('\n');
            // Opens the title block; the localized title is written into the h4 by the next tag.
            out.write("\n<div class=\"advanced-table-title\">\n\t<h4>");
            //  wmsform:getlocalestring
            org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
            AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
            _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
            _jspx_th_wmsform_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            // "${page}" resolves in the wrapper, giving the value passed to setPage, or null when
            // none was given.
            _jspx_th_wmsform_getlocalestring_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The key here is the literal "overlaysList" rather than the evaluated "${obj}",
            // though both give the same text while obj is set as above.
            _jspx_th_wmsform_getlocalestring_0.setObj("overlaysList");
            _jspx_th_wmsform_getlocalestring_0.doTag();
            AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
            out.write("</h4>\n\t");
            //  wmsform:button
            org.apache.jsp.tag.web.wmsform.button_tag _jspx_th_wmsform_button_0 = new org.apache.jsp.tag.web.wmsform.button_tag();
            AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_button_0);
            _jspx_th_wmsform_button_0.setJspContext(_jspx_page_context);
            _jspx_th_wmsform_button_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_wmsform_button_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The expression concatenates the obj value with literal text, so with obj set above
            // the button's key becomes "overlaysList.addOverlay".
            _jspx_th_wmsform_button_0.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.addOverlay", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The add button calls overlayEditShow with -1, while the edit icons in each row call
            // it with that row's array index.
            _jspx_th_wmsform_button_0.setOnClick("javascript:overlayEditShow(-1,true)");
            _jspx_th_wmsform_button_0.setIcon("fa fa-plus");
            _jspx_th_wmsform_button_0.doTag();
            AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_button_0);
            // The table is left empty here; updateTableOverlay in the script below fills it with a
            // header row and one row per overlay entry.
            out.write("\n</div>\n\n<table class=\"table table-striped\" id=\"overlaysTable\">\n</table>\n");
            //  wmsdialog:editoverlay
            org.apache.jsp.tag.web.wmsdialog.editoverlay_tag _jspx_th_wmsdialog_editoverlay_0 = new org.apache.jsp.tag.web.wmsdialog.editoverlay_tag();
            AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_editoverlay_0);
            _jspx_th_wmsdialog_editoverlay_0.setJspContext(_jspx_page_context);
            _jspx_th_wmsdialog_editoverlay_0.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            // Unlike the other nested tags, the dialog gets a fixed page key instead of the
            // caller's "${page}".
            _jspx_th_wmsdialog_editoverlay_0.setPage("transcoder.template.overlay");
            _jspx_th_wmsdialog_editoverlay_0.doTag();
            AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_editoverlay_0);
            out.write('\n');
            out.write('\n');
            //  c:set
            org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_1.setPageContext(_jspx_page_context);
            _jspx_th_c_set_1.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_c_set_1.setVar("enabledLabel");
            int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
            if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_c_set_1.doInitBody();
                }
                do {
                    out.write('\n');
                    out.write('\t');
                    //  wmsform:getlocalestring
                    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
                    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
                    _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
                    // The parent is the c:set handler itself, the enclosing tag in the source,
                    // rather than this simple tag.
                    _jspx_th_wmsform_getlocalestring_1.setParent(_jspx_th_c_set_1);
                    _jspx_th_wmsform_getlocalestring_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    // With obj "overlaysList" the lookup key becomes "overlaysList.enabled".
                    _jspx_th_wmsform_getlocalestring_1.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.enabled", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_1.doTag();
                    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
                    out.write('\n');
                    // One pass of the body normally; the loop only reruns if c:set asks for
                    // EVAL_BODY_AGAIN.
                    int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
                        break;
                    }
                } while (true);
                if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
                throw new SkipPageException();
            }
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
            out.write('\n');
            //  c:set
            org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_2.setPageContext(_jspx_page_context);
            _jspx_th_c_set_2.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_c_set_2.setVar("nameLabel");
            int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
            if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_c_set_2.doInitBody();
                }
                do {
                    out.write('\n');
                    out.write('\t');
                    //  wmsform:getlocalestring
                    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
                    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
                    _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
                    _jspx_th_wmsform_getlocalestring_2.setParent(_jspx_th_c_set_2);
                    _jspx_th_wmsform_getlocalestring_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_2.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.name", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_2.doTag();
                    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
                    out.write('\n');
                    int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
                        break;
                    }
                } while (true);
                if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
                throw new SkipPageException();
            }
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
            out.write('\n');
            //  c:set
            org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_3.setPageContext(_jspx_page_context);
            _jspx_th_c_set_3.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_c_set_3.setVar("imagePathLabel");
            int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
            if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_c_set_3.doInitBody();
                }
                do {
                    out.write('\n');
                    out.write('\t');
                    //  wmsform:getlocalestring
                    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
                    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
                    _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
                    _jspx_th_wmsform_getlocalestring_3.setParent(_jspx_th_c_set_3);
                    _jspx_th_wmsform_getlocalestring_3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_3.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.imagePath", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_3.doTag();
                    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
                    out.write('\n');
                    int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
                        break;
                    }
                } while (true);
                if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
                throw new SkipPageException();
            }
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
            out.write('\n');
            //  c:set
            org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
            _jspx_th_c_set_4.setPageContext(_jspx_page_context);
            _jspx_th_c_set_4.setParent(new javax.servlet.jsp.tagext.TagAdapter((SimpleTagSupport) this));
            _jspx_th_c_set_4.setVar("actionLabel");
            int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
            if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.pushBody();
                    _jspx_th_c_set_4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                    _jspx_th_c_set_4.doInitBody();
                }
                do {
                    out.write('\n');
                    out.write('\t');
                    //  wmsform:getlocalestring
                    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
                    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
                    _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
                    _jspx_th_wmsform_getlocalestring_4.setParent(_jspx_th_c_set_4);
                    _jspx_th_wmsform_getlocalestring_4.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_4.setObj((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}.action", java.lang.String.class, (PageContext) getJspContext(), null, false));
                    _jspx_th_wmsform_getlocalestring_4.doTag();
                    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
                    out.write('\n');
                    int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
                        break;
                    }
                } while (true);
                if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                    out = _jspx_page_context.popBody();
                }
            }
            if (_jspx_th_c_set_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
                throw new SkipPageException();
            }
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
            // The script calls updateTableOverlay before its declaration appears; this works
            // because JavaScript hoists function declarations within the script element. The
            // function expects a global tblDataOverlay array to exist when the script runs, and
            // rebuilds the whole table as one HTML string each time it is called.
            out.write("\n\n<script>\n\n\nupdateTableOverlay();\n\n\nfunction updateTableOverlay()\n{\n\tvar tbl = document.getElementById('overlaysTable');\n\tif(tbl==null)\n\t\treturn;\n\twhile (tbl.firstChild) {\n\t\ttbl.removeChild(tbl.firstChild);\n\t}\n\tvar tblString=\"\";\n\ttblString+=\"<tr>\";\n\ttblString+=\"<th style='vertical-align:bottom;text-align:center'>");
            // Label values captured by the c:set blocks above fill the four header cells in order.
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${enabledLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th style='vertical-align:bottom'>");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${nameLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th style='vertical-align:bottom;'>");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${imagePathLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("</th>\";\n\ttblString+=\"<th style='vertical-align:bottom;'>");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${actionLabel}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // goodItems counts entries not marked removed; it drives the choice of action icons
            // per row. Removed entries still get a hidden row holding their inputs, so their
            // removal reaches the server with the form.
            out.write("</th>\";\n\ttblString+=\"</tr>\";\n\n\tvar goodItems=0;\n\tfor (tblItem in tblDataOverlay) {\n\t\tif(!tblDataOverlay[tblItem].removed)\n\t\t{\n\t\t\tgoodItems++;\n\t\t}\n\t}\n\tvar displayed=0;\n\tfor (tblItem in tblDataOverlay) {\n\t\tif(tblDataOverlay[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"<tr style='display:none'><td>\";\n\t\t}\n\t\telse {\n\t\t\ttblString+=\"<tr>\";\n\t\t}\n\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The id and name differ in form: for obj "overlaysList" and tblItem 2 the id is
            // "overlaysList2.index" and the name "overlaysList[2].index", the indexed name
            // carrying the value on submit.
            out.write("\"+tblItem+\".index' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].index' type='hidden' value='\"+tblDataOverlay[tblItem].index+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".removed' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // Each hidden input copies one property of the entry; the name pattern is the same for
            // every field, only the suffix after the bracket changes.
            out.write("[\"+tblItem+\"].removed' type='hidden' value='\"+tblDataOverlay[tblItem].removed+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".checkForUpdates' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].checkForUpdates' type='hidden' value='\"+tblDataOverlay[tblItem].checkForUpdates+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".opacity' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].opacity' type='hidden' value='\"+tblDataOverlay[tblItem].opacity+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".width' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].width' type='hidden' value='\"+tblDataOverlay[tblItem].width+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".height' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].height' type='hidden' value='\"+tblDataOverlay[tblItem].height+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".align' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].align' type='hidden' value='\"+tblDataOverlay[tblItem].align+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".xLocation' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("[\"+tblItem+\"].xLocation' type='hidden' value='\"+tblDataOverlay[tblItem].xLocation+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".yLocation' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // A removed entry closes its single hidden cell and adds an empty hidden row; a
            // visible entry continues with the enable checkbox cell.
            out.write("[\"+tblItem+\"].yLocation' type='hidden' value='\"+tblDataOverlay[tblItem].yLocation+\"'>\";\t\t\t\n\t\t\n\t\tif(tblDataOverlay[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"</td></tr>\";\n\t\t\ttblString+=\"<tr style='display:none'></tr>\";\n\t\t}\n\t\telse \n\t\t{\t\n\t\t\ttblString+=\"<td><center>\";\n\t\t\tif(tblDataOverlay[tblItem].enable)\n\t\t\t{\n\t\t\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".enable' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The checkbox is written checked or unchecked from the entry's enable flag; clicking
            // it flips that flag in the array through swapOverlayEnable.
            out.write("[\"+tblItem+\"].enable' type='checkbox' onclick='javascript:swapOverlayEnable(\" + tblItem + \")' checked >\";\n\t\t\t}\n\t\t\telse \n\t\t\t{\n\t\t\t\ttblString+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("\"+tblItem+\".enable' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // Exactly one of the four action-cell branches matches each visible row. With
            // goodItems 3, display position 0 gets move-down, edit and delete; position 1 gets up
            // and down; position 2 gets move-up only. With goodItems 2, positions 0 and 1 take the
            // first two branches, and a single visible row takes the last branch, with edit and
            // delete only.
            out.write("[\"+tblItem+\"].enable' type='checkbox'  onclick='javascript:swapOverlayEnable(\" + tblItem + \")' >\";\t\t\t\n\t\t\t}\n\t\t\ttblString+=\"</center></td>\";\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=showOverlayInput(tblItem,\"overlayName\",tblDataOverlay[tblItem].overlayName,\"\");\n\t\t\ttblString+=\"</td>\";\n\t\t\ttblString+=\"<td class=\\\"breakall\\\">\";\n\t\t\ttblString+=showOverlayInput(tblItem,\"imagePath\",tblDataOverlay[tblItem].imagePath,\"\");\n\t\t\ttblString+=\"</td>\";\n\t\t\tif(displayed==0 && goodItems>1) \n\t\t\t{\n\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-4 sort-down'><a href='javascript:moveOverlayDown(\"+ tblItem + \")' ><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n");
            // This branch serves the last visible row when more than one is shown, offering
            // move-up alongside edit and delete.
            out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n\t\t\t\ttblString+=\"</div></td>\"\n\t\t\t}\n\t\t\tif(displayed!=0 && displayed==goodItems-1) \n\t\t\t{\n\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-4'><a href='javascript:moveOverlayUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order up'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n");
            // This branch serves rows strictly between the first and last visible ones, stacking
            // the up and down arrows in one column.
            out.write("\t\t\t\ttblString+=\"</div></td>\"\n\t\t\t}\n\t\t\tif(displayed!=goodItems-1 && displayed!=0 && goodItems!=1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-4'><a href='javascript:moveOverlayUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order up'></i></a><br>\";\n\t\t\t\ttblString+=\"<a href='javascript:moveOverlayDown(\"+ tblItem + \")' ><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n");
            // The finished string replaces the table content through jQuery's html call; displayed
            // only counts visible rows, so hidden removed entries do not shift the action icons.
            // showOverlayInput starts here and returns the markup for one text cell.
            out.write("\t\t\t\ttblString+=\"</div></td>\"\n\t\t\t}\t\t\t\t\t\t\t\n\t\t\tif(goodItems==1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n\t\t\t\ttblString+=\"<a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a>&nbsp;&nbsp;\";\t\t\t\t\n\t\t\t\ttblString+=\"<a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a>\";\n\t\t\t\ttblString+=\"</div></td>\"\n\t\t\t}\n\t\t\ttblString+=\"</tr>\";\n\t\t\tdisplayed++;\n\t\t}\n\t}\n\n\t$('#overlaysTable').html(tblString);\n}\n\nfunction showOverlayInput(tblItem,field,valueStr,errorStr)\n{\n\tif(errorStr != undefined)\n\t{\n\t\tretVal=\"<div class='form-group error' id='");
            // Chooses the wrapper class by comparing errorStr with undefined, so any string passed
            // in, including an empty one, takes the error branch.
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("CtrlGroup'>\";\n\t}\n\telse {\n\t\tretVal=\"<div class='form-group' id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            out.write("CtrlGroup'>\";\t\t\n\t}\n\tretVal+=\"<input id='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The id and name follow the same pattern as the hidden inputs above, with the field
            // name passed in, such as "overlayName" or "imagePath".
            out.write("\"+tblItem+\".\"+field+\"' name='");
            out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext) getJspContext(), null, false));
            // The value is escaped both in the hidden input and in the visible text.
            // escapeOverlayHtml replaces & first so the entities it adds are not escaped again,
            // e.g. a<b becomes a&lt;b. removeOverlay marks the entry removed, and cuts entries
            // flagged added out of the array so they are never submitted. moveOverlayDown swaps an
            // entry with the next one and rewrites both order values: for idx 1, entries 1 and 2
            // swap and get order 2 and 1.
            out.write("[\"+tblItem+\"].\"+field+\"' value='\"+escapeOverlayHtml(valueStr)+\"' type='hidden' >\";\n\tretVal+=escapeOverlayHtml(valueStr);\n\tif(errorStr != undefined)\n\t{\n\t\tretVal+=\"<span class='help-block-has-error'>\"+errorStr+\"</span>\";\n\t}\n\tretVal+=\"</div>\";\n\treturn retVal;\n}\n\nfunction escapeOverlayHtml(str)\n{\n\treturn String(str).replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\").replace(/\"/g,\"&quot;\").replace(/'/g,\"&#39;\");\n}\n\nfunction removeOverlay(orgIdx)\n{\n\ttblDataOverlay[orgIdx].removed=true;\n\tif(tblDataOverlay[orgIdx].added) //value did not exsits before and was just added\n\t{\n\t\ttblDataOverlay.splice(orgIdx,1); //remove it\n\t}\n\tupdateTableOverlay();\n}\n\nfunction swapOverlayEnable(idx)\n{\n\ttblDataOverlay[idx].enable=!tblDataOverlay[idx].enable;\n}\n\nfunction moveOverlayDown(idx)\n{\n\tif(idx >= tblDataOverlay.length-1) {\n\t\treturn;\n\t}\n\t//move swap the .order of local var tablData\n\tvar a = tblDataOverlay[idx];\n\tvar b= tblDataOverlay[idx+1];\n\ttblDataOverlay[idx]=b;\n\ttblDataOverlay[idx+1]=a;\n\ta.order=idx+1;\n\tb.order=idx;\n\tupdateTableOverlay();\n}\n\nfunction moveOverlayUp(idx)\n{\n\tif(idx <=0) {\n\t\treturn;\n\t}\n\tvar a = tblDataOverlay[idx];\n\tvar b= tblDataOverlay[idx-1];\n\ttblDataOverlay[idx]=b;\n\ttblDataOverlay[idx-1]=a;\n\ta.order=idx-1;\n");
            // moveOverlayUp ends here with the mirror swap toward index 0, then redraws. The final
            // script starts tooltips on elements carrying data-toggle='tooltip' once the document
            // is ready.
            out.write("\tb.order=idx;\n\tupdateTableOverlay();\n}\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n</script>");
        } catch (Throwable e) {
            // Exception types the method may throw are rethrown unchanged so callers see the
            // original type.
            if (e instanceof javax.servlet.jsp.SkipPageException) {
                throw (javax.servlet.jsp.SkipPageException) e;
            }
            if (e instanceof java.io.IOException) {
                throw (java.io.IOException) e;
            }
            if (e instanceof java.lang.IllegalStateException) {
                throw (java.lang.IllegalStateException) e;
            }
            if (e instanceof javax.servlet.jsp.JspException) {
                throw (javax.servlet.jsp.JspException) e;
            }
            // Any other Throwable, including runtime errors from nested tags, is wrapped so it
            // fits the declared exceptions.
            throw new JspException(e);
        } finally {
            // Puts the caller's context back into the EL context and ends the wrapper's tag-file
            // scope, even when the body threw.
            jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
            ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
            // Runs last, so the c:set pool is released only after every handler has been returned
            // with reuse.
            _jspDestroy();
        }
    }

    /**
     * Body passed to the mark tag; the discriminator chosen at construction picks which invokeN
     * method writes the content.
     */
    class BodyFragment extends org.apache.jasper.runtime.JspFragmentHelper {

        javax.servlet.jsp.tagext.JspTag _jspx_parent;
        /**
         * Stored but not read by the shown methods; the mark tag's fragment is built with null
         * here.
         */
        int[] _jspx_push_body_count;

        public BodyFragment(int discriminator, JspContext jspContext, javax.servlet.jsp.tagext.JspTag _jspx_parent, int[] _jspx_push_body_count) {
            super(discriminator, jspContext, _jspx_parent);
            this._jspx_parent = _jspx_parent;
            this._jspx_push_body_count = _jspx_push_body_count;
        }

        /**
         * Writes a fixed text, one character at a time, as the mark tag's body; the return value
         * is not read by invoke.
         */
        public boolean invoke0(JspWriter out)
                throws Throwable {
            out.write('e');
            out.write('d');
            out.write('i');
            out.write('t');
            out.write(' ');
            out.write('s');
            out.write('t');
            out.write('r');
            out.write('e');
            out.write('a');
            out.write('m');
            out.write(' ');
            out.write('n');
            out.write('a');
            out.write('m');
            out.write('e');
            out.write(' ');
            out.write('g');
            out.write('r');
            out.write('o');
            out.write('u');
            out.write('p');
            out.write(' ');
            out.write('t');
            out.write('a');
            out.write('b');
            out.write('l');
            out.write('e');
            out.write('s');
            return false;
        }

        /**
         * When a writer is given, output is pushed so the body lands in that writer and popped
         * again in finally; with null the body goes to the context's current writer.
         */
        @Override
        public void invoke(java.io.Writer writer)
                throws JspException {
            JspWriter out = null;
            if (writer != null) {
                out = this.jspContext.pushBody(writer);
            } else {
                out = this.jspContext.getOut();
            }
            try {
                // Binds the EL context to this fragment's context before the body runs, in case
                // the body holds expressions.
                this.jspContext.getELContext().putContext(JspContext.class, this.jspContext);
                // Only discriminator 0 is handled; any other value writes nothing.
                switch (discriminator) {

                    case 0:
                        invoke0(out);
                        break;

                }
            } catch (Throwable t) {
                // SkipPageException passes through unchanged so the skip reaches the page;
                // everything else becomes a JspException.
                if (t instanceof javax.servlet.jsp.SkipPageException) {
                    throw (javax.servlet.jsp.SkipPageException) t;
                }
                throw new JspException(t);
            } finally {
                // The pop matches the push above and only happens when a writer was given, keeping
                // the writer stack balanced.
                if (writer != null) {
                    this.jspContext.popBody();
                }
            }
        }
    }
}
