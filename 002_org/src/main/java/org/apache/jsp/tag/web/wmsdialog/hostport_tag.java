/*
 * Renders a modal dialog for adding or editing one host and port entry, then writes the browser
 * script that drives it. doTag writes the dialog markup in document order and calls one helper
 * method per form tag for each title, field and button. It then runs ten c:set helpers that store
 * localized error messages in page scope, and finally writes the script, whose EL expressions read
 * those messages back. In the browser, the script keeps the dialog in add or edit mode through
 * editIdx and validates the fields in hostPortSave. On success it appends a row to
 * tblDataHostPorts or updates one in place. setJspContext must run before setPage or doTag,
 * because both use the wrapper it creates.
 */
package org.apache.jsp.tag.web.wmsdialog;

import java.util.List;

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

import org.apache.jasper.runtime.AnnotationHelper;
import org.apache.jasper.runtime.PageContextImpl;

/**
 * As a SimpleTagSupport subclass, a handler instance receives setJspContext, then its attribute
 * setters such as setPage, then a single doTag call. Implementing JspSourceDependent lets the
 * container ask which tag files the handler relies on through getDependants.
 */
public final class hostport_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

    /**
     * Shared factory that _jspInit uses to reach the application's EL expression factory through
     * the servlet context.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Paths of the tag files this handler depends on, filled once by the static block and returned
     * as is by getDependants.
     */
    private static List<String> _jspx_dependants;

    static {
        // The initial capacity of 15 equals the number of paths added below, so the list never has
        // to grow.
        _jspx_dependants = new java.util.ArrayList<String>(15);
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocalestring.tag");
        _jspx_dependants.add("/WEB-INF/tags/re/mark.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/viewproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getctrlgroupclass.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/objvalue.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/warnings.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editproperty.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/getlocaletooltip.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/errors.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertydropdown.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/objvaluearray.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/editpropertycheckbox.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttoncancel.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonadd.tag");
        _jspx_dependants.add("/WEB-INF/tags/wmsform/buttonprimary.tag");
    }

    /**
     * The wrapper around the caller's context, created in setJspContext. doTag, setPage and every
     * helper read and write page attributes through it, so tag-local variables such as page and
     * the c:set messages live in the wrapper's own page scope.
     */
    private JspContext jspContext;
    private java.io.Writer _jspx_sout;
    /**
     * Pool of c:set handlers, obtained by _jspInit at the start of each doTag and released by
     * _jspDestroy in doTag's finally block. Each c_set helper borrows a handler with get and hands
     * it back with reuse before it returns or throws.
     */
    private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
    private javax.el.ExpressionFactory _el_expressionfactory;
    /**
     * Annotation processor read from the servlet context under its class name. Every helper passes
     * it to AnnotationHelper.postConstruct before running a form tag and to preDestroy after that
     * tag's doTag.
     */
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    /**
     * Hands the caller's context to the superclass first and then wraps it. The superclass keeps
     * the original context, which doTag's finally block puts back into the EL context, while every
     * other method here works through the wrapper. The wrapper is built with null for its variable
     * lists and other arguments.
     */
    public void setJspContext(JspContext ctx) {
        super.setJspContext(ctx);
        java.util.ArrayList list = null;
        this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, list, null, null, null);
    }

    /**
     * Returns the wrapper instead of the caller's context. The EL evaluations in doTag and in the
     * buttonprimary helper all pass getJspContext(), so they see the tag's own page attributes,
     * including page and the c:set messages.
     */
    public JspContext getJspContext() {
        return this.jspContext;
    }

    private String page;
    public String getPage() { return page; }
    
    /**
     * Keeps the value in the field and also writes it into the wrapper's page scope under the name
     * page. Because it dereferences jspContext, setJspContext must have run before this setter is
     * called. The value later reaches the primary button through the ${page} expression.
     */
    public void setPage(String page) {
        this.page = page;
        jspContext.setAttribute("page", page);
    }

    /**
     * Returns the static list itself, holding the fifteen tag file paths added in the static
     * block.
     */
    public java.lang.Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Gathers three resources from the servlet configuration: the c:set handler pool, the
     * application's EL expression factory, and the annotation processor stored as a servlet
     * context attribute. doTag calls it before the first helper runs, because every helper needs
     * the processor and the c_set helpers also need the pool.
     */
    private void _jspInit(javax.servlet.ServletConfig config) {
        _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(config);
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) config.getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    /**
     * Releases the c:set handler pool. doTag calls it from its finally block, so the pool obtained
     * by _jspInit is released once per call whether rendering ends normally or through an
     * exception.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_var.release();
    }

    /**
     * Renders everything in one pass: the markup and form tags, then the c:set helpers, then the
     * script. After each helper, a true result would make doTag return at once without writing the
     * rest. Every helper in this class returns false when its tag completes, so rendering normally
     * continues to the end, and any failure instead leaves through the catch block.
     */
    public void doTag() throws JspException, java.io.IOException {
        // The wrapper is treated as a PageContext because the helpers and
        // PageContextImpl.proprietaryEvaluate take that type. The request, response and servlet
        // configuration are all read from it.
        PageContext _jspx_page_context = (PageContext)jspContext;
        HttpServletRequest request = (HttpServletRequest) _jspx_page_context.getRequest();
        HttpServletResponse response = (HttpServletResponse) _jspx_page_context.getResponse();
        _jspx_page_context.getSession();
        _jspx_page_context.getServletContext();
        ServletConfig config = _jspx_page_context.getServletConfig();
        // The form tags write through the page context's current writer. While a c:set body is
        // pushed, their text lands in that body content rather than in this writer.
        JspWriter out = jspContext.getOut();
        // _jspInit needs the configuration read just above, and it must finish before any helper
        // borrows from the pool or uses the annotation processor.
        _jspInit(config);
        // Registers the wrapper in the EL context under JspContext, so expressions evaluated
        // during this call resolve against the tag's scopes. The finally block restores the
        // caller's context in the same slot.
        jspContext.getELContext().putContext(JspContext.class,jspContext);
        // Repeats the page attribute in the wrapper's page scope only when one was given. When it
        // is absent, ${page} in the buttonprimary helper finds no attribute, and EL coerces the
        // missing value to an empty string.
        if(getPage()!=null) {_jspx_page_context.setAttribute("page",getPage());}

        try {
      // Opens the modal, its form and its header. The close button calls hostPortClose, and the
      // header holds two titles, an add title and an edit title, of which hostPortShow displays
      // exactly one.
      out.write("\n\n\n\n\n\n\n\n\n<div id=\"hostPortModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-labelledby=\"hostPortModalLabel\" aria-hidden=\"true\">\n\t<div class=\"modal-dialog\">\n\t\t<div class=\"modal-content\">\n\t\t\t<form id=\"hostPortForm\" class=\"form-modal\"> \n\t\t\t\t<fieldset>\n\t\t\t\t  <div class=\"modal-header\">\n\t\t\t\t\t<button type=\"button\" class=\"close\" onClick=\"javascript:hostPortClose()\">x</button>\n\t\t\t\t\t<h4 id=\"addHostPortModalLabel\" class=\"modal-title\">");
      // Fills the add title, the one hostPortShow displays when called with a negative index.
      if (_jspx_meth_wmsform_getlocalestring_0(_jspx_page_context))
                return;
      out.write("</h4>\n\t\t\t\t\t<h4 id=\"editHostPortModalLabel\" class=\"modal-title\">");
      // Fills the edit title, displayed when hostPortShow is given an existing row index.
      if (_jspx_meth_wmsform_getlocalestring_1(_jspx_page_context))
                return;
      out.write("</h4>\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-body\">\n\t\t\t\t\t\t\t");
      // The name and the type each get a read-only view and an editable control. hostPortShow
      // displays the views in edit mode and the editable controls in add mode, so the name and
      // type can only be typed in for a new entry.
      if (_jspx_meth_wmsform_viewproperty_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editproperty_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_viewproperty_1(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      // The type dropdown sits between the type view and the address field. The script sets both
      // the view text and the dropdown value from the row being edited.
      if (_jspx_meth_wmsform_editpropertydropdown_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editproperty_1(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editproperty_2(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      // The SSL checkbox comes before the keystore path and password, and the script enables those
      // two fields only while it is checked.
      if (_jspx_meth_wmsform_editpropertycheckbox_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editproperty_3(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_editproperty_4(_jspx_page_context))
                return;
      // The footer holds the hostPortDialogError box, hidden by default and emptied by
      // hostPortShow, with the three buttons in a column beside it.
      out.write("\n\t\t\t\t  </div>\n\t\t\t\t  <div class=\"modal-footer\">\n\t\t\t\t\t<div class=\"row\">\n\t\t\t\t\t\t<div class=\"col-md-8\">\n\t\t\t\t\t\t\t<div id=\"hostPortDialogError\" class=\"alert alert-danger\" style=\"display:none\"></div>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t<div class=\"col-md-4\">\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_buttoncancel_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      // The add button and the primary apply button both call hostPortSave. hostPortShow displays
      // only one of them: add for a new entry, apply for an edit.
      if (_jspx_meth_wmsform_buttonadd_0(_jspx_page_context))
                return;
      out.write("\n\t\t\t\t\t\t\t");
      if (_jspx_meth_wmsform_buttonprimary_0(_jspx_page_context))
                return;
      // The c:set helpers must finish before the script below is written, because its EL
      // expressions read the page-scope messages they store. Any expression evaluated before its
      // c:set ran would find no attribute and write an empty string into the script.
      out.write("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\t\t</fieldset>\n\t\t\t</form>\n\t\t</div>\n\t</div>\n</div>\n\n");
      if (_jspx_meth_c_set_0(_jspx_page_context))
                return;
      // Only a newline separates the c:set calls. When the handler buffers its body, the text each
      // nested tag produces is captured instead of reaching the page.
      out.write('\n');
      if (_jspx_meth_c_set_1(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_2(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_3(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_4(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_5(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_6(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_7(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_8(_jspx_page_context))
                return;
      out.write('\n');
      if (_jspx_meth_c_set_9(_jspx_page_context))
                return;
      // The script declares editIdx and binds the sslEnable click handler as soon as it runs,
      // which is why it is written after the form: the selector finds the checkbox only once the
      // markup above has been parsed. The script expects the including page to define
      // tblDataHostPorts, tblIdxHostPorts, updateTableHostPorts, isValidFileName, isValidPath and
      // fixFilePathSlashes. With a negative index, hostPortShow clears every field and defaults
      // the type to Streaming, one of the two dropdown options. With an index of zero or more, it
      // copies that row into the dialog.
      out.write("\n<script>\nvar editIdx=-1;\n$(\"#sslEnable\").click(function() {\n\tenabledChecked();\n});\n\nfunction hostPortShow(orgIdx) {\n\teditIdx=orgIdx;\n\tif(orgIdx<0)\n\t{\n\t\t$('#apply').hide();\n\t\t$('#addbtn').show();\n\t\t$('#editHostPortModalLabel').hide();\n\t\t$('#addHostPortModalLabel').show();\n\n\t\t$('#hostportNameCtrlGroup').hide();\n\t\t$('#hostportNameEditCtrlGroup').show();\n\t\t$('#typeCtrlGroup').hide();\n\t\t$('#typeEditCtrlGroup').show();\n\n\t\t$('#hostportNameEdit').val(\"\");\n\t\t$('#typeEdit').val(\"Streaming\");\n\n\t\t$('#ipAddress').val(\"\");\n\t\t$('#port').val(\"\");\n\t\t$(\"#sslEnable\").prop( \"checked\",false);\n\t\t$('#sslKeyStorePath').val(\"\");\n\t\t$('#sslKeyStorePassword').val(\"\");\n\t}\n\telse \n\t{\n\t\t$('#apply').show();\n\t\t$('#addbtn').hide();\n\t\t$('#editHostPortModalLabel').show();\n\t\t$('#addHostPortModalLabel').hide();\n\n\t\t$('#hostportNameCtrlGroup').show();\n\t\t$('#hostportNameEditCtrlGroup').hide();\n\t\t$('#typeCtrlGroup').show();\n\t\t$('#typeEditCtrlGroup').hide();\n\n\t\t$('#hostportNameValue').text(tblDataHostPorts[orgIdx].name);\n\t\t$('#hostportNameEdit').val(tblDataHostPorts[orgIdx].name);\n");
      // The edit branch continues with the type, address, port and SSL settings. Both branches
      // then reset the general error box and the error state and message of name, address, port,
      // keystore path and keystore password, so messages from an earlier attempt do not reappear
      // when the dialog is reopened.
      out.write("\t\t$('#typeValue').text(tblDataHostPorts[orgIdx].type);\n\t\t$('#typeEdit').val(tblDataHostPorts[orgIdx].type);\n\t\t$('#ipAddress').val(tblDataHostPorts[orgIdx].ipAddress);\n\t\t$('#port').val(tblDataHostPorts[orgIdx].port);\n\n\t\tif(tblDataHostPorts[orgIdx].sslEnable)\n\t\t{\n\t\t\t$(\"#sslEnable\").prop('checked', true);\n\t\t}\n\t\telse \n\t\t{\n\t\t\t$(\"#sslEnable\").prop('checked', false);;\n\t\t}\n\t\t$('#sslKeyStorePath').val(tblDataHostPorts[orgIdx].sslKeyStorePath);\n\t\t$('#sslKeyStorePassword').val(tblDataHostPorts[orgIdx].sslKeyStorePassword);\n\n\t}\n\t$(\"#hostPortDialogError\").html(\"\"); \n\t$(\"#hostPortDialogError\").hide();\n\t$(\"#hostportNameEditCtrlGroup\").attr('class', 'form-group');\n\t$(\"#hostportNameEditErrorMsg\").html(\"\");\n\t$(\"#ipAddressCtrlGroup\").attr('class', 'form-group');\n\t$(\"#ipAddressErrorMsg\").html(\"\");\n\t$(\"#portCtrlGroup\").attr('class', 'form-group');\n\t$(\"#portErrorMsg\").html(\"\");\n\t$(\"#sslKeyStorePathCtrlGroup\").attr('class', 'form-group');\n\t$(\"#sslKeyStorePathErrorMsg\").html(\"\");\n\t$(\"#sslKeyStorePasswordCtrlGroup\").attr('class', 'form-group');\n");
      // enabledChecked runs after the checkbox has been set, so the keystore path and password are
      // editable exactly when SSL is checked; the modal is shown last. hostPortSave relies on
      // editIdx from the latest hostPortShow call. It clears the name, address and port error
      // states up front, while the keystore error states are set or cleared only inside its SSL
      // branch.
      out.write("\t$(\"#sslKeyStorePasswordErrorMsg\").html(\"\");\n\n\tenabledChecked();\n\t\n\t$('#hostPortModal').on(\"shown.bs.modal\", function() {\n\t});\n\t$('#hostPortModal').modal('show');\t\n}\n\nfunction enabledChecked()\n{\n\tvar checked = $(\"#sslEnable\").prop('checked');;\n\t$(\"#sslKeyStorePath\").prop('disabled', !checked);\n\t$(\"#sslKeyStorePassword\").prop('disabled', !checked);\n}\n\nfunction hostPortClose() {\n\t$('#hostPortModal').modal('hide');\n}\n\nfunction hostPortSave() {\n\t//need to check values\n\tvar ok=true;\n\t$(\"#hostportNameEditCtrlGroup\").attr('class', 'form-group');\n\t$(\"#hostportNameEditErrorMsg\").html(\"\");\n\t$(\"#ipAddressCtrlGroup\").attr('class', 'form-group');\n\t$(\"#ipAddressErrorMsg\").html(\"\");\n\t$(\"#portCtrlGroup\").attr('class', 'form-group');\n\t$(\"#portErrorMsg\").html(\"\");\n\t\n\tif($(\"#hostportNameEdit\").val() ==\"\")\n\t{\n\t\t$(\"#hostportNameEditCtrlGroup\").attr('class', 'form-group has-error');\n\t\t$(\"#hostportNameEditErrorMsg\").html(\"");
      // Each message is written between the double quotes of a JavaScript string, and the final
      // false argument means the text is inserted without escaping. The value is the page-scope
      // attribute that the matching c:set helper stored in the wrapper.
      out.write((String) PageContextImpl.proprietaryEvaluate("${nameEmpty}", String.class, (PageContext)this.getJspContext(), null,false));
      // An empty name fails with nameEmpty. Otherwise the trimmed name goes to isValidFileName and
      // fails with nameError. The ok flag only collects failures, so every later check still runs
      // and all failing fields show their messages together.
      out.write("\");\n\t\t$(\"#hostportNameEditErrorMsg\").show();\n\t\tok=false;\n\t}\n\telse\n\t{\n\t\tvar nApp=$(\"#hostportNameEdit\").val().trim();\n\t \tif (!isValidFileName(nApp))\n\t\t{\n\t\t\t$('#hostportNameEditCtrlGroup').attr('class', 'form-group has-error');\n\t\t\t$('#hostportNameEditErrorMsg').html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${nameError}", String.class, (PageContext)this.getJspContext(), null,false));
      // The duplicate check runs only in add mode, when editIdx is below zero. It compares the
      // untrimmed name with every row not marked removed. For example, with a removed row named a
      // and a live row named b, adding a passes while adding b fails with dupNameError.
      out.write("\");\n\t\t\t$('#hostportNameEditErrorMsg').show();\n\t\t\tok=false;\n\t\t}\n\t \telse\n\t\t{\n\t\t\t$('#hostportNameEditCtrlGroup').attr('class', 'form-group');\n\t\t\t$('#hostportNameEditErrorMsg').html(\"\");\n\t\t\t$('#hostportNameEditErrorMsg').hide();\n\t\t}\n\t}\n\tif(editIdx<0)\n\t{\n\t\tfor (tblItem in tblDataHostPorts) {\n\t\t\tif(!tblDataHostPorts[tblItem].removed)\n\t\t\t{\n\t\t\t\tif(tblDataHostPorts[tblItem].name==$(\"#hostportNameEdit\").val())\n\t\t\t\t{\n\t\t\t\t\t$(\"#hostportNameEditCtrlGroup\").attr('class', 'form-group has-error');\n\t\t\t\t\t$(\"#hostportNameEditErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${dupNameError}", String.class, (PageContext)this.getJspContext(), null,false));
      // An empty address fails with ipAddressEmpty; any other value clears the address error
      // state.
      out.write("\");\n\t\t\t\t\t$('#hostportNameEditErrorMsg').show();\n\t\t\t\t\tok=false;\t\t\t\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t}\n\tif($(\"#ipAddress\").val() ==\"\")\n\t{\n\t\t$(\"#ipAddressCtrlGroup\").attr('class', 'form-group has-error');\n\t\t$(\"#ipAddressErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${ipAddressEmpty}", String.class, (PageContext)this.getJspContext(), null,false));
      // An empty port fails with portEmpty. Otherwise the trimmed text is compared with 1 and
      // 65535, and JavaScript converts it to a number for the comparison. So 0 and 65536 fail with
      // portError, while 8080 passes and clears the error.
      out.write("\");\n\t\t$('#ipAddressErrorMsg').show();\n\t\tok=false;\n\t}\n\telse\n\t{\n\t\t$(\"#ipAddressCtrlGroup\").attr('class', 'form-group');\n\t\t$(\"#ipAddressErrorMsg\").html(\"\");\n\t\t$(\"#ipAddressErrorMsg\").hide();\n\t}\n\tif($(\"#port\").val() ==\"\")\n\t{\n\t\t$(\"#portCtrlGroup\").attr('class', 'form-group has-error');\n\t\t$(\"#portErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${portEmpty}", String.class, (PageContext)this.getJspContext(), null,false));
      out.write("\");\n\t\t$('#portErrorMsg').show();\n\t\tok=false;\n\t}\n\telse \n\t{\n\t\tvar nApp = $(\"#port\").val().trim();\n\t\tif ((nApp < 1) || (nApp > 65535))\n\t\t{\n\t\t\t$(\"#portCtrlGroup\").attr('class', 'form-group has-error');\n\t\t\t$(\"#portErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${portError}", String.class, (PageContext)this.getJspContext(), null,false));
      // With SSL checked, the path is first normalized by fixFilePathSlashes and written back into
      // the field, so the value later saved is the normalized one. The trimmed path then fails
      // with sslKeyStorePathEmpty when empty, or with sslKeyStorePathError when isValidPath
      // rejects it.
      out.write("\");\n\t\t\t$('#portErrorMsg').show();\n\t\t\tok=false;\n\t\t}\n\t\telse\n\t\t{\n\t\t\t$(\"#portCtrlGroup\").attr('class', 'form-group');\n\t\t\t$(\"#portErrorMsg\").html(\"\");\n\t\t\t$('#portErrorMsg').hide();\n\t\t}\n\t}\n\tif($(\"#sslEnable\").prop( \"checked\" ))\n\t{\n\t\t$(\"#sslKeyStorePath\").val(fixFilePathSlashes($(\"#sslKeyStorePath\").val()));\n\t\tvar nPath = $(\"#sslKeyStorePath\").val().trim();\n\t\tif (nPath ==\"\")\n\t\t{\n\t\t\t$(\"#sslKeyStorePathCtrlGroup\").attr('class', 'form-group has-error');\n\t\t\t$(\"#sslKeyStorePathErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${sslKeyStorePathEmpty}", String.class, (PageContext)this.getJspContext(), null,false));
      out.write("\");\n\t\t\t$(\"#sslKeyStorePathErrorMsg\").show();\n\t\t\tok=false;\n\t\t}\n\t\telse\n\t\t{\n\t\t \tif (!isValidPath(nPath))\n\t\t \t{\n\t\t\t\t$(\"#sslKeyStorePathCtrlGroup\").attr('class', 'form-group has-error');\n\t\t\t\t$(\"#sslKeyStorePathErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${sslKeyStorePathError}", String.class, (PageContext)this.getJspContext(), null,false));
      // The password only has to be non-empty after trimming, failing with
      // sslKeyStorePasswordEmpty otherwise. With SSL unchecked, neither keystore field is checked
      // or has its error state touched.
      out.write("\");\n\t\t\t\t$(\"#sslKeyStorePathErrorMsg\").show();\n\t\t\t\tok=false;\t\t \t\t\n\t\t \t}\n\t\t \telse\n\t\t \t{\n\t\t\t\t$(\"#sslKeyStorePathCtrlGroup\").attr('class', 'form-group');\n\t\t\t\t$(\"#sslKeyStorePathErrorMsg\").html(\"\");\n\t\t\t\t$(\"#sslKeyStorePathErrorMsg\").hide();\n\t\t \t}\n\t\t}\n\t\t\n\t\tvar nPwd = $(\"#sslKeyStorePassword\").val().trim();\n\t\tif (nPwd ==\"\")\n\t\t{\n\t\t\t$(\"#sslKeyStorePasswordCtrlGroup\").attr('class', 'form-group has-error');\n\t\t\t$(\"#sslKeyStorePasswordErrorMsg\").html(\"");
      out.write((String) PageContextImpl.proprietaryEvaluate("${sslKeyStorePasswordEmpty}", String.class, (PageContext)this.getJspContext(), null,false));
      // Nothing is stored unless every check passed. A new entry takes the current tblIdxHostPorts
      // as orgIdx and the incremented counter as order: with the counter at 3, orgIdx is 3, order
      // is 4, and the counter stays at 4. The entry starts with removed set to false and is
      // pushed. In edit mode the row at editIdx is overwritten in place, and both paths store the
      // untrimmed field values.
      out.write("\");\n\t\t\t$(\"#sslKeyStorePasswordErrorMsg\").show();\n\t\t\tok=false;\n\t\t}\n\t\telse\n\t\t{\n\t\t\t$(\"#sslKeyStorePasswordCtrlGroup\").attr('class', 'form-group');\n\t\t\t$(\"#sslKeyStorePasswordErrorMsg\").html(\"\");\n\t\t\t$(\"#sslKeyStorePasswordErrorMsg\").hide();\n\t\t}\n\t}\n\tif(!ok)\n\t{\n\t\treturn;\t\n\t}\n\tif(editIdx<0)\n\t{\n\t\tvar newItem = new Object();\n\t\tnewItem.orgIdx = tblIdxHostPorts++;\n\t\tnewItem.order = tblIdxHostPorts;\n\t\tnewItem.removed=false;\n\t\tnewItem.name=$(\"#hostportNameEdit\").val();\n\t\tnewItem.ipAddress=$(\"#ipAddress\").val();\n\t\tnewItem.port=$(\"#port\").val();\n\t\tnewItem.type=$(\"#typeEdit\").val();\n\t\tnewItem.sslEnable = $(\"#sslEnable\").prop( \"checked\" );\n\t\tnewItem.sslKeyStorePath = $(\"#sslKeyStorePath\").val();\n\t\tnewItem.sslKeyStorePassword = $(\"#sslKeyStorePassword\").val();\n\t\ttblDataHostPorts.push(newItem);\n\t}\n\telse \n\t{\n\t\ttblDataHostPorts[editIdx].name=$(\"#hostportNameEdit\").val();\n\t\ttblDataHostPorts[editIdx].ipAddress=$(\"#ipAddress\").val();\n\t\ttblDataHostPorts[editIdx].port=$(\"#port\").val();\n\t\ttblDataHostPorts[editIdx].type=$(\"#typeEdit\").val();\t\t\n");
      // Closing the dialog and calling updateTableHostPorts happen only after a successful save,
      // so the page redraws its table from the changed array.
      out.write("\t\ttblDataHostPorts[editIdx].sslEnable = $(\"#sslEnable\").prop( \"checked\" );\n\t\ttblDataHostPorts[editIdx].sslKeyStorePath=$(\"#sslKeyStorePath\").val();\t\t\n\t\ttblDataHostPorts[editIdx].sslKeyStorePassword=$(\"#sslKeyStorePassword\").val();\t\t\n\t}\n\thostPortClose();\n\tupdateTableHostPorts();\n}\n\n</script>");
        } catch( Throwable t ) {
            // Exception types the caller can handle are rethrown unchanged, starting with
            // SkipPageException so a request to stop the page passes straight through. Any other
            // Throwable, errors included, is wrapped in a JspException to fit doTag's throws
            // clause.
            if( t instanceof SkipPageException )
                throw (SkipPageException) t;
            if( t instanceof java.io.IOException )
                throw (java.io.IOException) t;
            if( t instanceof IllegalStateException )
                throw (IllegalStateException) t;
            if( t instanceof JspException )
                throw (JspException) t;
            throw new JspException(t);
        } finally {
            // Runs on every exit path. It restores the caller's context in the EL context, lets
            // the wrapper finish its end-of-tag synchronization, and then releases the handler
            // pool, so a later call starts again from _jspInit.
            this.jspContext.getELContext().putContext(JspContext.class,super.getJspContext());
            ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
            _jspDestroy();
        }
    }

    /**
     * Writes the add title by running a new getlocalestring tag with page hostPortDialog and obj
     * newHeader. Like every form tag helper here, it creates a fresh instance, passes it to
     * postConstruct before use and preDestroy after doTag, and parents it with a TagAdapter around
     * this handler. It returns false so doTag continues, and anything the tag throws propagates to
     * doTag's catch block.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_0 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        _jspx_th_wmsform_getlocalestring_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_getlocalestring_0.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_0.setObj("newHeader");
        _jspx_th_wmsform_getlocalestring_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_0);
        return false;
    }

    /**
     * Writes the edit title with obj editHeader. It follows the same create, postConstruct, run
     * and preDestroy sequence as the add title helper.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_1 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        _jspx_th_wmsform_getlocalestring_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_getlocalestring_1.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_1.setObj("editHeader");
        _jspx_th_wmsform_getlocalestring_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_1);
        return false;
    }

    /**
     * Read-only name view for edit mode, with bind false. hostPortShow writes the row's name into
     * #hostportNameValue and displays hostportNameCtrlGroup only when editing.
     */
    private boolean _jspx_meth_wmsform_viewproperty_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:viewproperty
        org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewproperty_0 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_0);
        _jspx_th_wmsform_viewproperty_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_viewproperty_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_viewproperty_0.setPage("hostPortDialog");
        _jspx_th_wmsform_viewproperty_0.setObj("hostportName");
        _jspx_th_wmsform_viewproperty_0.setBind("false");
        _jspx_th_wmsform_viewproperty_0.setCssClassTitle("control-label-first");
        _jspx_th_wmsform_viewproperty_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_0);
        return false;
    }

    /**
     * Editable name field, with obj hostportNameEdit. hostPortSave reads it by that id for the
     * empty, file-name and duplicate checks, and hostPortShow displays it only in add mode.
     */
    private boolean _jspx_meth_wmsform_editproperty_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editproperty
        org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_0 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
        _jspx_th_wmsform_editproperty_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editproperty_0.setPage("hostPortDialog");
        _jspx_th_wmsform_editproperty_0.setObj("hostportNameEdit");
        _jspx_th_wmsform_editproperty_0.setCssClassTitle("control-label-first");
        _jspx_th_wmsform_editproperty_0.setRequired("yes");
        _jspx_th_wmsform_editproperty_0.setBind("false");
        _jspx_th_wmsform_editproperty_0.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_0.setCssSize("col-md-6");
        _jspx_th_wmsform_editproperty_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_0);
        return false;
    }

    /**
     * Read-only type view, with bind false, shown in edit mode. The script writes the row's type
     * into #typeValue.
     */
    private boolean _jspx_meth_wmsform_viewproperty_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:viewproperty
        org.apache.jsp.tag.web.wmsform.viewproperty_tag _jspx_th_wmsform_viewproperty_1 = new org.apache.jsp.tag.web.wmsform.viewproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_1);
        _jspx_th_wmsform_viewproperty_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_viewproperty_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_viewproperty_1.setPage("hostPortDialog");
        _jspx_th_wmsform_viewproperty_1.setObj("type");
        _jspx_th_wmsform_viewproperty_1.setBind("false");
        _jspx_th_wmsform_viewproperty_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_viewproperty_1);
        return false;
    }

    /**
     * Type dropdown with the two options Admin and Streaming. hostPortShow sets it to Streaming
     * for a new entry, so that default has to remain one of these options.
     */
    private boolean _jspx_meth_wmsform_editpropertydropdown_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editpropertydropdown
        org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag _jspx_th_wmsform_editpropertydropdown_0 = new org.apache.jsp.tag.web.wmsform.editpropertydropdown_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_0);
        _jspx_th_wmsform_editpropertydropdown_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editpropertydropdown_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editpropertydropdown_0.setPage("hostPortDialog");
        _jspx_th_wmsform_editpropertydropdown_0.setObj("typeEdit");
        _jspx_th_wmsform_editpropertydropdown_0.setCssClassTitle("control-label");
        _jspx_th_wmsform_editpropertydropdown_0.setRequired("yes");
        _jspx_th_wmsform_editpropertydropdown_0.setBind("false");
        _jspx_th_wmsform_editpropertydropdown_0.setOptions("Admin,Streaming");
        _jspx_th_wmsform_editpropertydropdown_0.setCssSize("col-md-6");
        _jspx_th_wmsform_editpropertydropdown_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertydropdown_0);
        return false;
    }

    /**
     * Address field. The script reads and writes #ipAddress and reports errors through
     * ipAddressCtrlGroup and ipAddressErrorMsg, which share this obj name.
     */
    private boolean _jspx_meth_wmsform_editproperty_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editproperty
        org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_1 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_1);
        _jspx_th_wmsform_editproperty_1.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editproperty_1.setPage("hostPortDialog");
        _jspx_th_wmsform_editproperty_1.setObj("ipAddress");
        _jspx_th_wmsform_editproperty_1.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_1.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_1.setRequired("yes");
        _jspx_th_wmsform_editproperty_1.setBind("false");
        _jspx_th_wmsform_editproperty_1.setCssSize("col-md-6");
        _jspx_th_wmsform_editproperty_1.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_1);
        return false;
    }

    /**
     * Port field. hostPortSave requires a value between 1 and 65535 and reports errors through the
     * portCtrlGroup and portErrorMsg ids.
     */
    private boolean _jspx_meth_wmsform_editproperty_2(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editproperty
        org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_2 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_2);
        _jspx_th_wmsform_editproperty_2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editproperty_2.setPage("hostPortDialog");
        _jspx_th_wmsform_editproperty_2.setObj("port");
        _jspx_th_wmsform_editproperty_2.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_2.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_2.setRequired("yes");
        _jspx_th_wmsform_editproperty_2.setBind("false");
        _jspx_th_wmsform_editproperty_2.setCssSize("col-md-6");
        _jspx_th_wmsform_editproperty_2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_2);
        return false;
    }

    /**
     * SSL checkbox. The script's click handler calls enabledChecked, which enables or disables the
     * keystore path and password to match the checkbox.
     */
    private boolean _jspx_meth_wmsform_editpropertycheckbox_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editpropertycheckbox
        org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag _jspx_th_wmsform_editpropertycheckbox_0 = new org.apache.jsp.tag.web.wmsform.editpropertycheckbox_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckbox_0);
        _jspx_th_wmsform_editpropertycheckbox_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editpropertycheckbox_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editpropertycheckbox_0.setPage("hostPortDialog");
        _jspx_th_wmsform_editpropertycheckbox_0.setObj("sslEnable");
        _jspx_th_wmsform_editpropertycheckbox_0.setBind("false");
        _jspx_th_wmsform_editpropertycheckbox_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editpropertycheckbox_0);
        return false;
    }

    /**
     * Keystore path field, with no required flag set. It is validated only when SSL is checked,
     * after fixFilePathSlashes has normalized its value.
     */
    private boolean _jspx_meth_wmsform_editproperty_3(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editproperty
        org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_3 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_3);
        _jspx_th_wmsform_editproperty_3.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editproperty_3.setPage("hostPortDialog");
        _jspx_th_wmsform_editproperty_3.setObj("sslKeyStorePath");
        _jspx_th_wmsform_editproperty_3.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_3.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_3.setBind("false");
        _jspx_th_wmsform_editproperty_3.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_3);
        return false;
    }

    /**
     * Keystore password field, disabled together with the path whenever SSL is unchecked. It needs
     * only a non-empty trimmed value when SSL is on.
     */
    private boolean _jspx_meth_wmsform_editproperty_4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:editproperty
        org.apache.jsp.tag.web.wmsform.editproperty_tag _jspx_th_wmsform_editproperty_4 = new org.apache.jsp.tag.web.wmsform.editproperty_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_4);
        _jspx_th_wmsform_editproperty_4.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_editproperty_4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_editproperty_4.setPage("hostPortDialog");
        _jspx_th_wmsform_editproperty_4.setObj("sslKeyStorePassword");
        _jspx_th_wmsform_editproperty_4.setCssClass("form-control");
        _jspx_th_wmsform_editproperty_4.setCssClassTitle("control-label");
        _jspx_th_wmsform_editproperty_4.setBind("false");
        _jspx_th_wmsform_editproperty_4.setCssSize("col-md-6");
        _jspx_th_wmsform_editproperty_4.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_editproperty_4);
        return false;
    }

    /**
     * Cancel button, whose click runs hostPortClose to hide the modal without saving anything.
     */
    private boolean _jspx_meth_wmsform_buttoncancel_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:buttoncancel
        org.apache.jsp.tag.web.wmsform.buttoncancel_tag _jspx_th_wmsform_buttoncancel_0 = new org.apache.jsp.tag.web.wmsform.buttoncancel_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        _jspx_th_wmsform_buttoncancel_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttoncancel_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_buttoncancel_0.setOnClick("javascript:hostPortClose()");
        _jspx_th_wmsform_buttoncancel_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttoncancel_0);
        return false;
    }

    /**
     * Add button, calling hostPortSave. hostPortShow displays #addbtn only when the dialog was
     * opened with a negative index.
     */
    private boolean _jspx_meth_wmsform_buttonadd_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:buttonadd
        org.apache.jsp.tag.web.wmsform.buttonadd_tag _jspx_th_wmsform_buttonadd_0 = new org.apache.jsp.tag.web.wmsform.buttonadd_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonadd_0);
        _jspx_th_wmsform_buttonadd_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttonadd_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_buttonadd_0.setOnClick("javascript:hostPortSave()");
        _jspx_th_wmsform_buttonadd_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonadd_0);
        return false;
    }

    /**
     * Primary button with obj apply. It shares its name with the #apply element that hostPortShow
     * displays only in edit mode, and its page attribute comes from ${page} rather than a fixed
     * name.
     */
    private boolean _jspx_meth_wmsform_buttonprimary_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:buttonprimary
        org.apache.jsp.tag.web.wmsform.buttonprimary_tag _jspx_th_wmsform_buttonprimary_0 = new org.apache.jsp.tag.web.wmsform.buttonprimary_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_buttonprimary_0);
        _jspx_th_wmsform_buttonprimary_0.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_buttonprimary_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_wmsform_buttonprimary_0.setPage((java.lang.String) PageContextImpl.proprietaryEvaluate("${page}", java.lang.String.class, (PageContext)this.getJspContext(), null, false));
        _jspx_th_wmsform_buttonprimary_0.setObj("apply");
        _jspx_th_wmsform_buttonprimary_0.setOnClick("javascript:hostPortSave()");
        _jspx_th_wmsform_buttonprimary_0.setIcon("icon-hdd icon-white");
        _jspx_th_wmsform_buttonprimary_0.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_buttonprimary_0);
        return false;
    }

    /**
     * Stores the localized name.empty text in the page-scope variable nameEmpty. A pooled SetTag
     * is borrowed and given the wrapper as its page context. Its parent is a TagAdapter, because a
     * classic tag's setParent accepts only a Tag. The handler is then driven through the classic
     * body protocol.
     */
    private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_0.setPageContext(_jspx_page_context);
        _jspx_th_c_set_0.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_0.setVar("nameEmpty");
        // SKIP_BODY leaves the body out entirely. EVAL_BODY_INCLUDE writes the body straight to
        // the current writer. Any other result pushes a BodyContent, so the body text is captured
        // for the handler instead of reaching the page.
        int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
        if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_0.setBodyContent((BodyContent) out);
                _jspx_th_c_set_0.doInitBody();
            }
            // The body is a newline, a tab, the localized text and another newline, all written to
            // the current writer. The loop repeats only while doAfterBody returns EVAL_BODY_AGAIN.
            do {
                out.write('\n');
                out.write('	');
                // A true result from the nested tag is passed straight up so doTag can stop. The
                // nested helper returns false when its tag completes.
                if (_jspx_meth_wmsform_getlocalestring_2((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_0, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            // popBody restores the writer that was current before pushBody. It runs only in the
            // buffered case, so pushes and pops stay paired.
            if (_jspx_eval_c_set_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        // doEndTag is where the handler stores the captured text under its var. The handler goes
        // back to the pool on both paths, and a SKIP_PAGE result becomes a SkipPageException that
        // doTag rethrows unchanged.
        if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
        return false;
    }

    /**
     * Runs getlocalestring for page hostPortDialog and obj name.empty inside the c:set body. Its
     * parent is that SetTag, passed in as a JspTag, so the nesting is visible to the tag.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_2(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_0, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_2 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        _jspx_th_wmsform_getlocalestring_2.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_2.setParent(_jspx_th_c_set_0);
        _jspx_th_wmsform_getlocalestring_2.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_2.setObj("name.empty");
        _jspx_th_wmsform_getlocalestring_2.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_2);
        return false;
    }

    /**
     * Stores the text for page common and obj invalidFileName in nameError, the message shown when
     * isValidFileName rejects the trimmed name.
     */
    private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_1.setPageContext(_jspx_page_context);
        _jspx_th_c_set_1.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_1.setVar("nameError");
        int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
        if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_1.setBodyContent((BodyContent) out);
                _jspx_th_c_set_1.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_3((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_1, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
        return false;
    }

    /**
     * Looks up invalidFileName under page common rather than hostPortDialog, so this message is
     * shared with other dialogs using the same page.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_3(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_1, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_3 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
        _jspx_th_wmsform_getlocalestring_3.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_3.setParent(_jspx_th_c_set_1);
        _jspx_th_wmsform_getlocalestring_3.setPage("common");
        _jspx_th_wmsform_getlocalestring_3.setObj("invalidFileName");
        _jspx_th_wmsform_getlocalestring_3.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_3);
        return false;
    }

    /**
     * Stores the name.dup text in dupNameError, used by the add-mode duplicate name check in
     * hostPortSave.
     */
    private boolean _jspx_meth_c_set_2(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_2.setPageContext(_jspx_page_context);
        _jspx_th_c_set_2.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_2.setVar("dupNameError");
        int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
        if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_2.setBodyContent((BodyContent) out);
                _jspx_th_c_set_2.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_4((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_2, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_2.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_2);
        return false;
    }

    /**
     * Writes the name.dup text for page hostPortDialog into the body captured by the dupNameError
     * c:set.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_4(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_2, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_4 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
        _jspx_th_wmsform_getlocalestring_4.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_4.setParent(_jspx_th_c_set_2);
        _jspx_th_wmsform_getlocalestring_4.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_4.setObj("name.dup");
        _jspx_th_wmsform_getlocalestring_4.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_4);
        return false;
    }

    /**
     * Stores the ipAddress.empty text in ipAddressEmpty, shown when the address field is left
     * blank.
     */
    private boolean _jspx_meth_c_set_3(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_3 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_3.setPageContext(_jspx_page_context);
        _jspx_th_c_set_3.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_3.setVar("ipAddressEmpty");
        int _jspx_eval_c_set_3 = _jspx_th_c_set_3.doStartTag();
        if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_3.setBodyContent((BodyContent) out);
                _jspx_th_c_set_3.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_5((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_3, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_3.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_3);
        return false;
    }

    /**
     * Writes the ipAddress.empty text into the body captured by the ipAddressEmpty c:set.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_5(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_3, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_5 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
        _jspx_th_wmsform_getlocalestring_5.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_5.setParent(_jspx_th_c_set_3);
        _jspx_th_wmsform_getlocalestring_5.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_5.setObj("ipAddress.empty");
        _jspx_th_wmsform_getlocalestring_5.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_5);
        return false;
    }

    /**
     * Stores the invalidIP text from page common in the page-scope variable ipAddressError, using
     * the same borrow, capture, store and reuse sequence as the other c:set helpers.
     */
    private boolean _jspx_meth_c_set_4(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_4 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_4.setPageContext(_jspx_page_context);
        _jspx_th_c_set_4.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_4.setVar("ipAddressError");
        int _jspx_eval_c_set_4 = _jspx_th_c_set_4.doStartTag();
        if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_4.setBodyContent((BodyContent) out);
                _jspx_th_c_set_4.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_6((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_4, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_4.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_4);
        return false;
    }

    /**
     * Looks up invalidIP under page common and writes it into the ipAddressError body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_6(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_4, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_6 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_6);
        _jspx_th_wmsform_getlocalestring_6.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_6.setParent(_jspx_th_c_set_4);
        _jspx_th_wmsform_getlocalestring_6.setPage("common");
        _jspx_th_wmsform_getlocalestring_6.setObj("invalidIP");
        _jspx_th_wmsform_getlocalestring_6.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_6);
        return false;
    }

    /**
     * Stores the port.empty text in portEmpty, shown when the port field is blank.
     */
    private boolean _jspx_meth_c_set_5(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_5 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_5.setPageContext(_jspx_page_context);
        _jspx_th_c_set_5.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_5.setVar("portEmpty");
        int _jspx_eval_c_set_5 = _jspx_th_c_set_5.doStartTag();
        if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_5.setBodyContent((BodyContent) out);
                _jspx_th_c_set_5.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_7((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_5, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_5.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_5);
        return false;
    }

    /**
     * Writes the port.empty text for page hostPortDialog into the portEmpty body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_7(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_5, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_7 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_7);
        _jspx_th_wmsform_getlocalestring_7.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_7.setParent(_jspx_th_c_set_5);
        _jspx_th_wmsform_getlocalestring_7.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_7.setObj("port.empty");
        _jspx_th_wmsform_getlocalestring_7.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_7);
        return false;
    }

    /**
     * Stores the port.error text in portError, shown when the port falls outside 1 to 65535.
     */
    private boolean _jspx_meth_c_set_6(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_6 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_6.setPageContext(_jspx_page_context);
        _jspx_th_c_set_6.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_6.setVar("portError");
        int _jspx_eval_c_set_6 = _jspx_th_c_set_6.doStartTag();
        if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_6.setBodyContent((BodyContent) out);
                _jspx_th_c_set_6.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_8((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_6, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_6.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_6 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_6);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_6);
        return false;
    }

    /**
     * Writes the port.error text into the body captured by the portError c:set.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_8(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_6, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_8 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_8);
        _jspx_th_wmsform_getlocalestring_8.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_8.setParent(_jspx_th_c_set_6);
        _jspx_th_wmsform_getlocalestring_8.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_8.setObj("port.error");
        _jspx_th_wmsform_getlocalestring_8.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_8);
        return false;
    }

    /**
     * Stores the sslKeyStorePath.empty text in sslKeyStorePathEmpty, shown only when SSL is
     * checked and the path is blank.
     */
    private boolean _jspx_meth_c_set_7(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_7 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_7.setPageContext(_jspx_page_context);
        _jspx_th_c_set_7.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_7.setVar("sslKeyStorePathEmpty");
        int _jspx_eval_c_set_7 = _jspx_th_c_set_7.doStartTag();
        if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_7.setBodyContent((BodyContent) out);
                _jspx_th_c_set_7.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_9((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_7, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_7.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_7 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_7);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_7);
        return false;
    }

    /**
     * Writes the sslKeyStorePath.empty text into the sslKeyStorePathEmpty body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_9(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_7, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_9 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_9);
        _jspx_th_wmsform_getlocalestring_9.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_9.setParent(_jspx_th_c_set_7);
        _jspx_th_wmsform_getlocalestring_9.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_9.setObj("sslKeyStorePath.empty");
        _jspx_th_wmsform_getlocalestring_9.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_9);
        return false;
    }

    /**
     * Stores the invalidPathName text from page common in sslKeyStorePathError, shown when
     * isValidPath rejects the keystore path.
     */
    private boolean _jspx_meth_c_set_8(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_8 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_8.setPageContext(_jspx_page_context);
        _jspx_th_c_set_8.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_8.setVar("sslKeyStorePathError");
        int _jspx_eval_c_set_8 = _jspx_th_c_set_8.doStartTag();
        if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_8.setBodyContent((BodyContent) out);
                _jspx_th_c_set_8.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_10((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_8, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_8.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_8 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_8);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_8);
        return false;
    }

    /**
     * Looks up invalidPathName under page common and writes it into the sslKeyStorePathError body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_10(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_8, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_10 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_10);
        _jspx_th_wmsform_getlocalestring_10.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_10.setParent(_jspx_th_c_set_8);
        _jspx_th_wmsform_getlocalestring_10.setPage("common");
        _jspx_th_wmsform_getlocalestring_10.setObj("invalidPathName");
        _jspx_th_wmsform_getlocalestring_10.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_10);
        return false;
    }

    /**
     * Stores the sslKeyStorePassword.empty text in sslKeyStorePasswordEmpty. This is the last
     * c:set, and it completes before doTag writes the script that reads all of these variables.
     */
    private boolean _jspx_meth_c_set_9(PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  c:set
        org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_9 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
        _jspx_th_c_set_9.setPageContext(_jspx_page_context);
        _jspx_th_c_set_9.setParent(new javax.servlet.jsp.tagext.TagAdapter(this));
        _jspx_th_c_set_9.setVar("sslKeyStorePasswordEmpty");
        int _jspx_eval_c_set_9 = _jspx_th_c_set_9.doStartTag();
        if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                _jspx_th_c_set_9.setBodyContent((BodyContent) out);
                _jspx_th_c_set_9.doInitBody();
            }
            do {
                out.write('\n');
                out.write('	');
                if (_jspx_meth_wmsform_getlocalestring_11((javax.servlet.jsp.tagext.JspTag) _jspx_th_c_set_9, _jspx_page_context))
                    return true;
                out.write('\n');
                int evalDoAfterBody = _jspx_th_c_set_9.doAfterBody();
                if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_c_set_9 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_c_set_9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_9);
            throw new SkipPageException();
        }
        _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_9);
        return false;
    }

    /**
     * Writes the sslKeyStorePassword.empty text for page hostPortDialog into the final c:set body.
     */
    private boolean _jspx_meth_wmsform_getlocalestring_11(javax.servlet.jsp.tagext.JspTag _jspx_th_c_set_9, PageContext _jspx_page_context)
            throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  wmsform:getlocalestring
        org.apache.jsp.tag.web.wmsform.getlocalestring_tag _jspx_th_wmsform_getlocalestring_11 = new org.apache.jsp.tag.web.wmsform.getlocalestring_tag();
        AnnotationHelper.postConstruct(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_11);
        _jspx_th_wmsform_getlocalestring_11.setJspContext(_jspx_page_context);
        _jspx_th_wmsform_getlocalestring_11.setParent(_jspx_th_c_set_9);
        _jspx_th_wmsform_getlocalestring_11.setPage("hostPortDialog");
        _jspx_th_wmsform_getlocalestring_11.setObj("sslKeyStorePassword.empty");
        _jspx_th_wmsform_getlocalestring_11.doTag();
        AnnotationHelper.preDestroy(_jsp_annotationprocessor, _jspx_th_wmsform_getlocalestring_11);
        return false;
    }
}
