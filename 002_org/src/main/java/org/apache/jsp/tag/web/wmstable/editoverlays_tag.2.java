/*
 * Renders an editable overlays table as a tag. It writes a heading and an add button, an empty
 * table with id overlaysTable and an edit-overlay dialog tag, then a browser script whose
 * updateTableOverlay rebuilds the table rows from the array tblDataOverlay. doTag drives
 * everything. It sets up the c:set handler pool and the annotation processor, then calls each
 * _jspx_meth_ method in page order, and all of them write to the same JspWriter. The page-scoped
 * values obj, enabledLabel, nameLabel, imagePathLabel and actionLabel are set by earlier c:set
 * calls and read by later EL expressions, so that order must be kept. The finally block restores
 * the EL context and releases the pool.
 */
package org.apache.jsp.tag.web.wmstable;

import java.io.IOException;

import javax.el.ELContext;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;

/**
 * Simple tag handler. The container calls setJspContext, then setPage, then doTag on each use, and
 * doTag sets up and tears down its own pool every time.
 */
public final class editoverlays_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Wrapper around the caller's context. It replaces the value held by the superclass for every
   * getJspContext call in this class, so all EL evaluation here runs against the tag's own scope.
   */
  private JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * Pool of JSTL SetTag handlers shared by the five c:set methods. It is filled in _jspInit and
   * released in _jspDestroy, so it is only valid during doTag.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fc_005fset_0026_005fvar;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Looked up from a servlet context attribute in _jspInit and handed to postConstruct and
   * preDestroy around every custom tag instance created below. It may be null if no such attribute
   * exists.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Value of the page attribute. Nested tags receive it by evaluating ${page}, not by reading this
   * field.
   */
  private String page;

  /**
   * Wraps the caller's context with null variable lists, so the wrapper has no nested, at-begin or
   * at-end variables to copy back to the caller when syncEndTagFile runs.
   */
  public void setJspContext(JspContext ctx) {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  /**
   * Returns the wrapper, not the raw caller context. Every cast to PageContext in this class
   * relies on the wrapper being a PageContext.
   */
  public JspContext getJspContext() {
    return this.jspContext;
  }

  public String getPage() {
    return page;
  }

  /**
   * Also stores the value as page attribute "page" in the wrapper. This relies on setJspContext
   * having been called first, which the simple tag lifecycle guarantees; otherwise getJspContext
   * would return null here.
   */
  public void setPage(String page) {
    this.page = page;
      getJspContext().setAttribute("page", page);
  }

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Tag files this tag depends on. getDependants reports them so the container can tell when a
   * change to any of them affects this tag.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The initial capacity of 14 matches the fourteen paths added below.
    _jspx_dependants = new java.util.ArrayList(14);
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

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag rather than once per instance. The pool and annotation
   * processor must be set before any _jspx_meth_ method runs, because those methods use them.
   */
  private void _jspInit(ServletConfig config) {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Called from the finally block of doTag, so the pool is released after every invocation,
   * including failed ones.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.release();
  }

  /**
   * Writes the whole markup and script in one pass. Each nested tag is invoked inline at its
   * position in the output.
   */
  public void doTag() throws JspException, java.io.IOException {
    // This cast holds because jspContext is always the JspContextWrapper built in setJspContext.
    PageContext _jspx_page_context = (PageContext)jspContext;
    HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    ServletConfig config = _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();
    // Must come before the first _jspx_meth_ call; a nested c:set would otherwise get a handler
    // from a null pool.
    _jspInit(config);
    // Makes EL resolve against the wrapper for the duration of this tag. The finally block puts
    // the caller's context back.
    ELContext elContext = jspContext.getELContext();elContext.putContext(JspContext.class,jspContext);
    // Copies page into the wrapper's page scope again, so ${page} resolves when nested tags
    // evaluate it. A null page leaves the attribute as setPage left it.
    if (getPage() != null) {
        _jspx_page_context.setAttribute("page", getPage());
    }
    try {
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
      // Each _jspx_meth_ method returns true to end doTag early. The methods shown only return
      // true when a nested call returns true, so in practice output continues to the end.
      if (_jspx_meth_re_005fmark_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // Sets the page variable obj from the tag body. Every later ${obj} in the markup and script
      // depends on this call running first.
      if (_jspx_meth_c_005fset_005f0(_jspx_page_context))
        return;
      out.write("\n");
      out.write("\n");
      out.write("<div class=\"advanced-table-title\">\n");
      out.write("\t<h4>");
      if (_jspx_meth_wmsform_005fgetlocalestring_005f0(_jspx_page_context))
        return;
      out.write("</h4>\n");
      out.write("\t");
      if (_jspx_meth_wmsform_005fbutton_005f0(_jspx_page_context))
        return;
      out.write("\n");
      out.write("</div>\n");
      out.write("\n");
      // Left empty on purpose. The script below fills it in the browser, and each rebuild replaces
      // the whole content.
      out.write("<table class=\"table table-striped\" id=\"overlaysTable\">\n");
      out.write("</table>\n");
      if (_jspx_meth_wmsdialog_005feditoverlay_005f0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // The four label variables are set here, after the dialog and before the script text that
      // reads them as ${enabledLabel}, ${nameLabel}, ${imagePathLabel} and ${actionLabel}.
      if (_jspx_meth_c_005fset_005f1(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f2(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f3(_jspx_page_context))
        return;
      out.write('\n');
      if (_jspx_meth_c_005fset_005f4(_jspx_page_context))
        return;
      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("\n");
      out.write("\n");
      // Called before its definition appears. This works because function declarations in the same
      // script block are hoisted, so the table is filled as soon as the script is parsed.
      out.write("updateTableOverlay();\n");
      out.write("\n");
      out.write("\n");
      out.write("function updateTableOverlay()\n");
      out.write("{\n");
      out.write("\tvar tbl = document.getElementById('overlaysTable');\n");
      // Returns quietly when the table element is absent, so the script does no harm where the
      // table was not rendered.
      out.write("\tif(tbl==null)\n");
      out.write("\t\treturn;\n");
      // Clears the old rows first. Every re-render after a remove, move or edit starts from an
      // empty table.
      out.write("\twhile (tbl.firstChild) {\n");
      out.write("\t\ttbl.removeChild(tbl.firstChild);\n");
      out.write("\t}\n");
      out.write("\tvar tblString=\"\";\n");
      // The header cells embed the label variables as raw text inside a JavaScript string literal,
      // with no escaping.
      out.write("\ttblString+=\"<tr>\";\n");
      out.write("\ttblString+=\"<th style='vertical-align:bottom;text-align:center'>");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${enabledLabel}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("</th>\";\n");
      out.write("\ttblString+=\"<th style='vertical-align:bottom'>");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${nameLabel}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("</th>\";\n");
      out.write("\ttblString+=\"<th style='vertical-align:bottom;'>");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${imagePathLabel}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("</th>\";\n");
      out.write("\ttblString+=\"<th style='vertical-align:bottom;'>");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${actionLabel}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("</th>\";\n");
      out.write("\ttblString+=\"</tr>\";\n");
      out.write("\n");
      // First pass counts the entries not marked removed. The count decides which move buttons
      // each visible row gets in the second pass.
      out.write("\tvar goodItems=0;\n");
      out.write("\tfor (tblItem in tblDataOverlay) {\n");
      out.write("\t\tif(!tblDataOverlay[tblItem].removed)\n");
      out.write("\t\t{\n");
      out.write("\t\t\tgoodItems++;\n");
      out.write("\t\t}\n");
      out.write("\t}\n");
      out.write("\tvar displayed=0;\n");
      // Second pass builds one row per array entry. tblItem is the array index and becomes the
      // index in every generated id and name.
      out.write("\tfor (tblItem in tblDataOverlay) {\n");
      out.write("\t\tif(tblDataOverlay[tblItem].removed)\n");
      out.write("\t\t{\n");
      // Removed entries still get a hidden row carrying the hidden inputs below, so a form submit
      // sends removed=true for them instead of dropping them.
      out.write("\t\t\ttblString+=\"<tr style='display:none'><td>\";\n");
      out.write("\t\t}\n");
      out.write("\t\telse {\n");
      out.write("\t\t\ttblString+=\"<tr>\";\n");
      out.write("\t\t}\n");
      out.write("\t\t\n");
      // Each hidden input has id obj+index+".field" and name obj+"[index].field". For example,
      // with obj "overlaysList" and index 2 this gives name overlaysList[2].index, carrying the
      // entry's current value.
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".index' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].index' type='hidden' value='\"+tblDataOverlay[tblItem].index+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".removed' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].removed' type='hidden' value='\"+tblDataOverlay[tblItem].removed+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".checkForUpdates' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].checkForUpdates' type='hidden' value='\"+tblDataOverlay[tblItem].checkForUpdates+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".opacity' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].opacity' type='hidden' value='\"+tblDataOverlay[tblItem].opacity+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".width' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].width' type='hidden' value='\"+tblDataOverlay[tblItem].width+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".height' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].height' type='hidden' value='\"+tblDataOverlay[tblItem].height+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".align' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].align' type='hidden' value='\"+tblDataOverlay[tblItem].align+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".xLocation' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].xLocation' type='hidden' value='\"+tblDataOverlay[tblItem].xLocation+\"'>\";\t\t\t\n");
      out.write("\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".yLocation' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].yLocation' type='hidden' value='\"+tblDataOverlay[tblItem].yLocation+\"'>\";\t\t\t\n");
      out.write("\t\t\n");
      // A removed entry closes its single hidden cell and adds an extra empty hidden row. Visible
      // entries get the full set of cells instead.
      out.write("\t\tif(tblDataOverlay[tblItem].removed)\n");
      out.write("\t\t{\n");
      out.write("\t\t\ttblString+=\"</td></tr>\";\n");
      out.write("\t\t\ttblString+=\"<tr style='display:none'></tr>\";\n");
      out.write("\t\t}\n");
      out.write("\t\telse \n");
      out.write("\t\t{\t\n");
      out.write("\t\t\ttblString+=\"<td><center>\";\n");
      // The checkbox is rendered checked or not from the entry's enable flag. Clicking it calls
      // swapOverlayEnable with the same index to keep the data in step.
      out.write("\t\t\tif(tblDataOverlay[tblItem].enable)\n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".enable' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].enable' type='checkbox' onclick='javascript:swapOverlayEnable(\" + tblItem + \")' checked >\";\n");
      out.write("\t\t\t}\n");
      out.write("\t\t\telse \n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".enable' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("[\"+tblItem+\"].enable' type='checkbox'  onclick='javascript:swapOverlayEnable(\" + tblItem + \")' >\";\t\t\t\n");
      out.write("\t\t\t}\n");
      out.write("\t\t\ttblString+=\"</center></td>\";\n");
      out.write("\t\t\ttblString+=\"<td>\";\n");
      // The name and image path cells come from showOverlayInput, which adds another hidden input
      // with the escaped value and shows the escaped text.
      out.write("\t\t\ttblString+=showOverlayInput(tblItem,\"overlayName\",tblDataOverlay[tblItem].overlayName,\"\");\n");
      out.write("\t\t\ttblString+=\"</td>\";\n");
      out.write("\t\t\ttblString+=\"<td class=\\\"breakall\\\">\";\n");
      out.write("\t\t\ttblString+=showOverlayInput(tblItem,\"imagePath\",tblDataOverlay[tblItem].imagePath,\"\");\n");
      out.write("\t\t\ttblString+=\"</td>\";\n");
      // Action icons depend on the row's position among visible rows. With goodItems=3, displayed
      // 0 gets down only, displayed 1 passes the third test and gets up and down, and displayed 2
      // gets up only. With goodItems=2, rows 0 and 1 get down and up respectively. A single
      // visible item matches only the goodItems==1 case, with edit and delete but no moves.
      out.write("\t\t\tif(displayed==0 && goodItems>1) \n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 sort-down'><a href='javascript:moveOverlayDown(\"+ tblItem + \")' ><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order down'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"</div></td>\"\n");
      out.write("\t\t\t}\n");
      // The displayed!=0 guard stops this matching the first row. When goodItems is 1, displayed 0
      // also equals goodItems-1, and without the guard the row would get a second action cell.
      out.write("\t\t\tif(displayed!=0 && displayed==goodItems-1) \n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4'><a href='javascript:moveOverlayUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order up'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"</div></td>\"\n");
      out.write("\t\t\t}\n");
      out.write("\t\t\tif(displayed!=goodItems-1 && displayed!=0 && goodItems!=1)\n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4'><a href='javascript:moveOverlayUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order up'></i></a><br>\";\n");
      out.write("\t\t\t\ttblString+=\"<a href='javascript:moveOverlayDown(\"+ tblItem + \")' ><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move overlay z-order down'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a></div>\";\t\t\t\t\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-4 trash-icon'><a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"</div></td>\"\n");
      out.write("\t\t\t}\t\t\t\t\t\t\t\n");
      // Only when exactly one visible item exists. This is the sole branch without move icons.
      out.write("\t\t\tif(goodItems==1)\n");
      out.write("\t\t\t{\n");
      out.write("\t\t\t\ttblString+=\"<td nowrap class='action-icons-triple'><div class='row'>\";\n");
      out.write("\t\t\t\ttblString+=\"<a href='javascript:overlayEditShow(\"+tblItem+\",true)' ><i class='fa fa-pencil fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Edit this overlay'></i></a>&nbsp;&nbsp;\";\t\t\t\t\n");
      out.write("\t\t\t\ttblString+=\"<a href='javascript:removeOverlay(\"+tblItem+\")' ><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='right' data-toggle='tooltip' data-delay='250' data-original-title='Delete this overlay'></i></a>\";\n");
      out.write("\t\t\t\ttblString+=\"</div></td>\"\n");
      out.write("\t\t\t}\n");
      out.write("\t\t\ttblString+=\"</tr>\";\n");
      // Counts only visible rows, so the position tests above ignore removed entries between them.
      out.write("\t\t\tdisplayed++;\n");
      out.write("\t\t}\n");
      out.write("\t}\n");
      out.write("\n");
      // Replaces the table content in one step with the built string, using the page's
      // jQuery-style $ function.
      out.write("\t$('#overlaysTable').html(tblString);\n");
      out.write("}\n");
      out.write("\n");
      // Returns a form-group div holding a hidden input for field and the escaped value as visible
      // text. The error class and help text are added whenever errorStr is not undefined.
      out.write("function showOverlayInput(tblItem,field,valueStr,errorStr)\n");
      out.write("{\n");
      out.write("\tif(errorStr != undefined)\n");
      out.write("\t{\n");
      out.write("\t\tretVal=\"<div class='form-group error' id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("CtrlGroup'>\";\n");
      out.write("\t}\n");
      out.write("\telse {\n");
      out.write("\t\tretVal=\"<div class='form-group' id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("CtrlGroup'>\";\t\t\n");
      out.write("\t}\n");
      out.write("\tretVal+=\"<input id='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      out.write("\"+tblItem+\".\"+field+\"' name='");
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (PageContext)getJspContext(), null, false) );
      // The value is escaped for the attribute, and again separately for the visible text on the
      // next line. Both uses get the same escaped string.
      out.write("[\"+tblItem+\"].\"+field+\"' value='\"+escapeOverlayHtml(valueStr)+\"' type='hidden' >\";\n");
      out.write("\tretVal+=escapeOverlayHtml(valueStr);\n");
      out.write("\tif(errorStr != undefined)\n");
      out.write("\t{\n");
      out.write("\t\tretVal+=\"<span class='help-block-has-error'>\"+errorStr+\"</span>\";\n");
      out.write("\t}\n");
      out.write("\tretVal+=\"</div>\";\n");
      out.write("\treturn retVal;\n");
      out.write("}\n");
      out.write("\n");
      // Converts with String first, so undefined and null become the text "undefined" and "null".
      // Ampersands are replaced first so the entities added later are not escaped twice. For
      // example, "a<b" becomes "a&lt;b".
      out.write("function escapeOverlayHtml(str)\n");
      out.write("{\n");
      out.write("\treturn String(str).replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\").replace(/\"/g,\"&quot;\").replace(/'/g,\"&#39;\");\n");
      out.write("}\n");
      out.write("\n");
      // Marks the entry removed. An entry flagged added is spliced out of the array entirely,
      // which shifts every later entry down one index. The re-render then rewrites all ids and
      // names with the new indices.
      out.write("function removeOverlay(orgIdx)\n");
      out.write("{\n");
      out.write("\ttblDataOverlay[orgIdx].removed=true;\n");
      out.write("\tif(tblDataOverlay[orgIdx].added) //value did not exsits before and was just added\n");
      out.write("\t{\n");
      out.write("\t\ttblDataOverlay.splice(orgIdx,1); //remove it\n");
      out.write("\t}\n");
      out.write("\tupdateTableOverlay();\n");
      out.write("}\n");
      out.write("\n");
      // Only flips the data flag. There is no re-render, since the clicked checkbox already shows
      // the new state.
      out.write("function swapOverlayEnable(idx)\n");
      out.write("{\n");
      out.write("\ttblDataOverlay[idx].enable=!tblDataOverlay[idx].enable;\n");
      out.write("}\n");
      out.write("\n");
      // Does nothing for the last array slot. Otherwise it swaps the entry with the next slot and
      // sets each order field to its new index; for idx=1, a gets order 2 and b gets order 1.
      out.write("function moveOverlayDown(idx)\n");
      out.write("{\n");
      out.write("\tif(idx >= tblDataOverlay.length-1) {\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\t//move swap the .order of local var tablData\n");
      out.write("\tvar a = tblDataOverlay[idx];\n");
      out.write("\tvar b= tblDataOverlay[idx+1];\n");
      out.write("\ttblDataOverlay[idx]=b;\n");
      out.write("\ttblDataOverlay[idx+1]=a;\n");
      out.write("\ta.order=idx+1;\n");
      out.write("\tb.order=idx;\n");
      out.write("\tupdateTableOverlay();\n");
      out.write("}\n");
      out.write("\n");
      // Mirror of moveOverlayDown. Index 0 or below is ignored, and for idx=2 the entries at 2 and
      // 1 swap, with a.order=1 and b.order=2.
      out.write("function moveOverlayUp(idx)\n");
      out.write("{\n");
      out.write("\tif(idx <=0) {\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\tvar a = tblDataOverlay[idx];\n");
      out.write("\tvar b= tblDataOverlay[idx-1];\n");
      out.write("\ttblDataOverlay[idx]=b;\n");
      out.write("\ttblDataOverlay[idx-1]=a;\n");
      out.write("\ta.order=idx-1;\n");
      out.write("\tb.order=idx;\n");
      out.write("\tupdateTableOverlay();\n");
      out.write("}\n");
      out.write("</script>\n");
      out.write("<script type=\"text/javascript\">\n");
      // Runs once when the document is ready and enables tooltips on every element present then
      // that has data-toggle='tooltip'.
      out.write("    $(function () {\n");
      out.write("        $(\"[data-toggle='tooltip']\").tooltip();\n");
      out.write("    });\n");
      out.write("</script>");
    } catch( Throwable t ) {
      if( t instanceof SkipPageException)
        throw (SkipPageException) t;
      if( t instanceof IOException)
        throw (IOException) t;
      if( t instanceof IllegalStateException)
        throw (IllegalStateException) t;
      if( t instanceof JspException)
        throw (JspException) t;
      throw new JspException(t);
    } finally {
      // Restores the EL context to the original caller context held by the superclass.
      // syncEndTagFile then copies back declared variables, of which there are none here, and
      // _jspDestroy releases the pool on both success and failure.
      jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * A fresh handler is created on every call rather than pooled. Its parent is a TagAdapter around
   * this tag, and its body is a Helper with discriminator 0, which writes fixed text when the tag
   * invokes it.
   */
  private boolean _jspx_meth_re_005fmark_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  re:mark
    org.apache.jsp.tag.web.re.mark_tag _jspx_th_re_005fmark_005f0 = new org.apache.jsp.tag.web.re.mark_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    _jspx_th_re_005fmark_005f0.setJspContext(_jspx_page_context);
    _jspx_th_re_005fmark_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_re_005fmark_005f0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_re_005fmark_005f0, null));
    _jspx_th_re_005fmark_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_re_005fmark_005f0);
    return false;
  }

  /**
   * Follows the classic tag protocol. If doStartTag asks for buffered body evaluation, a
   * BodyContent is pushed so the body text goes to the handler instead of the response. The body
   * repeats while doAfterBody returns EVAL_BODY_AGAIN, and popBody restores the writer. On
   * SKIP_PAGE the handler goes back to the pool before SkipPageException is thrown, and doTag
   * passes it through unchanged.
   */
  private boolean _jspx_meth_c_005fset_005f0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f0.setVar("obj");
    int _jspx_eval_c_005fset_005f0 = _jspx_th_c_005fset_005f0.doStartTag();
    if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f0.doInitBody();
      }
      do {
        // This literal body is the text the handler assigns to the page variable obj.
        out.write("\n\toverlaysList\n");
        int evalDoAfterBody = _jspx_th_c_005fset_005f0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f0);
    return false;
  }

  /**
   * Writes the table heading text. page comes from ${page} in the wrapper's scope, and obj is the
   * fixed key "overlaysList".
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f0.setObj("overlaysList");
    _jspx_th_wmsform_005fgetlocalestring_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f0);
    return false;
  }

  /**
   * The add button's obj is built from the current obj value. With obj "overlaysList",
   * ${obj}.addOverlay gives "overlaysList.addOverlay". Its click handler calls
   * overlayEditShow(-1,true).
   */
  private boolean _jspx_meth_wmsform_005fbutton_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:button
    org.apache.jsp.tag.web.wmsform.button_tag _jspx_th_wmsform_005fbutton_005f0 = new org.apache.jsp.tag.web.wmsform.button_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
    _jspx_th_wmsform_005fbutton_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fbutton_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsform_005fbutton_005f0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fbutton_005f0.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.addOverlay", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fbutton_005f0.setOnClick("javascript:overlayEditShow(-1,true)");
    _jspx_th_wmsform_005fbutton_005f0.setIcon("fa fa-plus");
    _jspx_th_wmsform_005fbutton_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fbutton_005f0);
    return false;
  }

  /**
   * The dialog gets the fixed page value "transcoder.template.overlay", not the ${page} value
   * passed to the other nested tags.
   */
  private boolean _jspx_meth_wmsdialog_005feditoverlay_005f0(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsdialog:editoverlay
    org.apache.jsp.tag.web.wmsdialog.editoverlay_tag _jspx_th_wmsdialog_005feditoverlay_005f0 = new org.apache.jsp.tag.web.wmsdialog.editoverlay_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_005feditoverlay_005f0);
    _jspx_th_wmsdialog_005feditoverlay_005f0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_005feditoverlay_005f0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmsdialog_005feditoverlay_005f0.setPage("transcoder.template.overlay");
    _jspx_th_wmsdialog_005feditoverlay_005f0.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_005feditoverlay_005f0);
    return false;
  }

  /**
   * Same protocol as the obj c:set, except the body is a nested tag. While the BodyContent is
   * pushed, that tag's output is captured as the value of enabledLabel. A true result from the
   * nested call is passed straight up, without popping the body or returning the handler to the
   * pool.
   */
  private boolean _jspx_meth_c_005fset_005f1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f1.setVar("enabledLabel");
    int _jspx_eval_c_005fset_005f1 = _jspx_th_c_005fset_005f1.doStartTag();
    if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f1.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f1(_jspx_th_c_005fset_005f1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f1);
    return false;
  }

  /**
   * The nested tag gets the page context, whose current writer is the pushed BodyContent, so its
   * output lands in the c:set body. Its parent is the c:set handler, so ancestor lookups go
   * through that tag. Its obj is ${obj}.enabled, for example "overlaysList.enabled".
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f1(JspTag _jspx_th_c_005fset_005f1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setParent(_jspx_th_c_005fset_005f1);
    _jspx_th_wmsform_005fgetlocalestring_005f1.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.enabled", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f1.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f1);
    return false;
  }

  /**
   * Captures the localized text for ${obj}.name into nameLabel, using the same push, loop, pop and
   * reuse steps as the enabledLabel method.
   */
  private boolean _jspx_meth_c_005fset_005f2(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f2.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f2.setVar("nameLabel");
    int _jspx_eval_c_005fset_005f2 = _jspx_th_c_005fset_005f2.doStartTag();
    if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f2.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f2(_jspx_th_c_005fset_005f2, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f2);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f2);
    return false;
  }

  /**
   * Nested under the nameLabel c:set handler, with obj ${obj}.name. Its output becomes the
   * captured body of that c:set.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f2(JspTag _jspx_th_c_005fset_005f2, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setParent(_jspx_th_c_005fset_005f2);
    _jspx_th_wmsform_005fgetlocalestring_005f2.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.name", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f2.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f2);
    return false;
  }

  /**
   * Captures the localized text for ${obj}.imagePath into imagePathLabel, using the same body
   * handling as the other label methods.
   */
  private boolean _jspx_meth_c_005fset_005f3(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f3.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f3.setVar("imagePathLabel");
    int _jspx_eval_c_005fset_005f3 = _jspx_th_c_005fset_005f3.doStartTag();
    if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f3.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f3.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f3(_jspx_th_c_005fset_005f3, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f3);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f3);
    return false;
  }

  /**
   * Nested under the imagePathLabel c:set handler, with obj ${obj}.imagePath. Its output becomes
   * that variable's value.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f3(JspTag _jspx_th_c_005fset_005f3, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
    _jspx_th_wmsform_005fgetlocalestring_005f3.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f3.setParent(_jspx_th_c_005fset_005f3);
    _jspx_th_wmsform_005fgetlocalestring_005f3.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f3.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.imagePath", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f3.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f3);
    return false;
  }

  /**
   * Captures the localized text for ${obj}.action into actionLabel. This is the last variable the
   * script's header row reads.
   */
  private boolean _jspx_meth_c_005fset_005f4(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_005fset_005f4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_005fset_005f4.setPageContext(_jspx_page_context);
    _jspx_th_c_005fset_005f4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_005fset_005f4.setVar("actionLabel");
    int _jspx_eval_c_005fset_005f4 = _jspx_th_c_005fset_005f4.doStartTag();
    if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_005fset_005f4.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_005fset_005f4.doInitBody();
      }
      do {
        out.write('\n');
        out.write('\t');
        if (_jspx_meth_wmsform_005fgetlocalestring_005f4(_jspx_th_c_005fset_005f4, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_005fset_005f4.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_005fset_005f4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_005fset_005f4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
      throw new SkipPageException();
    }
    _005fjspx_005ftagPool_005fc_005fset_0026_005fvar.reuse(_jspx_th_c_005fset_005f4);
    return false;
  }

  /**
   * Nested under the actionLabel c:set handler, with obj ${obj}.action. Its output becomes the
   * captured body of that c:set.
   */
  private boolean _jspx_meth_wmsform_005fgetlocalestring_005f4(JspTag _jspx_th_c_005fset_005f4, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  wmsform:getlocalestring
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_005fgetlocalestring_005f4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
    _jspx_th_wmsform_005fgetlocalestring_005f4.setJspContext(_jspx_page_context);
    _jspx_th_wmsform_005fgetlocalestring_005f4.setParent(_jspx_th_c_005fset_005f4);
    _jspx_th_wmsform_005fgetlocalestring_005f4.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f4.setObj((java.lang.String) PageContextImpl.proprietaryEvaluate("${obj}.action", java.lang.String.class, (PageContext)getJspContext(), null, false));
    _jspx_th_wmsform_005fgetlocalestring_005f4.doTag();
    AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_005fgetlocalestring_005f4);
    return false;
  }

  /**
   * Fragment used as a tag body. The discriminator passed in the constructor selects which invokeN
   * method writes the content; only 0 exists.
   */
  private class Helper extends org.apache.jasper.runtime.JspFragmentHelper
  {
    private JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, JspContext jspContext, JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }

    /**
     * Writes a fixed string as the fragment body and returns false, so the caller is never told to
     * stop.
     */
    public boolean invoke0( JspWriter out )
            throws Throwable
    {
      out.write("edit stream name group tables");
      return false;
    }

    /**
     * Follows the JspFragment contract. A non-null writer is pushed so output goes to it, and a
     * null writer means writing to the context's current out. The EL context is pointed at the
     * fragment's context before the body runs. Non-skip exceptions are wrapped in JspException,
     * and the writer is popped only when it was pushed.
     */
    public void invoke( java.io.Writer writer )
            throws JspException
    {
      JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      }
      else {
        out = this.jspContext.getOut();
      }
      try {
        this.jspContext.getELContext().putContext(JspContext.class,jspContext);
        // An unknown discriminator matches no case and writes nothing.
        switch( this.discriminator ) {
          case 0:
            invoke0( out );
            break;
        }
      }
      catch( Throwable e ) {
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
