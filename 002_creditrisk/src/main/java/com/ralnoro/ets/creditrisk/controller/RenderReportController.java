/*
 * Handles GET and POST requests for /renderreport.do by choosing the view that shows a requested
 * library file. The libname and file query parameters pick a branch by file extension. Datasets
 * and views forward to the dataset renderer, and logs go to the stored process status handler.
 * PDFs and saved spreadsheets go to a file servlet view, and spreadsheet and XML files go to a
 * renderer whose file path is put in the session. Anything else goes to the binary file loader.
 * Before choosing, it runs the base controller's session set-up and execute step, and returns that
 * result unchanged for release requests. Every other path ends by adding common view data and two
 * localized labels to the model.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.service.RenderReportService;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/renderreport.do")
public class RenderReportController extends BaseCreditRiskController {

	/**
	 * Setter injection supplies the service that execute calls at the end to add common data to
	 * every non-release response.
	 */
	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}

	private ViewService viewService;

	/**
	 * Query string names for the library and the file; a view is only chosen when both are
	 * present.
	 */
	static String qsParamName_libname = "libname";
	static String qsParamName_file = "file";
	private static Logger log = Logger
			.getLogger(RenderReportController.class);
	/**
	 * These suffixes are compared with String.endsWith, so matching is case-sensitive: a file
	 * named REPORT.PDF falls through to the binary loader.
	 */
	private static String fileExtension_log = ".log";
	private static String fileExtension_dataset = ".sas7bdat";
	private static String fileExtension_view = ".sas7bvew";

	private static final String PDF_EXTENSION = ".pdf";
	private static final String XML_EXTENSION = ".xml";
	private static final String XLS_EXTENSION = ".xls";
	private static final String XLSX_EXTENSION = ".xlsx";
	//Spring View
	private final String VIEW_FORWARD_RENDERDATASET = "forward:/renderdataset.do";
	/**
	 * The forward: prefix makes Spring dispatch internally to these handler URLs within the same
	 * request instead of resolving a view template.
	 */
	private final String VIEW_FORWARD_STOREDPROCSTATUS = "forward:/storedProcStatus.do";
	
	/**
	 * These fields are assigned by the setters below through Spring setter injection and stay null
	 * until the container calls them.
	 */
	private ApplicationService applicationService;
	private IOMFileService iomFileService;
	private RenderReportService renderReportService;

	private ApplicationServiceFacade applicationServiceFacade;
	
	@Override
	protected void release(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.debug("RenderReportController.release(request, response)..Do Nothing");
	}

	
	@Override
	@RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView execute(final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderReportController.execute()...START");
		ModelAndView returnModelView = new ModelAndView();

		// getSession() creates a session when none exists, so the session used below for the
		// config set, dynamic library paths and xmlFilePath is never null.
		HttpSession session = request.getSession();

		initialiseSession(request);

		String file = null;
		// The base result is only returned for release requests; otherwise the fresh ModelAndView
		// built here is returned.
		ModelAndView modelViewSuper = super.execute(request, response);

		if (HttpUtils.isRelease(request)) {
			return modelViewSuper;
		}
		String libName = request.getParameter(qsParamName_libname);
		file = request.getParameter(qsParamName_file);

		log.debug("RenderReportController.execute(mapping, form, request, response)..lib name = "
				+ libName);
		log.debug("RenderReportController.execute(mapping, form, request, response)..file name = "
				+ file);
		log.debug("RenderReportController.execute(mapping, form, request, response)..mod = "
				+ request.getParameter("mod"));

		// When either parameter is missing, no view name is set, but the method still adds common
		// data and labels to the unnamed model.
		if (libName != null && file != null) {

			// This separator goes between the library root and the file name in libraryFilePath,
			// and it is read from metadata properties on each request.
			String PATHSEP = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");

			// The extension tests run in this order and the first match wins; .xls is tested
			// before .xlsx but cannot catch it, because report.xlsx does not end in .xls.
			if (file.endsWith(fileExtension_dataset)) {
				String viewName = VIEW_FORWARD_RENDERDATASET;
				returnModelView.setViewName(viewName);
			} else if (file.endsWith(fileExtension_view)) {
				/*
				 * Set up the result paths for the configuration set before
				 * the view is rendered.
				 */
				String configset = (String) session.getAttribute("wizUserOptsConfigSet");
				// With a config set of, say, BASE, the submitted text becomes
				// %criskm_set_res_paths(config_set=BASE); the macro runs before the forward so the
				// result paths are set when the dataset renderer runs.
				String updateMacroDef = "%criskm_set_res_paths(config_set=config_value)"
						.replace("config_value", configset);
				
				renderReportService.submitMacro(updateMacroDef, true);
				String viewName = VIEW_FORWARD_RENDERDATASET;
				log.debug("RenderReportController.execute(request, response)..forwarding to "
						+ viewName);
				returnModelView.setViewName(viewName);
			} else if (file.endsWith(fileExtension_log)) {
				String viewName = VIEW_FORWARD_STOREDPROCSTATUS;
				returnModelView.setViewName(viewName);

			} else if (file.endsWith(PDF_EXTENSION)) {
				// forwarding to URL file_servlet
				String viewName = "file_servlet_redirect_new";
				returnModelView.setViewName(viewName);
			} else if (file.endsWith(XML_EXTENSION)) {

				// A saveXLS key sends the request to the file servlet view, and any other non-null
				// key sets no view name; only a missing key leads to the file being rendered.
				String key = request.getParameter("key");
				if (key != null) {
					if ("saveXLS".equals(key)) {
						// forwarding to URL file_servlet
						String viewName = "file_servlet_redirect_new";
						returnModelView.setViewName(viewName);
					}// end of save operation
				} else {
					String rpsRootPath = null;
					// Libraries whose names start with CRSK are resolved per session through
					// HttpUtils, while all others map to the fixed path of a permanent library.
					if (libName != null && libName.startsWith("CRSK")) {
						rpsRootPath = HttpUtils.getPthForGivenDynamicLib(
								libName, null, session);
					} else {
						// permanent library with a fixed path
						rpsRootPath = iomFileService
								.getPathForPermLibName(libName);
					}

					// libraryFilePath throws IllegalArgumentException for any .. segment, and that
					// exception propagates out of execute before anything is stored.
					String xmlFilePath = libraryFilePath(rpsRootPath, PATHSEP, file);

					// The path is kept in the session rather than the model, so it outlives this
					// request and is available to later requests in the same session.
					session.setAttribute("xmlFilePath", xmlFilePath);
					String viewName = "xls_renderer_new";
					returnModelView.setViewName(viewName);
				}
			} else if (file.endsWith(XLS_EXTENSION)) {

				// This branch handles the key and resolves the path the same way as the XML
				// branch.
				String key = request.getParameter("key");
				if (key != null) {
					if ("saveXLS".equals(key)) {
						// forwarding to URL file_servlet
						String viewName = "file_servlet_redirect_new";
						returnModelView.setViewName(viewName);
					}// end of save operation
				} else {
					String rpsRootPath = null;
					if (libName != null && libName.startsWith("CRSK")) {
						rpsRootPath = HttpUtils.getPthForGivenDynamicLib(
								libName, null, session);
					} else {
						// permanent library with a fixed path
						rpsRootPath = iomFileService
								.getPathForPermLibName(libName);
					}

					String xmlFilePath = libraryFilePath(rpsRootPath, PATHSEP, file);

					String viewName = "xls_renderer_new";
					returnModelView.setViewName(viewName);
					// Here the session attribute is set after the view name; the order makes no
					// difference because both happen before the method returns.
					session.setAttribute("xmlFilePath", xmlFilePath);
				}
			} else if (file.endsWith(XLSX_EXTENSION)) {
				String key = request.getParameter("key");
				if (key != null) {
					if ("saveXLS".equals(key)) {
						// forwarding to URL file_servlet
						String viewName = "file_servlet_redirect_new";
						returnModelView.setViewName(viewName);
					}// end of save operation
				} else {
					String rpsRootPath = null;
					if (libName != null && libName.startsWith("CRSK")) {
						rpsRootPath = HttpUtils.getPthForGivenDynamicLib(
								libName, null, session);
					} else {
						// permanent library with a fixed path
						rpsRootPath = iomFileService
								.getPathForPermLibName(libName);
					}

					log.debug("RenderReportController.executer psRootPath="
							+ rpsRootPath);

					String xmlFilePath = libraryFilePath(rpsRootPath, PATHSEP, file);

					session.setAttribute("xmlFilePath", xmlFilePath);
					String viewName = "xls_renderer_new";
					returnModelView.setViewName(viewName);



				}
			} else {
				// Reached for files with any other suffix, including upper-case variants of the
				// suffixes above.
				log.debug("RenderReportController.execute(request, response)..loadBinaryFile");
				// any other file type is loaded as a binary file
				returnModelView.setViewName("forward:/loadFile.do");
			}
		}
		// Runs for every non-release request, whether or not a view name was chosen.
		viewService.configureCommonData(request, response, session);
		// The request locale comes from the client's Accept-Language header, so the labels follow
		// the browser's language preference.
		configureRenderDataset(returnModelView,
				request.getLocale());
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderReportController.execute()...END"+returnModelView.getViewName());
		return returnModelView;
	}


	/**
	 * Builds the path of a file inside a library root, rejecting names
	 * that refer to a parent folder.
	 */
	public static String libraryFilePath(String rootPath, String pathSep,
			String file) {
		// The class [/\\\\] splits on both forward slash and backslash, so a\..\b is rejected as
		// well as a/../b; only whole segments equal to .. count, so a file named a..b.xml is
		// accepted.
		for (String part : file.split("[/\\\\]")) {
			if ("..".equals(part)) {
				throw new IllegalArgumentException("Invalid file name: " + file);
			}
		}
		// A second pass splits on the configured separator, quoted so that characters such as | or
		// . are treated literally; it is skipped when the separator is null or empty.
		if (pathSep != null && pathSep.length() > 0) {
			for (String part : file.split(java.util.regex.Pattern.quote(pathSep))) {
				if ("..".equals(part)) {
					throw new IllegalArgumentException("Invalid file name: " + file);
				}
			}
		}
		// Example: root /data/rps, separator / and file out/report.xlsx give
		// /data/rps/out/report.xlsx, with the file appended unchanged.
		return rootPath + pathSep + file;
	}

	/**
	 * Adds the localized XLS export and print labels to the model.
	 */
	public void configureRenderDataset(ModelAndView returnModelAndView,
			Locale locale) throws CRMBException {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderReportController.configureRenderDataset()...START");
		String XLSExport = null;
		String XLSPrint = null;

		// Configuring ResourceBundles for internationalized Text
		ResourceBundle resourceBundle = applicationServiceFacade
				.getResourceBundle(locale);
		// ResourceBundle.getString throws MissingResourceException when a key is absent, so both
		// keys must resolve in the bundle for the locale or its fallbacks.
		XLSExport = resourceBundle.getString("xls.export.txt");
		returnModelAndView.addObject("XLSExport", XLSExport);

		XLSPrint  = resourceBundle.getString("xls.print.txt");
		returnModelAndView.addObject("XLSPrint", XLSPrint);
		
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderReportController.configureRenderDataset()...END");

	}

	/**
	 * The getters expose the injected services; there is no getter for the view service or the
	 * facade.
	 */
	public ApplicationService getApplicationService() {
		return applicationService;
	}

	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}

	public IOMFileService getIomFileService() {
		return iomFileService;
	}

	@Autowired
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}

	public RenderReportService getRenderReportService() {
		return renderReportService;
	}

	@Autowired
	public void setRenderReportService(
			RenderReportService renderReportService) {
		this.renderReportService = renderReportService;
	}

	/**
	 * The facade supplies the locale-specific resource bundle used by configureRenderDataset, so
	 * it must be injected before any request is handled.
	 */
	@Autowired
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}


}
