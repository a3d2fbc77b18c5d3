/*
 * Writes a confirmation modal for deleting a user, and its script. deleteUserShow copies the
 * global deleteUserName, which the caller must set first, into the dialog. doDeleteUser waits
 * until the modal has hidden and then loads server/user/delete.htm with that name URL-encoded.
 */
package org.apache.jsp.tag.web.wmsdialog;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.jsp.tag.web.TagFileHelper;
import org.apache.jsp.tag.web.TagFileSupport;

/**
 * Tag handler for the dialog that confirms deleting a user; the users table sets deleteUserName
 * before showing it.
 */
public final class deleteuser_tag extends TagFileSupport {

  @Override
  protected void writeBody(JspWriter out) throws JspException, java.io.IOException {
    out.write("<div id=\"deleteUserModal\" class=\"modal fade\" tabindex=\"-1\" role=\"dialog\" aria-hidden=\"true\">\n<div class=\"modal-dialog\"><div class=\"modal-content\"><form class=\"form-modal\"><fieldset>\n<div class=\"modal-header\"><button type=\"button\" class=\"close\" onClick=\"javascript:deleteUserClose()\">x</button><h4 class=\"modal-title\">");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "deleteUserDialog.title", "Delete User"));
    out.write("</h4></div>\n<div class=\"modal-body\"><p>");
    out.write(TagFileHelper.getLocaleString(jspContext, getPage(), "deleteUserDialog.message", "Delete this user?"));
    // The name paragraph starts empty. deleteUserShow fills it with jQuery's text(), so the name
    // is inserted as text, not as markup.
    out.write("</p><p class=\"breakall\" id=\"deleteUserNameText\"></p></div>\n<div class=\"modal-footer\">");
    TagFileHelper.writeButton(out, "btn btn-default", null, TagFileHelper.getLocaleString(jspContext, "common", "cancel", "Cancel"), "javascript:deleteUserClose()");
    out.write(" ");
    TagFileHelper.writeButton(out, "btn btn-primary", null, TagFileHelper.getLocaleString(jspContext, "common", "ok", "OK"), "javascript:doDeleteUser()");
    out.write("</div>\n</fieldset></form></div></div></div>\n");
    // deleteUserName is read again when OK is pressed, so it must still hold the same user at that
    // point. The hidden.bs.modal handler is bound with one, so each registration runs only once.
    out.write("<script>\nfunction deleteUserShow() {\n\t$('#deleteUserNameText').text(deleteUserName);\n\t$('#deleteUserModal').modal('show');\n}\n\nfunction deleteUserClose() {\n\t$('#deleteUserModal').modal('hide');\n}\n\nfunction doDeleteUser() {\n\t$('#deleteUserModal').one('hidden.bs.modal', function() {\n\t\tloadAjaxMainContent('server/user/delete.htm','userName='+encodeURIComponent(deleteUserName));\n\t});\n\tdeleteUserClose();\n}\n</script>");
  }
}
