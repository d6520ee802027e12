/*
 * A serializable record of one pushed message. Its @Column fields are tied to columns of the
 * s_message_log table. Fields without that annotation hold a send-time range, paging values, a
 * sort direction and arrays of message types and send targets. Values go in through the
 * no-argument constructor plus setters, or through the all-values constructor, and come out
 * through getters and toString. No method checks or converts a value; each accessor only reads or
 * writes its own field.
 */
package com.brasanor.huieryun.comm.vo.admin;

import com.brasanor.dto.BaseDto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 推动消息日志VO
 */
@Table(name = "s_message_log")
public class MessageLogVo extends BaseDto {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	@Column
	private String appId;
	@Column
	private Integer messageType; //消息类型
	@Column
	private Long messageMatterId;
	@Column
	private Long subjectId; //主题id
	@Column
	private Long templateId; //模板ID
	@Column
	private String templateName; //模板名称
	@Column
	private String content; //消息内容
	@Column
	private Integer status; //状态(0发送失败，1发送成功)
	@Column
	private String sendUser; //发送人
	@Column
	private Date sendTime; //发送时间
	@Column
	private String sendTarget; //发送目标
	@Column
	private String remark; //消息标识
	@Column
	private String failResult; //失败原因
	@Column
	private String messageSubject; //消息主题
	@Column
	private Integer readStatus; //已读状态(1.未读 2: 已读)
	@Column
	private String groupId; //接受者所属组
	@Column
	private String extrasParam;//扩展参数


	private Date sendStartTime; // 发送开始时间
	private Date sendEndTime; // 发送结束时间
	/**
	 * Both paging fields start at 0 when the no-argument constructor is used. The all-values
	 * constructor overwrites them with whatever it receives, including null.
	 */
	private Integer pageNo = 0; // 当前页数
	private Integer pageSize = 0; // 每页分页条数

	@Column
	private String subjectName; //主题名称
	
	/**
	 * Starts as "desc" and neither constructor changes it. The setter stores the given string as
	 * is.
	 */
	private String sortIdOrder = "desc";//排序方式asc升序desc降序
	
	/**
	 * Both arrays start null and are set only through their setters, since neither constructor
	 * takes them.
	 */
	private Integer[] messageTypes;
	private String[] sendTargets;

	/**
	 * Returns the stored array itself, not a copy, so changes the caller makes to its elements
	 * show up in this object.
	 */
	public Integer[] getMessageTypes() {
		return messageTypes;
	}

	/**
	 * Keeps the caller's array reference, so later changes the caller makes to that array are seen
	 * here too.
	 */
	public void setMessageTypes(Integer[] messageTypes) {
		this.messageTypes = messageTypes;
	}
	

	public String[] getSendTargets() {
		return sendTargets;
	}

	public void setSendTargets(String[] sendTargets) {
		this.sendTargets = sendTargets;
	}

	/**
	 * Leaves every field null except pageNo and pageSize, which stay 0, and sortIdOrder, which
	 * stays "desc".
	 */
	public MessageLogVo() {
		super();
	}

	/**
	 * Copies each argument into the field of the same name. templateName, sortIdOrder,
	 * messageTypes and sendTargets are not parameters, so they keep their initial values: null,
	 * "desc", null and null.
	 */
	public MessageLogVo(String appId, Integer messageType, Long messageMatterId, Long subjectId, Long templateId,
			String content, Integer status, String sendUser, Date sendTime, String sendTarget, String remark,
			String failResult, String messageSubject, Integer readStatus, String groupId, String extrasParam,
			Date sendStartTime, Date sendEndTime, Integer pageNo, Integer pageSize, String subjectName) {
		super();
		this.appId = appId;
		this.messageType = messageType;
		this.messageMatterId = messageMatterId;
		this.subjectId = subjectId;
		this.templateId = templateId;
		this.content = content;
		this.status = status;
		this.sendUser = sendUser;
		this.sendTime = sendTime;
		this.sendTarget = sendTarget;
		this.remark = remark;
		this.failResult = failResult;
		this.messageSubject = messageSubject;
		this.readStatus = readStatus;
		this.groupId = groupId;
		this.extrasParam = extrasParam;
		this.sendStartTime = sendStartTime;
		this.sendEndTime = sendEndTime;
		// Assigned as passed, so a null argument replaces the default 0 of the field.
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.subjectName = subjectName;
	}



	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public Integer getMessageType() {
		return messageType;
	}
	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}
	public Long getMessageMatterId() {
		return messageMatterId;
	}
	public void setMessageMatterId(Long messageMatterId) {
		this.messageMatterId = messageMatterId;
	}
	public Long getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(Long subjectId) {
		this.subjectId = subjectId;
	}
	public Long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getSendUser() {
		return sendUser;
	}
	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public String getSendTarget() {
		return sendTarget;
	}
	public void setSendTarget(String sendTarget) {
		this.sendTarget = sendTarget;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getFailResult() {
		return failResult;
	}
	public void setFailResult(String failResult) {
		this.failResult = failResult;
	}
	public String getMessageSubject() {
		return messageSubject;
	}
	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}
	public Integer getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(Integer readStatus) {
		this.readStatus = readStatus;
	}

	
	public Date getSendEndTime() {
		return sendEndTime;
	}

	public void setSendEndTime(Date sendEndTime) {
		this.sendEndTime = sendEndTime;
	}

	public Integer getPageNo() {
		return pageNo;
	}
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public Date getSendStartTime() {
		return sendStartTime;
	}

	public void setSendStartTime(Date sendStartTime) {
		this.sendStartTime = sendStartTime;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getExtrasParam() {
		return extrasParam;
	}

	public void setExtrasParam(String extrasParam) {
		this.extrasParam = extrasParam;
	}

	public String getSortIdOrder() {
		return sortIdOrder;
	}

	public void setSortIdOrder(String sortIdOrder) {
		this.sortIdOrder = sortIdOrder;
	}

	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * Joins the fields into one line, with null values shown as the text null. templateName,
	 * messageTypes and sendTargets are not included, so two objects that differ only in those
	 * fields print the same.
	 */
	@Override
	public String toString() {
		return "MessageLogVo [appId=" + appId + ", messageType=" + messageType + ", messageMatterId="
				+ messageMatterId + ", subjectId=" + subjectId + ", templateId=" + templateId + ", content=" + content
				+ ", status=" + status + ", sendUser=" + sendUser + ", sendTime=" + sendTime + ", sendTarget="
				+ sendTarget + ", remark=" + remark + ", failResult=" + failResult + ", messageSubject="
				+ messageSubject + ", readStatus=" + readStatus + ", groupId=" + groupId + ", extrasParam="
				+ extrasParam + ", sendStartTime=" + sendStartTime + ", sendEndTime=" + sendEndTime + ", pageNo="
				+ pageNo + ", pageSize=" + pageSize + ", subjectName=" + subjectName + ", sortIdOrder=" + sortIdOrder
				+ "]";
	}
	
}
