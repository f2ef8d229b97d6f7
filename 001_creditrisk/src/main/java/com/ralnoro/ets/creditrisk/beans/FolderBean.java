/*
 * Node of a folder tree holding a name, an optional URL, child folders and stored process metadata
 * entries. Both lists are created lazily on the first add, so their getters return null for a
 * folder that never received one. Folders order by name, and the metadata list is sorted by name
 * in place whenever it is read.
 */
package com.ralnoro.ets.creditrisk.beans;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.LinkedList;
import java.util.List;

public class FolderBean implements Comparable<FolderBean>
{
	private List<FolderBean> subFolders;
	private List<StoredProcessMetadata> storedProcessMetadatas;
	private String folderUrl;
	private String folderName;
	
	public FolderBean(String folderName)
	{
		this(folderName,null);
	}
	
	public FolderBean(String folderName, String folderUrl)
	{
		this(folderName, folderUrl, null, null);
	}
	
	public FolderBean(String folderName, String folderUrl, List<StoredProcessMetadata> storedProcessMetadatas, List<FolderBean> subFolders)
	{
		this.folderName=folderName;
		this.folderUrl=folderUrl;
		this.storedProcessMetadatas=storedProcessMetadatas;
		this.subFolders=subFolders;
	}

	public List<FolderBean> getSubFolders()
	{
		return subFolders;
	}
	
	public void addSubFolder(FolderBean folder)
	{
		if(subFolders==null)
		{
			subFolders = new LinkedList<FolderBean>();
		}
		subFolders.add(folder);
	}
	
	public void addStoredProcessMetadata(StoredProcessMetadata stp)
	{
		if(storedProcessMetadatas==null)
		{
			storedProcessMetadatas = new LinkedList<StoredProcessMetadata>();
		}
		storedProcessMetadatas.add(stp);
	}
	
	/**
	 * List.remove uses equals, which StoredProcessMetadata does not override, so only the same
	 * instance is removed.
	 */
	public void removeStoredProcessMetadata(StoredProcessMetadata spm)
	{
		if(storedProcessMetadatas!=null)
		{
			storedProcessMetadatas.remove(spm);
		}
	}
	
	public String getFolderUrl()
	{
		return folderUrl;
	}

	public void setFolderUrl(String folderUrl)
	{
		this.folderUrl = folderUrl;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public List<StoredProcessMetadata> getStoredProcessMetadatas()
	{
		if(storedProcessMetadatas!=null)
		{
			// Sorts the stored list itself, not a copy, so every caller sees and shares the
			// reordered list.
			Collections.sort(storedProcessMetadatas);
		}
		return storedProcessMetadatas;
	}
	
	@Override
	public int compareTo(FolderBean other)
	{
		// Throws NullPointerException if either folder name is null.
		return folderName.compareTo(other.folderName);
	}
}
