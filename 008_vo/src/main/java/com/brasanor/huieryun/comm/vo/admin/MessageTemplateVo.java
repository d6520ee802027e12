/*
 * A serializable record of one message template. Its @Column fields are tied to columns of the
 * s_message_template table. Fields without @Column hold paging values, a creation-time range,
 * subject and sender names, keyword and message-type arrays, and a send point. The object is
 * filled through the no-argument constructor and setters, or through the all-values constructor,
 * and read back through getters and toString. None of its methods check or transform a value.
 */
package com.brasanor.huieryun.comm.vo.admin;

import com.brasanor.dto.BaseDto;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "s_message_template")
public class MessageTemplateVo extends BaseDto {

	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 2126813125229569956L;

	@Column 
	private Long subjectId; // 消息主题ID
	@Column 
	private String appId; // appid
	@Column 
	private String templateName; // 模板名称
	@Column 
	private String providerTempId; // 服务商模板ID
	@Column 
	private String templateCode; // 模板编码
	@Column 
	private Integer messageType; // 消息类型(1,邮箱2,短信，3:app push
				// 5.webpush)
	@Column 
	private String title; // 标题
	@Column 
	private String content; // 内容
	@Column 
	private Integer status; // 状态（0审核失败，1，审核成功，2，审核中)
	@Column 
	private Integer reportState; // 报备状态（0未报备，1报备成功）
	@Column 
	private Date auditTime; // 审核时间
	@Column 
	private String remark; // 备注
	@Column  
	private String groupId;// 接收者所属组
	@Column 
	private String extrasParam;//扩展参数
	/**
	 * The two aliyun fields are neither constructor parameters nor part of toString. They are set
	 * only through their setters and never appear in the printed form.
	 */
	@Column
	private String aliyunTemplateId;				  //阿里云国际模板
	@Column
	private Integer aliyunTemplateSign;				 //模板类型 0必须模板 1可选模板
	private Integer pageNo = 0; // 当前页数
	private Integer pageSize = 0; // 每页分页条数
	private Date createStartTime; // 创建时间开始
	private Date createEndTime; // 创建时间结束
	/**
	 * messageName and subjectName share the same description but are separate fields, each with
	 * its own getter and setter.
	 */
	private String messageName; // 消息主题
	private String subjectName; // 消息主题
	/**
	 * Holds the caller's array reference: setKeywords stores it and getKeywords returns it without
	 * copying, so element changes on either side are shared.
	 */
	private String[] keywords; // 模糊查询关键字(模板名称,主题名称,创建人,接口调用方标识)
	private String sendPoint; // 发送节点
	private String sendUserName; // 发送人姓名

	/**
	 * Starts null. It is not a constructor parameter and toString leaves it out, so it is
	 * reachable only through its getter and setter.
	 */
	private Integer[] messageTypes;
	

	/**
	 * Returns the stored array itself, so edits the caller makes to its elements change this
	 * object.
	 */
	public Integer[] getMessageTypes() {
		return messageTypes;
	}

	public void setMessageTypes(Integer[] messageTypes) {
		this.messageTypes = messageTypes;
	}

	/**
	 * Leaves every field null except pageNo and pageSize, which keep 0.
	 */
	public MessageTemplateVo() {
		super();
	}

	/**
	 * Assigns each argument to the field of the same name. aliyunTemplateId, aliyunTemplateSign
	 * and messageTypes are not parameters, so they stay null.
	 */
	public MessageTemplateVo(Long subjectId, String appId, String templateName, String providerTempId,
			String templateCode, Integer messageType, String title, String content, Integer status,
			Integer reportState, Date auditTime, String remark, String groupId, String extrasParam,
			Integer pageNo, Integer pageSize, Date createStartTime, Date createEndTime, String messageName, String subjectName,
			String[] keywords, String sendPoint, String sendUserName) {
		super();
		this.subjectId = subjectId;
		this.appId = appId;
		this.templateName = templateName;
		this.providerTempId = providerTempId;
		this.templateCode = templateCode;
		this.messageType = messageType;
		this.title = title;
		this.content = content;
		this.status = status;
		this.reportState = reportState;
		this.auditTime = auditTime;
		this.remark = remark;
		this.groupId = groupId;
		this.extrasParam = extrasParam;
		// Taken as passed, so null arguments here override the 0 defaults.
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.createStartTime = createStartTime;
		this.createEndTime = createEndTime;
		this.messageName = messageName;
		this.subjectName = subjectName;
		this.keywords = keywords;
		this.sendPoint = sendPoint;
		this.sendUserName = sendUserName;
	}

	public Integer getAliyunTemplateSign() {
		return aliyunTemplateSign;
	}

	public void setAliyunTemplateSign(Integer aliyunTemplateSign) {
		this.aliyunTemplateSign = aliyunTemplateSign;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Long subjectId) {
		this.subjectId = subjectId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getProviderTempId() {
		return providerTempId;
	}

	public void setProviderTempId(String providerTempId) {
		this.providerTempId = providerTempId;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public Integer getMessageType() {
		return messageType;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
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

	public Integer getReportState() {
		return reportState;
	}

	public void setReportState(Integer reportState) {
		this.reportState = reportState;
	}

	public Date getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Date auditTime) {
		this.auditTime = auditTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String getSendPoint() {
		return sendPoint;
	}

	public void setSendPoint(String sendPoint) {
		this.sendPoint = sendPoint;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

    
    
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public Date getCreateStartTime() {
		return createStartTime;
	}

	public void setCreateStartTime(Date createStartTime) {
		this.createStartTime = createStartTime;
	}

	public Date getCreateEndTime() {
		return createEndTime;
	}

	public void setCreateEndTime(Date createEndTime) {
		this.createEndTime = createEndTime;
	}
	
	public String getExtrasParam() {
		return extrasParam;
	}

	public void setExtrasParam(String extrasParam) {
		this.extrasParam = extrasParam;
	}

	public String getAliyunTemplateId() {
		return aliyunTemplateId;
	}

	public void setAliyunTemplateId(String aliyunTemplateId) {
		this.aliyunTemplateId = aliyunTemplateId;
	}

	/**
	 * Builds one line from the fields. keywords goes through Arrays.toString, so a null array
	 * prints as null and an array of "a" and "b" prints as [a, b]. messageTypes, aliyunTemplateId
	 * and aliyunTemplateSign are left out.
	 */
	@Override
	public String toString() {
		return "MessageTemplateVo [subjectId=" + subjectId + ", appId=" + appId + ", templateName=" + templateName
				+ ", providerTempId=" + providerTempId + ", templateCode=" + templateCode + ", messageType="
				+ messageType + ", title=" + title + ", content=" + content + ", status=" + status + ", reportState="
				+ reportState + ", auditTime=" + auditTime + ", remark=" + remark + ", groupId=" + groupId
				+ ", extrasParam=" + extrasParam + ", pageNo=" + pageNo + ", pageSize=" + pageSize
				+ ", createStartTime=" + createStartTime + ", createEndTime=" + createEndTime + ", messageName="
				+ messageName + ", subjectName=" + subjectName + ", keywords=" + Arrays.toString(keywords)
				+ ", sendPoint=" + sendPoint + ", sendUserName=" + sendUserName + "]";
	}


}
