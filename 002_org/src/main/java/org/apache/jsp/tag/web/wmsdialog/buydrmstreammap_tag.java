/*
 * Renders a Bootstrap modal for adding or editing one stream map entry (stream name, key ID,
 * content ID and media ID), followed by the jQuery script that drives it. doTag writes the markup
 * in document order and calls one private helper for each nested tag: two title strings, four
 * editproperty fields, three buttons and five c:set tags. The c:set tags store localized
 * validation messages as page variables, which the script text embeds through EL as it is written,
 * so they must run first. In the browser, editIdx chooses between appending to and updating the
 * page's tblDataStreamMap array. The c:set handler pool is created at the start of each doTag and
 * released in its finally block.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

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
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * Simple tag handler: the container sets the context and the page attribute, then calls doTag,
 * which produces all output for one use of the tag.
 */
public final class buydrmstreammap_tag extends SimpleTagSupport implements JspSourceDependent {

	/**
	 * Wrapper around the caller's context, built in setJspContext. All output, page attributes and
	 * EL lookups in this class go through it rather than through the context stored by the parent
	 * class.
	 */
	private JspContext jspContext;
	private Writer _jspx_sout;
	/**
	 * Pool of c:set handlers. It is filled in _jspInit and released in _jspDestroy, so it is only
	 * usable during a single doTag call.
	 */
	private TagHandlerPool _jspx_tagPool_c_set;
	private ExpressionFactory _el_expressionfactory;
	/**
	 * Read from a servlet context attribute in _jspInit, then passed to AnnotationHelper around
	 * the lifetime of every nested custom tag handler.
	 */
	private AnnotationProcessor _jsp_annotationprocessor;
	/**
	 * Value of the tag's page attribute. It is also stored in the wrapped context so that ${page}
	 * can resolve it for the primary button.
	 */
	private String page;

	/**
	 * Shared factory, used in _jspInit to reach the application's EL expression factory.
	 */
	private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

	/**
	 * Tag files this handler uses. getDependants hands this list to the container so it can check
	 * those files for changes.
	 */
	private static List _jspx_dependants;

	static {
		// The capacity of 10 matches the ten paths added below; a new nested tag file needs its
		// path added here too.
		_jspx_dependants = new ArrayList(10);
		_jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
		_jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
		_jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
	}

