/*
 * Declares file and library operations against a workspace file server: directory listings as
 * TreeNode trees, emptiness and existence checks, library and file reference assignment, and
 * binary file loading. Several operations come in one form taking an explicit FileServiceInterface
 * context and one without it.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

/**
 * Interface methods allow the service to hide the actual implementation of the file server.
 * As a result the Pooled Workspace Service as well as a the WebFile Service could be used and invoked the same way.
 */
public interface IOMFileService {
	
	public boolean isDirectoryEmpty(FileServiceInterface fileServiceWebappCntx, String dirPath, String[] ignorePrefix, String[] ignorePatterns) throws Exception;
	
	public String getPathForPermLibName(String libName) throws Exception;
	
	/**
	 * This overload takes the workspace to resolve the library path in.
	 */
	public String getPathForPermLibName(String libName, WorkspaceServiceInterface workspaceConnection) throws Exception;

	public String getDynLibNameForPath(String path) throws Exception ;

	public boolean assignLibRef(String libName, String path, DataServiceInterface dfWebappCntx) throws Exception;
	
	public TreeNode getDirectoryListing(String dirPath, String[] ignorePrefix, String[] ignorePatterns, String[] nameBy, boolean createDirectoryDummy) throws Exception; 

	public TreeNode getDirectoryListing(FileServiceInterface fileServiceWebappCntx, String dirPath, String[] ignorePrefix, String[] ignorePatterns, String[] nameBy, boolean createDirectoryDummy) throws Exception;

	public boolean isDirectoryEmpty(String dirPath, String[] ignorePrefix, String[] ignorePatterns) throws Exception;
	
	public boolean directoryExists(FileServiceInterface fileServiceWebappCntx,String directoryPath) throws Exception;
	
	/**
	 * Unlike the other methods here, fileExists declares no checked exception.
	 */
	public boolean fileExists(FileServiceInterface fileServiceWebappCntx,String path,String fileName);
	
	/**
	 * The returned FilerefServiceInterface is the type loadBinaryFile below takes to read a file's
	 * bytes.
	 */
	public FilerefServiceInterface assignFileRef(FileServiceInterface fileServiceWebappCntx,String path,String fileName) throws Exception;

	public byte[] loadBinaryFile(FileServiceInterface fileServiceWebappCntx, FilerefServiceInterface filerefServiceWebAppCntx) throws Exception;

}
