/*
 * Stand-in for the vendor platform: the Visual Data Explorer servlet, a viewer of information maps that is not
 * rebuilt here. It shows which item the results-map selector handed on (parameter "file") and for which user: the
 * session context and the query service are the session attributes that the parameters SESSIONCONTEXTNAME and
 * IQSERVICENAME name.
 */
package com.ralnoro.vde;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.servlet.util.HtmlText;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VisualDataExplorerServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String file = request.getParameter("file");
        Object context = request.getSession().getAttribute(String.valueOf(request.getParameter("SESSIONCONTEXTNAME")));
        Object service = request.getSession().getAttribute(String.valueOf(request.getParameter("IQSERVICENAME")));
        if (file == null || !(context instanceof SessionContextInterface) || service == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "no item, session context or query service");
            return;
        }
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>Visual Data Explorer</title></head><body>");
        out.println("<h2 id=\"item\">" + HtmlText.escape(file.substring(file.lastIndexOf('/') + 1)) + "</h2>");
        out.println("<p id=\"path\">" + HtmlText.escape(file) + "</p>");
        out.println("<p id=\"user\">" + HtmlText.escape(((SessionContextInterface) context).getUserContext().getName()) + "</p>");
        out.println("</body></html>");
    }
}
