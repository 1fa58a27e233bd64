/*
 * Holds one feed entry's values as strings, with two optional nested lists, one of ad entries and
 * one of app entries, each a small holder class. Every accessor just reads or stores a field, so
 * nothing is parsed, checked or derived, and every field stays null until its setter runs. Only
 * the nested AdItem and AppItem implement Serializable; the outer class does not.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Getters hand back the very list objects passed to the setters, so a caller that adds to or
 * clears a returned list changes this item too.
 */
public class DynamicItem {
	  /**
	   * Kept as a String; no numeric parsing happens here, so any caller that sums or compares
	   * amounts must parse it and handle null or malformed text.
	   */
	  private String rewardMoney;
	  private String activityId;
	  private String activityName;
	  /**
	   * The rewardsed name and id are separate from the rewardsUserName and rewardsUserId fields
	   * below; setting one pair never fills in the other.
	   */
	  private String rewardsedUserName;
	  private String rewardsedUserId;
	  /**
	   * orientHeadImg and headImg are independent strings; neither is derived from the other.
	   */
	  private String orientHeadImg;
	  private String headImg;
	  private ArrayList<AdItem> adList;
	  private String rewardsUserName;
	  /**
	   * type is free text, and this class checks no allowed values for it.
	   */
	  private String type;
	  private String rewardsUserId;
	  private String modifyTime;
	  private ArrayList<AppItem> appList;

	  public ArrayList<AppItem> getAppList()
	  {
	    return this.appList;
	  }

	  public void setAppList(ArrayList<AppItem> appList)
	  {
	    this.appList = appList;
	  }

	  public String getModifyTime()
	  {
	    return this.modifyTime;
	  }

	  public void setModifyTime(String modifyTime)
	  {
	    this.modifyTime = modifyTime;
	  }

	  public String getRewardsUserId()
	  {
	    return this.rewardsUserId;
	  }

	  public void setRewardsUserId(String rewardsUserId)
	  {
	    this.rewardsUserId = rewardsUserId;
	  }

	  public String getType()
	  {
	    return this.type;
	  }

	  public void setType(String type)
	  {
	    this.type = type;
	  }

	  public String getRewardsUserName()
	  {
	    return this.rewardsUserName;
	  }

	  public void setRewardsUserName(String rewardsUserName)
	  {
	    this.rewardsUserName = rewardsUserName;
	  }

	  public ArrayList<AdItem> getAdList()
	  {
	    return this.adList;
	  }

	  public void setAdList(ArrayList<AdItem> adList)
	  {
	    this.adList = adList;
	  }

	  public String getHeadImg()
	  {
	    return this.headImg;
	  }

	  public void setHeadImg(String headImg)
	  {
	    this.headImg = headImg;
	  }

	  public String getOrientHeadImg()
	  {
	    return this.orientHeadImg;
	  }

	  public void setOrientHeadImg(String orientHeadImg)
	  {
	    this.orientHeadImg = orientHeadImg;
	  }

	  public String getRewardsedUserId()
	  {
	    return this.rewardsedUserId;
	  }

	  public void setRewardsedUserId(String rewardsedUserId)
	  {
	    this.rewardsedUserId = rewardsedUserId;
	  }

	  public String getRewardsedUserName()
	  {
	    return this.rewardsedUserName;
	  }

	  public void setRewardsedUserName(String rewardsedUserName)
	  {
	    this.rewardsedUserName = rewardsedUserName;
	  }

	  public String getActivityName()
	  {
	    return this.activityName;
	  }

	  public void setActivityName(String activityName)
	  {
	    this.activityName = activityName;
	  }

	  public String getActivityId()
	  {
	    return this.activityId;
	  }

	  public void setActivityId(String activityId)
	  {
	    this.activityId = activityId;
	  }

	  public String getRewardMoney()
	  {
	    return this.rewardMoney;
	  }

	  public void setRewardMoney(String rewardMoney)
	  {
	    this.rewardMoney = rewardMoney;
	  }

	  /**
	   * Stores an image string and a link string for one entry in adList; either may be null.
	   */
	  public static class AdItem
	    implements Serializable
	  {
	    private String adImg;
	    private String adUrl;

	    public String getAdImg()
	    {
	      return this.adImg;
	    }

	    public void setAdImg(String adImg)
	    {
	      this.adImg = adImg;
	    }

	    public String getAdUrl()
	    {
	      return this.adUrl;
	    }

	    public void setAdUrl(String adUrl)
	    {
	      this.adUrl = adUrl;
	    }
	  }

	  public static class AppItem
	    implements Serializable
	  {
	    private String appLogo;
	    private String appName;
	    private String appPlatform;

	    public String getAppPlatform()
	    {
	      return this.appPlatform;
	    }

	    public void setAppPlatform(String appPlatform)
	    {
	      this.appPlatform = appPlatform;
	    }

	    public String getAppName()
	    {
	      return this.appName;
	    }

	    public void setAppName(String appName)
	    {
	      this.appName = appName;
	    }

	    public String getAppLogo()
	    {
	      return this.appLogo;
	    }

	    public void setAppLogo(String appLogo)
	    {
	      this.appLogo = appLogo;
	    }
	  }
}
