/*
 * Holds one wallet entry as nine strings: a rewards user id and name, a rewardsed user id and
 * name, two money amounts, two head image strings and a modify time. Accessors only read or store
 * fields, with no parsing or checks, and every field starts null.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * @Title 我的钱包
 */

public class MyWallet implements Serializable {

	  private String rewardsUserId;
	  private String rewardsUserName;
	  /**
	   * rewardMoney is text; callers must parse it and handle null or malformed values before
	   * doing arithmetic.
	   */
	  private String rewardMoney;
	  private String orientHeadImg;
	  private String headImg;
	  /**
	   * totalRewardMoney is stored as given, not summed from rewardMoney, so the two can disagree.
	   */
	  private String totalRewardMoney;
	  /**
	   * The rewardsed pair is separate from the rewards pair above; neither setter touches the
	   * other.
	   */
	  private String rewardsedUserId;
	  private String rewardsedUserName;
	  private String modifyTime;

	  public String getRewardsUserId()
	  {
	    return this.rewardsUserId;
	  }

	  public void setRewardsUserId(String rewardsUserId)
	  {
	    this.rewardsUserId = rewardsUserId;
	  }

	  public String getRewardsUserName()
	  {
	    return this.rewardsUserName;
	  }

	  public void setRewardsUserName(String rewardsUserName)
	  {
	    this.rewardsUserName = rewardsUserName;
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

	  public String getRewardMoney()
	  {
	    return this.rewardMoney;
	  }

	  public void setRewardMoney(String rewardMoney)
	  {
	    this.rewardMoney = rewardMoney;
	  }

	  public String getTotalRewardMoney()
	  {
	    return this.totalRewardMoney;
	  }

	  public void setTotalRewardMoney(String totalRewardMoney)
	  {
	    this.totalRewardMoney = totalRewardMoney;
	  }

	  public String getModifyTime()
	  {
	    return this.modifyTime;
	  }

	  public void setModifyTime(String modifyTime)
	  {
	    this.modifyTime = modifyTime;
	  }

}
