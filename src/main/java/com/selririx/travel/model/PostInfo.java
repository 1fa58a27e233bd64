/*
 * Pairs an ack string with a PostData object for post details; both are plain fields with no
 * checks.
 */
package com.selririx.travel.model;

/**
 * <pre>
 * 项目名称：SelriRix-Android   
 * 类名称：PostInfo    
 * 类描述：  发帖信息
 * </pre>
 */
public class PostInfo {
	private String ack;
	private PostData postInfo;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public PostData getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostData postInfo) {
		this.postInfo = postInfo;
	}
}