	/**
	 * Keeps the caller's context in the parent class and wraps it for this class. No variable
	 * names are passed for nested, AT_BEGIN or AT_END synchronization. This must run before
	 * setPage, which writes through the wrapper.
	 */
	public void setJspContext(JspContext ctx) {
		super.setJspContext(ctx);
		java.util.ArrayList _jspx_nested = null;
		java.util.ArrayList _jspx_at_begin = null;
		java.util.ArrayList _jspx_at_end = null;
		this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end,
				null);
	}

	/**
	 * Returns the wrapper, not the caller's context, so EL lookups made through it see the
	 * attributes this tag sets.
	 */
	public JspContext getJspContext() {
		return this.jspContext;
	}

	public String getPage() {
		return this.page;
	}

	/**
	 * The attribute is written to the wrapper at once. jspContext is only assigned in
	 * setJspContext, so the container must call that first, or this line throws
	 * NullPointerException.
	 */
	public void setPage(String page) {
		this.page = page;
		jspContext.setAttribute("page", page);
	}

	/**
	 * Required by JspSourceDependent; returns the shared static list itself rather than a copy.
	 */
	public Object getDependants() {
		return _jspx_dependants;
	}

	/**
	 * Looks up per-call resources from the servlet configuration. doTag calls this on every
	 * invocation, before any nested tag runs.
	 */
	private void _jspInit(ServletConfig config) {
		_jspx_tagPool_c_set = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
		_el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
		// Fetched from the servlet context's attributes, using the processor's class name as the
		// key.
		_jsp_annotationprocessor = (AnnotationProcessor) config.getServletContext()
				.getAttribute(AnnotationProcessor.class.getName());
	}

	/**
	 * Releases the c:set pool. doTag calls this from finally, so the pool is released whether
	 * rendering succeeds or throws.
	 */
	public void _jspDestroy() {
		_jspx_tagPool_c_set.release();
	}

	public void doTag() throws JspException, java.io.IOException {
		// The wrapper extends PageContext, which is why this cast holds; request and response then
		// come from the caller's page.
		PageContext _jspx_page_context = (PageContext) jspContext;
		HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
		HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
		_jspx_page_context.getSession();
		_jspx_page_context.getServletContext();
		// _jspInit reads the tag pool and the annotation processor through this servlet config.
		ServletConfig config = _jspx_page_context.getServletConfig();
		// Writer for the literal markup. Nested helpers fetch the current writer from the page
		// context themselves.
		JspWriter out = jspContext.getOut();
		// Runs on every call, so the pool exists before the c:set helpers below borrow from it.
		_jspInit(config);
		// Points the EL context at this tag's wrapper while the body renders; the finally block
		// puts the outer context back.
		jspContext.getELContext().putContext(JspContext.class, jspContext);

		// The value is copied into page scope only when it is non-null, so ${page} in the primary
		// button resolves to the caller's value. With no page attribute, nothing is stored.
		if (getPage() != null) _jspx_page_context.setAttribute("page", getPage());

		// Every helper returns a flag, and true would stop output at that point. Each flag is
		// therefore checked before the next piece of literal text is written.
		try {
			// Outer modal markup. streamMapModal is the element the script shows and hides, and
			// the close button calls streamMapClose.
			out.write("\n\n\n\n\n\n\n\n\n<div id=\"streamMapModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"streamMapModalLabel\" aria-hidden=\"true\">\n" +
"\t<div class=\"modal-dialog\">\n" +
"\t\t<div class=\"modal-content\">\n" +
"\t\t\t<form id=\"streamMapForm\" class=\"form-modal\"> \n" +
"\t\t\t\t<fieldset>\n" +
"\t\t\t\t  <div class=\"modal-header\">\n" +
"\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:streamMapClose()\">x</button>\n" +
"\t\t\t\t\t<h4 id=\"addStreamMapModalLabel\" class=\"modal-title\">");
			// Add-mode title. streamMapShow shows addStreamMapModalLabel when its index is
			// negative and hides it otherwise.
			if (_jspx_meth_re_getlocalestring_0(_jspx_page_context)) return;
			out.write("</h4>\n" +
"\t\t\t\t\t<h4 id=\"editStreamMapModalLabel\" class=\"modal-title\">");
			// Edit-mode title, shown only when streamMapShow receives a non-negative index.
			if (_jspx_meth_re_getlocalestring_1(_jspx_page_context)) return;
			out.write("</h4>\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t  <div class=\"modal-body\">\n" +
"\t\t\t\t\t\t\t");
			// Stream name field. The script looks up streamName, streamNameCtrlGroup and
			// streamNameErrorMsg, so the markup written for obj streamName must carry those ids.
			if (_jspx_meth_re_editproperty_0(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t\t");
			// Key ID field; the script only checks it for being non-empty.
			if (_jspx_meth_re_editproperty_1(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t\t");
			// Content ID field, subject to the same empty check as key ID.
			if (_jspx_meth_re_editproperty_2(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t\t");
			// Media ID field, the last of the four inputs the script reads and writes.
			if (_jspx_meth_re_editproperty_3(_jspx_page_context)) return;
			// The error div's id contains a dot. The script therefore escapes it as
			// buyDRMStreamMapDialog\.error in its selectors; without the escape, jQuery would read
			// the dot as a class selector.
			out.write("\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t  <div class=\"modal-footer\">\n" +
"\t\t\t\t\t<div class=\"row\">\n" +
"\t\t\t\t\t\t<div class=\"col-md-8\">\n" +
"\t\t\t\t\t\t\t<div id=\"buyDRMStreamMapDialog.error\" class=\"alert alert-danger\" style=\"display:none\"></div>\n" +
"\t\t\t\t\t\t</div>\n" +
"\t\t\t\t\t\t<div class=\"col-md-4\">\n" +
"\t\t\t\t\t\t\t");
			// Cancel only hides the modal and leaves tblDataStreamMap unchanged.
			if (_jspx_meth_re_buttonCancel_0(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t\t");
			// Add and the primary button both call streamMapSave. streamMapShow decides which of
			// them is visible, but add versus update is decided by editIdx, not by the button that
			// was pressed.
			if (_jspx_meth_re_buttonAdd_0(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t\t");
			// The primary button's page value comes from ${page}, which is evaluated inside its
			// helper.
			if (_jspx_meth_re_buttonPrimary_0(_jspx_page_context)) return;
			out.write("\n" +
"\t\t\t\t\t\t</div>\n" +
"\t\t\t\t\t</div>\n" +
"\t\t\t\t  </div>\n" +
"\t\t\t\t</fieldset>\n" +
"\t\t\t</form>\n" +
"\t\t</div>\n" +
"\t</div>\n" +
"</div>\n" +
"\n");
			// These five c:set calls must stay before the script text. The script inserts
			// ${streamNameEmpty}, ${streamNameError}, ${keyIDEmpty}, ${contentIDEmpty} and
			// ${mediaIDEmpty} at the moment it is written, so a variable set later would be read
			// before it is assigned.
			if (_jspx_meth_c_set_0(_jspx_page_context)) return;
			out.write('\n');
			if (_jspx_meth_c_set_1(_jspx_page_context)) return;
			out.write('\n');
			if (_jspx_meth_c_set_2(_jspx_page_context)) return;
			out.write('\n');
			if (_jspx_meth_c_set_3(_jspx_page_context)) return;
			out.write('\n');
			if (_jspx_meth_c_set_4(_jspx_page_context)) return;
			// editIdx is -1 for add, or an index into tblDataStreamMap for edit. streamMapShow
			// sets it, fills or clears the four inputs, resets every error display and opens the
			// modal. tblDataStreamMap, tblIdxStreamMap, isValidStreamName and updateTableStreamMap
			// are used here, so the page that includes this tag must define them before the dialog
			// is opened.
			out.write("\n" +
"<script>\n" +
"var editIdx=-1;\n" +
"function streamMapShow(orgIdx) {\n" +
"\teditIdx=orgIdx;\n" +
"\tif(orgIdx<0)\n" +
"\t{\n" +
"\t\t$(\"#apply\").hide();\n" +
"\t\t$(\"#editStreamMapModalLabel\").hide();\n" +
"\t\t$(\"#addbtn\").show();\n" +
"\t\t$(\"#addStreamMapModalLabel\").show();\n" +
"\t\t$(\"#streamName\").val(\"\");\n" +
"\t\t$(\"#keyID\").val(\"\");\n" +
"\t\t$(\"#contentID\").val(\"\");\n" +
"\t\t$(\"#mediaID\").val(\"\");\n" +
"\t}\n" +
"\telse \n" +
"\t{\n" +
"\t\t$(\"#apply\").show();\n" +
"\t\t$(\"#editStreamMapModalLabel\").show();\n" +
"\t\t$(\"#addbtn\").hide();\n" +
"\t\t$(\"#addStreamMapModalLabel\").hide();\n" +
"\n" +
"\t\t$(\"#streamName\").val(tblDataStreamMap[orgIdx].streamName);\n" +
"\t\t$(\"#keyID\").val(tblDataStreamMap[orgIdx].keyID);\n" +
"\t\t$(\"#contentID\").val(tblDataStreamMap[orgIdx].contentID);\n" +
"\t\t$(\"#mediaID\").val(tblDataStreamMap[orgIdx].mediaID);\n" +
"\t\t\n" +
"\t}\n" +
"\t$(\"#buyDRMStreamMapDialog\\\\.error\").html(\"\"); \n" +
"\t$(\"#buyDRMStreamMapDialog\\\\.error\").hide(); \n" +
"\n" +
"\t$('#streamNameCtrlGroup').attr('class', 'form-group');\n" +
"\t$('#streamNameErrorMsg').html(\"\");\n" +
"\t$('#streamNameErrorMsg').hide();\n" +
"\t$('#keyIDCtrlGroup').attr('class', 'form-group');\n" +
"\t$('#keyIDErrorMsg').html(\"\");\n" +
"\t$('#keyIDErrorMsg').hide();\n" +
"\t$('#contentIDCtrlGroup').attr('class', 'form-group');\n" +
"\t$('#contentIDErrorMsg').html(\"\");\n" +
"\t$('#contentIDErrorMsg').hide();\n" +
"\t$('#mediaIDCtrlGroup').attr('class', 'form-group');\n" +
"\t$('#mediaIDErrorMsg').html(\"\");\n" +
"\t$('#mediaIDErrorMsg').hide();\n" +
"\n" +
"\t$('#streamMapModal').on(\"shown.bs.modal\", function() {\n" +
"\t});\n" +
"\t$('#streamMapModal').modal('show');\t\n" +
"}\n" +
"\n" +
"function streamMapClose() {\n" +
"\t$('#streamMapModal').modal('hide');\n" +
"}\n" +
"\n" +
"function streamMapSave() {\n" +
"\t//need to check values\n" +
"\tvar ok=true;\n" +
"\t\n" +
"\tif($(\"#streamName\").val() ==\"\")\n" +
"\t{\n" +
"\t\t$('#streamNameCtrlGroup').attr('class', 'form-group has-error');\n" +
"\t\t$('#streamNameErrorMsg').html(\"");
			// The message is written as-is inside a double-quoted JavaScript string. Its text must
			// not contain a double quote or a line break, or the script string would end early;
			// the same rule holds for each message inserted below.
			out.write((String) PageContextImpl.proprietaryEvaluate("${streamNameEmpty}", String.class,
					(PageContext) jspContext, null, false));
			// An empty input fails with streamNameEmpty; otherwise the trimmed value goes to
			// isValidStreamName. For example, an input of three spaces passes the empty test, is
			// trimmed to an empty string, and is then judged by isValidStreamName alone.
			out.write("\");\n" +
"\t\t$('#streamNameErrorMsg').show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\telse\n" +
"\t{\n" +
"\t\tvar nApp=$(\"#streamName\").val().trim();\n" +
"\t \tif (!isValidStreamName(nApp))\n" +
"\t\t{\n" +
"\t\t\t$('#streamNameCtrlGroup').attr('class', 'form-group has-error');\n" +
"\t\t\t$('#streamNameErrorMsg').html(\"");
			// Message for a name that isValidStreamName rejects, stored by the second c:set.
			out.write((String) PageContextImpl.proprietaryEvaluate("${streamNameError}", String.class,
					(PageContext) jspContext, null, false));
			// Each failing field sets ok to false without returning, so one save marks every
			// invalid field at once, and nothing is stored until all four pass. The value saved
			// for the name is the untrimmed input.
			out.write("\");\n" +
"\t\t\t$('#streamNameErrorMsg').show();\n" +
"\t\t\tok=false;\n" +
"\t\t}\n" +
"\t \telse\n" +
"\t\t{\n" +
"\t\t\t$('#streamNameCtrlGroup').attr('class', 'form-group');\n" +
"\t\t\t$('#streamNameErrorMsg').html(\"\");\n" +
"\t\t\t$('#streamNameErrorMsg').hide();\n" +
"\t\t}\n" +
"\t}\n" +
"\tif($(\"#keyID\").val() ==\"\")\n" +
"\t{\n" +
"\t\t$('#keyIDCtrlGroup').attr('class', 'form-group has-error');\n" +
"\t\t$('#keyIDErrorMsg').html(\"");
			// Key ID has only the empty check, so any non-empty text is accepted, including
			// spaces.
			out.write((String) PageContextImpl.proprietaryEvaluate("${keyIDEmpty}", String.class,
					(PageContext) jspContext, null, false));
			out.write("\");\n" +
"\t\t$('#keyIDErrorMsg').show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\telse\n" +
"\t{\n" +
" \t\t$('#keyIDCtrlGroup').attr('class', 'form-group');\n" +
" \t\t$('#keyIDErrorMsg').html(\"\");\n" +
"\t\t$('#keyIDErrorMsg').hide();\n" +
"\t}\n" +
"\tif($(\"#contentID\").val() ==\"\")\n" +
"\t{\n" +
"\t\t$('#contentIDCtrlGroup').attr('class', 'form-group has-error');\n" +
"\t\t$('#contentIDErrorMsg').html(\"");
			// Content ID follows the same empty-only rule as key ID.
			out.write((String) PageContextImpl.proprietaryEvaluate("${contentIDEmpty}", String.class,
					(PageContext) jspContext, null, false));
			out.write("\");\n" +
"\t\t$('#contentIDErrorMsg').show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\telse\n" +
"\t{\n" +
" \t\t$('#contentIDCtrlGroup').attr('class', 'form-group');\n" +
" \t\t$('#contentIDErrorMsg').html(\"\");\n" +
"\t\t$('#contentIDErrorMsg').hide();\n" +
"\t}\n" +
"\tif($(\"#mediaID\").val() ==\"\")\n" +
"\t{\n" +
"\t\t$('#mediaIDCtrlGroup').attr('class', 'form-group has-error');\n" +
"\t\t$('#mediaIDErrorMsg').html(\"");
			// Media ID is the last check; after it, ok decides whether anything is stored.
			out.write((String) PageContextImpl.proprietaryEvaluate("${mediaIDEmpty}", String.class,
					(PageContext) jspContext, null, false));
			// On add, orgIdx takes the counter before the increment and order takes it after. With
			// tblIdxStreamMap at 3, orgIdx is 3, order is 4 and the counter ends at 4. On edit,
			// the four values overwrite tblDataStreamMap[editIdx] in place. In both cases the
			// modal closes before updateTableStreamMap redraws the table.
			out.write("\");\n" +
"\t\t$('#mediaIDErrorMsg').show();\n" +
"\t\tok=false;\n" +
"\t}\n" +
"\telse\n" +
"\t{\n" +
" \t\t$('#mediaIDCtrlGroup').attr('class', 'form-group');\n" +
" \t\t$('#mediaIDErrorMsg').html(\"\");\n" +
"\t\t$('#mediaIDErrorMsg').hide();\n" +
"\t}\n" +
"\tif(!ok)\n" +
"\t{\n" +
"\t\treturn;\t\n" +
"\t}\n" +
"\tif(editIdx<0)\n" +
"\t{\n" +
"\t\tvar newItem = new Object();\n" +
"\t\tnewItem.orgIdx = tblIdxStreamMap++;\n" +
"\t\tnewItem.order = tblIdxStreamMap;\n" +
"\t\tnewItem.removed=false;\n" +
"\t\tnewItem.streamName=$(\"#streamName\").val();\n" +
"\t\tnewItem.keyID=$(\"#keyID\").val();\n" +
"\t\tnewItem.contentID=$(\"#contentID\").val();\n" +
"\t\tnewItem.mediaID=$(\"#mediaID\").val();\n" +
"\t\ttblDataStreamMap.push(newItem);\n" +
"\t}\n" +
"\telse \n" +
"\t{\n" +
"\t\ttblDataStreamMap[editIdx].streamName=$(\"#streamName\").val();\n" +
"\t\ttblDataStreamMap[editIdx].keyID=$(\"#keyID\").val();\n" +
"\t\ttblDataStreamMap[editIdx].contentID=$(\"#contentID\").val();\n" +
"\t\ttblDataStreamMap[editIdx].mediaID=$(\"#mediaID\").val();\t\t\n" +
"\t}\n" +
"\tstreamMapClose();\n" +
"\tupdateTableStreamMap();\n" +
"}\n" +
"\n" +
"</script>");
		} catch (Throwable t) {
			// Exceptions that callers handle by type are rethrown unchanged, including the
			// SkipPageException raised by the c:set helpers. Anything else is wrapped in a
			// JspException.
			if (t instanceof SkipPageException) throw (SkipPageException) t;
			if (t instanceof java.io.IOException) throw (java.io.IOException) t;
			if (t instanceof IllegalStateException) throw (IllegalStateException) t;
			if (t instanceof JspException) throw (JspException) t;
			throw new JspException(t);
		} finally {
			// Cleanup order: the EL context is pointed back at the outer context first, then the
			// wrapper syncs with the caller's context, and the pool is released last.
			jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
			((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
			_jspDestroy();
		}
	}

	/**
	 * Creates a new getlocalestring handler for the add-mode title, with page
	 * buyDRMStreamMapDialog and obj newHeader. postConstruct and preDestroy bracket its doTag.
	 * Returns false so doTag keeps writing.
	 */
	private boolean _jspx_meth_re_getlocalestring_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_0 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		// postConstruct runs before any attribute is set on the handler.
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_0);
		_jspx_th_re_getlocalestring_0.setJspContext(_jspx_page_context_t);
		// TagAdapter wraps this SimpleTag so the nested handler can treat it as its parent.
		_jspx_th_re_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_getlocalestring_0.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_getlocalestring_0.setObj("newHeader");
		_jspx_th_re_getlocalestring_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_0);
		return false;
	}

	/**
	 * Same steps as the add-mode title, but with obj editHeader, for the edit-mode heading.
	 */
	private boolean _jspx_meth_re_getlocalestring_1(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_1 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_1);
		_jspx_th_re_getlocalestring_1.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_getlocalestring_1.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_getlocalestring_1.setObj("editHeader");
		_jspx_th_re_getlocalestring_1.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_1);
		return false;
	}

	/**
	 * Builds one editproperty handler for streamName. required and bind are passed as the strings
	 * yes and false; the other three field helpers differ only in obj.
	 */
	private boolean _jspx_meth_re_editproperty_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:editproperty
		org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_re_editproperty_0 = new  org.apache.jsp.tag.web.wmsform.editproperty_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_editproperty_0);
		_jspx_th_re_editproperty_0.setJspContext(_jspx_page_context_t);
		_jspx_th_re_editproperty_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_editproperty_0.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_editproperty_0.setObj("streamName");
		_jspx_th_re_editproperty_0.setCssClassTitle("control-label");
		_jspx_th_re_editproperty_0.setRequired("yes");
		_jspx_th_re_editproperty_0.setBind("false");
		_jspx_th_re_editproperty_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_editproperty_0);
		return false;
	}

	/**
	 * Key ID field with obj keyID; otherwise identical to the stream name helper.
	 */
	private boolean _jspx_meth_re_editproperty_1(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:editproperty
		org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_re_editproperty_1 = new  org.apache.jsp.tag.web.wmsform.editproperty_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_editproperty_1);
		_jspx_th_re_editproperty_1.setJspContext(_jspx_page_context_t);
		_jspx_th_re_editproperty_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_editproperty_1.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_editproperty_1.setObj("keyID");
		_jspx_th_re_editproperty_1.setCssClassTitle("control-label");
		_jspx_th_re_editproperty_1.setRequired("yes");
		_jspx_th_re_editproperty_1.setBind("false");
		_jspx_th_re_editproperty_1.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_editproperty_1);
		return false;
	}

	/**
	 * Content ID field with obj contentID.
	 */
	private boolean _jspx_meth_re_editproperty_2(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:editproperty
		org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_re_editproperty_2 = new  org.apache.jsp.tag.web.wmsform.editproperty_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_editproperty_2);
		_jspx_th_re_editproperty_2.setJspContext(_jspx_page_context_t);
		_jspx_th_re_editproperty_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_editproperty_2.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_editproperty_2.setObj("contentID");
		_jspx_th_re_editproperty_2.setCssClassTitle("control-label");
		_jspx_th_re_editproperty_2.setRequired("yes");
		_jspx_th_re_editproperty_2.setBind("false");
		_jspx_th_re_editproperty_2.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_editproperty_2);
		return false;
	}

	/**
	 * Media ID field with obj mediaID.
	 */
	private boolean _jspx_meth_re_editproperty_3(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:editproperty
		org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_re_editproperty_3 = new  org.apache.jsp.tag.web.wmsform.editproperty_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_editproperty_3);
		_jspx_th_re_editproperty_3.setJspContext(_jspx_page_context_t);
		_jspx_th_re_editproperty_3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_editproperty_3.setPage("buyDRMStreamMapDialog");
		_jspx_th_re_editproperty_3.setObj("mediaID");
		_jspx_th_re_editproperty_3.setCssClassTitle("control-label");
		_jspx_th_re_editproperty_3.setRequired("yes");
		_jspx_th_re_editproperty_3.setBind("false");
		_jspx_th_re_editproperty_3.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_editproperty_3);
		return false;
	}

	/**
	 * Cancel button wired to streamMapClose, which hides the modal without reading or writing
	 * tblDataStreamMap.
	 */
	private boolean _jspx_meth_re_buttonCancel_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:buttoncancel
		org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_re_buttonCancel_0 = new  org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_buttonCancel_0);
		_jspx_th_re_buttonCancel_0.setJspContext(_jspx_page_context_t);
		_jspx_th_re_buttonCancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_buttonCancel_0.setOnClick("javascript:streamMapClose()");
		_jspx_th_re_buttonCancel_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_buttonCancel_0);
		return false;
	}

	/**
	 * Add button wired to streamMapSave; in add mode, save appends a new item.
	 */
	private boolean _jspx_meth_re_buttonAdd_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:buttonadd
		org.apache.jsp.tag.web.wmsform.buttonadd_tag _jspx_th_re_buttonAdd_0 = new  org.apache.jsp.tag.web.wmsform.buttonadd_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_buttonAdd_0);
		_jspx_th_re_buttonAdd_0.setJspContext(_jspx_page_context_t);
		_jspx_th_re_buttonAdd_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_re_buttonAdd_0.setOnClick("javascript:streamMapSave()");
		_jspx_th_re_buttonAdd_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_buttonAdd_0);
		return false;
	}

	/**
	 * Primary button with obj apply, also wired to streamMapSave. The script toggles an element
	 * with id apply, showing it only in edit mode.
	 */
	private boolean _jspx_meth_re_buttonPrimary_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:buttonprimary
		org.apache.jsp.tag.web.wmsform.buttonprimary_tag _jspx_th_re_buttonPrimary_0 = new  org.apache.jsp.tag.web.wmsform.buttonprimary_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_buttonPrimary_0);
		_jspx_th_re_buttonPrimary_0.setJspContext(_jspx_page_context_t);
		_jspx_th_re_buttonPrimary_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		// Resolves ${page} through getJspContext, which returns the wrapper where doTag copied the
		// page attribute.
		_jspx_th_re_buttonPrimary_0.setPage((String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate(
				"${page}", java.lang.String.class, (PageContext) getJspContext(), null, false));
		_jspx_th_re_buttonPrimary_0.setObj("apply");
		_jspx_th_re_buttonPrimary_0.setOnClick("javascript:streamMapSave()");
		_jspx_th_re_buttonPrimary_0.setIcon("icon-hdd icon-white");
		_jspx_th_re_buttonPrimary_0.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_buttonPrimary_0);
		return false;
	}

	/**
	 * Borrows a pooled c:set handler and stores its body, the stream name empty message, in
	 * streamNameEmpty. With a buffered body, output goes into a BodyContent the handler reads,
	 * then is popped so later writes reach the page again. If doEndTag asks to skip the page, the
	 * handler goes back to the pool before SkipPageException is thrown.
	 */
	private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// c:set
		org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set
				.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
		_jspx_th_c_set_0.setPageContext(_jspx_page_context);
		_jspx_th_c_set_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_c_set_0.setVar("streamNameEmpty");
		int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
		// SKIP_BODY goes straight to doEndTag, so no body output is produced for the variable.
		if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				// pushBody must be matched by the popBody below, or later output would land in
				// this buffer instead of the page.
				out = _jspx_page_context.pushBody();
				_jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				_jspx_th_c_set_0.doInitBody();
			}
			do {
				out.write('\n');
				out.write('\t');
				if (_jspx_meth_re_getlocalestring_2(_jspx_th_c_set_0, _jspx_page_context)) return true;
				out.write('\n');
				int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
				// The body repeats only while doAfterBody returns EVAL_BODY_AGAIN.
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) break;
			} while (true);
			if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = _jspx_page_context.popBody();
		}
		// The handler is returned to the pool on both the skip path and the normal path.
		if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_c_set.reuse(_jspx_th_c_set_0);
			throw new SkipPageException();
		}
		_jspx_tagPool_c_set.reuse(_jspx_th_c_set_0);
		return false;
	}

	/**
	 * Writes the output for page appconfig.drm_buydrm and obj drmBuyDRMStreamName.empty into the
	 * c:set body. Its parent is the c:set handler, not this tag.
	 */
	private boolean _jspx_meth_re_getlocalestring_2(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
			throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_2 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_2);
		_jspx_th_re_getlocalestring_2.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_2.setParent(_jspx_th_c_set_0);
		_jspx_th_re_getlocalestring_2.setPage("appconfig.drm_buydrm");
		_jspx_th_re_getlocalestring_2.setObj("drmBuyDRMStreamName.empty");
		_jspx_th_re_getlocalestring_2.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_2);
		return false;
	}

	/**
	 * Same pattern as the first c:set, storing the invalid stream name message in streamNameError.
	 */
	private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// c:set
		org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set
				.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
		_jspx_th_c_set_1.setPageContext(_jspx_page_context);
		_jspx_th_c_set_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_c_set_1.setVar("streamNameError");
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
				if (_jspx_meth_re_getlocalestring_3(_jspx_th_c_set_1, _jspx_page_context)) return true;
				out.write('\n');
				int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) break;
			} while (true);
			if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = _jspx_page_context.popBody();
		}
		if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_c_set.reuse(_jspx_th_c_set_1);
			throw new SkipPageException();
		}
		_jspx_tagPool_c_set.reuse(_jspx_th_c_set_1);
		return false;
	}

	/**
	 * Uses page common and obj invalidStreamName, unlike the other four messages, which use page
	 * appconfig.drm_buydrm.
	 */
	private boolean _jspx_meth_re_getlocalestring_3(JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
			throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_3 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_3);
		_jspx_th_re_getlocalestring_3.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_3.setParent(_jspx_th_c_set_1);
		_jspx_th_re_getlocalestring_3.setPage("common");
		_jspx_th_re_getlocalestring_3.setObj("invalidStreamName");
		_jspx_th_re_getlocalestring_3.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_3);
		return false;
	}

	/**
	 * Stores the key ID empty message in keyIDEmpty, which the script's key ID check reads.
	 */
	private boolean _jspx_meth_c_set_2(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// c:set
		org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set
				.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
		_jspx_th_c_set_2.setPageContext(_jspx_page_context);
		_jspx_th_c_set_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_c_set_2.setVar("keyIDEmpty");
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
				if (_jspx_meth_re_getlocalestring_4(_jspx_th_c_set_2, _jspx_page_context)) return true;
				out.write('\n');
				int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) break;
			} while (true);
			if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = _jspx_page_context.popBody();
		}
		if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_c_set.reuse(_jspx_th_c_set_2);
			throw new SkipPageException();
		}
		_jspx_tagPool_c_set.reuse(_jspx_th_c_set_2);
		return false;
	}

	/**
	 * Body of the keyIDEmpty c:set, with obj drmBuyDRMKeyID.empty.
	 */
	private boolean _jspx_meth_re_getlocalestring_4(JspTag _jspx_th_c_set_2, PageContext _jspx_page_context)
			throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_4 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_4);
		_jspx_th_re_getlocalestring_4.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_4.setParent(_jspx_th_c_set_2);
		_jspx_th_re_getlocalestring_4.setPage("appconfig.drm_buydrm");
		_jspx_th_re_getlocalestring_4.setObj("drmBuyDRMKeyID.empty");
		_jspx_th_re_getlocalestring_4.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_4);
		return false;
	}

	/**
	 * Stores the content ID empty message in contentIDEmpty.
	 */
	private boolean _jspx_meth_c_set_3(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// c:set
		org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set
				.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
		_jspx_th_c_set_3.setPageContext(_jspx_page_context);
		_jspx_th_c_set_3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_c_set_3.setVar("contentIDEmpty");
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
				if (_jspx_meth_re_getlocalestring_5(_jspx_th_c_set_3, _jspx_page_context)) return true;
				out.write('\n');
				int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) break;
			} while (true);
			if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = _jspx_page_context.popBody();
		}
		if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_c_set.reuse(_jspx_th_c_set_3);
			throw new SkipPageException();
		}
		_jspx_tagPool_c_set.reuse(_jspx_th_c_set_3);
		return false;
	}

	/**
	 * Body of the contentIDEmpty c:set, with obj drmBuyDRMContentID.empty.
	 */
	private boolean _jspx_meth_re_getlocalestring_5(JspTag _jspx_th_c_set_3, PageContext _jspx_page_context)
			throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_5 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_5);
		_jspx_th_re_getlocalestring_5.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_5.setParent(_jspx_th_c_set_3);
		_jspx_th_re_getlocalestring_5.setPage("appconfig.drm_buydrm");
		_jspx_th_re_getlocalestring_5.setObj("drmBuyDRMContentID.empty");
		_jspx_th_re_getlocalestring_5.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_5);
		return false;
	}

	/**
	 * Last c:set, storing mediaIDEmpty. It must still precede the script, whose final check reads
	 * it.
	 */
	private boolean _jspx_meth_c_set_4(PageContext _jspx_page_context) throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// c:set
		org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set
				.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
		_jspx_th_c_set_4.setPageContext(_jspx_page_context);
		_jspx_th_c_set_4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
		_jspx_th_c_set_4.setVar("mediaIDEmpty");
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
				if (_jspx_meth_re_getlocalestring_6(_jspx_th_c_set_4, _jspx_page_context)) return true;
				out.write('\n');
				int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
				if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) break;
			} while (true);
			if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = _jspx_page_context.popBody();
		}
		if (_jspx_th_c_set_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_c_set.reuse(_jspx_th_c_set_4);
			throw new SkipPageException();
		}
		_jspx_tagPool_c_set.reuse(_jspx_th_c_set_4);
		return false;
	}

	/**
	 * Body of the mediaIDEmpty c:set, with obj drmBuyDRMMediaID.empty. Its parent is that c:set
	 * handler.
	 */
	private boolean _jspx_meth_re_getlocalestring_6(JspTag _jspx_th_c_set_4, PageContext _jspx_page_context)
			throws Throwable {
		PageContext _jspx_page_context_t = _jspx_page_context;
		JspWriter out = _jspx_page_context_t.getOut();
		// wmsform:getlocalestring
		org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_re_getlocalestring_6 = new  org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
		AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_6);
		_jspx_th_re_getlocalestring_6.setJspContext(_jspx_page_context_t);
		_jspx_th_re_getlocalestring_6.setParent(_jspx_th_c_set_4);
		_jspx_th_re_getlocalestring_6.setPage("appconfig.drm_buydrm");
		_jspx_th_re_getlocalestring_6.setObj("drmBuyDRMMediaID.empty");
		_jspx_th_re_getlocalestring_6.doTag();
		AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_getlocalestring_6);
		return false;
	}
}
