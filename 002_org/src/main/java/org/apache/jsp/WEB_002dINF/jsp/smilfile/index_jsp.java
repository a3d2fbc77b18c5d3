/*
 * Renders the HTML page for one SMIL file: a title, page messages, a header that depends on
 * whether appType is empty, a view panel, an edit form, a help panel and an inline script.
 * _jspService writes static markup in a fixed order and passes each custom tag to a private invoke
 * method. When an invoke method returns true, _jspService returns at once and the rest of the page
 * is not written. _jspInit must fill the five tag handler pools before any request is served,
 * because the invoke methods borrow classic tag handlers from them, and _jspDestroy releases them
 * at the end. Values such as appType, vhost, appName, smilName and mode are read through EL and
 * then HTML-escaped or URL-encoded before they are written into markup or script.
 */
package org.apache.jsp.WEB_002dINF.jsp.smilfile;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * Represents the Jasper compilation of the index.jsp page.
 */
public final class index_jsp extends HttpJspBase implements JspSourceDependent {
	// The EL function maps, one per EL function name
	private static ProtectedFunctionMapper escapeHtmlMapper = ProtectedFunctionMapper.getMapForFunction(
			"wmsutil:escapeHtml", com.lanteza.util.TaglibUtils.class, "escapeHtml", new Class[] { String.class });;
	/**
	 * Binds the EL function wmsutil:urlEncode, the way escapeHtmlMapper binds wmsutil:escapeHtml.
	 * Expressions that put values into the query strings or paths of the inline script use this
	 * mapper. Expressions that put text into HTML or a script string literal use escapeHtmlMapper.
	 */
	private static ProtectedFunctionMapper urlEncodeMapper = ProtectedFunctionMapper.getMapForFunction(
			"wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] { String.class });;

	// The JspFactory instance (singleton) used to create PageContexts
	private static final JspFactory jspFactory = JspFactory.getDefaultFactory();

	/*
	 * Used to store the dependent files for this JSP.
	 */
	private static List dependants = new ArrayList(19);
	static {
		// The list holds 19 paths, which matches the initial capacity, and covers the taglib
		// include plus every tag file this page reaches. It is returned through getDependants so
		// the JSP container can see which files this page depends on.
		dependants.add("/WEB-INF/jsp/taglibs.jsp");
		dependants.add("/WEB-INF/tags/wmsform/setpagetitle.tag");
		dependants.add("/WEB-INF/tags/re/mark.tag");
		dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
		dependants.add("/WEB-INF/tags/wmsform/pageerror.tag");
		dependants.add("/WEB-INF/tags/wmsform/pagewarning.tag");
		dependants.add("/WEB-INF/tags/wmsform/pageinformation.tag");
		dependants.add("/WEB-INF/tags/wmsform/applicationbuttons.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttontest.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttoncopy.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttonrestart.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttondelete.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/copyapplication.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
		dependants.add("/WEB-INF/tags/wmsform/buttonok.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/restartapplication.tag");
		dependants.add("/WEB-INF/tags/wmsdialog/deleteapplication.tag");
		dependants.add("/WEB-INF/tags/wmsform/errors.tag");
		dependants.add("/WEB-INF/tags/wmsform/rightrailhideshow.tag");
	}

	/**
	 * Returns the shared static list itself rather than a copy, so any change a caller makes to it
	 * applies to every instance.
	 */
	public Object getDependants() {
		return dependants;
	}

	// Tag Handler Pool
	private TagHandlerPool chooseTagPool;
	private TagHandlerPool whenTagPool;
	private TagHandlerPool otherwiseTagPool;
	/**
	 * formTagPool and hiddenTagPool hold Spring form tag handlers, and the two pools above hold
	 * JSTL core handlers. The wmsform tags are simple tags, so they are built fresh on each use
	 * and never pooled.
	 */
	private TagHandlerPool formTagPool;
	private TagHandlerPool hiddenTagPool;

	private javax.el.ExpressionFactory expressionFactory;
	/**
	 * Read once in _jspInit from the servlet context attribute named after this class's name. Each
	 * simple tag handler is then passed to AnnotationHelper with it, both after construction and
	 * before it is dropped.
	 */
	private org.apache.AnnotationProcessor annotationProcessor;

	/**
	 * Must run before the first request. Every pooled invoke method calls get and reuse on these
	 * pools, and the simple tag methods rely on annotationProcessor having been read.
	 */
	public void _jspInit() {
		chooseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		whenTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		otherwiseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		formTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		hiddenTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		expressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext())
				.getExpressionFactory();
		annotationProcessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext()
				.getAttribute(org.apache.AnnotationProcessor.class.getName());
	}

	/**
	 * Releases every pool together. Nothing should borrow from a pool after this call, so this
	 * runs only at the end of the servlet's life.
	 */
	public void _jspDestroy() {
		chooseTagPool.release();
		whenTagPool.release();
		otherwiseTagPool.release();
		formTagPool.release();
		hiddenTagPool.release();
	}

	/**
	 * Writes the page in document order. Each tag sits between two static writes, and the early
	 * returns after invoke calls let a tag's SKIP_PAGE end output while the finally block still
	 * releases the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException {
		PageContext pageContext = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;

		try {
			// The content type is set before the page context and its writer are created, so the
			// writer is built for a response that already declares text/html.
			response.setContentType("text/html");
			// The arguments mean no error page URL, a session is needed, an 8192-byte buffer is
			// used, and autoflush is on. The catch block below relies on this buffer: output that
			// has not yet been flushed can still be discarded on failure.
			pageContext = jspFactory.getPageContext(this, request, response, null, true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("\n\n\n\n\n\n\n\n");
			out.write('\n');
			out.write('\n');
			// setPageTitle runs first, so the title is set before any message tag or body markup
			// is produced.
			if (invokeSetPageTitle(pageContext))
				return;
			out.write("\n\n<div>\n\t<div class=\"row\">\n\t\t");
			if (invokePageError(pageContext))
				return;
			out.write('\n');
			out.write('\t');
			out.write('\t');
			if (invokePageWarning(pageContext))
				return;
			out.write('\n');
			out.write('\t');
			out.write('\t');
			if (invokePageInformation(pageContext))
				return;
			out.write("\n\t</div>\n\t<div class=\"row\">\n\t\t");
			// The choose block writes one of two headers. The virtual-host header is used when
			// appType is empty, and the application header, with its buttons, is used otherwise.
			if (invokeChoose(pageContext))
				return;
			out.write("\n\t</div>\n\t<p><a href=\"javascript:returnSMILFiles()\"><i class=\"fa fa-arrow-left\"></i> Return to SMIL Files</a></p>\n\t<hr>\n\t<div class=\"row\">\n\t\t<div class=\"col-md-12\">\n\t\t\t<div id=\"ViewMode\" class=\"row\">\n\t\t\t\t<div id=\"TabBasic\">\n\t\t\t\t\t");
			// The final true flushes out before ViewBasic.jsp is included. Everything written so
			// far is therefore committed, and a later failure can only clear output produced after
			// this point.
			JspRuntimeLibrary.include(request, response, "ViewBasic.jsp", out, true);
			out.write("\n\t\t\t \t</div>\n\t\t\t </div>\n\t\t\t <div id=\"EditMode\" class=\"row\">\n                   <div id=\"TabEditBasic\" >\n                      \t<div class=\"col-md-8 main-content\">\n                           ");
			// The edit form sits in the EditMode div next to the help rail. A true result means a
			// tag inside the form asked to skip the page.
			if (invokeForm(pageContext))
				return;
			out.write("\n                        </div>\n                        <div id=\"HelpStores\" class=\"col-md-4 right-rail well-help pull-right\">\n                            ");
			// The help page name is built from the locale. For example, formData.currentLocale
			// "en" gives HelpBasic_en.jsp. A null locale turns into an empty string inside the
			// composite expression, which gives HelpBasic_.jsp.
			JspRuntimeLibrary.include(request, response, (String) PageContextImpl.proprietaryEvaluate(
					"HelpBasic_${formData.currentLocale}.jsp", java.lang.String.class, (PageContext) pageContext, null, false),
					out, true);
			out.write("\n                        </div>\n                   </div>\n\t\t \t</div>\n\t\t</div>\n\t</div>\n</div>\n\n<script>\nfunction returnSMILFiles()\n{\n\tif(\"");
			// appType is HTML-escaped here because it lands inside a JavaScript string literal,
			// which the script compares against "" to choose between the two return URLs.
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(appType)}", java.lang.String.class,
					(PageContext) pageContext, escapeHtmlMapper, false));
			// This branch is for an empty appType and goes back to the virtual-host listing with
			// only vhost in the query. For example, vhost "vh1" gives
			// loadAjaxMainContent("server/vhost/smilfiles/view.htm", "vhost=vh1").
			out.write("\" == \"\")\n\t{\n\t\tloadAjaxMainContent(\"server/vhost/smilfiles/view.htm\", \"vhost=");
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class,
					(PageContext) pageContext, urlEncodeMapper, false));
			out.write("\"); \t\n\t}\n\telse \n\t{\n\t\tloadAjaxMainContent(\"applications/");
			// Here appType is URL-encoded because it becomes a path segment. For example, appType
			// "live", vhost "vh1" and appName "myapp" give applications/live/smilfiles/view.htm
			// with "vhost=vh1&appName=myapp".
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appType)}", java.lang.String.class,
					(PageContext) pageContext, urlEncodeMapper, false));
			out.write("/smilfiles/view.htm\", \"vhost=");
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(vhost)}", java.lang.String.class,
					(PageContext) pageContext, urlEncodeMapper, false));
			out.write("&appName=");
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:urlEncode(appName)}", java.lang.String.class,
					(PageContext) pageContext, urlEncodeMapper, false));
			out.write("\"); \t\t\t\n\t}\n}\n\n$(document).ready(function() {\n\tif(\"");
			// Only the exact mode "edit" shows EditMode and hides ViewMode and AppButtons. Any
			// other value, including an empty one, shows the view panel and buttons and hides the
			// form.
			out.write((String) PageContextImpl.proprietaryEvaluate("${wmsutil:escapeHtml(mode)}", java.lang.String.class,
					(PageContext) pageContext, escapeHtmlMapper, false));
			out.write("\"==\"edit\")\n\t{\n\t\t$('#ViewMode').hide();\t\n\t\t$('#EditMode').show();\n\t\t$('#AppButtons').hide();\t\t\t\t\n\t}\n\telse \n\t{\n\t\t$('#ViewMode').show();\t\t\n\t\t$('#EditMode').hide();\t\t\n\t\t$('#AppButtons').show();\n\t}\n});\n</script>\n\n\n\n\n\n\n\n");
		} catch (Throwable t) {
			// A SkipPageException means a tag asked to stop output, so it is not treated as an
			// error and nothing is cleared or reported.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				// Output can only be cleared when the writer has a buffer. An IOException from
				// clearBuffer is ignored so that handlePageException still runs.
				if (out != null && out.getBufferSize() != 0)
					try {
						out.clearBuffer();
					} catch (java.io.IOException e) {
					}
				// pageContext stays null only if getPageContext itself threw. In that case there
				// is no context to report the failure through.
				if (pageContext != null)
					pageContext.handlePageException(t);
			}
		} finally {
			// Runs on every exit, including the early returns after tag calls, so the page context
			// is always handed back to the factory.
			jspFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Builds a new setPageTitle handler and gives it the page key "smilFiles.smilFile". It always
	 * returns false: a simple tag has no end-tag result, so a request to skip would reach
	 * _jspService as a SkipPageException instead.
	 */
	private boolean invokeSetPageTitle(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.setpagetitle_tag _jspx_th_wmsform_setPageTitle_0 = new org.apache.jsp.tag.web.wmsform.setpagetitle_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_setPageTitle_0);
		_jspx_th_wmsform_setPageTitle_0.setJspContext(pageContext);
		_jspx_th_wmsform_setPageTitle_0.setPage("smilFiles.smilFile");
		_jspx_th_wmsform_setPageTitle_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_setPageTitle_0);
		return false;
	}

	/**
	 * Creates a pageError handler with no attributes and lets it write to the page's writer. It
	 * returns false whenever doTag completes.
	 */
	private boolean invokePageError(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.pageerror_tag _jspx_th_wmsform_pageError_0 = new org.apache.jsp.tag.web.wmsform.pageerror_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_pageError_0);
		_jspx_th_wmsform_pageError_0.setJspContext(pageContext);
		_jspx_th_wmsform_pageError_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_pageError_0);
		return false;
	}

	/**
	 * Same pattern as invokePageError, but for the warning messages tag.
	 */
	private boolean invokePageWarning(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.pagewarning_tag _jspx_th_wmsform_pageWarning_0 = new org.apache.jsp.tag.web.wmsform.pagewarning_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_pageWarning_0);
		_jspx_th_wmsform_pageWarning_0.setJspContext(pageContext);
		_jspx_th_wmsform_pageWarning_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_pageWarning_0);
		return false;
	}

	/**
	 * Same pattern again, for the information messages tag. It is the last one inside the first
	 * row div.
	 */
	private boolean invokePageInformation(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.pageinformation_tag _jspx_th_wmsform_pageInformation_0 = new org.apache.jsp.tag.web.wmsform.pageinformation_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_pageInformation_0);
		_jspx_th_wmsform_pageInformation_0.setJspContext(pageContext);
		_jspx_th_wmsform_pageInformation_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_pageInformation_0);
		return false;
	}

	/**
	 * Borrows a pooled ChooseTag with a null parent, since it is top level. Its when and otherwise
	 * children are given this handler as parent, and the choose handler uses that link to let only
	 * one branch render its body.
	 */
	private boolean invokeChoose(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_0 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) chooseTagPool
				.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
		_jspx_th_c_choose_0.setPageContext(pageContext);
		_jspx_th_c_choose_0.setParent(null);
		int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
		// The body loop runs once unless doAfterBody returns EVAL_BODY_AGAIN. The same pattern is
		// used in invokeWhen, invokeOtherwise and invokeForm.
		if (_jspx_eval_c_choose_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\n\t\t\t");
				if (invokeWhen((JspTag) _jspx_th_c_choose_0, pageContext))
					return true;
				out.write("\n\t\t\t");
				if (invokeOtherwise((JspTag) _jspx_th_c_choose_0, pageContext))
					return true;
				out.write('\n');
				out.write('\t');
				out.write('\t');
				int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		// The handler goes back to the pool on both the skip path and the normal path before the
		// method returns.
		if (_jspx_th_c_choose_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			chooseTagPool.reuse(_jspx_th_c_choose_0);
			return true;
		}
		chooseTagPool.reuse(_jspx_th_c_choose_0);
		return false;
	}

	/**
	 * The test is ${empty appType}, which is true for a null or empty appType. In that case it
	 * writes the virtual-host header. For example, smilName "promo" and vhost "vh1" give "Virtual
	 * Host SMIL Files > promo.smil" above a muted "vh1".
	 */
	private boolean invokeWhen(JspTag _jspx_th_c_choose_0, PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_0 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) whenTagPool
				.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
		_jspx_th_c_when_0.setPageContext(pageContext);
		_jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
		_jspx_th_c_when_0.setTest(
				((Boolean) PageContextImpl.proprietaryEvaluate("${empty appType}", java.lang.Boolean.class, (PageContext) pageContext, null, false))
						.booleanValue());
		int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
		if (_jspx_eval_c_when_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\n\t\t\t\t<div class=\"col-md-12\">\n\t\t\t\t\t<happ>Virtual Host SMIL Files > ");
				out.write((String) PageContextImpl.proprietaryEvaluate(
						"${wmsutil:escapeHtml(smilName)}", java.lang.String.class, (PageContext) pageContext, escapeHtmlMapper, false));
				out.write(".smil</happ><br>\n\t\t\t\t\t<small class=\"text-muted\">");
				out.write((String) PageContextImpl.proprietaryEvaluate(
						"${wmsutil:escapeHtml(vhost)}", java.lang.String.class, (PageContext) pageContext, escapeHtmlMapper, false));
				out.write("</small>\n\t\t\t\t</div>\n\t\t\t");
				int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (_jspx_th_c_when_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			whenTagPool.reuse(_jspx_th_c_when_0);
			return true;
		}
		whenTagPool.reuse(_jspx_th_c_when_0);
		return false;
	}

	/**
	 * Renders only when the when test was false. It writes "appName > smilName.smil" with
	 * uiAppType below it, then the application buttons. For example, appName "myapp" and smilName
	 * "promo" give "myapp > promo.smil".
	 */
	private boolean invokeOtherwise(JspTag _jspx_th_c_choose_0, PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_0 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) otherwiseTagPool
				.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
		_jspx_th_c_otherwise_0.setPageContext(pageContext);
		_jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
		int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
		if (_jspx_eval_c_otherwise_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			do {
				out.write("\n\t\t\t\t<div class=\"col-md-5\">\n\t\t\t\t\t<happ> ");
				out.write((String) PageContextImpl.proprietaryEvaluate(
						"${wmsutil:escapeHtml(appName)}", java.lang.String.class, (PageContext) pageContext, escapeHtmlMapper, false));
				out.write(" > ");
				out.write((String) PageContextImpl.proprietaryEvaluate(
						"${wmsutil:escapeHtml(smilName)}", java.lang.String.class, (PageContext) pageContext, escapeHtmlMapper, false));
				out.write(".smil</happ><br>\n\t\t\t\t\t<small class=\"text-muted\">");
				out.write((String) PageContextImpl.proprietaryEvaluate(
						"${wmsutil:escapeHtml(uiAppType)}", java.lang.String.class, (PageContext) pageContext, escapeHtmlMapper, false));
				out.write("</small>\n\t\t\t\t</div>\n\t\t\t\t");
				if (invokeApplicationButtons((JspTag) _jspx_th_c_otherwise_0, pageContext))
					return true;
				out.write("\n\t\t\t");
				int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		if (_jspx_th_c_otherwise_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			otherwiseTagPool.reuse(_jspx_th_c_otherwise_0);
			return true;
		}
		otherwiseTagPool.reuse(_jspx_th_c_otherwise_0);
		return false;
	}

	/**
	 * The applicationButtons handler gets the otherwise handler as parent and takes its page
	 * attribute from ${page}. Like the other simple tags, it always returns false.
	 */
	private boolean invokeApplicationButtons(JspTag _jspx_th_c_otherwise_0, PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.applicationbuttons_tag _jspx_th_wmsform_applicationButtons_0 = new org.apache.jsp.tag.web.wmsform.applicationbuttons_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_applicationButtons_0);
		_jspx_th_wmsform_applicationButtons_0.setJspContext(pageContext);
		_jspx_th_wmsform_applicationButtons_0.setParent((JspTag) _jspx_th_c_otherwise_0);
		_jspx_th_wmsform_applicationButtons_0
				.setPage((String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext) pageContext, null, false));
		_jspx_th_wmsform_applicationButtons_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_applicationButtons_0);
		return false;
	}

	/**
	 * Borrows a Spring FormTag bound to the model attribute "formData", posting with id
	 * defaultForm. The onsubmit "return false;" stops the browser's own submit.
	 */
	private boolean invokeForm(PageContext pageContext) throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		org.springframework.web.servlet.tags.form.FormTag _jspx_th_form_form_0 = (org.springframework.web.servlet.tags.form.FormTag) formTagPool
				.get(org.springframework.web.servlet.tags.form.FormTag.class);
		_jspx_th_form_form_0.setPageContext(pageContext);
		_jspx_th_form_form_0.setParent(null);
		_jspx_th_form_form_0.setMethod("post");
		_jspx_th_form_form_0.setCommandName("formData");
		_jspx_th_form_form_0.setId("defaultForm");
		_jspx_th_form_form_0.setOnsubmit("return false;");
		// A one-element array, so that child invoke methods can share a count of pushed bodies
		// with this method. The catch block pops that many bodies before handing the exception to
		// the tag.
		int[] _jspx_push_body_count_form_form_0 = new int[] { 0 };
		try {
			int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
			if (_jspx_eval_form_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write(" \n                               ");
					if (invokeErrors((JspTag) _jspx_th_form_form_0, pageContext, _jspx_push_body_count_form_form_0))
						return true;
					out.write("\n                               ");
					if (invokeRightRailHideShow((JspTag) _jspx_th_form_form_0, pageContext, _jspx_push_body_count_form_form_0))
						return true;
					out.write("\n                               ");
					// EditBasic.jsp is included inside the form body, between the error display
					// and the hidden field, so its markup ends up in the form.
					JspRuntimeLibrary.include(request, response, "EditBasic.jsp", out, true);
					out.write("\n                               ");
					if (invokeHidden((JspTag) _jspx_th_form_form_0, pageContext, _jspx_push_body_count_form_form_0))
						return true;
					out.write("\n                           ");
					int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_form_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
				return true;
			return false;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_form_form_0[0]-- > 0)
				out = pageContext.popBody();
			// The exception goes to the tag's doCatch. The return false after the try block is
			// reached only if doCatch completes without throwing.
			_jspx_th_form_form_0.doCatch(_jspx_exception);
		} finally {
			// doFinally and returning the handler to the pool happen on every path, including the
			// early returns and the SKIP_PAGE return inside the try block.
			_jspx_th_form_form_0.doFinally();
			formTagPool.reuse(_jspx_th_form_form_0);
		}
		return false;
	}

	/**
	 * The errors tag is bound to the path "errorMessage" on formData and styled "alert
	 * alert-danger". The push-body counter is accepted but not changed, because a simple tag
	 * pushes no body here.
	 */
	private boolean invokeErrors(JspTag _jspx_th_form_form_0, PageContext pageContext, int[] _jspx_push_body_count_form_form_0)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.errors_tag _jspx_th_wmsform_errors_0 = new org.apache.jsp.tag.web.wmsform.errors_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_errors_0);
		_jspx_th_wmsform_errors_0.setJspContext(pageContext);
		_jspx_th_wmsform_errors_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
		_jspx_th_wmsform_errors_0.setPath("errorMessage");
		_jspx_th_wmsform_errors_0.setCssClass("alert alert-danger");
		_jspx_th_wmsform_errors_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_errors_0);
		return false;
	}

	/**
	 * The rightRailHideShow handler's parent is the form handler. It takes no attributes and
	 * always returns false.
	 */
	private boolean invokeRightRailHideShow(JspTag _jspx_th_form_form_0, PageContext pageContext, int[] _jspx_push_body_count_form_form_0)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag _jspx_th_wmsform_rightRailHideShow_0 = new org.apache.jsp.tag.web.wmsform.rightrailhideshow_tag();
		AnnotationHelper.postConstruct(annotationProcessor, _jspx_th_wmsform_rightRailHideShow_0);
		_jspx_th_wmsform_rightRailHideShow_0.setJspContext(pageContext);
		_jspx_th_wmsform_rightRailHideShow_0.setParent((javax.servlet.jsp.tagext.JspTag) _jspx_th_form_form_0);
		_jspx_th_wmsform_rightRailHideShow_0.doTag();
		AnnotationHelper.preDestroy(annotationProcessor, _jspx_th_wmsform_rightRailHideShow_0);
		return false;
	}

	/**
	 * Binds a hidden input to the ignoreWarnings property of formData. The doStartTag result is
	 * not checked because the tag has no body, so only doEndTag decides whether the page stops.
	 */
	private boolean invokeHidden(JspTag _jspx_th_form_form_0, PageContext pageContext, int[] _jspx_push_body_count_form_form_0)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		org.springframework.web.servlet.tags.form.HiddenInputTag _jspx_th_form_hidden_0 = (org.springframework.web.servlet.tags.form.HiddenInputTag) hiddenTagPool
				.get(org.springframework.web.servlet.tags.form.HiddenInputTag.class);
		_jspx_th_form_hidden_0.setPageContext(pageContext);
		_jspx_th_form_hidden_0.setParent((Tag) _jspx_th_form_form_0);
		_jspx_th_form_hidden_0.setPath("ignoreWarnings");
		int[] _jspx_push_body_count_form_hidden_0 = new int[] { 0 };
		try {
			_jspx_th_form_hidden_0.doStartTag();
			if (_jspx_th_form_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
				return true;
			return false;
		} catch (Throwable _jspx_exception) {
			// The local counter stays at zero because no body is pushed, so this loop pops nothing
			// before doCatch receives the exception.
			while (_jspx_push_body_count_form_hidden_0[0]-- > 0)
				out = pageContext.popBody();
			_jspx_th_form_hidden_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_form_hidden_0.doFinally();
			hiddenTagPool.reuse(_jspx_th_form_hidden_0);
		}
		return false;
	}
}
