/*
 * Writes a Bootstrap modal with one text field for a listener's base class, and the script that
 * drives it. addListenerShow clears the field and its error state before opening the modal.
 * doAddListener trims the input and shows a localized error when it is blank; otherwise it pushes
 * a new row object into the page's tblDataListeners array and redraws through
 * updateTableListeners. The script needs the hosting page to define tblIdxListeners,
 * tblDataListeners and updateTableListeners.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog that adds a server listener: its class name goes into the listeners
 * table of the server setup page.
 */
public final class addlistener_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div id=\"addListenerModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\"><form class=\"form-modal\"><fieldset>\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:addListenerClose()\">x</button><h4 class=\"modal-title\">");
    // Dialog strings come from the bundle named by the page name plus ".listeners". Button labels
    // come from the shared "common" bundle.
    out.write(TagFileHelper.getLocaleString(jspContext, getPage() + ".listeners", "addListener", "Add Listener"));
    out.write("</h4></div>\n<div class=\"modal-body\"><div class=\"form-group\" id=\"newListenerBaseClassCtrlGroup\"><label class=\"control-label\" for=\"newListenerBaseClass\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage() + ".listeners", "baseClass", "Base Class"));
    out.write("</label><input type=\"text\" id=\"newListenerBaseClass\" class=\"form-control\"><span id=\"newListenerBaseClassErrorMsg\" class=\"help-block\" style=\"display:none\"></span></div></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-default", null, TagFileHelper.getLocaleString(jspContext, "common", "cancel", "Cancel"), "javascript:addListenerClose()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-primary", "fa fa-plus", TagFileHelper.getLocaleString(jspContext, "common", "add", "Add"), "javascript:doAddListener()");
    out.write("</div>\n</fieldset></form></div></div></div>\n");
    out.write("<script>\nfunction addListenerShow() {\n\t$('#newListenerBaseClass').val('');\n\t$('#newListenerBaseClassCtrlGroup').attr('class', 'form-group');\n\t$('#newListenerBaseClassErrorMsg').hide();\n\t$('#addListenerModal').modal('show');\n}\n\nfunction addListenerClose() {\n\t$('#addListenerModal').modal('hide');\n}\n\n");
    // The error text is escaped for JavaScript and wrapped in double quotes here because it is
    // written inside a double-quoted script literal.
    out.write("function doAddListener() {\n\tvar baseClass = $.trim($('#newListenerBaseClass').val());\n\tif (baseClass == '') {\n\t\t$('#newListenerBaseClassCtrlGroup').attr('class', 'form-group has-error');\n\t\t$('#newListenerBaseClassErrorMsg').html(" + "\"" + TagFileHelper.escapeJs(TagFileHelper.getLocaleString(jspContext, getPage() + ".listeners", "baseClass.empty", "Enter the listener's class name.")) + "\"" + ");\n\t\t$('#newListenerBaseClassErrorMsg').show();\n\t\treturn;\n\t}\n");
    // orgIdx takes the page-wide counter, which is then incremented. order takes the current row
    // count, so with three rows the new one gets order 3 and sorts last. added=true and
    // removed=false flag the row for the table code.
    out.write("\tvar newItem = new Object();\n\tnewItem.orgIdx = tblIdxListeners++;\n\tnewItem.added = true;\n\tnewItem.removed = false;\n\tnewItem.order = tblDataListeners.length;\n\tnewItem.baseClass = baseClass;\n\ttblDataListeners.push(newItem);\n\taddListenerClose();\n\tupdateTableListeners();\n}\n</script>");
  }
}
