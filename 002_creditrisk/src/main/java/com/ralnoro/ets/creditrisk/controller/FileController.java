/*
 * Streams one stored file back to the HTTP client, picked by the libname and file request
 * parameters. The library name becomes a directory path in one of two ways: names starting with
 * CRSK are resolved through the session, and any other name is looked up through the file service.
 * That directory is combined with the configured path separator and the file name. A fileref is
 * then assigned on a fresh workspace connection, and the file is read whole into memory. The bytes
 * are written to the response with a content type chosen by extension, and the connection is
 * closed in the finally block on success and on failure.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Loads a file from physical library. 
 * Content types are set for pdf, xml, xls, xlsx and html files. 
 * How to use this class: pass a library and file name as request parameters, eg loadFile.do?libname=name&file=report.pdf.
 *
 */
@Controller
@RequestMapping(value = "/loadFile.do")
public class FileController {
	/**
	 * Names of the two query-string parameters read by loadFile; both must be present or nothing
	 * is written.
	 */
	static Logger log = Logger.getLogger(FileController.class);
	static String qsParamName_libname = "libname";
	static String qsParamName_file = "file";

	/**
	 * Injected by Spring through the setters below; loadFile uses the factory once per request.
	 */
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	private IOMFileService iomFileService;

	@Autowired
	public void setWorkspaceConnectionFactory(WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	@Autowired
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}

	/**
	 * Writes the requested file to the response.
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @throws Exception
	 */
	@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	public void loadFile(HttpServletRequest req, HttpServletResponse resp)
		throws Exception {
		log.debug("FileController.loadFile()");

		// Declared outside the try so the finally block can close the connection even when a later
		// step throws.
		WorkspaceConnection workspaceConnection = null;
		WorkspaceServiceInterface workspace = null;
		ServletOutputStream outStream = null;
		FilerefServiceInterface fileRef = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			workspace = workspaceConnection.getWorksapceService();

			String libName = null;
			String fileName = null;

			libName = req.getParameter(qsParamName_libname);
			fileName = req.getParameter(qsParamName_file);

			// If either parameter is missing, the method writes no body and sets no headers, but
			// the connection is still closed.
			if (libName != null && fileName != null) {
				FileServiceInterface fileService = workspace.getFileService();
				// Separator placed between the library directory and the file name, read from a
				// metadata property rather than from the server's platform.
				String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");
				
				String path = null;
				// Libraries whose names start with CRSK are resolved per session; all other names
				// go through the service's permanent-library lookup.
				if (libName.startsWith("CRSK")) {
					path = HttpUtils.getPthForGivenDynamicLib(libName, null, req.getSession());
				} else {
					path = iomFileService.getPathForPermLibName(libName);
				}
				String fullFileName = RenderReportController.libraryFilePath(path, pathSep, fileName);
				log.debug("FileController.loadFile() full file name = " + fullFileName);
				// The fileref must exist before loadBinaryFile can read through it.
				fileRef = iomFileService.assignFileRef(fileService, fullFileName, "SHARE");

				// The whole file is held in memory before any header is set, so a read failure
				// happens before the response is touched.
				byte[] bytes = iomFileService.loadBinaryFile(fileService, fileRef);

				// Matching is case-sensitive, so report.PDF gets no content type or disposition
				// header; .xml, .xls and .xlsx all get the same Excel type.
				if (fileName.endsWith(".pdf")) {
					resp.setHeader("Content-Disposition", "filename=" + fileName);
					resp.setContentType("application/pdf");
				} else if (fileName.endsWith(".xml")) {
					resp.setHeader("Content-Disposition", "filename=" + fileName);
					resp.setContentType("application/vnd.ms-excel");
				} else if (fileName.endsWith(".xls")) {
					resp.setHeader("Content-Disposition", "filename=" + fileName);
					resp.setContentType("application/vnd.ms-excel");
				} else if (fileName.endsWith(".xlsx")) {
					resp.setHeader("Content-Disposition", "filename=" + fileName);
					resp.setContentType("application/vnd.ms-excel");
				} else if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
					resp.setContentType("text/html");
					String _encoding = HttpUtils.getEncoding(workspaceConnection);
					resp.setCharacterEncoding(_encoding);
				}

				// get response out stream and write to the browser
				outStream = resp.getOutputStream();

				// if there is some output, send it to the stream.
				if (outStream != null) {
					// A null byte array still leads to a flush, which sends an empty body with the
					// headers chosen above.
					if (bytes != null) {
						outStream.write(bytes);
					}
					outStream.flush();
				}
			}
		} catch (Exception e) {
			// Any failure is logged and rethrown as a ServletException, so the container's error
			// handling takes over after the finally block closes the connection.
			log.error("FileController.loadFile() exception message=" + e.getMessage());
			log.error(e,e);
			throw new ServletException(e);
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}

	}

}
