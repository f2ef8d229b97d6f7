/*
 * Describes a folder entry: folder and parent folder names and URLs, an stpName, and a
 * StoredProcessMetadata reference, all through plain accessors. toString renders most of this
 * state as one text line.
 */
package com.ralnoro.ets.creditrisk.vo;

import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.service.impl.ViewServiceImpl;

import org.apache.log4j.Logger;

public class TasksVO {
	private String folderUrl;
	private String folderName;
	private String parentFolderName;
	private String parentFolderUrl;
	private String stpName;
	private StoredProcessMetadata stpMetaObj;

	/**
	 * The logger is obtained under ViewServiceImpl's class, so anything logged through it falls
	 * under that logger's category and its level settings.
	 */
	static Logger log = Logger.getLogger(ViewServiceImpl.class);

	public  StoredProcessMetadata getStpMetaObj() {
		return stpMetaObj;
	}

	public void setStpMetaObj( StoredProcessMetadata stpMetaObj) {
		this.stpMetaObj = stpMetaObj;
	}

	public String getStpName() {
		return stpName;
	}

	public void setStpName(String stpName) {
		this.stpName = stpName;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}

	public String getParentFolderUrl() {
		return parentFolderUrl;
	}

	public void setParentFolderUrl(String parentFolderUrl) {
		this.parentFolderUrl = parentFolderUrl;
	}

	public String getFolderUrl() {
		return folderUrl;
	}

	public void setFolderUrl(String folderUrl) {
		this.folderUrl = folderUrl;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	public  String toString(){
		
		// stpName is not included. The metadata is appended through its own toString, or as "null"
		// when it is unset. No space precedes "stpMetaobj", so a parentFolderUrl of "/p" renders
		// as "/pstpMetaobj :null".
		String varList = "TasksVO.toString(): folderUrl :"+this.folderUrl +" folderName :"+this.folderName+" parentFolderName :"+this.parentFolderName+
		" " +" parentFolderUrl :"+this.parentFolderUrl+ "stpMetaobj :"+ this.stpMetaObj;
		
		// Ends with a newline, so concatenating several results puts each on its own line.
		return varList+"\n";

	}

}
