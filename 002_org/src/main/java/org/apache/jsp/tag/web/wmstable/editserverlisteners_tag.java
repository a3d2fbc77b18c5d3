/*
 * Renders a panel for editing a server's ordered listener list. doTag writes the page in a fixed
 * order, calling one private method per nested tag: a title with localized text, an add button, an
 * empty table, two save/cancel pairs, an add-listener dialog and a browser script. Only the c:set
 * methods can return true, and only when their nested call does, so rendering normally runs to the
 * end. The c:forEach method turns each listener in the request attribute formDataListeners, keyed
 * by the page variable obj, into escaped JavaScript objects. The script then builds, reorders and
 * removes table rows in the browser and posts them back as indexed form fields.
 */
package org.apache.jsp.tag.web.wmstable;

/**
 * Simple tag handler with one attribute, page. It keeps its own wrapped JspContext so that the
 * variables it sets stay apart from the caller's page, and it lists the tag files it includes
 * through getDependants.
 */
public final class editserverlisteners_tag
  extends javax.servlet.jsp.tagext.SimpleTagSupport
  implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Static factory shared by all instances; _jspx_initialize_jsp uses it to reach the
   * application's EL ExpressionFactory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Tag files this handler includes, so the container can track changes to any of them; the static
   * block fills it once per class load.
   */
  private static java.util.List _jspx_dependants;

  static {
    // Initial capacity 12 matches the twelve paths added below.
    _jspx_dependants = new java.util.ArrayList(12);
    _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonsave.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/button.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsdialog/addlistener.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
    _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
  }

  /**
   * Wrapper around the context passed to setJspContext; the original stays in the superclass and
   * is put back into the EL context in doTag's finally block.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer _jspx_sout;
  /**
   * Pool of c:set handlers. _jspx_meth_c_set_0/1/2 borrow from it with get and hand back with
   * reuse, including on the SkipPageException path.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  /**
   * Pool for the single c:forEach handler; it is returned in that method's finally block, so it
   * goes back even when the loop throws.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_forEach_var_items;
  private javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Annotation processor read from a servlet-context attribute, passed to postConstruct and
   * preDestroy around every tag-file handler this class creates.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Value of the page attribute. It prefixes every localization key as "${page}.listeners"; for
   * example, page "vhost" gives "vhost.listeners".
   */
  private java.lang.String page;

  /**
   * Wraps the given context with no nested, at-begin or at-end variables and no aliases, so
   * attributes set here, such as obj and the labels, live only in the wrapper.
   */
  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, null, null, null, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }

  public java.lang.String getPage() {
    return this.page;
  }
  /**
   * Stores the attribute and also publishes it as "page" in the wrapper so EL expressions can read
   * it; setJspContext must run first, because jspContext is null until then.
   */
  public void setPage(java.lang.String page) {
    this.page = page;
    this.jspContext.setAttribute("page",page);
  }

  /**
   * Returns the shared static list itself, not a copy.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag. It creates fresh pools and looks up the ExpressionFactory
   * and annotation processor from the servlet config, so none of these survive between
   * invocations.
   */
  private void _jspx_initialize_jsp(javax.servlet.ServletConfig config) {
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _jspx_tagPool_c_forEach_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * Releases both pools, discarding their pooled handlers; doTag calls this from its finally
   * block, so each invocation ends with its pools emptied.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_set_var.release();
    _jspx_tagPool_c_forEach_var_items.release();
  }

  /**
   * Writes the whole panel to the wrapper's writer. If a helper returns true, the remaining output
   * is skipped, but the finally block still restores the EL context and releases the pools.
   */
  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    // The wrapper is a JspContextWrapper, which extends PageContext, so this cast holds for
    // contexts set through setJspContext.
    javax.servlet.jsp.PageContext pageContext = (javax.servlet.jsp.PageContext) jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest) pageContext.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) pageContext.getResponse();
    pageContext.getSession();
    pageContext.getServletContext();
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.jsp.JspWriter out = jspContext.getOut();
    _jspx_initialize_jsp(config);
    // Points EL evaluation at the wrapper for the body, so expressions like ${obj} and ${page} see
    // the variables set here; the finally block restores the caller's context.
    jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,jspContext);
    // Republishes page when it is set. With a null page the attribute stays absent, and
    // "${page}.listeners" coerces the missing value to an empty string, giving just ".listeners".
    if (getPage() != null) pageContext.setAttribute("page", getPage());

    try {
      out.write("\n\n\n\n\n\n\n\n\n\n");
      // Every helper follows the same contract: a true result stops rendering at once. None of the
      // tag-file helpers in this class ever return true.
      if (_jspx_meth_wmstable_mark_0(pageContext))
        return;
      out.write('\n');
      out.write('\n');
      // Sets obj from the tag body; c:set trims body content, so obj becomes "listenersList". That
      // value then prefixes every form field id and name in the script.
      if (_jspx_meth_c_set_0(pageContext))
        return;
      out.write('\n');
      // Top save/cancel pair; a second, identical pair follows the table.
      if (_jspx_meth_wmstable_buttonSave_0(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_wmstable_buttonCancel_0(pageContext))
        return;
      // The heading carries a localized title and, in a small element, a localized help line, both
      // looked up under the key prefix "${page}.listeners".
      out.write("\n\n<div class=\"advanced-table-title\">\n\t<h4 id=\"listeners\">");
      if (_jspx_meth_wmstable_getLocaleString_0(pageContext))
        return;
      out.write("\n\t<small>");
      if (_jspx_meth_wmstable_getLocaleString_1(pageContext))
        return;
      out.write("</small></h4>\n\t");
      if (_jspx_meth_wmstable_button_0(pageContext))
        return;
      // The table is left empty here; updateTableListeners fills it in the browser from
      // tblDataListeners.
      out.write("\n</div>\n<table class=\"table table-striped\" id=\"listenersTable\">\n</table>\n\n");
      if (_jspx_meth_wmstable_buttonSave_1(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_wmstable_buttonCancel_1(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_wmsdialog_addListener_0(pageContext))
        return;
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // The two c:set calls capture localized text into baseClassLabel and actionLabel. They must
      // run before the script text below, which reads both for its column headers.
      if (_jspx_meth_c_set_1(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_2(pageContext))
        return;
      // The script declares tblDataListeners and tblIdxListeners before calling
      // initTableDataListeners and then updateTableListeners, so the array is filled before the
      // first draw. escapeListenerHtml replaces &, <, >, " and ' with entities before values go
      // into HTML attributes.
      out.write("\n\n<script>\nvar tblDataListeners = new Array();\nvar tblIdxListeners=0;\n\ninitTableDataListeners();\nupdateTableListeners();\n\nfunction escapeListenerHtml(s)\n{\n\treturn String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\n\nfunction initTableDataListeners()\n{\n\t");
      // Writes the body of initTableDataListeners: one push statement per listener in the request
      // data.
      if (_jspx_meth_c_forEach_0(pageContext))
        return;
      // updateTableListeners removes every child of the table, rebuilds the whole table as one
      // HTML string and inserts it with jQuery, so each change redraws every row.
      out.write("\n}\n\nfunction updateTableListeners()\n{\n\tvar tbl = document.getElementById('listenersTable');\n\tif(tbl==null)\n\t\treturn;\n\twhile (tbl.firstChild) {\n\t\ttbl.removeChild(tbl.firstChild);\n\t}\n\tvar tblString=\"\";\n\ttblString+=\"<tr>\";\n\ttblString+=\"<th>");
      // Header cells take the two labels captured earlier by c:set.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${baseClassLabel}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("</th>\";\n\ttblString+=\"<th width='50px'>");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${actionLabel}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // goodItems counts entries not marked removed and decides which action icons each visible
      // row gets. Removed entries still produce a hidden row holding their order and removed
      // inputs, so the server still receives the removal.
      out.write("</th>\";\n\ttblString+=\"</tr>\";\n\t\n\tvar goodItems=0;\n\tfor (tblItem in tblDataListeners) {\n\t\tif(!tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\tgoodItems++;\n\t\t}\n\t}\n\tvar displayed=0;\n\tfor (tblItem in tblDataListeners) {\n\t\tif(tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"<tr style='display:none'><td>\";\n\t\t}\n\t\telse {\n\t\t\ttblString+=\"<tr>\";\n\t\t}\n\t\t\n\t\ttblString+=\"<input id='");
      // Ids and names combine obj with the array index. With obj "listenersList" and index 2, the
      // id is "listenersList2.order" and the name is "listenersList[2].order", which lets the form
      // post an indexed list.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\"+tblItem+\".order' name='");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("[\"+tblItem+\"].order' type='hidden' value='\"+escapeListenerHtml(tblDataListeners[tblItem].order)+\"'>\";\t\t\t\n\t\ttblString+=\"<input id='");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\"+tblItem+\".removed' name='");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // A removed entry closes its hidden row and adds an empty hidden row. A visible entry gets a
      // text input for baseClass, with the value escaped through escapeListenerHtml.
      out.write("[\"+tblItem+\"].removed' type='hidden' value='\"+tblDataListeners[tblItem].removed+\"'>\";\t\t\t\n\n\t\tif(tblDataListeners[tblItem].removed)\n\t\t{\n\t\t\ttblString+=\"</td></tr>\";\n\t\t\ttblString+=\"<tr style='display:none'></tr>\";\n\t\t}\n\t\telse \n\t\t{\t\n\t\t\ttblString+=\"<td>\";\n\t\t\ttblString+=\"<input id='");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("\"+tblItem+\".baseClass' name='");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // The action cell depends on the row's position among visible rows (displayed), not on its
      // array index. For example, with goodItems=3, row 0 gets move-down and delete, row 1 gets
      // up, down and delete, and row 2 gets move-up and delete.
      out.write("[\"+tblItem+\"].baseClass' title='' type='text' value='\"+escapeListenerHtml(tblDataListeners[tblItem].baseClass)+\"' class='form-control'>\";\t\t\t\t\t\t\n\t\t\ttblString+=\"</td>\";\n\n\t\t\tif(displayed==0 && goodItems>1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 sort-down'><a href='javascript:moveListenerDown(\"+ tblItem + \")'><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\n\t\t\t\ttblString+=\"</div></td>\";\n\t\t\t}\n\t\t\tif(displayed!=0 && displayed==goodItems-1 )\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:moveListenerUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener up'></i></a></div>\";\n");
      out.write("\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\t\t\t\t\n\t\t\t\ttblString+=\"</div></td>\";\t\t\t\n\t\t\t}\n\t\t\tif(displayed!=goodItems-1 && displayed!=0 && goodItems!=1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons'><div class='row'>\";\n\t\t\t\ttblString+=\"<div class='col-md-6'><a href='javascript:moveListenerUp(\"+ tblItem + \")'><i class='fa fa-chevron-up fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener up'></i></a><br>\";\n\t\t\t\ttblString+=\"<a href='javascript:moveListenerDown(\"+ tblItem + \")'><i class='fa fa-chevron-down fa-lg icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Move listener down'></i></a></div>\";\n\t\t\t\ttblString+=\"<div class='col-md-6 trash-icon'><a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a></div>\";\t\t\t\t\n");
      // removeListener marks the entry removed and disabled, then drops it from the array entirely
      // only if it has an added flag, so entries that came from the server stay in the array and
      // are posted as removed. moveListenerDown does nothing at the last index; otherwise it swaps
      // an entry with the next one and sets both order values to their new indexes before
      // redrawing.
      out.write("\t\t\t\ttblString+=\"</div></td>\";\t\n\t\t\t}\n\t\t\tif(goodItems==1)\n\t\t\t{\n\t\t\t\ttblString+=\"<td class='action-icons-single'><div class='row'>\";\n\t\t\t\ttblString+=\"<a href='javascript:removeListener(\"+tblItem+\")'><i class='fa fa-trash-o fa-2x icon-standalone-link' title='' data-placement='left' data-toggle='tooltip' data-delay='250' data-original-title='Delete this listener'></i></a>\";\t\t\t\t\n\t\t\t\ttblString+=\"</div></td>\";\t\n\t\t\t}\n\t\t\ttblString+=\"</tr>\";\n\t\t\tdisplayed++;\n\t\t}\n\t}\n\n\t$('#listenersTable').html(tblString);\n}\n\t\nfunction removeListener(orgIdx)\n{\n\ttblDataListeners[orgIdx].removed=true;\n\ttblDataListeners[orgIdx].enabled=false;\n\tif(tblDataListeners[orgIdx].added) //value did not exsits before and was just added\n\t{\n\t\ttblDataListeners.splice(orgIdx,1); //remove it\n\t}\n\tupdateTableListeners();\n}\nfunction moveListenerDown(idx)\n{\n\tif(idx >= tblDataListeners.length-1) {\n\t\treturn;\n\t}\n\t//move swap the .order of local var tablData\n\tvar a = tblDataListeners[idx];\n\tvar b= tblDataListeners[idx+1];\n\ttblDataListeners[idx]=b;\n\ttblDataListeners[idx+1]=a;\n");
      out.write("\ta.order=idx+1;\n\tb.order=idx;\n\tupdateTableListeners();\n\t//swap the data in the hidden form inputs\n\t/*\n\tvar i1=tblDataListeners[idx].orgIdx;\n\tvar i2=tblDataListeners[idx+1].orgIdx;\n\tobj1 = document.getElementById('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("'+i1+'.order'); \n\tobj2 = document.getElementById('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // moveListenerUp mirrors moveListenerDown: it does nothing at index 0 and otherwise swaps
      // with the previous entry and renumbers both orders. For example, calling it with idx=2
      // gives the moved entry order 1 and its neighbour order 2.
      out.write("'+i2+'.order'); \n\ttmp = obj1.value;\n\tobj1.value=obj2.value;\n\tobj2.value=tmp;\n\t*/\n}\nfunction moveListenerUp(idx)\n{\n\tif(idx <=0) {\n\t\treturn;\n\t}\n\tvar a = tblDataListeners[idx];\n\tvar b= tblDataListeners[idx-1];\n\ttblDataListeners[idx]=b;\n\ttblDataListeners[idx-1]=a;\n\ta.order=idx-1;\n\tb.order=idx;\n\tupdateTableListeners();\n\t//swap the data in the hidden form inputs\n\t/*\n\tvar i1=tblDataListeners[idx].orgIdx;\n\tvar i2=tblDataListeners[idx-1].orgIdx;\n\tobj1 = document.getElementById('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      out.write("'+i1+'.order'); \n\tobj2 = document.getElementById('");
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${obj}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
      // Turns on Bootstrap tooltips for the icons once the document is ready.
      out.write("'+i2+'.order'); \n\ttmp = obj1.value;\n\tobj1.value=obj2.value;\n\tobj2.value=tmp;\n\t*/\n}\n</script>\n<script type=\"text/javascript\">\n    $(function () {\n        $(\"[data-toggle='tooltip']\").tooltip();\n    });\n</script>");
    } catch( Throwable t ) {
      // Checked exceptions of the allowed kinds, and IllegalStateException, are rethrown
      // unchanged; any other Throwable is wrapped in a JspException.
      if( t instanceof javax.servlet.jsp.SkipPageException) 
        throw (javax.servlet.jsp.SkipPageException) t;
      if( t instanceof java.io.IOException) 
        throw (java.io.IOException) t;
      if( t instanceof java.lang.IllegalStateException) 
        throw (java.lang.IllegalStateException) t;
      if( t instanceof javax.servlet.jsp.JspException) 
        throw (javax.servlet.jsp.JspException) t;
      throw new javax.servlet.jsp.JspException(t);
    } finally {
      // Puts the caller's context back into the EL context, syncs end-of-tag variables (none are
      // declared here), and then releases the pools, in that order, whether the body finished,
      // returned early or threw.
      jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,super.getJspContext());
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Creates a new handler for the re:mark tag file on each call, not a pooled one. Its body is
   * Helper fragment 0, which writes a fixed description when the handler invokes it.
   */
  private boolean _jspx_meth_wmstable_mark_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  re:mark
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.re.mark_tag _jspx_th_wmstable_mark_0 = new org.apache.jsp.tag.web.re.mark_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_mark_0);
    _jspx_th_wmstable_mark_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_mark_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmstable_mark_0.setJspBody(new Helper( 0, _jspx_page_context, _jspx_th_wmstable_mark_0, null));
    _jspx_th_wmstable_mark_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_mark_0);
    return false;
  }

  /**
   * Follows the classic body-tag protocol. If doStartTag returns neither SKIP_BODY nor
   * EVAL_BODY_INCLUDE, the body is written into a pushed BodyContent that c:set reads as its
   * value; the loop repeats while doAfterBody asks for EVAL_BODY_AGAIN, and the body is popped
   * afterwards.
   */
  private boolean _jspx_meth_c_set_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  c:set
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_set_0.setVar("obj");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      do {
        out.write("\n\tlistenersList\n");
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // A SKIP_PAGE result still returns the handler to the pool before throwing, so the pool never
    // loses it.
    if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
    return false;
  }

  private boolean _jspx_meth_wmstable_buttonSave_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:buttonsave
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_wmstable_buttonSave_0 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_buttonSave_0);
    _jspx_th_wmstable_buttonSave_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_buttonSave_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Posts the form named defaultFormListenerns to server/serversetup/edit_listeners.htm and
    // places the response in mainContent.
    _jspx_th_wmstable_buttonSave_0.setOnClick("javascript:postAJAXFormDstFormName('server/serversetup/edit_listeners.htm','','mainContent','defaultFormListenerns')");
    _jspx_th_wmstable_buttonSave_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_buttonSave_0);
    return false;
  }

  private boolean _jspx_meth_wmstable_buttonCancel_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:buttoncancel
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmstable_buttonCancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_buttonCancel_0);
    _jspx_th_wmstable_buttonCancel_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_buttonCancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // The onClick text is evaluated as EL with _jspx_fnmap_0 bound, so wmsutil:urlEncode is
    // applied to vhost before it goes into the query string for view.htm.
    _jspx_th_wmstable_buttonCancel_0.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmstable_buttonCancel_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_buttonCancel_0);
    return false;
  }

  private boolean _jspx_meth_wmstable_getLocaleString_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:getlocalestring
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstable_getLocaleString_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_0);
    _jspx_th_wmstable_getLocaleString_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_getLocaleString_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // Looks up the "listener" entry under "${page}.listeners" for the heading text.
    _jspx_th_wmstable_getLocaleString_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_wmstable_getLocaleString_0.setObj("listener");
    _jspx_th_wmstable_getLocaleString_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_0);
    return false;
  }

  private boolean _jspx_meth_wmstable_getLocaleString_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:getlocalestring
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstable_getLocaleString_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_1);
    _jspx_th_wmstable_getLocaleString_1.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_getLocaleString_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmstable_getLocaleString_1.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    // Same key prefix with obj "listenerHelp" for the small help line beside the heading.
    _jspx_th_wmstable_getLocaleString_1.setObj("listenerHelp");
    _jspx_th_wmstable_getLocaleString_1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_1);
    return false;
  }

  private boolean _jspx_meth_wmstable_button_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:button
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.button_tag _jspx_th_wmstable_button_0 = new org.apache.jsp.tag.web.wmsform.button_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_button_0);
    _jspx_th_wmstable_button_0.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_button_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // The add button's click runs addListenerShow() and shows a plus icon.
    _jspx_th_wmstable_button_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_wmstable_button_0.setObj("addListener");
    _jspx_th_wmstable_button_0.setOnClick("javascript:addListenerShow()");
    _jspx_th_wmstable_button_0.setIcon("fa fa-plus");
    _jspx_th_wmstable_button_0.setCssClass("btn btn-default");
    _jspx_th_wmstable_button_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_button_0);
    return false;
  }

  private boolean _jspx_meth_wmstable_buttonSave_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:buttonsave
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttonsave_tag _jspx_th_wmstable_buttonSave_1 = new org.apache.jsp.tag.web.wmsform.buttonsave_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_buttonSave_1);
    _jspx_th_wmstable_buttonSave_1.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_buttonSave_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmstable_buttonSave_1.setOnClick("javascript:postAJAXFormDstFormName('server/serversetup/edit_listeners.htm','','mainContent','defaultFormListenerns')");
    _jspx_th_wmstable_buttonSave_1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_buttonSave_1);
    return false;
  }

  private boolean _jspx_meth_wmstable_buttonCancel_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:buttoncancel
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmstable_buttonCancel_1 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_buttonCancel_1);
    _jspx_th_wmstable_buttonCancel_1.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_buttonCancel_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_wmstable_buttonCancel_1.setOnClick((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), _jspx_fnmap_0, false));
    _jspx_th_wmstable_buttonCancel_1.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_buttonCancel_1);
    return false;
  }

  private boolean _jspx_meth_wmsdialog_addListener_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsdialog:addlistener
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsdialog.addlistener_tag _jspx_th_wmsdialog_addListener_0 = new org.apache.jsp.tag.web.wmsdialog.addlistener_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsdialog_addListener_0);
    _jspx_th_wmsdialog_addListener_0.setJspContext(_jspx_page_context);
    _jspx_th_wmsdialog_addListener_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    // The dialog receives page without the ".listeners" suffix used by the other lookups.
    _jspx_th_wmsdialog_addListener_0.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_wmsdialog_addListener_0.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsdialog_addListener_0);
    return false;
  }

  /**
   * Captures baseClassLabel. The localized string written by the nested tag goes into the pushed
   * body content rather than the page, and c:set stores the trimmed text.
   */
  private boolean _jspx_meth_c_set_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  c:set
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_set_1.setVar("baseClassLabel");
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
        // A true result from the nested call is passed straight up, skipping doEndTag and the
        // return of the handler to the pool.
        if (_jspx_meth_wmstable_getLocaleString_2(_jspx_th_c_set_1, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Same lookup as the other getlocalestring calls, but its parent is the enclosing c:set handler
   * rather than this tag.
   */
  private boolean _jspx_meth_wmstable_getLocaleString_2(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_1, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:getlocalestring
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstable_getLocaleString_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_2);
    _jspx_th_wmstable_getLocaleString_2.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_getLocaleString_2.setParent((javax.servlet.jsp.tagext.JspTag)_jspx_th_c_set_1);
    _jspx_th_wmstable_getLocaleString_2.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_wmstable_getLocaleString_2.setObj("baseClass");
    _jspx_th_wmstable_getLocaleString_2.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_2);
    return false;
  }

  /**
   * Captures actionLabel for the second column header, in the same way _jspx_meth_c_set_1 captures
   * the first.
   */
  private boolean _jspx_meth_c_set_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  c:set
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_2.setPageContext(_jspx_page_context);
    _jspx_th_c_set_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_set_2.setVar("actionLabel");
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
        if (_jspx_meth_wmstable_getLocaleString_3(_jspx_th_c_set_2, _jspx_page_context))
          return true;
        out.write('\n');
        int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
      throw new javax.servlet.jsp.SkipPageException();
    }
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
    return false;
  }

  private boolean _jspx_meth_wmstable_getLocaleString_3(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_2, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  wmsform:getlocalestring
    _jspx_page_context.getOut();
    org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmstable_getLocaleString_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
    org.apache.jasper.runtime.AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_3);
    _jspx_th_wmstable_getLocaleString_3.setJspContext(_jspx_page_context);
    _jspx_th_wmstable_getLocaleString_3.setParent((javax.servlet.jsp.tagext.JspTag)_jspx_th_c_set_2);
    _jspx_th_wmstable_getLocaleString_3.setPage((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${page}.listeners", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    // The "action" key under "${page}.listeners" becomes the header text of the action column.
    _jspx_th_wmstable_getLocaleString_3.setObj("action");
    _jspx_th_wmstable_getLocaleString_3.doTag();
    org.apache.jasper.runtime.AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmstable_getLocaleString_3);
    return false;
  }

  /**
   * Loops over ${requestScope.formDataListeners[obj]}, for example
   * formDataListeners["listenersList"]. For each item, it writes JavaScript that builds an object
   * with a sequential orgIdx, the removed flag, order and baseClass. removed is true only when the
   * item's value is exactly the string "true".
   */
  private boolean _jspx_meth_c_forEach_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  c:forEach
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
    _jspx_th_c_forEach_0.setItems((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${requestScope.formDataListeners[obj]}", java.lang.Object.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false));
    _jspx_th_c_forEach_0.setVar("item");
    // Counts bodies pushed during the loop so the catch block can pop them. This loop never pushes
    // one, so the count stays 0.
    int[] _jspx_push_body_count_c_forEach_0 = new int[]{0};
    try {
      int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      if (_jspx_eval_c_forEach_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\tvar newItem = new Object();\n\t\tnewItem.orgIdx = tblIdxListeners++;\n\t\tnewItem.removed = \"");
          out.write(jsEscape((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['removed']}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false)));
          out.write("\"===\"true\";\n\t\tnewItem.order = \"");
          out.write(jsEscape((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['order']}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\tnewItem.baseClass = \"");
          out.write(jsEscape((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${item['baseClass']}", java.lang.String.class, (javax.servlet.jsp.PageContext)getJspContext(), null, false)));
          out.write("\";\n\t\ttblDataListeners.push(newItem);\n\t");
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        throw new javax.servlet.jsp.SkipPageException();
      }
    } catch (Throwable _jspx_exception) {
      // Pops any pushed bodies so the writer is back at its starting level, then hands the
      // exception to doCatch, which for JSTL loop tags rethrows it.
      while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
    } finally {
      // Runs on every path, so the handler's loop state is cleared and the handler goes back to
      // the pool even after an exception.
      _jspx_th_c_forEach_0.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_forEach_0);
    }
    return false;
  }

  private static java.lang.String jsEscape(java.lang.String s) {
    if (s == null)
      return "";
    // Sized to the input length; each escaped character adds five more, and the builder grows as
    // needed.
    java.lang.StringBuilder sb = new java.lang.StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
        sb.append(java.lang.String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Binds the EL function wmsutil:urlEncode to the static urlEncode(String) method of TaglibUtils,
   * for use by the cancel buttons' onClick expressions.
   */
  private static org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0 = org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("wmsutil:urlEncode", com.lanteza.util.TaglibUtils.class, "urlEncode", new Class[] {java.lang.String.class});

  /**
   * Fragment body passed to the re:mark handler; the discriminator chooses which body to write,
   * and only 0 exists.
   */
  private class Helper
          extends org.apache.jasper.runtime.JspFragmentHelper
  {
    private javax.servlet.jsp.tagext.JspTag _jspx_parent;
    private int[] _jspx_push_body_count;

    public Helper( int discriminator, javax.servlet.jsp.JspContext jspContext, javax.servlet.jsp.tagext.JspTag _jspx_parent, int[] _jspx_push_body_count ) {
      super( discriminator, jspContext, _jspx_parent );
      this._jspx_parent = _jspx_parent;
      this._jspx_push_body_count = _jspx_push_body_count;
    }
    /**
     * Writes the fixed description text; it always returns false.
     */
    public boolean invoke0( javax.servlet.jsp.JspWriter out )
            throws java.lang.Throwable
    {
      out.write("Display all server listeners tables");
      return false;
    }
    /**
     * With a writer, pushes a body so the fragment's output goes to that writer, and pops it in
     * finally; with null, writes to the current out. Discriminators other than 0 write nothing.
     */
    public void invoke( java.io.Writer writer )
            throws javax.servlet.jsp.JspException
    {
      javax.servlet.jsp.JspWriter out = null;
      if( writer != null ) {
        out = this.jspContext.pushBody(writer);
      } else {
        out = this.jspContext.getOut();
      }
      try {
        jspContext.getELContext().putContext(javax.servlet.jsp.JspContext.class,jspContext);
        switch( this.discriminator ) {
          case 0:
            invoke0( out );
            break;
        }
      }
      catch( Throwable e ) {
        // SkipPageException passes through unchanged so the page can stop; any other failure is
        // wrapped in a JspException.
        if (e instanceof javax.servlet.jsp.SkipPageException)
          throw (javax.servlet.jsp.SkipPageException) e;
        throw new javax.servlet.jsp.JspException( e );
      }
      finally {
        if( writer != null ) {
          this.jspContext.popBody();
        }
      }
    }
  }
}
