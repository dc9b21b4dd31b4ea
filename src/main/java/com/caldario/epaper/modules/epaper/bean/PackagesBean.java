/*
 * Holds one package record: its numeric ids, cover, watchs text, book name and description, a list
 * of PackageInfo entries and a Video. Each value lives in its own private field behind plain
 * accessors, and the class extends BaseBean.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

public class PackagesBean extends BaseBean{

	private int package_id;
	private int subject_id;
	private String cover;
	private String watchs;
	private String book_name;
	private String description;
	/**
	 * The getter returns this same list object, not a copy, so changes a caller makes to it show
	 * up in the bean.
	 */
	private List<PackageInfo> packageinfo;
	private Video video;
	public void setPackage_id(int package_id)
	{
		this.package_id = package_id;
	}
	public int getSubject_id()
	{
		return subject_id;
	}
	public void setWatchs(String watchs)
	{
		this.watchs = watchs;
	}
	public String getWatchs()
	{
		return watchs;
	}
	public void setCover(String cover)
	{
		this.cover = cover;
	}
	public String getCover()
	{
		return cover;
	}
	public void setPackageinfo(List<PackageInfo> packageinfo)
	{
		this.packageinfo = packageinfo;
	}
	public List<PackageInfo> getPackageinfo()
	{
		return packageinfo;
	}
	public void setBook_name(String book_name)
	{
		this.book_name = book_name;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getBook_name()
	{
		return book_name;
	}
	public String getDescription()
	{
		return description;
	}
	public void setVideo(Video video)
	{
		this.video = video;
	}
	public Video getVideo()
	{
		return video;
	}
	
}
