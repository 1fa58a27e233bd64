package com.selririx.travel.vo;

/**
 * 类名：SendStatus 
 * </P>
 * 功能: 插入和更新留言板发送状态
 */
public class SendStatus {
	
	/**
	 * The int default 0 means a new object reads as not yet sent.
	 */
	private int sent; //发送状态，-1发送失败，1发送成功，0未发送

	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	
	
}
