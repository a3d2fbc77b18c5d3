/*
 * Renders a modal dialog for viewing, adding or editing a stream name group, together with the
 * browser script that drives it. _jspService writes the modal frame and fills three headings
 * through localisation tags. It includes ViewBasic.jsp and EditBasic.jsp into separate view and
 * edit containers, then writes cancel, add and save buttons. On document ready, the script reads
 * the request's mode and action values to pick which container, heading and button stay visible.
 * Saving posts the dialog form by AJAX into the edit container, and further functions add, remove,
 * move and sort entries of the members list.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.transcoderstreamnamegroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jsp.tag.web.wmsform.buttonadd_tag;
import org.apache.jsp.tag.web.wmsform.buttoncancel_tag;
import org.apache.jsp.tag.web.wmsform.buttonprimary_tag;
import org.apache.jsp.tag.web.wmsform.getlocalestring_tag;

public final class index_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Tag files this page depends on, filled once by the static block and returned by getDependants.
   */
  private static List _jspx_dependants = new ArrayList<>(5);

  static {
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
  }

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Caches the EL expression factory and the servlet-context annotation processor; the helper
   * methods pass that processor to AnnotationHelper, so this must run before any request.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // No error page, session on, 8192-character buffer with autoflush; the include calls and tag
      // helpers below all write through this context's writer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      // Three headings are written, but the script keeps only one visible: the plain header in
      // view mode, and the add or edit header in edit mode depending on action.
      out.write("<div id=\"streamNameGroupModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"streamNameGroupModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<div class=\"modal-header\">\n\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:streamNameGroupClose()\">x</button>\n\t\t\t\t<h4 id=\"streamNameGroupModalLabel\" class=\"modal-title\">");
      if (_jspx_meth_web_getlocalestring_0(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t<h4 id=\"addstreamNameGroupEditModalLabel\" class=\"modal-title\">");
      if (_jspx_meth_web_getlocalestring_1(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t\t<h4 id=\"editstreamNameGroupEditModalLabel\" class=\"modal-title\">");
      if (_jspx_meth_web_getlocalestring_2(_jspx_page_context))
        return;
      out.write("</h4>\n\t\t\t</div>\n\t\t\t<div class=\"modal-body\">\n\t\t\t\t<div id=\"ViewModeDialog\">\n\t\t\t\t\t");
      // Both sub-pages are always included, and the true argument flushes the current output
      // before each include so their content lands in this position. The choice between view and
      // edit is made only in the browser, by hiding one container.
      JspRuntimeLibrary.include(request, response, "ViewBasic.jsp", out, true);
      out.write("\n\t\t\t\t</div>\n\t\t\t\t<div id=\"EditModeDialog\">\n\t\t\t\t\t<div id=\"EditDialogContent\">\n\t\t\t\t\t\t");
      // EditDialogContent is also the target that streamNameGroupSave fills with the server's
      // reply, so the returned edit form replaces this included one inside the open modal.
      JspRuntimeLibrary.include(request, response, "EditBasic.jsp", out, true);
      // The error box starts hidden with display none; nothing in this page's script shows it.
      out.write("\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t</div>\n\t\t\t<div class=\"modal-footer\">\n\t\t\t\t<div class=\"row\">\n\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t<div id=\"streamNameGroupDialog.error\" class=\"alert alert-danger\" style=\"display: none\"></div>\n\t\t\t\t\t</div>\n\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t");
      if (_jspx_meth_web_buttoncancel_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t");
      // The add button and the save button both call streamNameGroupSave, so both submit the same
      // way; the script decides which of #addbtn and #save is shown.
      if (_jspx_meth_web_buttonadd_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t\t");
      if (_jspx_meth_web_buttonprimary_0(_jspx_page_context))
        return;
      out.write("\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t</div>\n\t\t</div>\n\t</div>\n</div>\n<script>\n\n$(document).ready(function() {\n\tif(\"");
      // mode is inserted as text into a script string and compared with "edit". Any other value,
      // including an empty one, takes the view branch, which shows ViewModeDialog and hides both
      // edit headings and both buttons.
      out.write((String) PageContextImpl.proprietaryEvaluate("${mode}", String.class, _jspx_page_context, null, false));
      out.write("\"==\"edit\")\n\t{\n\t\t$('#ViewModeDialog').hide();\t\n\t\t$('#EditModeDialog').show();\n\t\t$('#streamNameGroupModalLabel').hide();\n\t\tif(\"");
      // In edit mode, action equal to "new" shows the add heading and #addbtn. Any other action,
      // such as "edit", shows the edit heading and #save instead.
      out.write((String) PageContextImpl.proprietaryEvaluate("${action}", String.class, _jspx_page_context, null, false));
      out.write("\"==\"new\")\n\t\t{\n\t\t\t$('#save').hide();\n\t\t\t$('#addbtn').show();\n\t\t\t$('#editstreamNameGroupEditModalLabel').hide();\n\t\t\t$('#addstreamNameGroupEditModalLabel').show();\n\t\t}\n\t\telse \n\t\t{\n\t\t\t$('#save').show();\n\t\t\t$('#addbtn').hide();\n\t\t\t$('#editstreamNameGroupEditModalLabel').show();\n\t\t\t$('#addstreamNameGroupEditModalLabel').hide();\n\t\t}\n\t}\n\telse \n\t{\n\t\t$('#ViewModeDialog').show();\t\t\n\t\t$('#EditModeDialog').hide();\t\t\n\t\t$('#streamNameGroupModalLabel').show();\n\t\t$('#editstreamNameGroupEditModalLabel').hide();\n\t\t$('#addstreamNameGroupEditModalLabel').hide();\n\t\t$('#save').hide();\n\t\t$('#addbtn').hide();\n\t}\n\n\t$('#streamNameGroupModal').on('shown.bs.modal', function() {\n\t});\n\t$('#streamNameGroupModal').modal('show');\t\n});\n\nfunction streamNameGroupClose() {\n\t$('#streamNameGroupModal').modal('hide');\n}\n\nfunction streamNameGroupCloseWithRefresh()\n{\n\t$('#streamNameGroupModal').one('hidden.bs.modal', function() {\n\t\tshowTemplate(\"");
      // templateName is escaped for a JavaScript string before insertion. The handler is bound
      // with one on hidden.bs.modal, so showTemplate runs once, only after the modal has finished
      // hiding, and the binding does not pile up across calls.
      out.write(com.lanteza.util.TaglibUtils.escapeJs((String) PageContextImpl.proprietaryEvaluate("${templateName}", String.class, _jspx_page_context, null, false)));
      out.write("\");\n\t});\n\tstreamNameGroupClose();\n}\n\t\nfunction streamNameGroupSave()\n{\n\tvar sngDiv = $(\"#streamNameGroupDiv\");\n\tif (sngDiv.length > 0)\n\t{\n\t\t//$(\"#streamNameGroupModal\").remove();\n\t} \n\t//sngDiv.load('server/transcodertemplate/edit_streamnamegroup.htm #streamNameGroupEditModal',$(\"form#defaultStreamNameGroupsForm\").serializeArray());\n\t$('#members').find(\"option\").attr(\"selected\", true);\n\tpostAJAXFormDstFormName('server/transcodertemplate/edit_streamnamegroup.htm','appType=");
      // appType is URL-encoded because it becomes the query text "appType=…" sent with the form to
      // edit_streamnamegroup.htm, and the reply goes into EditDialogContent. Every #members option
      // is selected first because a multi-select submits only its selected options; without this
      // step, unselected members would be left out of the post.
      out.write(com.lanteza.util.TaglibUtils.urlEncode((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      out.write("','EditDialogContent','defaultDialogForm');\n\t//postAJAXFormDstFormName('server/transcodertemplate/edit_streamnamegroup.htm','appType=");
      out.write(com.lanteza.util.TaglibUtils.urlEncode((String) PageContextImpl.proprietaryEvaluate("${appType}", String.class, _jspx_page_context, null, false)));
      // Each selected memberOptions entry becomes a members option whose value and text are both
      // its display text. A scan over existing members skips exact text matches, so adding "A"
      // twice yields one entry. The audio-only and video-only variants append " (audio only)" or "
      // (video only)" before the same check, so "A" and "A (audio only)" can both be present.
      out.write("','mainContent','defaultDialogForm');\n}\n\nfunction addEncode()\n{\n \t$(\"#memberOptions option:selected\").each(function(i){\n \t\tvar optionText = $(this).text();\n\t\tvar exists = false; \n\t\t$('#members  option').each(function(){\n\t\t\tif (this.text == optionText) {\n\t\t    \texists = true;\n\t\t\t}\n\t\t});\n \t\tif(!exists)\n \t\t{\n\t\t\t$('#members').append($('<option>', { \n\t\t        //value: $(this).val(),\n\t\t        value: optionText,\n\t\t        text : optionText\n\t\t    }));\n \t\t}\n    });\t \n}\n\nfunction addAudioOnlyEncode()\n{\n\t$(\"#memberOptions option:selected\").each(function(i){\n\t\tvar optionText = $(this).text() +\" (audio only)\";\n\t\tvar exists = false; \n\t\t$('#members  option').each(function(){\n\t\t\tif (this.text == optionText) {\n\t\t    \texists = true;\n\t\t\t}\n\t\t});\n \t\tif(!exists)\n \t\t{\n\t\t\t$('#members').append($('<option>', { \n\t\t        //value: $(this).val(),\n\t\t        value: optionText,\n\t\t        text : optionText\n\t\t    }));\n \t\t}\n\t});\n}\n\nfunction addVideoOnlyEncode()\n{\n\t$(\"#memberOptions option:selected\").each(function(i){\n\t\tvar optionText = $(this).text() +\" (video only)\";\n");
      // upEncode moves each selected option above its predecessor and scrolls the list up 20
      // pixels per move. downEncode acts only when exactly one option is selected, moving it below
      // its successor and scrolling down 20 pixels. sortMembers returns 1 when a.text is smaller,
      // so options "A","C","B" become "C","B","A"; it then empties the list and re-appends them in
      // that order.
      out.write("\t\tvar exists = false; \n\t\t$('#members  option').each(function(){\n\t\t\tif (this.text == optionText) {\n\t\t    \texists = true;\n\t\t\t}\n\t\t});\n \t\tif(!exists)\n \t\t{\n\t\t\t$('#members').append($('<option>', { \n\t\t        //value: $(this).val(),\n\t\t        value: optionText,\n\t\t        text : optionText\n\t\t    }));\n \t\t}\n\t});\n}\n\nfunction removeEncode()\n{\n\t$('#members :selected').remove(); \n}\n\nfunction upEncode()\n{\n\t$('#members option:selected').each(function(){\n  \t\t$(this).insertBefore($(this).prev());\n\t\t$('#members').scrollTop($('#members').scrollTop()-20);\n\t});\n}\n\nfunction downEncode()\n{\n\tif($('#members option:selected').length == 1)\n\t{\n\t\t$('#members option:selected').each(function(){\n\t\t\t$(this).insertAfter($(this).next());\n\t\t\t$('#members').scrollTop($('#members').scrollTop()+20);\n\t\t});\n\t}\n\t\n}\n\n\t\nfunction sortMembers()\n{\n\t var my_options = $(\"#members option\");\n\n\t my_options.sort(function(a,b) {\n\t     if (a.text < b.text) return 1;\n\t     else if (a.text > b.text) return -1;\n\t     else return 0\n\t })\n\n\t $(\"#members\").empty().append( my_options );\n");
      out.write("}\n\n</script>\n");
    } catch (Throwable t) {
      // SkipPageException is dropped without output. Other errors clear any unflushed buffer, then
      // are passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context after success, an early return or an error alike.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localised "header" string under the streamNameGroup page key into the view-mode
   * heading. Like every helper here, it makes a new handler, wraps doTag with postConstruct and
   * preDestroy, and returns false so _jspService carries on.
   */
  private boolean _jspx_meth_web_getlocalestring_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_web_getlocalestring_0 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_0);
    _jspx_th_web_getlocalestring_0.setJspContext(_jspx_page_context);
    _jspx_th_web_getlocalestring_0.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_getlocalestring_0.setObj("header");
    _jspx_th_web_getlocalestring_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_0);
    return false;
  }

  /**
   * Writes the "addHeader" string into the heading shown only when mode is edit and action is new.
   */
  private boolean _jspx_meth_web_getlocalestring_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_web_getlocalestring_1 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_1);
    _jspx_th_web_getlocalestring_1.setJspContext(_jspx_page_context);
    _jspx_th_web_getlocalestring_1.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_getlocalestring_1.setObj("addHeader");
    _jspx_th_web_getlocalestring_1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_1);
    return false;
  }

  /**
   * Writes the "editHeader" string into the heading shown when mode is edit and action is anything
   * but new.
   */
  private boolean _jspx_meth_web_getlocalestring_2(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    getlocalestring_tag _jspx_th_web_getlocalestring_2 = new getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_2);
    _jspx_th_web_getlocalestring_2.setJspContext(_jspx_page_context);
    _jspx_th_web_getlocalestring_2.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_getlocalestring_2.setObj("editHeader");
    _jspx_th_web_getlocalestring_2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_getlocalestring_2);
    return false;
  }

  /**
   * The cancel button only hides the modal through streamNameGroupClose; unlike
   * streamNameGroupCloseWithRefresh, it does not reload the template.
   */
  private boolean _jspx_meth_web_buttoncancel_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttoncancel
    buttoncancel_tag _jspx_th_web_buttoncancel_0 = new buttoncancel_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_buttoncancel_0);
    _jspx_th_web_buttoncancel_0.setJspContext(_jspx_page_context);
    _jspx_th_web_buttoncancel_0.setOnClick("streamNameGroupClose()");
    _jspx_th_web_buttoncancel_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_buttoncancel_0);
    return false;
  }

  /**
   * The add button's click runs streamNameGroupSave; it is given no page or object key, unlike the
   * save button.
   */
  private boolean _jspx_meth_web_buttonadd_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonadd
    buttonadd_tag _jspx_th_web_buttonadd_0 = new buttonadd_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_buttonadd_0);
    _jspx_th_web_buttonadd_0.setJspContext(_jspx_page_context);
    _jspx_th_web_buttonadd_0.setOnClick("javascript:streamNameGroupSave()");
    _jspx_th_web_buttonadd_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_buttonadd_0);
    return false;
  }

  /**
   * The save button takes its label from the "save" key under the streamNameGroup page and its
   * icon class from "fa fa-hdd-o", and it runs the same save function as the add button.
   */
  private boolean _jspx_meth_web_buttonprimary_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  wmsform:buttonprimary
    buttonprimary_tag _jspx_th_web_buttonprimary_0 = new buttonprimary_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_web_buttonprimary_0);
    _jspx_th_web_buttonprimary_0.setJspContext(_jspx_page_context);
    _jspx_th_web_buttonprimary_0.setPage("transcoder.template.streamNameGroup");
    _jspx_th_web_buttonprimary_0.setObj("save");
    _jspx_th_web_buttonprimary_0.setOnClick("javascript:streamNameGroupSave()");
    _jspx_th_web_buttonprimary_0.setIcon("fa fa-hdd-o");
    _jspx_th_web_buttonprimary_0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_web_buttonprimary_0);
    return false;
  }
}
