/*
 * Message model for a system reply that adds content, prompt text, a FAQ id and two flags to
 * MessageModel. The light flag is read and set through the Lighthouse interface.
 */
package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

/**
 * 系统答复的消息
 */
public class SysReplyModel extends MessageModel implements Lighthouse{
	
	private String content;
	private String prompt;
	private String FqaId;
	/**
	 * True by default, so a new reply reports hasLight until setLight(false) is called.
	 */
	private boolean light = true;
	//标识是否是欢迎语下面的缺省语，true是，false否，只有一个标识，没有幕布，欢迎语下面的缺省语是有幕布。
	private boolean	isNoFaqs	= false;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
	@Override
	public void setLight(boolean light) {
		this.light = light;
	}
	public String getFqaId() {
		return FqaId;
	}
	public void setFqaId(String fqaId) {
		FqaId = fqaId;
	}
	@Override
	public boolean hasLight() {
		return light;
	}
	public boolean isNoFaqs() {
		return isNoFaqs;
	}
	public void setNoFaqs(boolean isNoFaqs) {
		this.isNoFaqs = isNoFaqs;
	}
	/**
	 * isNoFaqs is not part of this text.
	 */
	@Override
	public String toString() {
		return "SysReplyModel [content=" + content + ", prompt=" + prompt + ", FqaId=" + FqaId + ", light=" + light
				+ "]";
	}

}
